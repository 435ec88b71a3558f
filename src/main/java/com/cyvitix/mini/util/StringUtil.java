/*
 * Null-tolerant string helpers: a trim that also strips full-width spaces, empty and blank checks,
 * a null-safe equals, join over collections or iterators, and a matching pair for escaping and
 * unescaping commas.
 */
package com.cyvitix.mini.util;

import java.util.Collection;
import java.util.Iterator;

public final class StringUtil {

    /**
     * トリムする全角スペースも含む。
     */
    private static final String TRIM_ALL_S = " \u3000\t";

    private StringUtil() {

    }

    public static String defaultString(final String string, final String defaultString) {
        // A whitespace-only string is not empty, so it is returned as is.
        return isEmpty(string) ? defaultString : string;
    }

    /**
     * Strings.trim()では全角スペースを削除できないので独自トリム処理を追加.
     * 
     * @param str
     * @return 前後の半角スペース・全角スペース・タブを除去した文字列
     */
    public static String trim(final String str) {
        if (isEmpty(str)) {
            return str;
        }
        String trimmed = str;

        // 先頭から除去
        final int length = trimmed.length();
        int start = 0;
        while (start != length && TRIM_ALL_S.indexOf(trimmed.charAt(start)) != -1) {
            start++;
        }
        trimmed = trimmed.substring(start);

        // 末尾から除去
        int end = trimmed.length();
        while (end != 0 && TRIM_ALL_S.indexOf(trimmed.charAt(end - 1)) != -1) {
            end--;
        }
        trimmed = trimmed.substring(0, end);
        return trimmed;
    }

    /**
     * nullまたは空文字列かを判定.
     * 
     * @param cs CharSequence
     * @return nullまたは長さ0の場合true
     */
    public static final boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    public static boolean isBlank(final CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * null安全な文字列比較.
     * 
     * @param a String
     * @param b String
     * @return 両方nullまたは等しい場合true
     */
    public static boolean equals(final String a, final String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static String join(final Collection<?> collection, final String separator) {
        if (collection == null) {
            // A null collection gives null; an empty one gives "" through the iterator version.
            return null;
        }
        return join(collection.iterator(), separator);
    }
    
    public static String join(final Iterator<?> iterator, final String separator) {

        // handle null, zero and one elements before building a buffer
        if (iterator == null) {
            return null;
        }
        if (!iterator.hasNext()) {
            return "";
        }
        final Object first = iterator.next();
        if (!iterator.hasNext()) {
            final String result = first != null ? first.toString() : "";
            return result;
        }

        // two or more elements
        final StringBuilder buf = new StringBuilder(256); // Java default is 16, probably too small
        // Null elements add nothing, but their separators are still written, e.g. [a, null, b]
        // with "," gives "a,,b". A null separator joins the elements directly.
        if (first != null) {
            buf.append(first);
        }
        
        while (iterator.hasNext()) {
            if (separator != null) {
                buf.append(separator);
            }
            final Object obj = iterator.next();
            if (obj != null) {
                buf.append(obj);
            }
        }
        return buf.toString();
    }

    /**
     * カンマ区切りで連結する1件分の値のカンマを退避する。"%"も退避するので、unescapeCommaで元に戻る。
     * 例: "A, B" は "A%2C B" になる。nullはnullのまま。
     */
    public static String escapeComma(final String value) {
        // "%" must be escaped first, otherwise the "%" in "%2C" would be escaped again. E.g.
        // "50%,x" gives "50%25%2Cx".
        return value == null ? null : value.replace("%", "%25").replace(",", "%2C");
    }

    /**
     * escapeCommaで退避した値を元に戻す。
     */
    public static String unescapeComma(final String value) {
        // Reverses escapeComma in the opposite order. E.g. an original "%2C" escaped to "%252C"
        // contains no "%2C", so it only becomes "%2C" again after "%25" is turned back into "%".
        return value == null ? null : value.replace("%2C", ",").replace("%25", "%");
    }

}
