/*
 * Decides which screen a tapped push notification opens: the handler reads the title from the
 * nested notification object in OneSignal's result JSON and starts PunchHistoryActivity for "New
 * Remarks" or PlannerActivity otherwise, through the Context given at construction.
 */
package in.daldaza.businessrover.oneSignal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import in.daldaza.businessrover.activities.PlannerActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationOpening implements OneSignal.OSNotificationOpenedHandler {

    private static final String TAG = CustomNotificationOpening.class.getSimpleName();
    Context context;

    public CustomNotificationOpening(Context context) {
        this.context = context;
    }


    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.toJSONObject();
        Log.e(TAG, data.toString());
        // Starting from an empty title means any failure to read it falls through to
        // PlannerActivity; the title match below is exact and case-sensitive.
        String title = "";
        if (data != null) {
            try {
                title = data.getJSONObject("notification").getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent intent;
        if (title.equals("New Remarks")) {
            intent = new Intent(context, PunchHistoryActivity.class);
        } else {
            intent = new Intent(context, PlannerActivity.class);
        }
        // NEW_TASK is needed to start an activity from a non-activity Context; REORDER_TO_FRONT
        // brings an existing instance of the target forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

}
