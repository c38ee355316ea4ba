/*
 * Names one novel by id; BookDbManager keys its update_checks rows on it.
 */
package com.telsario.literature.model.bean;

public class UpdateCheck {
    public String novelId;
}
