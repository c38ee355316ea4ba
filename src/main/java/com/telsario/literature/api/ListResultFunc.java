/*
 * Unwraps the page of items from a list response whose retCode is "1", and throws ApiException
 * otherwise.
 */
package com.telsario.literature.api;

import io.reactivex.functions.Function;

import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.gsonData.BaseListData;

public class ListResultFunc<T> implements Function<BaseListData<T>, ListData<T>> {

    @Override
    public ListData<T> apply(BaseListData<T> tBaseListData) throws Exception {
        if (tBaseListData == null || tBaseListData.result == null) {
            throw new ApiException("9999", "网络错误");
        }
        if (!"1".equals(tBaseListData.result.getRetCode())) {
            throw new ApiException(tBaseListData.result.getRetCode(), tBaseListData.result.getRetMsg());
        }
        if (tBaseListData.list == null) {
            // Returning an empty ListData rather than null lets BaseCommListActivity treat it as
            // an empty page.
            return new ListData<>();
        }
        return tBaseListData.list;
    }
}
