/*
 * Drives the punching flow under Robolectric. PunchingActivity is opened from the home tile, and
 * the event and customer are picked on search screens started for a result. Files are attached on
 * SelectFileActivity through the document chooser, the gallery or the camera, and the punch is
 * confirmed in a description dialog. Results are checked on screen and in the backend's in-memory
 * tables, read by reflection. Helpers simulate GPS fixes, answer picker intents with content
 * registered on the shadow ContentResolver, and can recreate SelectFileActivity while a picker is
 * open, returning the new instance for every later step.
 */
package in.daldaza.businessrover;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import in.daldaza.businessrover.activities.AttachmentActivity;
import in.daldaza.businessrover.activities.CategorySearchActivity;
import in.daldaza.businessrover.activities.CustomerSearchActivity;
import in.daldaza.businessrover.activities.EventSearchActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;
import in.daldaza.businessrover.activities.PunchingActivity;
import in.daldaza.businessrover.activities.SelectFileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Punching, attaching files, and the punch rules. Customer 1 stands at 12.975526, 77.606726. */
public class PunchTest extends AppTestCase {

    @Test
    public void punchWithEventCustomerAndAttachmentShowsInHistory() {
        loginRavi();
        // Storage and camera are granted up front, so picking a document and taking a photo raise
        // no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The device stands at customer 1's point, and the geocoder's address is what the history
        // row must show as the punch location.
        setDeviceLocation(12.975526, 77.606726);
        setGeocoderAddress("21, MG Road, Bengaluru");
        PunchingActivity punching = openPunching();
        pickEvent(punching, "Client meeting");
        pickCustomer(punching, "bal", "Sri Balaji Electricals");
        SelectFileActivity files = openSelectFile(punching);
        pickDocument(files, "quotation.pdf");
        takePhoto(files);
        returnFiles(punching, files);
        // The count reads 2: the document and the photo.
        assertEquals("2", text(punching, R.id.attachhmentTv));

        punchWithDescription(punching, "Took the new order.");
        waitForLoading("punch");
        // The saved-punch snackbar carries an action, which is used below to open the history.
        assertEquals(string(R.string.punch_saved), snackbar(punching));

        punching.findViewById(R.id.snackbar_action).performClick();
        PunchHistoryActivity history = launchNext(punching, PunchHistoryActivity.class);
        // Polls the history list until the new punch's row is laid out.
        View row = waitForRow(history, R.id.eventNameTv, "Client meeting");
        assertEquals("Sri Balaji Electricals", ((TextView) row.findViewById(R.id.customerNameTv)).getText().toString());
        assertEquals("21, MG Road, Bengaluru", ((TextView) row.findViewById(R.id.punchLocationTv)).getText().toString());
        assertEquals("Took the new order.", ((TextView) row.findViewById(R.id.descriptionTv)).getText().toString());
        row.findViewById(R.id.attachhmentIv).performClick();
        AttachmentActivity attachments = launchNext(history, AttachmentActivity.class);
        RecyclerView fileList = attachments.findViewById(R.id.fileRecyclerView);
        // The file list holds only the document; the photo is in the image list.
        assertEquals(1, fileList.getAdapter().getItemCount());
        // The photo is loaded from the backend into its cell: Picasso's drawable, fitted to the cell,
        // not the placeholder. Picasso hands it over after a delay, so the clock is advanced.
        RecyclerView imageList = attachments.findViewById(R.id.imageRecyclerView);
        ImageView photo = imageList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo);
        waitFor("the photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Width and height are compared as one "WxH" string, so a failure shows both sizes.
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void imageAndDocumentUploadedAndIdsReturned() {
        loginRavi();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PunchingActivity punching = openPunching();
        SelectFileActivity files = openSelectFile(punching);

        click(files, R.id.pickPhotoBtn);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 of the chooser is the gallery; item 1 is the camera, which takePhoto uses.
        assertEquals("Select from Gallery", chooser.getItems()[0].toString());
        chooser.clickOnItem(0);
        // The gallery intent must have been started with request code 3111; the answer carries a
        // PNG at a content Uri.
        answerPicker(files, 3111, Uri.parse("content://media/external/images/shop.png"), png());
        waitForLoading("image upload");
        assertEquals(string(R.string.file_uploaded), snackbar(files));

        pickDocument(files, "quotation.pdf");
        RecyclerView grid = files.findViewById(R.id.recyclerview);
        // Two cells: the uploaded image and the document.
        assertEquals(2, grid.getAdapter().getItemCount());

        files.onBackPressed();
        // Back press finishes the screen with result code 7 and the uploaded ids in "fileIds", the
        // image's first because it was uploaded first.
        assertEquals(7, shadowOf(files).getResultCode());
        List<Integer> ids = shadowOf(files).getResultIntent().getIntegerArrayListExtra("fileIds");
        assertEquals(2, ids.size());
        JsonObject image = storedRow("files", ids.get(0)), document = storedRow("files", ids.get(1));
        assertTrue(image.get("is_image").getAsBoolean());
        assertFalse(document.get("is_image").getAsBoolean());
        Map<String, byte[]> uploads = backendField("uploads");
        // ISO-8859-1 maps each byte to one char, so the stored bytes compare exactly with the PDF
        // string.
        assertEquals(PDF, new String(uploads.get(document.get("path").getAsString()), StandardCharsets.ISO_8859_1));
        returnResult(punching, files);
        assertEquals("2", text(punching, R.id.attachhmentTv));
    }

    /**
     * No fix: location_notfound. A fix but no event: event_hint. Nothing stored. Then with event and
     * customer, punch_validation is true 400 m from the customer's point and false 600 m away.
     */
    @Test
    public void punchRefusedWithoutLocationOrEventAndValidatedWithin500m() {
        loginRavi();
        setGeocoderAddress("MG Road, Bengaluru");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PunchingActivity punching = openPunching();
        // Counted first, so the checks below measure growth rather than absolute counts.
        int stored = storedPunches().size();

        click(punching, R.id.punchView);
        // No fix has arrived yet, so the punch is refused.
        assertEquals(string(R.string.location_notfound), snackbar(punching));
        // 0.0036 degrees of latitude is about 400 m north of customer 1, since one degree is about
        // 111 km.
        fix(lm, 12.975526 + 0.0036, 77.606726);
        punchWithDescription(punching, "Near the shop");
        assertEquals(string(R.string.event_hint), snackbar(punching));
        // Neither refusal changed the backend's punches.
        assertEquals(stored, storedPunches().size());

        pickEvent(punching, "Site visit");
        pickCustomer(punching, "balaji", "Sri Balaji Electricals");
        click(punching, R.id.punchView); // the description given before is kept
        waitForLoading("near punch");
        // lastPunch asserts that exactly one punch was added and returns the newest, the one
        // within 500 m.
        assertEquals(Boolean.TRUE, lastPunch(stored + 1).get("punch_validation").getAsBoolean());

        // 0.0054 degrees is about 600 m north, beyond 500 m.
        fix(lm, 12.975526 + 0.0054, 77.606726);
        punchWithDescription(punching, "Far");
        waitForLoading("far punch");
        assertEquals(Boolean.FALSE, lastPunch(stored + 2).get("punch_validation").getAsBoolean());
    }

    /**
     * Location allowed only after the screen's client had connected: the fix that follows is used.
     * A category picked after the customer drops the customer from the punch.
     */
    @Test
    public void lateLocationGrantIsUsedAndNewCategoryDropsCustomer() {
        loginRavi();
        // Location is denied so that the screen asks for it when it opens.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PunchingActivity punching = openPunching();
        // Takes the request the screen made on opening and sends its code and permissions back
        // with a grant, as the system would after the user agreed.
        ShadowActivity.PermissionsRequest request = shadowOf(punching).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        punching.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // This fix comes after the grant and is the one the punch must use.
        fix(lm, 12.975526, 77.606726);

        pickEvent(punching, "Client meeting");
        pickCustomer(punching, "bal", "Sri Balaji Electricals");
        CategorySearchActivity categories = openForResult(punching, R.id.categoryTv, CategorySearchActivity.class);
        waitForRow(categories, R.id.cityText, "Hotel").performClick();
        returnResult(punching, categories);
        // The customer field shows its placeholder string again after the category pick.
        assertEquals(string(R.string.customer), text(punching, R.id.customerTv));
        int stored = storedPunches().size();
        punchWithDescription(punching, "Met the manager.");
        waitForLoading("punch");
        // The stored punch has a JSON null customer_id instead of the customer picked earlier.
        assertTrue(lastPunch(stored + 1).get("customer_id").isJsonNull());
    }

    /** The screen is recreated while the document chooser and then the camera are open. */
    @Test
    public void attachmentsSurviveScreenRecreatedWhilePicking() {
        loginRavi();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PunchingActivity punching = openPunching();
        // Read inside out: each helper returns the screen that got its answer, and the next step
        // uses that instance because the recreated one is destroyed.
        returnFiles(punching, takePhoto(pickDocument(openSelectFile(punching), "quotation.pdf", true), true));
        assertEquals("2", text(punching, R.id.attachhmentTv));
    }

    // ------------------------------------------------------------------ helpers

    private static final String PDF = "%PDF-1.4 quotation";

    /** A new fix from the GPS provider, after the last snackbar has timed out. */
    private void fix(LocationManager lm, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix is stamped with the current wall and elapsed clocks, after the looper was
        // advanced.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Runs the main looper so listeners get the simulated fix before the caller continues.
        idle();
    }

    /**
     * The backend keeps what the app posted in memory; no endpoint returns punch_validation or an
     * uploaded file's content, so those are read from its fields.
     */
    private <T> T backendField(String name) {
        // Reads a private field of the backend by name, typed by the caller's target.
        return ReflectionHelpers.getField(backend, name);
    }

    private List<JsonObject> storedPunches() {
        Map<String, List<JsonObject>> db = backendField("db");
        // Punches live in the "punches" list of the backend's table map.
        return db.get("punches");
    }

    private JsonObject lastPunch(int expectedCount) {
        List<JsonObject> punches = storedPunches();
        assertEquals(expectedCount, punches.size());
        // The newest punch is taken to be the list's last element.
        return punches.get(punches.size() - 1);
    }

    private JsonObject storedRow(String collection, int id) {
        Map<String, List<JsonObject>> db = backendField("db");
        for (JsonObject row : db.get(collection)) {
            // Linear scan for the row whose "id" matches; an absent id fails the test.
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        throw new AssertionError("no " + collection + " row " + id);
    }

    private PunchingActivity openPunching() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.punchingView);
        // The punching tile on the home screen starts PunchingActivity, which launchNext returns.
        return launchNext(main, PunchingActivity.class);
    }

