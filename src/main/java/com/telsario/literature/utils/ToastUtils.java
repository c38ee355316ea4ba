package com.telsario.literature.utils;

import java.util.Locale;

public class ToastUtils {

    /** "chapter code / chapter total" as a percentage with two decimals, e.g. "12.50%". */
    public static String formatPercent(String code, int total) {
        if (total <= 0) {
            return "0.00%";
        }
        return String.format(Locale.US, "%.2f%%", Integer.parseInt(code) * 100f / total);
    }
}
