/*
 * Holds a response's return code and message. isOk compares the code with the string "1", so a
 * null code or any other code counts as failure.
 */
package com.telsario.literature.model.bean;

/**
 * The result part of every response; retCode "1" means success.
 */
public class ResultBean {
    private String retCode;
    private String retMsg;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public boolean isOk() {
        return "1".equals(retCode);
    }
}
