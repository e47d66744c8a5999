/*
 * Builds the URLs of school images served from the current base URL, one PNG per image name.
 */
package brameza.commerce.core;

import brameza.commerce.api.ApiSwitch;

/**
 * 学校图片等配置，图片位于服务器 schoolimages/ 下
 */
public class AppConfigHolder {
    private static final AppConfigHolder instance = new AppConfigHolder();

    public static AppConfigHolder getInstance() {
        return instance;
    }

    public String getQrBackgroundUrl() {
        return getImageUrl("qr_background");
    }

    /**
     * The name badge gives <base>schoolimages/badge.png, which only forms a valid path because the
     * base URL ends in a slash.
     */
    public String getImageUrl(String name) {
        return ApiSwitch.getBaseUrl() + "schoolimages/" + name + ".png";
    }
}
