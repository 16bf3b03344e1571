package in.daldaza.businessrover;

import android.app.Application;

import com.onesignal.OneSignal;

import in.daldaza.businessrover.oneSignal.CustomNotificationOpening;
import in.daldaza.businessrover.utilities.Utils;

/**
 * Prepares the preference store, initialises OneSignal and registers the handler that routes an
 * opened notification to its screen.
 */
public class MyApplication extends Application {

    // Placeholder: no real OneSignal app id is kept in the sources.
    private static final String ONESIGNAL_APP_ID = "00000000-0000-0000-0000-000000000000";

    @Override
    public void onCreate() {
        super.onCreate();

        // Utils keeps the preferences in static fields. Binding them here to this application's
        // preferences means a new Application (a new process, or a new Robolectric test) does not
        // keep reading an earlier one's.
        new Utils(this);
        Utils.getUtils(this);

        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.setNotificationOpenedHandler(new CustomNotificationOpening(this));
    }
}
