/*
 * A plain holder of two strings, key1 and key2, with no behaviour.
 */
package com.telsario.literature.model.bean;

public class Keys {
    public String key1;
    public String key2;
}
