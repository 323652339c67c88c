/*
 * One-shot timer task that starts an autofocus pass on the preview's current camera, passing the
 * preview's callback so focusing keeps re-scheduling itself. Failures are ignored.
 */
package app.camera.preview;

import android.hardware.Camera;

import java.util.TimerTask;

public class AutoFocusTask extends TimerTask {
	public final CameraPreview holder;
	
	public AutoFocusTask (CameraPreview holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		Camera camera = holder.camera;
		if (camera != null) {
			try {
				camera.autoFocus (holder.autoFocusCallback);
			} catch (Exception e) {
				String em = e.getLocalizedMessage();
			}
		}
	}
}
