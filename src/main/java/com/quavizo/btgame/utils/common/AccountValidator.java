package com.quavizo.btgame.utils.common;

/** Checks of the text users type as account names and real names. */
public final class AccountValidator {

    private AccountValidator() {
    }

    /** An account name is 6 to 16 letters, digits or underscores. */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9_]{6,16}");
    }

    /** True when the text is not empty and every character is a CJK ideograph. */
    public static boolean isChinese(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5]+");
    }
}
