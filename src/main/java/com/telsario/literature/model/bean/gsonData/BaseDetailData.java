/*
 * Generic response shape: the result status plus one detail object of type T.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ResultBean;

public class BaseDetailData<T> {
    public ResultBean result;
    public T detail;
}
