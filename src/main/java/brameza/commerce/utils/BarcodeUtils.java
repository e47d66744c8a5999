/*
 * Renders text as QR or Code 128 bitmaps with zxing, copying the bit matrix pixel by pixel into a
 * black-on-white ARGB bitmap. Both public methods share one private encoder, and both return null
 * when the content cannot be encoded.
 */
package brameza.commerce.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 用 zxing 生成二维码和条形码图片
 */
public class BarcodeUtils {

    public static Bitmap encodeQrCode(String content, int margin) {
        // The target is a fixed 400 by 400 pixels, and margin is the width of the quiet zone in
        // modules.
        return encode(content, BarcodeFormat.QR_CODE, 400, 400, margin);
    }

    public static Bitmap encodeBarCode(String content) {
        return encode(content, BarcodeFormat.CODE_128, 600, 160, 10);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            // zxing may return a matrix larger than requested when the content needs more modules,
            // so the bitmap takes its size from the matrix rather than from the arguments.
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row, so pixel (x, y) of a w-wide image sits at
                    // index y*w+x.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // Empty or unencodable content ends here as null. BarCodeActivity passes that result
            // straight to setImageBitmap.
            return null;
        }
    }
}
