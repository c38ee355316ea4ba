/*
 * Maps a raw result to true when its retCode is "1"; any other code, or a missing result, throws
 * ApiException and so fails the Rx stream.
 */
package com.telsario.literature.api;

import io.reactivex.functions.Function;

import com.telsario.literature.model.bean.gsonData.ResultData;

public class BooleanResultFunc implements Function<ResultData, Boolean> {
    @Override
    public Boolean apply(ResultData resultData) throws Exception {
        if (resultData == null || resultData.result == null) {
            throw new ApiException("9999", "网络错误");
        }
        if (!"1".equals(resultData.result.getRetCode())) {
            throw new ApiException(resultData.result.getRetCode(), resultData.result.getRetMsg());
        }
        return true;
    }
}
