package in.daldaza.businessrover.utilities;

import android.content.Context;

/**
 * Settings for the file picker.
 */
public class PickerUtils {

    // Where the picker keeps its copies of picked documents: the app's own cache directory. The
    // app offers no setting to change it.
    private static final int CACHE_LOCATION_APP_CACHE = 300;

    public static int getSavedCacheLocation(Context context) {
        return CACHE_LOCATION_APP_CACHE;
    }
}
