/*
 * Response for one book: the result status and the Books detail. Gson fills the private fields,
 * and callers read them through the getters.
 */
package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ResultBean;

public class BookDetailData {
    private ResultBean result;
    private Books bookDetail;

    public ResultBean getResult() {
        return result;
    }

    public Books getBookDetail() {
        return bookDetail;
    }
}
