package com.telsario.literature.api;

import b.a.d.e_2;

import com.telsario.literature.model.bean.gsonData.BaseDetailData;

public class DetailResultFunc<T> implements e_2<BaseDetailData<T>, T> {

    @Override
    public T a(BaseDetailData<T> tBaseDetailData) throws Exception {
        if (tBaseDetailData == null || tBaseDetailData.result == null) {
            throw new ApiException("9999", "网络错误");
        }
        if (!"1".equals(tBaseDetailData.result.getRetCode())) {
            throw new ApiException(tBaseDetailData.result.getRetCode(), tBaseDetailData.result.getRetMsg());
        }

        return tBaseDetailData.detail;
    }
}
