/*
 * Shows each subject's name in an item_subject row. The items and the tap listener come from
 * BaseCommListAdapter, and each new holder is handed the listener held at that moment.
 */
package com.telsario.literature.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.base.normallist.BaseCommListAdapter;
import com.telsario.literature.model.bean.SubjectInfo;

/**
 * Subjects, one name a row; a tap goes to the item click listener.
 */
public class SubjectListAdapter extends BaseCommListAdapter<SubjectInfo> {

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tvSubjectName)).setText(getItem(position).name);
    }
}
