/*
 * Opens the server's login page in a full-screen WebView built in code, using the current base
 * URL.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.webkit.WebView;

import brameza.commerce.api.ApiSwitch;

/**
 * 网页登录
 */
public class WebLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // JavaScript is left at the WebView default, which is off.
        webView.loadUrl(ApiSwitch.getBaseUrl() + "login");
    }
}
