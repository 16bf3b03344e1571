/*
 * Signs the user in with a username and password, stores the returned profile and token in
 * preferences, then opens the main screen. A tap on submit runs checkValidation, which trims and
 * checks both fields before normalLoginApi posts them with the fixed string "android". On status
 * "1", savePreference writes each non-null field and links the user id in OneSignal. It then
 * launches MainActivity directly or first asks for location permission. onRequestPermissionsResult
 * and onActivityResult both use request code 10 and continue to MainActivity when location access
 * is in place.
 */
package in.daldaza.businessrover.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.onesignal.OneSignal;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.login.LoginData;
import in.daldaza.businessrover.models.login.LoginModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xdroid.toaster.Toaster;

public class LoginActivity extends BaseActivity {


    private Button submitButton;
    private EditText usernameEdit;
    private EditText passwordEdit;

    /**
     * Filled by validateInputs and read by checkValidation right after, so validateInputs must run
     * first.
     */
    private String userName, password;
    /**
     * Kept as a field because savePreference reads the token from it after onResponse stores it.
     */
    private LoginModel modelLogin;
    private String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUi();
        setActions();
    }

    private void initUi() {
        submitButton  = (Button) findViewById(R.id.loginSubmit);
        usernameEdit  = (EditText) findViewById(R.id.username_et);
        passwordEdit  = (EditText) findViewById(R.id.password_et);
    }


    private void setActions() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked here and again in normalLogin before the request is
                // sent.
                if (isNetworkAvailable()) {
                    checkValidation();
                } else {
                    showSnackBar(getResources().getString(R.string.no_network),false);
                }
            }
        });
    }

    private void launchMainActivity() {

        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screen and anything beneath it, so back from
        // the main screen does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();

    }

    private boolean validateInputs() {


        // Both values are trimmed, so a field of spaces only counts as empty.
        userName  = usernameEdit.getText().toString().trim();
        password =  passwordEdit.getText().toString().trim();

        // Username is checked first and only one message is shown per tap, with focus moved to the
        // field that failed.
        if (TextUtils.isEmpty(userName)) {
            showSnackBar(getResources().getString(R.string.user_name_hint),false);
            requestFocus(usernameEdit);
            return false;
        } else if (password.isEmpty()) {
            showSnackBar(getString(R.string.password_hint),false);
            requestFocus(passwordEdit);
            return false;
        }

        return true;

    }

    private void checkValidation() {
        if (validateInputs()) {
            normalLogin(userName, password);
        }
    }
    private void normalLogin(String emailOrMobileno, String password) {
        if (isNetworkAvailable()) {
            normalLoginApi(emailOrMobileno, password);
        } else {
            showSnackBar(getResources().getString(R.string.no_network),false);
        }
    }

    private void normalLoginApi(String userName, String password) {

        showProgressDialog();

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<LoginModel> call = service.login(userName, password,"android");
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {

                    modelLogin = response.body();
                    if (modelLogin != null) {
                        // A null body or status shows nothing. Status "1" saves and moves on, and
                        // any other status shows the server's error text in a snackbar.
                        if (modelLogin.getStatus() != null) {
                            LoginData data = modelLogin.getData();
                            switch (modelLogin.getStatus()) {

                                case "1":
                                    savePreference(data);
                                    break;
                                default:
                                    showSnackBarWithAction(LoginActivity.this, modelLogin.getError(), getString(R.string.ok),false);
                                    break;

                            }
                        }
                    }
                } else {

                    // A non-2xx reply shows the same no-network message as a failed call; the
                    // status message and error body go only to the log.
                    showSnackBar(getString(R.string.no_network),false);

                    Log.e(TAG, "response::" + response.message() + "::" + response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
                hideProgressDialog();
                showSnackBar(getString(R.string.no_network),false);
            }
        });
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced open only when the field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void savePreference(LoginData data) {
        if (data != null) {
            OneSignal.setExternalUserId(String.valueOf(data.getId()));
            // The logged-in flag is saved before the optional fields, whatever they contain.
            savePref("_isloggedin", true);
            if (data.getId() != null) {
                savePref("_userid", data.getId());
            }

            if (data.getUsername() != null) {
                savePref("_nationalid", data.getUsername());
            }
            if (data.getEmail() != null) {
                savePref("_emailid", data.getEmail());
            }
            if (data.getPhone() != null) {
                savePref("_mobileno", data.getPhone());
            }

            if (data.getFirstName() != null) {
                savePref("_firstname", data.getFirstName());
            }

            if (data.getImage() != null) {
                savePref("_imageurl", data.getImage());
            }

            // The token comes from the login model rather than from data and is saved under
            // _csrftoken.
            if (modelLogin.getToken() != null) {
                savePref("_csrftoken", modelLogin.getToken());
            }

            // Runtime permissions exist only from API 23; below that, install-time grants apply
            // and the main screen opens at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Holding either fine or coarse location is enough to continue; the user is asked
                // only when both are missing.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    askPermission();
                } else {

                    launchMainActivity();

                }
            } else {

                launchMainActivity();

            }

        }
    }

    private void askPermission() {
        // The battery-optimisation exemption is requested together with the two location
        // permissions, all under request code 10.
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
        // The system prompt is shown only if at least one of the three is missing.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 10);
        }

    }

    public static boolean hasPermissions(Context context, String... permissions) {


        // A null context or array, or an empty array, yields true; otherwise every listed
        // permission must be granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 with RESULT_OK is taken as location services being switched on; the main
        // screen opens only if fine or coarse location is also granted.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Toaster.toast("GPS turned on");

                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toaster.toast("Please Provide Location Permission.");
                } else {

                    launchMainActivity();

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == 10) {
            // An empty result array means the request was interrupted, so it is asked again.
            // Otherwise fine or coarse location, the first two entries, lets login continue.
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
                askPermission();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                launchMainActivity();
            } else {
                // A refusal leaves the user on this screen although _isloggedin and the profile
                // have already been saved.
                Toast.makeText(this, "permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
