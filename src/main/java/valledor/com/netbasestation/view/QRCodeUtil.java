/*
 * Renders a string as a Code 128 barcode bitmap, as wide as the screen minus 50dp and 100dp tall.
 * ZXing's MultiFormatWriter yields a BitMatrix whose set modules become opaque black pixels, while
 * every other pixel stays 0, fully transparent in the ARGB_8888 bitmap.
 */
package valledor.com.netbasestation.view;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import valledor.com.netbasestation.App;
import valledor.com.netbasestation.R;

public class QRCodeUtil {

    /**
     * Throws WriterException when ZXing cannot encode the content.
     */
    public static Bitmap CreateOneDCode(String content) throws WriterException {
        // 生成一维条码,编码时指定大小
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128,
                App.getInstance().getResources().getDisplayMetrics().widthPixels
                        - App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp50),
                App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp100));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: for width 300, the point (5, 2) lands at index 605.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