    /** Starts the screen the caller asked for with startActivityForResult and returns it. */
    private <A extends Activity> A openForResult(Activity from, int clickId, Class<A> type) {
        click(from, clickId);
        return launchNext(from, type);
    }

    private void pickEvent(PunchingActivity punching, String name) {
        EventSearchActivity events = openForResult(punching, R.id.eventEt, EventSearchActivity.class);
        // Tapping the row chooses the event; returnResult hands the search screen's result to the
        // punching screen.
        waitForRow(events, R.id.cityText, name).performClick();
        returnResult(punching, events);
        assertEquals(name, text(punching, R.id.eventEt));
    }

    private void pickCustomer(PunchingActivity punching, String query, String name) {
        CustomerSearchActivity customers = openForResult(punching, R.id.customerTv, CustomerSearchActivity.class);
        // The query narrows the customer list before the row is looked for.
        type(customers, R.id.searchCustomer, query);
        waitForRow(customers, R.id.cityText, name).performClick();
        returnResult(punching, customers);
        assertEquals(name, text(punching, R.id.customerTv));
    }

    private SelectFileActivity openSelectFile(PunchingActivity punching) {
        return openForResult(punching, R.id.addDocIv, SelectFileActivity.class);
    }

    private void pickDocument(SelectFileActivity files, String name) {
        pickDocument(files, name, false);
    }

