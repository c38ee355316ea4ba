/*
 * Generic response shape: the result status plus a ListData of T elements.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ResultBean;

public class BaseListData<T> {
    public ResultBean result;
    public ListData<T> list;
}
