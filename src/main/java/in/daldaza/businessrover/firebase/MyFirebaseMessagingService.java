/*
 * Subclasses the Firebase messaging service without overriding anything, so library defaults
 * apply.
 */
package in.daldaza.businessrover.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
