/*
 * Helpers for the scan tests. backCamera registers a back-facing camera 0 with ShadowCamera. of
 * and solid build preview frames: of averages the pixels of the pictures it reads into one colour,
 * and solid fills a 640x480 NV21 buffer with it. ShadowYuvEncoder turns such frames into JPEG
 * through javax.imageio, undoing solid's colour conversion, so a frame's colour survives the round
 * trip up to rounding.
 */
package app.scan;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera side of the scan tests: a back camera for the shadowed framework camera, preview
 * frames (NV21, 640x480) of a solid colour as when the camera looks at a sticker, and the device's
 * YUV-to-JPEG encoder, which Robolectric's legacy graphics leave out.
 */
final class Frames {

    static void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A frame showing the pictures at these URLs blurred into one (their average colour). */
    static byte[] of(String... imageUrls) throws Exception {
        // The sums are longs because they run over every pixel of every picture. n counts pixels,
        // so larger pictures weigh more. With no URLs, n stays 0 and the division throws
        // ArithmeticException.
        long r = 0, g = 0, b = 0, n = 0;
        for (String url : imageUrls) {
            BufferedImage image = ImageIO.read(new URL(url));
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++, n++) {
                    int rgb = image.getRGB(x, y);
                    r += (rgb >> 16) & 0xff;
                    g += (rgb >> 8) & 0xff;
                    b += rgb & 0xff;
                }
            }
        }
        return solid((int) (r / n), (int) (g / n), (int) (b / n));
    }

    static byte[] solid(int r, int g, int b) {
        int w = 640, h = 480;
        // NV21 is a full Y plane followed by interleaved V and U at quarter resolution: 640*480 =
        // 307200 Y bytes plus 153600 chroma bytes, 460800 in all.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Full-range RGB to YUV. Pure red (255, 0, 0) gives y 76, u 85 and v 255, the last after
        // clamping 255.5.
        int y = clamp(0.299 * r + 0.587 * g + 0.114 * b);
        int u = clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
        int v = clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
        java.util.Arrays.fill(nv21, 0, w * h, (byte) y);
        for (int i = w * h; i < nv21.length; i += 2) {
            // V comes before U in each pair, as NV21 orders them.
            nv21[i] = (byte) v;
            nv21[i + 1] = (byte) u;
        }
        return nv21;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /** YuvImage.compressToJpeg for NV21 frames, as the device encodes them. */
    @Implements(YuvImage.class)
    public static class ShadowYuvEncoder {
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws java.io.IOException {
            // Only NV21 is handled; any other format returns false, just as a failed encode would.
            if (real.getYuvFormat() != ImageFormat.NV21) return false;
            byte[] data = real.getYuvData();
            int w = real.getWidth(), h = real.getHeight();
            BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int j = rect.top; j < rect.bottom; j++) {
                for (int i = rect.left; i < rect.right; i++) {
                    int y = data[j * w + i] & 0xff;
                    // Each 2x2 block of pixels shares one V,U pair, and a row of pairs is w bytes
                    // wide. Pixel (3, 5) at width 640 reads byte 307200 + 2*640 + 2 = 308482.
                    int uv = w * h + (j / 2) * w + (i / 2) * 2;
                    int v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
                    int r = clamp(y + 1.402 * v), g = clamp(y - 0.344 * u - 0.714 * v), b = clamp(y + 1.772 * u);
                    out.setRGB(i - rect.left, j - rect.top, (r << 16) | (g << 8) | b);
                }
            }
            return ImageIO.write(out, "jpg", stream);
        }
    }

    private Frames() {}
}
