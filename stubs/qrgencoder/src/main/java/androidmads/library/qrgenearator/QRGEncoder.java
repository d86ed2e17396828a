// Stand-in for the QR encoder library the app imports (not served): encodes the text with zxing core into a bitmap.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Map;

public class QRGEncoder {
    private final String data;
    private final int dimension;

    public QRGEncoder(String data, Bundle bundle, String type, int dimension) { this.data = data; this.dimension = dimension; }

    /** The QR code of the text, or null when it cannot be encoded (no text). */
    public Bitmap getBitmap(int margin) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension, Map.of(EncodeHintType.MARGIN, margin));
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.RGB_565);
        for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }
}
