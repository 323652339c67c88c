/*
 * SurfaceView that runs a camera preview and keeps the camera refocusing. Surface create and
 * change events call restartPreview, which stops the preview, cancels the focus timer, applies the
 * focus mode and size, attaches the surface, starts the preview and schedules the first
 * AutoFocusTask one second later. autoFocusCallback then schedules the next pass on the same
 * timer, forming a loop that stops once focusTimer is null or camera is null. The owning activity
 * swaps both public fields directly.
 */
package app.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    public Timer focusTimer;
    
    // Re-schedules autofocus: every 3 s after a successful focus, every 1 s otherwise
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera c) {
			int delay = success ? 3000 : 1000;
			// Reads the field once so the null check and the schedule call use the same timer
			// object.
			Timer timer = focusTimer;
			if (timer != null) {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Read at run time, so a camera cleared in the meantime skips the focus
						// pass and ends the loop.
						Camera currentCamera = camera;
						if (currentCamera != null) {
							try {
								currentCamera.autoFocus (autoFocusCallback);
							} catch (Exception e) {
								String em = e.getLocalizedMessage();
							}
						}
					}
				}, delay);
			}
		}
	};

    public CameraPreview(Context context, Camera camera) {
    	super(context);
        this.camera = camera;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }
    
    public final void restartPreview() {
    	// Any early return here leaves the preview, the timer and the parameters untouched.
    	if (surfaceHolder.getSurface() == null) {
    		return;
		}

		if (surfaceHolder == null) {
			return;
		}

		if (camera == null) {
			return;
		}

		try {
    		camera.stopPreview();
    	} catch (Exception e) {}
    	
    	// The old timer is cancelled before a new one is created, so a restart does not leave a
    	// second focus loop running.
    	if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}

    	try {
    		Camera.Parameters info = camera.getParameters();
    		
    		// Unsupported parameter values throw a RuntimeException that is swallowed here, so the
    		// preview still starts with the camera's previous settings.
    		try {
    			// Set autofocus
    			info.setFocusMode("auto");
				info.setRecordingHint(true);
				
				// Set preview size
				info.setPreviewSize (640, 480);
				camera.setParameters (info);
    		} catch (RuntimeException e) {
    			String em = e.getLocalizedMessage();
			}

    		// If attaching the surface throws IOException, no focus timer is created.
    		camera.setPreviewDisplay (surfaceHolder);
    		camera.startPreview();
    		
    		focusTimer = new Timer(); 
    		// The first focus pass runs after 1000 ms; later passes come from autoFocusCallback.
    		focusTimer.schedule(new AutoFocusTask(this), 1000);
    	} catch (IOException e) {
    		String em = e.getMessage();
		}
    }
    
    @Override
    public void surfaceCreated (SurfaceHolder holder) {
		if (camera == null) {
			return;
		}

		restartPreview();
	}

	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int w, int h) {
    	// Every size or format change fully restarts the preview and the focus loop.
    	restartPreview();
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
		// Only stops the preview; the focus timer is cancelled and the camera released by the
		// activity in onPause.
		if (camera != null) {
			camera.stopPreview();
		}
	}
	
}
