/*
 * Robolectric tests that drive the add-customer tab of MainActivity through its views against the
 * test backend from AppTestCase, then check what the backend stored. Each test logs in, opens the
 * tab, fills the form and taps the add button. Picking a category or a map point starts another
 * screen, and returnResult hands that screen's result back. Server answers come on OkHttp threads,
 * so the tests poll with waitFor or waitForLoading before asserting.
 */
package in.daldaza.businessrover;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import in.daldaza.businessrover.activities.CategorySearchActivity;
import in.daldaza.businessrover.activities.CustomerSearchActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.activities.MapsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-customer tab of MainActivity (AddCustomerFragment), its validation and the duplicate phone. */
public class AddCustomerTest extends AppTestCase {

    @Test
    public void customerAddedWithCategoryMapPointAddressAndPhoto() {
        loginRavi();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device location and the geocoder address are fixed before the tab opens; the stored
        // coordinates and the location text checked later must equal these values.
        setDeviceLocation(12.9784, 77.6408);
        setGeocoderAddress("100 Feet Road, Indiranagar");
        MainActivity main = openAddCustomerTab();
        type(main, R.id.nameEt, "Anand Opticals");
        type(main, R.id.mobileEt, "9900112233");
        type(main, R.id.addressEt, "12, CMH Road, Bengaluru");

        pickCategory(main, "Retail shop");
        MapsActivity map = launchNext(main, MapsActivity.class);
        // A click on the map fragment's view chooses the point, and returnResult then passes
        // MapsActivity's result back to MainActivity.
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        returnResult(main, map);
        // The address appears in the field only after the answer arrives, so it is polled rather
        // than asserted straight away.
        waitFor("address", () -> text(main, R.id.locationEt).equals("100 Feet Road, Indiranagar"));

        click(main, R.id.profIv);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits are compared because a request started from a fragment carries a
        // fragment index in its high bits; 3111 is the request code of the gallery pick that was
        // started.
        assertEquals(3111, gallery.requestCode & 0xffff);
        Uri photo = Uri.parse("content://media/external/images/anand.png");
        // Registers PNG bytes under the content URI so that the app can open the picked photo
        // through the content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();

        // The user backs out of the loading dialog; the answer still arrives. The backend answers
        // under its own lock, so holding it keeps the answer back until then.
        Dialog first;
        synchronized (backend) {
            click(main, R.id.addCustomerBtn);
            first = ShadowDialog.getLatestDialog();
            // Back is pressed while the lock is held, so the dialog is dismissed before any answer
            // could close it.
            first.onBackPressed();
        }
        waitFor("add customer", () -> string(R.string.customer_added).equals(snackbar(main)));
        // An empty name field shows that the form was reset after the success message.
        assertEquals("", text(main, R.id.nameEt));

        JsonObject stored = storedCustomer("9900112233");
        // The test expects category id 1 for Retail shop, coordinates within 1e-4 of the fixed
        // device location, and is_location "1" because a point was chosen.
        assertEquals(1, stored.get("category_id").getAsInt());
        assertEquals(12.9784, Double.parseDouble(stored.get("latitude").getAsString()), 1e-4);
        assertEquals(77.6408, Double.parseDouble(stored.get("longitude").getAsString()), 1e-4);
        assertEquals("100 Feet Road, Indiranagar", stored.get("geolocation").getAsString());
        assertEquals("1", stored.get("is_location").getAsString());
        // Only the ending is checked, so any path in front of the file name does not matter.
        assertTrue(stored.get("image").getAsString().endsWith("anand.png"));

        click(main, R.id.homeTab);
        click(main, R.id.salesView);
        CustomerSearchActivity search = launchNext(main, CustomerSearchActivity.class);
        // The lower-case query "anand" must still list "Anand Opticals".
        type(search, R.id.searchCustomer, "anand");
        waitFor("new customer listed", () -> rowNames(search).contains("Anand Opticals"));

        // A second customer with no photo or map point gets a loading dialog of its own, and
        // neither the first one's photo nor its point is sent with it.
        click(main, R.id.addCustomerTab);
        type(main, R.id.nameEt, "Bharat Stores");
        type(main, R.id.mobileEt, "9900112244");
        type(main, R.id.addressEt, "3, Church Street, Bengaluru");
        pickCategory(main, "Retail shop");
        synchronized (backend) {
            click(main, R.id.addCustomerBtn);
            // While the lock is held no answer can arrive, so the latest dialog must be a new,
            // showing one and not the first, dismissed dialog.
            assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        }
        waitForLoading("second customer");
        JsonObject second = storedCustomer("9900112244");
        // No image key, an empty latitude and is_location "0" show that the first customer's photo
        // and point were cleared after it was added.
        assertTrue(!second.has("image"));
        assertEquals("", second.get("latitude").getAsString());
        assertEquals("0", second.get("is_location").getAsString());
    }

