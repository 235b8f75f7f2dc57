package com.quavizo.btgame.pay.alipay;

/**
 * Alipay's answer to a payment, parsed from its text form
 * {@code resultStatus={9000};memo={...};result={...}}. resultStatus "9000" means paid, "8000" that
 * the result is still being confirmed, "6001" that the user cancelled; anything else is a failure.
 */
public class PayResult {

    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    /**
     * The text between "key={" and the "}" that ends it: the value runs up to the next ";otherKey={"
     * or the end of the text, so braces inside a value (the JSON result) are kept. Null when the key
     * is absent.
     */
    private static String valueOf(String raw, String key) {
        int start = raw.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        int end = raw.length();
        for (String other : KEYS) {
            int next = raw.indexOf(";" + other + "={", start);
            if (next >= 0 && next < end) {
                end = next;
            }
        }
        String value = raw.substring(start, end);
        return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
