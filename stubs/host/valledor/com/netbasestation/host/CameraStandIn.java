package valledor.com.netbasestation.host;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in (host, not a real camera): the phone's back camera under Robolectric's ShadowCamera.
 * It remembers the camera whose preview runs, and "points" it at a picture: a QR code drawn by
 * zxing (black modules on white, centred) becomes the luminance plane of an NV21 preview frame of
 * the camera's preview size, handed to the preview callback. Tests register it with
 * {@code @Config(shadows = CameraStandIn.class)}.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static CameraStandIn previewing;

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        if (callback != null) {
            previewing = this;
        } else if (previewing == this) {
            previewing = null;
        }
    }

    /**
     * The screen's preview surface comes up (Robolectric never creates it by itself): every
     * SurfaceHolder callback of the activity's SurfaceView gets surfaceCreated.
     */
    public static void surfaceReady(Activity activity) {
        SurfaceView view = findSurfaceView(activity.getWindow().getDecorView());
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * True while some camera's preview is running with a callback.
     */
    public static boolean previewRunning() {
        return previewing != null && previewing.isPreviewing() && !previewing.isReleased();
    }

    /**
     * One preview frame of a QR code holding text; null text gives a frame with no code (a white
     * wall).
     */
    public static void show(String text) throws WriterException {
        if (!previewRunning()) {
            throw new IllegalStateException("no camera preview is running");
        }
        Camera.Size size = previewing.getParameters().getPreviewSize();
        previewing.invokePreviewCallback(frame(text, size.width, size.height));
    }

    private static byte[] frame(String text, int width, int height) throws WriterException {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xeb);
        // Neutral colour: both chroma values at the middle.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (text != null) {
            int side = Math.min(width, height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * width + left + x] = (byte) 0x10;
                    }
                }
            }
        }
        return frame;
    }

    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurfaceView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
