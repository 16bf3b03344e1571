// Stand-in for the OneSignal 4.x SDK: keeps the app id, external user id and opened-notification handler, and hands an opened notification to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static Context appContext;
    private static String appId;
    private static String externalUserId;
    private static OSNotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    /**
     * The user opened a notification (what the SDK's own receiver does on a device): the
     * notification's JSON, e.g. {"title": "New Remarks", "body": "..."}, goes to the registered
     * handler, if any, on the calling thread.
     */
    public static void notificationOpened(JSONObject notification) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
    }
}
