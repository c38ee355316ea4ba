/*
 * Unit tests for the functions that unwrap the server's result envelope. A retCode of "1" yields
 * the payload, any other code raises ApiException, and a missing envelope or result raises code
 * 9999. assertApiError runs a call and checks the exception's code and message. apply lets a
 * Function that declares checked exceptions be called inside a Runnable.
 */
package com.telsario.literature.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import org.junit.Test;

import java.util.Collections;

public class ResultFuncTest {

    private static ResultBean result(String code, String msg) {
        ResultBean bean = new ResultBean();
        bean.setRetCode(code);
        bean.setRetMsg(msg);
        return bean;
    }

    /**
     * The test fails if the call returns normally; any exception other than ApiException escapes
     * the catch and fails it too.
     */
    private static void assertApiError(Runnable call, String code, String message) {
        try {
            call.run();
            fail("expected ApiException " + code);
        } catch (ApiException e) {
            assertEquals(code, e.getCode());
            assertEquals(message, e.getErrorMessage());
        }
    }

    @Test
    public void retCodeOneGivesThePayload() throws Exception {
        ResultData ok = new ResultData();
        ok.result = result("1", "ok");
        assertTrue(new BooleanResultFunc().apply(ok));

        BaseDetailData<String> detail = new BaseDetailData<>();
        detail.result = result("1", "ok");
        detail.detail = "book";
        assertEquals("book", new DetailResultFunc<String>().apply(detail));

        BaseListData<String> list = new BaseListData<>();
        list.result = result("1", "ok");
        list.list = new ListData<>();
        list.list.list = Collections.singletonList("a");
        assertEquals("a", new ListResultFunc<String>().apply(list).list.get(0));
        // With no list object in the envelope, the function still returns a ListData whose list is
        // null, so reading .list on it does not throw.
        list.list = null;
        assertTrue(new ListResultFunc<String>().apply(list).list == null);
    }

    @Test
    public void anotherCodeGivesTheServersCodeAndMessage() {
        final BaseDetailData<String> detail = new BaseDetailData<>();
        detail.result = result("10242", "from server");
        // a known code shows the app's own text for it
        assertApiError(() -> apply(new DetailResultFunc<String>(), detail), "10242", "苹果不足，先去采购");
        final ResultData unknown = new ResultData();
        unknown.result = result("77777", "from server");
        // An unknown code falls back to the server's own retMsg.
        assertApiError(() -> apply(new BooleanResultFunc(), unknown), "77777", "from server");
    }

    @Test
    public void aNullEnvelopeGives9999() {
        assertApiError(() -> apply(new BooleanResultFunc(), null), "9999", "网络错误");
        // A BaseListData with no result set counts as a missing envelope and also gives 9999.
        assertApiError(() -> apply(new ListResultFunc<String>(), new BaseListData<String>()), "9999", "网络错误");
    }

    private static <A, B> B apply(io.reactivex.functions.Function<A, B> f, A value) {
        try {
            // Checked exceptions are wrapped so they can leave a Runnable. ApiException must be
            // unchecked to be caught in assertApiError, so it goes through the first catch and is
            // rethrown unchanged.
            return f.apply(value);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
