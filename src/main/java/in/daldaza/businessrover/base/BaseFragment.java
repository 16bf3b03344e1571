/*
 * Mirrors BaseActivity's helpers for fragments, taking the host activity from getActivity() as the
 * context for Utils, preferences, toasts and the dialog. It keeps the same progressBar and
 * progressDialog state and adds snack bar variants that take an explicit anchor view.
 */
package in.daldaza.businessrover.base;

import android.app.ProgressDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.utilities.Utils;

public class BaseFragment extends Fragment {
    protected ProgressBar progressBar;
    private ProgressDialog progressDialog;

    protected boolean isValidEmail(CharSequence email) {
        return (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Stricter than BaseActivity: at least 10 characters are needed before the PHONE pattern is
     * tried, so "123" fails here while "98765 43210", at 11 characters, passes.
     */
    protected boolean isValidMobileNo(CharSequence mobileno) {
        return (mobileno != null
                && mobileno.length() >= 10
                && Patterns.PHONE.matcher(mobileno).matches());
    }

    protected void showLog(String tag, String msg) {
        Utils.getUtils().showLog(tag, msg);
    }

    /**
     * Anchors to the view the caller passes instead of the activity's content root.
     */
    public void showSnackBarWithView(String message, boolean isSuccess, View view) {
        Utils.getUtils().showSnackBar(message, isSuccess, view);
    }

    public void showSnackBarWithAction(String message, String action, boolean isSuccess, View view) {
        Utils.getUtils().showSnackBarWithAction(getActivity(), message, action, isSuccess, view);
    }

    public void showSnackBarWithFinish(String message, String action, boolean isSuccess, View view) {
        Utils.getUtils().showSnackBarWithFinish(getActivity(), message, action, isSuccess, view);
    }

    /**
     * Looks up the host activity's content root through getActivity(), so the fragment must be
     * attached when this runs.
     */
    public void showSnackBar(String message, boolean isSuccess) {
        Utils.getUtils().showSnackBar(message, isSuccess, getActivity().findViewById(android.R.id.content));
    }


    public void showToast(String message) {
        Utils.getUtils().showToast(getActivity(), message);
    }


    protected boolean isNetworkAvailable() {
        return Utils.getUtils().isNetworkAvailable(getActivity());
    }

    protected void shareData(String details, String subject) {
        Utils.getUtils().shareData(getActivity(), details, subject);
    }

    protected void openWebPage(String url) {
        Utils.getUtils().openWebPage(getActivity(), url);
    }

    protected void openDialpad(String phoneNo) {
        Utils.getUtils().openDialpad(getActivity(), phoneNo);
    }

    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Same one-dialog-at-a-time rule as BaseActivity, with the dialog built on the host activity;
     * the two true arguments make it indeterminate and cancelable.
     */
    protected void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, true);
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    protected void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Preference calls go through Utils.getUtils(getActivity()), so they use the host activity as
     * context and depend on the fragment being attached.
     */
    public void delete(String key) {
        Utils.getUtils(getActivity()).delete(key);
    }

    public void savePref(String key, Object value) {
        Utils.getUtils(getActivity()).savePref(key, value);
    }

    public <T> T getPref(String key) {
        return Utils.getUtils(getActivity()).getPref(key);
    }

    public <T> T getPref(String key, T defaultVal) {
        return Utils.getUtils(getActivity()).getPref(key, defaultVal);
    }

    public boolean isPrefExists(String key) {
        return Utils.getUtils(getActivity()).isPrefExists(key);
    }

    /**
     * Forwards to the same Utils date-time display format that BaseActivity.getDateTimeView uses.
     */
    protected String getDateTimeView(String dateStr) {
        return Utils.getUtils().getDateTimeFormat(dateStr);
    }

}
