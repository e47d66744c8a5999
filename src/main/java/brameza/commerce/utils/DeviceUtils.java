/*
 * Checks the default locale's language code for Chinese. Any regional variant also matches, since
 * only the language part is compared.
 */
package brameza.commerce.utils;

import java.util.Locale;

public class DeviceUtils {
    private static final DeviceUtils instance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return instance;
    }

    /** 系统语言是否为中文 */
    public boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
