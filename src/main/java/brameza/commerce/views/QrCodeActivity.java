/*
 * Reuses the code display screen but renders the code as a QR image with a one-module margin.
 */
package brameza.commerce.views;

import android.graphics.Bitmap;

import brameza.commerce.utils.BarcodeUtils;

/**
 * 大图显示二维码（extra code_num）
 */
public class QrCodeActivity extends BarCodeActivity {

    @Override
    protected Bitmap encode(String code) {
        return BarcodeUtils.encodeQrCode(code, 1);
    }
}