    /** Empty name, short mobile and no category are refused in turn; then a stored phone is a duplicate. */
    @Test
    public void invalidFormRefusedAndDuplicatePhoneAnswered() {
        loginRavi();
        MainActivity main = openAddCustomerTab();

        // The empty form is refused first; the test expects the checks in the order name, mobile,
        // category, with a snackbar for the first rule that fails.
        click(main, R.id.addCustomerBtn);
        assertEquals(string(R.string.name_hint), snackbar(main));
        type(main, R.id.nameEt, "Second Balaji");
        // Eight digits: the name now passes, and the mobile check refuses the number.
        type(main, R.id.mobileEt, "98800110");
        clickAfterSnackbar(main, R.id.addCustomerBtn);
        assertEquals(string(R.string.mobileno_errormsg), snackbar(main));
        type(main, R.id.mobileEt, "9880011001"); // Sri Balaji Electricals' phone
        type(main, R.id.addressEt, "21, MG Road, Bengaluru");
        // The valid ten-digit phone and the address pass, so the missing category is reported
        // next.
        clickAfterSnackbar(main, R.id.addCustomerBtn);
        assertEquals(string(R.string.selectcategory), snackbar(main));

        pickCategory(main, "Retail shop");
        clickAfterSnackbar(main, R.id.addCustomerBtn);
        // Validation now passes, so a request goes out, and its loading dialog is awaited before
        // the server's duplicate message is read.
        waitForLoading("add customer");
        assertEquals(string(R.string.duplicate_user), snackbar(main));
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity openAddCustomerTab() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.addCustomerTab);
        return main;
    }

    /** Taps the category field, picks the category in CategorySearchActivity and hands the result back. */
    private void pickCategory(MainActivity main, String name) {
        click(main, R.id.categoryTv);
        CategorySearchActivity categories = launchNext(main, CategorySearchActivity.class);
        // The categories arrive from the backend, so the row is awaited before it is clicked.
        waitFor("category " + name, () -> rowNames(categories).contains(name));
        RecyclerView list = categories.findViewById(R.id.recyclerView);
        // rowNames reads the children in order, so a name's index equals its child position; only
        // rows that are laid out as children are found.
        list.getChildAt(rowNames(categories).indexOf(name)).performClick();
        returnResult(main, categories);
        assertEquals(name, text(main, R.id.categoryTv));
    }

    /** Lets the snackbar shown time out, then clicks, so the next message is shown by itself. */
    private void clickAfterSnackbar(Activity a, int id) {
        // Idling ten seconds of main-looper time lets the current snackbar time out, so snackbar()
        // cannot return the old message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(a, id);
    }

    private static List<String> rowNames(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.cityText);
            // A row without cityText counts as an empty name, which keeps the indexes aligned with
            // the child positions.
            names.add(t == null ? "" : t.getText().toString());
        }
        return names;
    }

    /** The customer the backend stored with that phone (no endpoint returns its stored fields). */
    private JsonObject storedCustomer(String phone) {
        // Reads the backend's private db map by reflection; its customers list holds one
        // JsonObject per stored customer, matched here by the phone string.
        for (JsonObject c : ReflectionHelpers.<Map<String, List<JsonObject>>>getField(backend, "db").get("customers")) {
            if (phone.equals(c.get("phone").getAsString())) {
                return c;
            }
        }
        // Reached when no stored record has that phone, so the add did not store a customer with
        // it.
        throw new AssertionError("no customer with phone " + phone);
    }
}
