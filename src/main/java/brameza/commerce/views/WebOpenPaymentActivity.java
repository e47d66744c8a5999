/*
 * Opens the server payment page in a WebView with JavaScript enabled, appending the param extra as
 * the query string.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.webkit.WebView;

import brameza.commerce.api.ApiSwitch;

/**
 * 扫码后的网页支付，extra param 为 account=…&sno=…&content=…
 */
public class WebOpenPaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // The extra is appended as it is, so it must already be URL-encoded. A missing extra turns
        // into the literal query text null.
        webView.loadUrl(ApiSwitch.getBaseUrl() + "payment?" + getIntent().getStringExtra("param"));
    }
}
