/*
 * Wraps the app's private SharedPreferences store and bundles helpers for converting date strings
 * between the Constants formatters, checking connectivity, and showing snackbars, dialogs, toasts
 * and share, browser or dialer intents. The preference methods read and write through the static
 * sharedPreferences and editor fields, so the object returned by either getUtils call sees the
 * same store. Those fields are filled only by the Context constructor, so getUtils(context) must
 * run before delete, savePref, getPref, clearPref or isPrefExists, or those calls hit a null
 * field. The date helpers swallow ParseException and return an empty string, zero or null instead.
 */
package in.daldaza.businessrover.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import in.daldaza.businessrover.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    /**
     * Shared instance handed out by both getUtils overloads. Whichever overload runs first decides
     * whether it was built with or without a Context.
     */
    private static Utils instance = null;

    /**
     * Static so that every Utils object, including ones built without a Context, reads the store
     * opened by the last Context constructor.
     */
    private static  SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    public static Utils getUtils() {
        if(instance==null) {
            instance = new Utils();
        }
        return instance;
    }
    public Utils() {

    }
    /**
     * If the instance was first made by the no-arg getUtils, the preference fields are still null.
     * Running the Context constructor fills the static fields; the new object is thrown away and
     * the existing instance is returned.
     */
    public static Utils getUtils(Context context) {
        if(instance==null) {
            instance = new Utils(context);
        }else if(!isSharedPrefActvie()){
            new Utils(context);
        }
        return instance;
    }

    private static boolean isSharedPrefActvie() {
        return sharedPreferences!=null && editor != null;
    }


    /**
     * The file is named after the package and opened with MODE_PRIVATE. Each call replaces the
     * shared static preferences and editor for every Utils object.
     */
    public Utils(Context context){
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Commits the removal at once, and only when the key exists, so deleting a missing key writes
     * nothing.
     */
    public  void delete(final String key) {

        if(sharedPreferences.contains(key))
            editor.remove(key).commit();
    }


    public  void clearPref() {
        editor.clear();
        editor.commit();
    }


    /**
     * The old entry is removed and committed before the new value is put, so a null value just
     * clears the key. An unsupported type such as Double throws only after that removal, which
     * leaves the key absent.
     */
    public void savePref(final String key,final Object value){

        delete(key);

        // Only primitive, String and Enum values can be stored
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
        else if(value instanceof Enum)
            editor.putString(key, value.toString());
        else if (value != null)
            throw new RuntimeException("Attempting to save non-primitive preference");

        // commit writes synchronously and runs for every outcome that does not throw, including
        // the null case that put nothing.
        editor.commit();
    }


    /**
     * Reads from the getAll snapshot, so the result is whatever type was stored; an Enum comes
     * back as its toString String. A wrong T surfaces as ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getPref(final String key) {
        return (T) sharedPreferences.getAll().get(key);
    }


    @SuppressWarnings("unchecked")
    public  <T> T getPref(final String key, T defValue) {
        // The default is used only when the key is missing. A stored value of another type is
        // still returned and cast, not replaced by defValue.
        T t = (T) sharedPreferences.getAll().get(key);
        return t != null ? t : defValue;
    }

    public boolean isPrefExists(String prefName){
        return sharedPreferences.contains(prefName);
    }

    /**
     * The Calendar is used only to get the current instant; the text comes from
     * Constants.sdfMobile, which applies its own zone settings.
     */
    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC+03:00"));
        Date currentTime = calendar.getTime();
        return Constants.sdfMobile.format(currentTime);
    }

    /**
     * Turns a server date-time string into the sdfMobile pattern. The result is an empty string
     * when the input does not parse.
     */
    public String getDateTimeFormatFromDefault(String date){

        String returnValue="";
        try {
            Date datenTime=Constants.sdfDateTimeServer.parse(date);
            returnValue=Constants.sdfMobile.format(datenTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     * Parses with the default server time pattern and reformats for display; an unparseable input
     * gives "".
     */
    public String getTimeFormatServer(String time){
        String returnValue="";
        try {
            Date dateTime=Constants.sdfTimeDefaultServer.parse(time);
            returnValue=Constants.sdfTimeView.format(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     *
     * @param date is in the server date-time pattern
     * @return date in the view date pattern, or an empty string if it cannot be parsed
     */
    public String getDateFormatServer(String date){
        String returnValue="";
        try {
            Date dateTime=Constants.sdfDateTimeServer.parse(date);
            returnValue=Constants.sdfDateView.format(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Both times must be in the sdfMobile pattern. The millisecond difference is scaled by
     * multiplier; for example, 10:00 to 10:30 with multiplier "1" gives 1800000. A parse failure
     * returns 0, while a non-numeric multiplier throws NumberFormatException, which is not caught
     * here.
     */
    public long getDuration(String startTime, String endTime,String multiplier) {
        long diff=0;
        try{
            Date startDate=Constants.sdfMobile.parse(startTime);
            Date endDate=Constants.sdfMobile.parse(endTime);
            diff=(endDate.getTime()-startDate.getTime())*Long.valueOf(multiplier);
        }catch(ParseException pe){
            pe.printStackTrace();
        }
        return diff;
    }

    /**
     * Tries the server pattern with milliseconds first, then the one without. The empty string
     * comes back only when both parses fail.
     */
    public String getDateTimeFormat(String input){

        String returnValue="";
        try {
            Date dateTime=Constants.sdfDateTimeServer.parse(input);
            returnValue=Constants.sdfDateTimeView.format(dateTime);

        } catch (ParseException e) {
            try {
                Date dateTime=Constants.sdfDefaultServerNoMs.parse(input);
                returnValue=Constants.sdfDateTimeView.format(dateTime);

            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Body is empty, so calls produce no output.
     */
    public void showLog(String TAG, String msg){
    }





    /**
     * Current epoch milliseconds plus a 600000 ms buffer (10 minutes via minInMilliSeconds).
     */
    public long getTimeWithExtraMin() {
        long nowTime=System.currentTimeMillis();
        long timeBuffer=minInMilliSeconds(10);
        nowTime=nowTime+timeBuffer;
        return nowTime;
    }
    public boolean isNetworkAvailable(Context context){
        ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo=cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which the null check turns into
        // false.
        return activeNetworkInfo!=null && activeNetworkInfo.isConnected();
    }


    /**
     * Shown with LENGTH_INDEFINITE, so it stays until the action is tapped, and that tap finishes
     * the given Activity. Any failure while styling or showing it, such as the text view lookup
     * returning null, is caught and only printed.
     */
    public void showSnackBarWithFinish(final Activity context,String data,String buttonText,boolean isSuccess,View view){
        try {
            Snackbar snackbar = Snackbar.make(view,data, Snackbar.LENGTH_INDEFINITE)
                    .setAction(buttonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.finish();
                        }
                    });

            // Changing message text color
            View snakebarView = snackbar.getView();
            // Relies on the Material library's snackbar_text id to reach the message view for
            // recoloring.
            TextView snakebarTextView = (TextView) snakebarView.findViewById(R.id.snackbar_text);
            snakebarTextView.setTextColor(Color.BLACK);
            if(isSuccess){
                snakebarView.setBackgroundColor(Color.GREEN);
            }
            else {
                snakebarView.setBackgroundColor(Color.RED);
            }
            snackbar.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same styling as showSnackBarWithFinish, but the action listener does nothing. Snackbar still
     * dismisses itself when the action is tapped, so the button only closes the indefinite bar.
     */
    public void showSnackBarWithAction(final Activity context,String data,String buttonText,boolean isSuccess,View view){
        try {
            Snackbar snackbar = Snackbar.make(view,data, Snackbar.LENGTH_INDEFINITE)
                    .setAction(buttonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

            // Changing message text color
            View snakebarView = snackbar.getView();
            TextView snakebarTextView = (TextView) snakebarView.findViewById(R.id.snackbar_text);
            snakebarTextView.setTextColor(Color.BLACK);
            if(isSuccess){
                snakebarView.setBackgroundColor(Color.GREEN);
            }
            else {
                snakebarView.setBackgroundColor(Color.RED);
            }
            snackbar.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * autoDismiss(false) means the OK button would not close the dialog by itself, so onPositive
     * dismisses it explicitly. Outside taps are disabled too, so OK or back are the ways out.
     */
    public void showAlertWithTitle(Context mContext, String title, String data){
        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(mContext)

                .title(title)
                .content(data)
                .titleColorRes(R.color.colorPrimary)
                .backgroundColor(Color.WHITE)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).build();

        mMaterialDialog.setCanceledOnTouchOutside(false);
        // getWindow is only non-null after build, so the animation style is set between build and
        // show.
        mMaterialDialog.getWindow().getAttributes().windowAnimations = R.style.MD_WindowAnimationRotate;
        mMaterialDialog.show();
    }

    /**
     * The dialog is dismissed before finish so it is not left attached to the finishing Activity's
     * window.
     */
    public void showFinishAlert(final Activity context, String msg){
        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(context)

                .title(msg)
                .titleColorRes(R.color.colorBlack)
                .backgroundColor(Color.WHITE)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        context.finish();
                    }
                }).build();

        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.getWindow().getAttributes().windowAnimations = R.style.MD_WindowAnimationRotate;
        mMaterialDialog.show();
    }

    public void showToast(Context context,String msg) {
        Toast toast = Toast.makeText(context, msg,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * No resolveActivity check here, unlike openWebPage, so startActivity throws
     * ActivityNotFoundException when no app handles text/plain sends.
     */
    public void shareData(Context mContext,String details, String subject) {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, details);
        sharingIntent.setType("text/plain");
        mContext.startActivity(sharingIntent);
    }

    public void openWebPage(Context context,String webAddress) {
        Uri webpage = Uri.parse(webAddress);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
        // The page opens only when some app can handle the VIEW intent; otherwise the call
        // silently does nothing.
        if (webIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(webIntent);
        }
    }

    /**
     * ACTION_DIAL only fills the dialer with the number, so no call permission is needed. Like
     * shareData it starts the intent without checking for a handler.
     */
    public void openDialpad(Context context,String number) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        context.startActivity(intent);
    }

    /**
     * Computed in int before widening to long, so 10 gives 600000, but inputs above 35791 minutes
     * exceed Integer.MAX_VALUE and wrap.
     */
    public long minInMilliSeconds(int min){
        return (min*60*1000);
    }

    /**
     * Parses with the sdfMobile pattern and returns null on failure, so callers must null-check
     * the result.
     */
    public Date getDateTimeObject(String date){
        Date returnValue=null;
        try{
            returnValue=Constants.sdfMobile.parse(date);
        }
        catch (ParseException pe){
            pe.printStackTrace();
        }
         return returnValue;
    }
    /**
     * Uses the view date pattern, the format getDateFormatServer produces, and also returns null
     * on failure.
     */
    public Date getDateObject(String date){
        Date returnValue=null;
        try{
            returnValue=Constants.sdfDateView.parse(date);
        }
        catch (ParseException pe){
            pe.printStackTrace();
        }
        return returnValue;
    }
    /**
     * The content color comes from a resource through getResources().getColor, and there is no
     * title. Dismissal works as in showAlertWithTitle.
     */
    public void showContents(Context activityContext,String message){

        MaterialDialog mMaterialDialog = new MaterialDialog.Builder(activityContext)
                .content(message)
                .contentColor(activityContext.getResources().getColor(R.color.colorBlack))
                .backgroundColor(Color.WHITE)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();

        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.getWindow().getAttributes().windowAnimations =R.style.MD_WindowAnimationRotate;
        mMaterialDialog.show();

    }

    /**
     * Unlike the other snackbars it has no action and uses LENGTH_SHORT, so it hides on its own.
     * The green or red background marks success or failure.
     */
    public void showSnackBar(String msg,boolean isSuccess,View view){
        try {
            Snackbar snackbar = Snackbar.make(view,msg, Snackbar.LENGTH_SHORT);

            // Changing message text color
            View snakebarView = snackbar.getView();
            TextView snakebarTextView = (TextView) snakebarView.findViewById(R.id.snackbar_text);
            snakebarTextView.setTextColor(Color.BLACK);
            if(isSuccess){
                snakebarView.setBackgroundColor(Color.GREEN);
            }
            else {
                snakebarView.setBackgroundColor(Color.RED);
            }
            snackbar.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }



}
