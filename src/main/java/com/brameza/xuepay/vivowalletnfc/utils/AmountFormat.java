/*
 * Both methods round half up at the target scale and print without exponent, e.g. format("5")
 * gives "0.05" and parse("12.345") gives "1235"; non-numeric input throws NumberFormatException.
 */
package com.brameza.xuepay.vivowalletnfc.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转换：分 ⇄ 元（两位小数）
 */
public class AmountFormat {

    public static String format(String cents) {
        return new BigDecimal(cents).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String parse(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
