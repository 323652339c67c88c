/*
 * Camera screen that opens the first back-facing camera in onResume once camera permission is
 * granted, and shows it in a CameraPreview inside the container with id cPreview. While scanning
 * is on, it accepts at most one preview frame per second. Each accepted frame is converted to
 * JPEG, scaled down and POSTed on a background thread to the "imageRecognition" domain. A 200
 * response body is handed to ParseOutcomesTask, and other codes or network errors to
 * SearchTimeoutTask, both run on the listener's UI thread. The scanning, processing and
 * lastFrameTime flags are shared between the camera callback and that worker thread. onPause tears
 * down the focus loop and releases the camera.
 */
package app.camera.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.weltaren.collectors.R;
import com.weltaren.collectors.scanChecklist.ScanCheckListActivity;

import app.scan.tasks.ParseOutcomesTask;
import app.scan.tasks.SearchTimeoutTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageRecognitionActivity extends FragmentActivity implements Camera.PreviewCallback {

    /**
     * Request code that must match in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSIONS_RESULT = 12345;
    public Camera camera;
    public boolean scanning = false;
    public CameraPreview cameraPreview;
    public FrameLayout previewContainer;
    public boolean processing = false;
    /**
     * Resolved once, when the activity object is constructed.
     */
    public String serverUrl = app.domains.DomainConfig.getInstance().getDomain("imageRecognition");

    /**
     * Must be a ScanCheckListActivity, because the worker casts it to that type to post results.
     */
    public ActivityCallbacks listener;
    /**
     * Time of the last accepted frame, or of the last setScanning call, used to throttle uploads.
     */
    public long lastFrameTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagerecognitor_activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            if (cameraPreview.focusTimer != null) {
                cameraPreview.focusTimer.cancel();
                cameraPreview.focusTimer = null;
            }
            // With the camera cleared, restartPreview returns before touching any camera.
            cameraPreview.camera = null;
            cameraPreview.restartPreview();
        }
        if (camera != null) {
            camera.stopPreview();
            // The frame callback is cleared before release, so no further frames reach
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || processing)
            return;

        long now = System.currentTimeMillis();
        // Throttle example: with lastFrameTime at 1000, a frame at 1500 (gap 500) is dropped, and
        // a frame at 2001 passes.
        if (now - lastFrameTime <= 1000L) {
            return;
        }

        // Set on the callback thread before the worker starts, so frames arriving during an upload
        // are skipped.
        processing = true;
        lastFrameTime = System.currentTimeMillis();

        final byte[] previewData = data;
        final Camera previewCamera = camera;

        new Thread(new Runnable () {
            public void run () {
                Bitmap bitmap;
                ByteArrayOutputStream out;
                HttpURLConnection connection;
                try {
                    // Assumes the frame matches the camera's current preview size and format.
                    Camera.Parameters params = previewCamera.getParameters();
                    int width = params.getPreviewSize().width;
                    int height = params.getPreviewSize().height;

                    YuvImage yuv = new YuvImage(previewData, params.getPreviewFormat() , width, height, null);

                    out = new ByteArrayOutputStream();
                    Rect r = new Rect(0, 0, width, height);
                    int quality = 50;
                    // Quality-50 intermediate JPEG, decoded straight back into a bitmap for
                    // scaling.
                    yuv.compressToJpeg(r, quality, out);
                    bitmap = BitmapFactory.decodeByteArray (out.toByteArray(), 0, out.size());

                    // Scale down bitmap if required
                    int maxsize = bitmap.getWidth() > bitmap.getHeight() ? 360 : 270;
                    int maxsize2 = maxsize == 360 ? 270 : 360;

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    // Example: 640x480 gets h=480*360/640=270 and w=360, which fits. A portrait
                    // 480x640 becomes 270x360.
                    if (w > maxsize || h > maxsize2) {
                        if (w > maxsize) {
                            h = (h * maxsize) / w;
                            w = maxsize;
                        }
                        if (h > maxsize2) {
                            w = (w * maxsize2) / h;
                            h = maxsize2;
                        }
                    }
                    // Always creates a new bitmap, at the same size when no scaling was needed.
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

                    // Send bitmap to server
                    try {
                        // The body is the raw JPEG at quality 90, with no other form fields.
                        URL url = new URL(serverUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "image/jpeg");
                        connection.setRequestMethod("POST");

                        OutputStream osStream = connection.getOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, osStream);
                        osStream.flush();
                        osStream.close();

                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        // Only 200 counts as success; any other code triggers the timeout task.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            StringBuilder stp = new StringBuilder();
                            String ln;
                            while ( (ln = bufferedReader.readLine()) != null) {
                                // Each line gets a trailing newline, so a non-empty result always
                                // ends with "\n".
                                stp.append (ln + "\n");
                            }
                            bufferedReader.close();
                            String result = stp.toString();
                            if (listener != null) ((ScanCheckListActivity)listener).runOnUiThread (new ParseOutcomesTask (((ScanCheckListActivity)listener), result));
                        } else {
                            if (listener != null) ((ScanCheckListActivity)listener).runOnUiThread (new SearchTimeoutTask (((ScanCheckListActivity)listener)));
                        }

                    } catch (Exception e) {
                        String em = e.getLocalizedMessage();
                        if (listener != null) ((ScanCheckListActivity)listener).runOnUiThread (new SearchTimeoutTask (((ScanCheckListActivity)listener)));
                    }

                } catch (Exception e) {
                    String em = e.getLocalizedMessage();
                }

                // Reached on every path, so the next accepted frame can start an upload; the
                // throttle still counts from when this frame started.
                processing = false;
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSIONS_RESULT:
                // An empty result, as for a cancelled request, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText (this, "No camera permission: will not open scanner", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened only when none is held, so onResume after a permission dialog does
        // not open it twice.
        if (camera == null) {
            if (ContextCompat.checkSelfPermission (this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions (this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_RESULT);
            } else {
                openCamera();
            }
        }
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        // Resetting the stamp delays the first upload by about a second after scanning starts.
        lastFrameTime = System.currentTimeMillis();
        if ( camera != null) {
            if (this.scanning) {
                camera.setPreviewCallback(this);
            } else {
                camera.setPreviewCallback(null);
            }
        }
    }

    public final void openCamera() {
        // Stays -1 when no back-facing camera exists, in which case nothing opens and no message
        // is shown.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }

        if (cameraId >= 0) {
            camera = Camera.open (cameraId);
            // Rotates the preview 90 degrees for portrait display.
            camera.setDisplayOrientation (90);
            if (previewContainer == null) previewContainer = (FrameLayout) findViewById (R.id.cPreview);
            if (previewContainer != null) {
                // The first open creates the preview and adds it on the UI thread, and its
                // surfaceCreated callback starts the preview. Later opens, such as after onPause,
                // reuse the view and restart it directly. A reopened camera gets no frame callback
                // until setScanning is called again.
                if (cameraPreview == null) {
                    cameraPreview = new CameraPreview(this, camera);
                    runOnUiThread (new Runnable () {
                        @Override
                        public void run () {
                            previewContainer.addView (cameraPreview);
                        }
                    });
                } else {
                    cameraPreview.camera = camera;
                    cameraPreview.restartPreview();
                }

            }
        }
    }

}
