/*
 * Checks and, when missing, requests the camera runtime permission for an activity.
 */
package app.sidemenu;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CameraPermissions
{
    public boolean hasCameraPermission(Activity activity)
    {
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission(Activity activity)
    {
        if (!hasCameraPermission(activity))
        {
            // The result comes back to the activity's permission callback tagged with request code
            // 1.
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},1);
        }
    }

}
