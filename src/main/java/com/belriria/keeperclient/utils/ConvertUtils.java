package com.belriria.keeperclient.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number texts.
 */
public final class ConvertUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private ConvertUtils() {
    }

    /**
     * Ordinal numeral of the family member at list index {@code index}, for titles such as
     * "设为呼叫第二绑定人". The main bound person is "第一" and is listed before the family
     * members, so index 0 gives "二", 1 gives "三", 8 gives "十", 9 gives "十一".
     */
    public static String convert(int index) {
        return chineseNumber(index + 2);
    }

    /**
     * The value with exactly two decimals, rounded half up: 7.456 gives "7.46", 7 gives "7.00".
     */
    public static String twoDecimalFormat(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "0.00";
        }
        // Going through Float.toString rounds the decimal text, so 2.675f gives "2.68", while the
        // float's exact binary value would give "2.67".
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Chinese numeral for 0..99; larger values stay in digits.
     */
    private static String chineseNumber(int n) {
        if (n < 0 || n > 99) {
            return String.valueOf(n);
        }
        if (n < 10) {
            return DIGITS[n];
        }
        int tens = n / 10;
        int units = n % 10;
        // A leading one is dropped for the tens: 10 is 十, 12 is 十二, 20 is 二十 and 35 is 三十五.
        return (tens == 1 ? "" : DIGITS[tens]) + "十" + (units == 0 ? "" : DIGITS[units]);
    }
}
