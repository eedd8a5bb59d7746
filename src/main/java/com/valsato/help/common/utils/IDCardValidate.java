/*
 * Checks an 18-character resident ID number offline: its shape first, then the birth date, then
 * the check character. Each check returns false at the first failure.
 */
package com.valsato.help.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18位居民身份证号码校验 (GB 11643): 17 digits and a digit or X, a real birth date not in the
 * future, and the check character. Shows no message.
 */
public class IDCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CODES = "10X98765432";

    public static boolean checkIDCard(String idCard) {
        // The last character must be an upper-case X or a digit, so a lower-case x fails here.
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        // 出生日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects dates such as 19990230, which lenient parsing would roll over
        // into March.
        format.setLenient(false);
        Date birthday;
        try {
            // Characters 6 to 13 hold the birth date as yyyyMMdd.
            birthday = format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        if (birthday.after(new Date())) {
            return false;
        }
        // 校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum modulo 11 indexes CHECK_CODES, so a remainder of 0 needs '1' and a
        // remainder of 2 needs 'X'.
        return CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
    }
}
