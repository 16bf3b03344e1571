/*
 * The lookup blocks, so the caller learns the result only through the handler, and the message
 * runs on whichever thread owns that handler's looper. Each call starts its own thread and sends a
 * single message, whether or not an address was found.
 */
package in.daldaza.businessrover.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a location with Android's Geocoder on a background thread and reports
 * to the handler: what == 1 with the address lines, joined by "\n", under "address" in the data
 * Bundle; what == 0 when no address was found.
 */
public class ReverseGeocode {

    private static final String TAG = ReverseGeocode.class.getSimpleName();

    public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // Asks for at most one result; getFromLocation blocks until the lookup ends,
                    // which is why it runs off the calling thread.
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        // getMaxAddressLineIndex returns the last index, hence the <=; an address
                        // with no lines returns -1, the loop does not run, and the empty string
                        // still counts as found (what == 1).
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (i > 0) {
                                sb.append("\n");
                            }
                            sb.append(address.getAddressLine(i));
                        }
                        result = sb.toString();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // IllegalArgumentException covers a latitude or longitude outside its valid
                    // range; either failure leaves result null, so the handler gets what == 0.
                    Log.e(TAG, "Geocoder failed", e);
                } finally {
                    // Building the message in finally means the handler hears back even after an
                    // error; Message.obtain(handler) sets the target that sendToTarget delivers
                    // to.
                    Message message = Message.obtain(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    } else {
                        message.what = 0;
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
