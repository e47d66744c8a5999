/*
 * Shows a single text view, built in code, with the pay_result resource formatted using the
 * PayResult extra.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 扫码支付结果（extra PayResult）
 */
public class ScanPayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.pay_result, getIntent().getStringExtra("PayResult")));
        setContentView(text);
    }
}
