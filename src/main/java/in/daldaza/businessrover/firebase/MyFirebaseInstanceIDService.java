/*
 * Logs the Firebase instance ID token each time the library reports a refresh; the token goes only
 * to the log through Utils and is stored nowhere else.
 */
package in.daldaza.businessrover.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.daldaza.businessrover.utilities.Utils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Utils.getUtils().showLog(TAG, refreshedToken);
    }
}
