/*
 * Response with only a result status, for calls whose answer carries no data.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.ResultBean;

public class ResultData {
    public ResultBean result;
}
