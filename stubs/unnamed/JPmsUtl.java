/* Stand-in for the permission helper unnamed.JPmsUtl: each gate answers from the real permission state,
   asking for what is missing. */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class JPmsUtl {
    private static final int REQUEST_CODE = 0x4A50;

    public static boolean checkCam(Activity activity) {
        return check(activity, Manifest.permission.CAMERA);
    }

    public static boolean checkCamImg(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkSdImg(Activity activity) {
        return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkSdVid(Activity activity) {
        return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** True when every permission is granted; otherwise the missing ones are requested and false is returned. */
    private static boolean check(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }
}
