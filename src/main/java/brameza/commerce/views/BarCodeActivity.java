/*
 * Shows a code from the code_num extra as a large image above its text, building the layout in
 * code. Subclasses change the symbology by overriding encode. showCode can be called again when a
 * code arrives later.
 */
package brameza.commerce.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brameza.commerce.utils.BarcodeUtils;

/**
 * 大图显示付款码（extra code_num）及其数字
 */
public class BarCodeActivity extends BaseActivity {
    protected ImageView codeImage;
    protected TextView codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        codeImage = new ImageView(this);
        codeText = new TextView(this);
        layout.addView(codeImage);
        layout.addView(codeText);
        setContentView(layout);
        showCode(getIntent().getStringExtra("code_num"));
    }

    protected void showCode(String code) {
        // A missing extra leaves both views empty instead of passing null to the encoder.
        if (code != null) {
            // encode returns null for text it cannot encode, and setting a null bitmap leaves the
            // image empty.
            codeImage.setImageBitmap(encode(code));
            codeText.setText(code);
        }
    }

    protected Bitmap encode(String code) {
        return BarcodeUtils.encodeBarCode(code);
    }
}
