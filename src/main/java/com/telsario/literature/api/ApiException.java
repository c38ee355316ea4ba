/*
 * Carries a server result code with a display text taken from ErrorMessages for that code when
 * that text is non-empty, else the given message.
 */
package com.telsario.literature.api;

import com.telsario.literature.utils.StringUtils;

public class ApiException extends IllegalArgumentException {
    private String code;
    private String message;

    public ApiException(String code, String message) {
        // getMessage keeps the raw server text; only getErrorMessage returns the mapped one.
        super(message);
        this.code = code;
        String msg = ErrorMessages.MESSAGES.get(this.code);
        if (StringUtils.isEmpty(msg)) {
            this.message = message;
        } else {
            this.message = msg;
        }
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
