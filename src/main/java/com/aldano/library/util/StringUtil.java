package com.aldano.library.util;

import java.util.regex.Pattern;

/**
 * Mobile number check, byte length of a name, and emoji detection and removal.
 */
public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkMobilePhoneNo(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** ASCII characters count 1, all others (such as Chinese) count 2. */
    public static int getTotalBytes(String text) {
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            total += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return total;
    }

    public static boolean checkEmojText(String text) {
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static String replaceEmojText(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /** Characters outside the basic plane, the symbol and dingbat blocks, joiners and variation selectors. */
    private static boolean isEmoji(int cp) {
        return cp > 0xFFFF
                || (cp >= 0x2190 && cp <= 0x21FF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122;
    }
}
