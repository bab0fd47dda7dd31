package com.fr.bi.report.data.target.style;

/**
 * Number formats of targets: decimal is the number of decimals, symbol 1 groups thousands and
 * 2 shows a percent; -1 leaves either unset.
 */
public class TargetStyleConstant {
    public static final int SYMBOL_THOUSANDS = 1;
    public static final int SYMBOL_PERCENT = 2;

    public static String createFormatString(int decimal, int symbol) {
        if (decimal < 0 && symbol < 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(symbol == SYMBOL_THOUSANDS ? "#,##0" : "0");
        if (decimal > 0) {
            sb.append('.');
            for (int i = 0; i < decimal; i++) {
                sb.append('0');
            }
        } else if (decimal < 0) {
            sb.append(".##");
        }
        if (symbol == SYMBOL_PERCENT) {
            sb.append('%');
        }
        return sb.toString();
    }
}
