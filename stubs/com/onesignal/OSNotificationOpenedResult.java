// Stand-in for OneSignal 4.x's OSNotificationOpenedResult: an opened notification and the "Opened" action.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationOpenedResult {

    private final JSONObject notification;

    OSNotificationOpenedResult(JSONObject notification) {
        this.notification = notification;
    }

    /** {"notification": {...the notification...}, "action": {"type": "Opened"}} */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            result.put("notification", notification);
            result.put("action", new JSONObject().put("type", "Opened"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
