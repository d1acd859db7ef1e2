/*
 * Builds a 400-pixel QR code with an 8x8 red logo through QrCodeUtils. It checks that the centre
 * pixel has the logo's colour and that ZXing's QRCodeReader still decodes the whole content,
 * non-ASCII name included. GraphicsMode NATIVE makes Robolectric use native graphics, so the
 * pixels read back are the ones drawn.
 */
package cn.hugo.android.scanner.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeUtilsTest {

    @Test
    public void codeWithLogoDecodesToItsContent() throws Exception {
        String content = "http://m.browser.example/recruit?code=A1B2C3&name=麻雀";
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);

        Bitmap code = QrCodeUtils.createQrCode(content, 400, logo, 40);

        assertEquals(400, code.getWidth());
        assertEquals(Color.RED, code.getPixel(200, 200));
        int[] pixels = new int[400 * 400];
        // RGBLuminanceSource reads the ARGB ints row by row with width 400, which matches the
        // stride of 400 passed here.
        code.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals(content, new QRCodeReader().decode(image).getText());
    }
}
