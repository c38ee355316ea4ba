/*
 * Binds the book detail screen's views from a source view into BookDetailActivity's fields and
 * sends clicks on six views to the activity's one onViewClicked handler. These are the author
 * label, add-to-shelf, read, catalog, buy and batch-buy views. Each lookup is required, so a
 * missing id or a view of another class makes the constructor fail at that view, and fields bound
 * before it stay assigned. The clickable views are also kept in private fields so that unbind can
 * detach their listeners. unbind clears everything and works only once.
 */
package com.telsario.literature.ui.bookdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;

public class BookDetailActivity_ViewBinding implements Unbinder {
    /**
     * Every lookup below searches the given source view, and each click listener captures the
     * final target to call the activity.
     */
    @UiThread
    public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
        this.target = target;

        View view;
        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'mIvCover'", SimpleDraweeView.class);
        target.mTvBookName = Utils.findRequiredViewAsType(source, R.id.tvBookName, "field 'mTvBookName'", TextView.class);
        // tvAuthor is both a field and a click target, so it is found once as a plain View, cast
        // for the field, and kept in tvAuthorView for unbind.
        view = Utils.findRequiredView(source, R.id.tvAuthor, "field 'mTvAuthor' and method 'onViewClicked'");
        target.mTvAuthor = Utils.castView(view, R.id.tvAuthor, "field 'mTvAuthor'", TextView.class);
        tvAuthorView = view;
        // Each clickable view gets its own debouncing listener, and all of them call the same
        // onViewClicked. The clicked view is passed on so the handler can tell the views apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tvIntro, "field 'mTvIntro'", TextView.class);
        target.mTvSoldOut = Utils.findRequiredViewAsType(source, R.id.tvSoldOut, "field 'mTvSoldOut'", TextView.class);
        target.mLlActions = Utils.findRequiredViewAsType(source, R.id.llActions, "field 'mLlActions'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btAddShelf, "field 'mBtAddShelf' and method 'onViewClicked'");
        target.mBtAddShelf = Utils.castView(view, R.id.btAddShelf, "field 'mBtAddShelf'", Button.class);
        btAddShelfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mRvChapters = Utils.findRequiredViewAsType(source, R.id.rvChapters, "field 'mRvChapters'", RecyclerView.class);
        target.mTvNoComment = Utils.findRequiredViewAsType(source, R.id.tvNoComment, "field 'mTvNoComment'", TextView.class);
        target.mRvComments = Utils.findRequiredViewAsType(source, R.id.rvComments, "field 'mRvComments'", RecyclerView.class);
        target.mTvNoRecommend = Utils.findRequiredViewAsType(source, R.id.tvNoRecommend, "field 'mTvNoRecommend'", TextView.class);
        target.mRvRecommend = Utils.findRequiredViewAsType(source, R.id.rvRecommend, "field 'mRvRecommend'", RecyclerView.class);
        // btRead, btCatalog, btBuyBook and btBatchBuy have no activity field; only the private
        // view fields below hold them, so their listeners can be removed later.
        view = Utils.findRequiredView(source, R.id.btRead, "method 'onViewClicked'");
        btReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btCatalog, "method 'onViewClicked'");
        btCatalogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btBuyBook, "method 'onViewClicked'");
        btBuyBookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btBatchBuy, "method 'onViewClicked'");
        btBatchBuyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * Runs once: target is read and cleared first, so a second call throws. The activity's view
     * fields are then nulled and every listener is removed, because each anonymous listener holds
     * the activity through the captured target.
     */
    @Override
    @CallSuper
    public void unbind() {
        BookDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvCover = null;
        target.mTvBookName = null;
        target.mTvAuthor = null;
        target.mTvIntro = null;
        target.mTvSoldOut = null;
        target.mLlActions = null;
        target.mBtAddShelf = null;
        target.mRvChapters = null;
        target.mTvNoComment = null;
        target.mRvComments = null;
        target.mTvNoRecommend = null;
        target.mRvRecommend = null;

        tvAuthorView.setOnClickListener(null);
        tvAuthorView = null;
        btReadView.setOnClickListener(null);
        btReadView = null;
        btAddShelfView.setOnClickListener(null);
        btAddShelfView = null;
        btCatalogView.setOnClickListener(null);
        btCatalogView = null;
        btBuyBookView.setOnClickListener(null);
        btBuyBookView = null;
        btBatchBuyView.setOnClickListener(null);
        btBatchBuyView = null;
    }

    /**
     * Null after unbind; this null is what marks the bindings as cleared.
     */
    private BookDetailActivity target;

    /**
     * Clickable views kept only so unbind can remove their listeners.
     */
    private View tvAuthorView;

    private View btReadView;

    private View btAddShelfView;

    private View btCatalogView;

    private View btBuyBookView;

    private View btBatchBuyView;
}
