/*
 * Emptiness checks that treat null as empty.
 */
package com.telsario.literature.utils;

import java.util.Collection;

public class StringUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * A string of only whitespace counts as empty, e.g. "  " gives true.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