    /** With recreated, the screen is recreated while the chooser is open; the screen that got the answer is returned. */
    private SelectFileActivity pickDocument(SelectFileActivity files, String name, boolean recreated) {
        click(files, R.id.pickDocBtn);
        // After a recreation the old instance is gone, so the answer must go to the new one.
        files = recreated ? recreate(files) : files;
        // Request code 7555 must match the chooser the click started; the answer is the PDF bytes
        // at a content Uri ending in the name.
        answerPicker(files, 7555, Uri.parse("content://docs/" + name), PDF.getBytes(StandardCharsets.ISO_8859_1));
        waitForLoading("document upload");
        assertEquals(string(R.string.file_uploaded), snackbar(files));
        return files;
    }

    private void takePhoto(SelectFileActivity files) {
        takePhoto(files, false);
    }

    /**
     * Chooses "Open Camera"; the camera app saves a photo into the file the picker asked for. With
     * recreated, the screen is recreated while the camera is open; the screen that got the answer is returned.
     */
    private SelectFileActivity takePhoto(SelectFileActivity files, boolean recreated) {
        click(files, R.id.pickPhotoBtn);
        // Item 1 of the chooser is "Open Camera".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult started = shadowOf(files).getNextStartedActivityForResult();
        // The camera must have been started with request code 4222.
        assertEquals(4222, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a PNG where EXTRA_OUTPUT points, as a camera app would, before the result is
        // delivered.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        files = recreated ? recreate(files) : files;
        // The result carries only RESULT_OK and no data Intent; the photo exists only in the file
        // written above.
        shadowOf(files).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitForLoading("photo upload");
        assertEquals(string(R.string.file_uploaded), snackbar(files));
        return files;
    }

    private void returnFiles(PunchingActivity punching, SelectFileActivity files) {
        // Back press finishes SelectFileActivity with its result, which returnResult then delivers
        // to the punching screen.
        files.onBackPressed();
        returnResult(punching, files);
    }

    /** Taps punch, writes the description in the dialog that asks for it, and confirms. */
    private void punchWithDescription(PunchingActivity punching, String description) {
        click(punching, R.id.punchView);
        // The latest dialog is taken to be the description dialog that the punch tap opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.descriptionEt)).setText(description);
        // The positive button confirms the punch, and idle runs what the tap queued.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Waits until the screen's list shows a row whose given text view reads text, and returns that row. */
    private View waitForRow(Activity a, int textId, String text) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // A one-element array carries the row out of the lambda, which can capture only
        // effectively final locals.
        View[] found = new View[1];
        waitFor("row " + text, () -> {
            // Only attached children are searched, so a row must be laid out to be found.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(textId);
                // Rows without that text view are skipped by the null check.
                if (t != null && text.equals(t.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Answers the picker intent the activity started last with content at a Uri. */
    private void answerPicker(Activity activity, int requestCode, Uri uri, byte[] content) {
        // Takes the intent started for a result, so the answer goes to the request the screen
        // made.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Registers the content at the Uri, so reading it through the ContentResolver yields these
        // bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // The answer carries the Uri as its data, with RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }
}
