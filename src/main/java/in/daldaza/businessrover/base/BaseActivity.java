/*
 * Gives every activity in the app a shared toolkit: input checks, a loading dialog and progress
 * bar, keyboard hiding, version lookup, and thin forwards to the Utils singleton for logging,
 * dates, toasts, snack bars, sharing, links, dialling and stored preferences. Calls that need no
 * context use Utils.getUtils(), while preference calls pass this activity through
 * Utils.getUtils(this). The dialog and the progress bar are the only state it keeps.
 */
package in.daldaza.businessrover.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.utilities.Utils;

import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Subclasses assign this from their own layout; showProgressBar uses it directly, so it must
     * be set first, while hideProgressBar skips a null bar.
     */
    protected ProgressBar progressBar;
    /**
     * Holds the dialog from showProgressDialog until hideProgressDialog dismisses it and sets it
     * back to null.
     */
    private ProgressDialog progressDialog;

    protected boolean isValidEmail(CharSequence email) {
        return (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Null gives false; unlike BaseFragment there is no minimum length, only a full match against
     * Android's PHONE pattern, so both "+91 98765-43210" and a short "123" pass.
     */
    protected boolean isValidMobileNo(CharSequence mobileno) {
        return (mobileno != null && Patterns.PHONE.matcher(mobileno).matches());
    }

    /**
     * Keeps one dialog at a time, so a call made while one is showing does nothing. The two true
     * arguments make it indeterminate and cancelable.
     */
    protected void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true, true);
    }

    /**
     * Only a showing dialog is dismissed; clearing the field lets the next showProgressDialog
     * build a fresh one, and a repeat call does nothing.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showLog(String tag, String msg) {
        Utils.getUtils().showLog(tag, msg);
    }

    /**
     * The date helpers below only hand strings to Utils; the formats and parse rules live there.
     */
    protected String getCurrentTimeWithTimeZone() {
        return Utils.getUtils().getCurrentTime();
    }

    protected String getDateTimeFormatFromDefault(String dateStr){
        return Utils.getUtils().getDateTimeFormatFromDefault(dateStr);
    }

    protected String getTime(String dateStr) {
        return Utils.getUtils().getTimeFormatServer(dateStr);
    }

    protected String getDate(String dateStr) {
        return Utils.getUtils().getDateFormatServer(dateStr);
    }

    protected String getDateTimeView(String dateStr) {
        return Utils.getUtils().getDateTimeFormat(dateStr);
    }

    protected long getDuration(String start, String end, String format) {
        return Utils.getUtils().getDuration(start, end, format);
    }

    public void showToast(String message) {
        Utils.getUtils().showToast(this, message);
    }

    public void showFinishAlert(String message) {
        Utils.getUtils().showFinishAlert(this, message);
    }

    protected boolean isNetworkAvailable() {
        return Utils.getUtils().isNetworkAvailable(this);
    }

    protected void shareData(String details, String subject) {
        Utils.getUtils().shareData(this, details, subject);
    }

    protected void openWebPage(String url) {
        Utils.getUtils().openWebPage(this, url);
    }

    protected void openDialpad(String phoneNo) {
        Utils.getUtils().openDialpad(this, phoneNo);
    }

    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the bar also stops taking layout space.
     */
    protected void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public void delete(String key) {
        Utils.getUtils(this).delete(key);
    }

    public void savePref(String key, Object value) {
        Utils.getUtils(this).savePref(key, value);
    }

    public void clearPref() {
        Utils.getUtils(this).clearPref();
    }

    public <T> T getPref(String key) {
        return Utils.getUtils(this).getPref(key);
    }

    public <T> T getPref(String key, T defaultVal) {
        return Utils.getUtils(this).getPref(key, defaultVal);
    }

    public boolean isPrefExists(String key) {
        return Utils.getUtils(this).isPrefExists(key);
    }


    /**
     * The focused view's window token is what the input method needs; with no focused view there
     * is nothing to hide from, so the call does nothing.
     */
    protected void hideKeyborad() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Walks the view tree depth-first from the given view, so calling it once with the root layout
     * covers every descendant.
     */
    protected void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Each view that is not a text box hides the keyboard on touch, so tapping outside a
            // field dismisses it while touches on fields keep it open.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyborad();
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still run.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Public alias that only calls clearPref.
     */
    public void clearPreference() {
        clearPref();
    }

    protected void showContents(Context context, String message) {
        Utils.getUtils().showContents(context, message);
    }

    /**
     * Anchors the snack bar to android.R.id.content, the activity's content root, so callers need
     * no view of their own.
     */
    public void showSnackBar(String message, boolean isSuccess) {
        Utils.getUtils().showSnackBar(message, isSuccess, findViewById(android.R.id.content));
    }

    public void showSnackBarWithAction(Activity activity, String message, String action, boolean isSuccess) {
        Utils.getUtils().showSnackBarWithAction(activity, message, action, isSuccess, findViewById(android.R.id.content));
    }

    public void showSnackBarWithFinish(Activity activity, String message, String action, boolean isSuccess) {
        Utils.getUtils().showSnackBarWithFinish(activity, message, action, isSuccess, findViewById(android.R.id.content));
    }

    protected Date getDateTimeObject(String dateStr){
        return Utils.getUtils().getDateTimeObject(dateStr);
    }

    protected Date getDateObject(String dateStr){
        return Utils.getUtils().getDateObject(dateStr);
    }

    /**
     * Reads this app's own package info with no extra flags and returns its human-readable version
     * string.
     */
    protected String getVersionName(){
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Same lookup as getVersionName, returning the integer versionCode instead.
     */
    protected int getVersionCode(){
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }
}
