/*
 * Translates calculator text between the internal symbols the evaluator parses and the localized
 * forms from string resources, using plain substring replacement over every mapped pair.
 * ExpressionEditable and ExpressionEvaluator call it wherever displayed text meets parsing.
 */
package com.calculator.privacy.vault.view.theme;

import android.content.Context;

import com.calculator.privacy.vault.R;

import java.util.HashMap;
import java.util.Map;

public final class SymbolLocalizer {
    /**
     * Keys are internal tokens and values are their localized strings. "+" has no entry, so it
     * passes through both conversions unchanged.
     */
    private final Map<String, String> symbolMap = new HashMap<>();

    public SymbolLocalizer(Context context) {
        symbolMap.put(".", context.getString(R.string.dec_point));
        symbolMap.put("0", context.getString(R.string.digit_0));
        symbolMap.put("1", context.getString(R.string.digit_1));
        symbolMap.put("2", context.getString(R.string.digit_2));
        symbolMap.put("3", context.getString(R.string.digit_3));
        symbolMap.put("4", context.getString(R.string.digit_4));
        symbolMap.put("5", context.getString(R.string.digit_5));
        symbolMap.put("6", context.getString(R.string.digit_6));
        symbolMap.put("7", context.getString(R.string.digit_7));
        symbolMap.put("8", context.getString(R.string.digit_8));
        symbolMap.put("9", context.getString(R.string.digit_9));
        symbolMap.put("/", context.getString(R.string.op_div));
        symbolMap.put("*", context.getString(R.string.op_mul));
        symbolMap.put("-", context.getString(R.string.op_sub));
        symbolMap.put("cos", context.getString(R.string.fun_cos));
        symbolMap.put("ln", context.getString(R.string.fun_ln));
        symbolMap.put("log", context.getString(R.string.fun_log));
        symbolMap.put("sin", context.getString(R.string.fun_sin));
        symbolMap.put("tan", context.getString(R.string.fun_tan));
        symbolMap.put("Infinity", context.getString(R.string.inf));
    }

    /**
     * Replaces every occurrence of each localized value with its key, so the inf string becomes
     * "Infinity". Pairs are applied one after another.
     */
    public String toInternal(String localized) {
        for(Map.Entry<String, String> entry : symbolMap.entrySet()) {
            localized = localized.replace(entry.getValue(), entry.getKey());
        }
        return localized;
    }

    /**
     * The reverse pass: each internal key, including multi-letter ones such as "cos" and
     * "Infinity", is replaced by its localized string.
     */
    public String toLocalized(String internal) {
        for(Map.Entry<String, String> entry : symbolMap.entrySet()) {
            internal = internal.replace(entry.getKey(), entry.getValue());
        }
        return internal;
    }
}
