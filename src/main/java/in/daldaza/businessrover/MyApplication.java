package in.daldaza.businessrover;

import android.app.Application;

import com.onesignal.OneSignal;

import in.daldaza.businessrover.oneSignal.CustomNotificationOpening;

/**
 * Initialises OneSignal and registers the handler that routes an
 * opened notification to its screen.
 */
public class MyApplication extends Application {

    // Placeholder: no real OneSignal app id is kept in the sources.
    private static final String ONESIGNAL_APP_ID = "00000000-0000-0000-0000-000000000000";

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.setNotificationOpenedHandler(new CustomNotificationOpening(this));
    }
}
