package in.daldaza.businessrover.utilities;

import android.content.pm.PackageManager;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.activities.SelectFileActivity;

/**
 * Handles the answer to SelectFileActivity's storage and camera permission request (code 555).
 * A grant needs nothing here: the next pick tap checks the permissions again and opens the
 * picker. A refusal is told to the user.
 */
public class SelectFilePermissionsDispatcher {

    private static final int REQUEST_PERMISSIONS = 555;

    public static void onRequestPermissionsResult(SelectFileActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && !allGranted(grantResults)) {
            target.showToast(target.getString(R.string.files_permission_denied));
        }
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private SelectFilePermissionsDispatcher() {
    }
}
