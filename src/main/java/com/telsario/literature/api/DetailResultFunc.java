/*
 * Unwraps the detail payload of a response whose retCode is "1", and otherwise throws ApiException
 * with the server code so the subscriber's error path receives it.
 */
package com.telsario.literature.api;

import io.reactivex.functions.Function;

import com.telsario.literature.model.bean.gsonData.BaseDetailData;

public class DetailResultFunc<T> implements Function<BaseDetailData<T>, T> {

    @Override
    public T apply(BaseDetailData<T> tBaseDetailData) throws Exception {
        if (tBaseDetailData == null || tBaseDetailData.result == null) {
            // 9999 has no ErrorMessages entry, so this text is shown as given.
            throw new ApiException("9999", "网络错误");
        }
        if (!"1".equals(tBaseDetailData.result.getRetCode())) {
            throw new ApiException(tBaseDetailData.result.getRetCode(), tBaseDetailData.result.getRetMsg());
        }

        return tBaseDetailData.detail;
    }
}
