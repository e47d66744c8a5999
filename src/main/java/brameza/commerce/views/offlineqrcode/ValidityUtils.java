/*
 * Helpers for checking that a file exists, whether a saved time is still inside a window of hours,
 * and what an expiry string means.
 */
package brameza.commerce.views.offlineqrcode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ValidityUtils {

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    /** savedTime（毫秒）加上 validTimeRange 小时是否尚未过去 */
    public static boolean isInValidTime(String savedTime, String validTimeRange) {
        try {
            // Saved time 1000 ms with range "2" stays valid until 7201000 ms. A null or
            // non-numeric input gives false.
            return System.currentTimeMillis() < Long.parseLong(savedTime) + Long.parseLong(validTimeRange) * 3600000L;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** "30m" → {30: 2}；单位 s=1，m=2，h=3，d=4 */
    public static Map<Integer, Integer> parseExpireDate(String expireDate) {
        Map<Integer, Integer> map = new HashMap<>();
        // An unknown last letter makes indexOf return -1 and unit 0, leaving the map empty. An
        // empty string throws here.
        int unit = "smhd".indexOf(expireDate.charAt(expireDate.length() - 1)) + 1;
        if (unit > 0) {
            // A non-numeric prefix such as "xm" throws NumberFormatException.
            map.put(Integer.parseInt(expireDate.substring(0, expireDate.length() - 1)), unit);
        }
        return map;
    }
}
