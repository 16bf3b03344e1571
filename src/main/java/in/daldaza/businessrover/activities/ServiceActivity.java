/*
 * Shows the single job currently assigned to the user id stored in preferences, with its details
 * and a map marker, and lets the user send a status change for that job. onCreate sets the title
 * and reads the intent, which can raise a blocking "new job" alert and hold a wake lock. It then
 * binds the views, starts loading the map, requests the job and wires the click handlers. The job
 * response fills the fields through updateUi and stores jobId, which the status buttons send back
 * through doneServiceApi. A successful status post fetches the job again so the screen shows its
 * new state. The map and the job response can arrive in either order, so setMarker keeps the point
 * in jobLatLng until onMapReady.
 */
package in.daldaza.businessrover.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.errorstatus.ErrorStatusModel;
import in.daldaza.businessrover.models.service.ServiceData;
import in.daldaza.businessrover.models.service.ServiceModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.Mp3Player;

import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    private String TAG = ServiceActivity.class.getSimpleName();
    private MaterialEditText jobIdEt, jobAssigneeEt, adddressEt, customerEt;
    private TextView eventTv, descriptionTv;
    private GoogleMap mMap;
    /**
     * Point saved by setMarker only while mMap is still null, so onMapReady can place it once the
     * map exists.
     */
    private LatLng jobLatLng;
    private Button serviceHistoryView, serviceHistoryViewNoJob;
    private RelativeLayout jobLayout;
    /**
     * Stays "" until a job response carries an id; doneServiceApi sends whatever value it holds at
     * tap time as job_id.
     */
    private String jobId = "";
    private CardView serviceHistoryViewLayoutNoJob;
    private LinearLayout acceptLayout, jobStatusLayout;
    private TextView acceptTv, rejectTv, incompleteTv, completeTv;
    private String jobStatus = "";
    private MaterialEditText descriptionEt;
    private String _description = "";
    private TextView noView;
    /**
     * Non-null only when the intent carried a jobAssignee extra; released in onPause.
     */
    private PowerManager.WakeLock wl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service);

        setToolbar();

        getIntentDatas();

        initUi();

        // Asynchronous: the job arrives through the Retrofit callback, after setListeners has
        // already run.
        getServiceDetails();

        setListeners();


    }

    /**
     * A non-null "jobAssignee" extra means the screen was opened for a newly assigned job. The
     * screen is then kept on with a full wake lock and the alert shows the assignee name. Without
     * the extra nothing happens here.
     */
    private void getIntentDatas() {

        if (getIntent().getStringExtra("jobAssignee") != null) {
            String jobAssignee = getIntent().getStringExtra("jobAssignee");
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
            // Acquired with no timeout, so the lock stays held until onPause releases it.
            wl.acquire();
            showNewAlert(jobAssignee);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing a lock that is not held throws, so isHeld guards the case where onPause runs
        // again after an earlier release.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    /**
     * Alert that can only be closed with OK, since autoDismiss is off and Back and outside touches
     * are ignored. OK is also the only place here that stops the sound from Mp3Player.
     */
    private void showNewAlert(String jobAssignee) {

        MaterialDialog alertDialog = new MaterialDialog.Builder(ServiceActivity.this)
                .title(getString(R.string.new_job) + " " + jobAssignee)
                .titleColorRes(R.color.colorBlack)
                .backgroundColor(Color.WHITE)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Mp3Player.stopSoundPlayer();
                    }
                })
                .build();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Set on the dialog window before show() so the opening uses the rotating animation style.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.MD_WindowAnimationRotate;
        alertDialog.show();
    }

    private void setListeners() {
        serviceHistoryView.setOnClickListener(this);
        serviceHistoryViewNoJob.setOnClickListener(this);
        acceptTv.setOnClickListener(this);
        rejectTv.setOnClickListener(this);
        incompleteTv.setOnClickListener(this);
        completeTv.setOnClickListener(this);
    }

    /**
     * Maps each action button to the status code sent to the server: accept 2, reject 3, complete
     * 4, incomplete 5. Both history buttons open the same screen. Code "1" from the server is the
     * one updateUi treats as the accept stage.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.serviceHistoryView:
                startServiceHistoryActivity();
                break;
            case R.id.serviceHistoryViewNoJob:
                startServiceHistoryActivity();
                break;
            case R.id.acceptTv:
                doneService(2);
                break;
            case R.id.rejectTv:
                doneService(3);
                break;
            case R.id.incompleteTv:
                doneService(5);
                break;
            case R.id.completeTv:
                doneService(4);
                break;
        }
    }

    private void startServiceHistoryActivity() {
        Intent intent = new Intent(ServiceActivity.this, ServiceHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Offline taps only show a snackbar; nothing is queued or retried.
     */
    private void doneService(int statusCode) {
        if (isNetworkAvailable()) {
            doneServiceApi(statusCode);
        } else {
            showSnackBar(getString(R.string.no_network), false);
        }
    }

    private void doneServiceApi(int statusCode) {
        showProgressDialog();

        // Read at send time, trimmed, so each status button sends the text typed at that moment,
        // or "" when the box is empty.
        _description = descriptionEt.getText().toString().trim();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", getPref("_userid", ""));
            jsonObject.put("job_id", jobId);
            jsonObject.put("status_code", statusCode);
            jsonObject.put("description", _description);

        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with the keys added before
            // the failure.
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        APIService apiService = ServiceGeneratorWithToken.createService(APIService.class, ServiceActivity.this);
        Call<ErrorStatusModel> call = apiService.done_service(requestBody);
        // Runs in the background; Retrofit delivers the callbacks on the main thread, so they can
        // touch views directly.
        call.enqueue(new Callback<ErrorStatusModel>() {
            @Override
            public void onResponse(Call<ErrorStatusModel> call, Response<ErrorStatusModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    ErrorStatusModel model = response.body();
                    // Status "1" triggers a fresh job fetch so the visible button row matches the
                    // new state. Status "0" shows the no-network text. Any other status, or a null
                    // body, only hides the progress dialog.
                    if (model != null && model.getStatus().equals("1")) {
                        showSnackBar(getString(R.string.success), true);
                        getServiceDetails();
                    } else if (model != null && model.getStatus().equals("0")) {
                        showSnackBar(getString(R.string.no_network), false);
                    }
                } else {
                    showSnackBar(getString(R.string.retry_request), false);
                }
            }

            @Override
            public void onFailure(Call<ErrorStatusModel> call, Throwable t) {
                hideProgressDialog();
                // A timeout only adds a log line; the user sees the same retry message as for any
                // other failure.
                if (t instanceof SocketTimeoutException) {
                    showLog(TAG, "SocketTimeoutException");
                }

                showSnackBar(getString(R.string.retry_request), false);
            }
        });
    }


    /**
     * Called from onCreate and again after each successful status post.
     */
    private void getServiceDetails() {
        if (isNetworkAvailable()) {
            getServiceApi();
        } else {
            showSnackBar(getString(R.string.no_network), false);
        }
    }

    private void getServiceApi() {
        showProgressDialog();
        APIService apiService

                = ServiceGeneratorWithToken.createService(APIService.class, ServiceActivity.this);
        Call<ServiceModel> call = apiService.get_service(getPref("_userid", 0));

        call.enqueue(new Callback<ServiceModel>() {
            @Override
            public void onResponse(Call<ServiceModel> call, Response<ServiceModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    ServiceModel model = response.body();
                    // Status "1" means a job exists: the job layout is shown, and the fields are
                    // filled only when data is non-null. Status "2" means no job: the empty text
                    // and the history card are shown instead. Any other status leaves the views as
                    // they were.
                    if (model != null && model.getStatus().equals("1")) {
                        jobLayout.setVisibility(View.VISIBLE);

                        noView.setVisibility(View.GONE);

                        ServiceData data = model.getData();
                        if (data != null) {
                            updateUi(data);
                        }
                    } else if (model != null && model.getStatus().equals("2")) {
                        jobLayout.setVisibility(View.GONE);
                        noView.setVisibility(View.VISIBLE);
                        serviceHistoryViewLayoutNoJob.setVisibility(View.VISIBLE);
                    }
                } else {
                    showSnackBar(getString(R.string.no_network), false);
                }
            }

            @Override
            public void onFailure(Call<ServiceModel> call, Throwable t) {
                hideProgressDialog();
                if (t instanceof SocketTimeoutException) {
                    showLog(TAG, "SocketTimeoutException");
                }
                showSnackBar(getString(R.string.retry_request), false);
            }
        });
    }

    /**
     * Missing coordinates become 0.0. For example, latitude "12.5" with a null longitude puts the
     * marker at (12.5, 0.0). A non-numeric string makes Double.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    private void updateUi(ServiceData data) {
        String latitudeString = "", longitudeString = "";
        Double latitude = 0.0, longitude = 0.0;

        if (data.getLatitude() != null)
            latitudeString = data.getLatitude();

        if (data.getLongitude() != null)
            longitudeString = data.getLongitude();

        latitude = latitudeString.equals("") ? 0.0 : Double.valueOf(latitudeString);
        longitude = longitudeString.equals("") ? 0.0 : Double.valueOf(longitudeString);

        // Before onMapReady the point is kept, and onMapReady marks it.
        setMarker(latitude, longitude);

        // Each field is set only when the value is non-null, so a null keeps the text from the
        // previous response.
        if (data.getJobAssignee() != null)
            jobAssigneeEt.setText(data.getJobAssignee());

        if (data.getJobId() != null) {
            jobIdEt.setText(data.getJobId());
            jobId = data.getJobId();
        }

        if (data.getCustomerName() != null)
            customerEt.setText(data.getCustomerName());

        if (data.getGeolocation() != null)
            adddressEt.setText(data.getGeolocation());

        if (data.getEventName() != null)
            eventTv.setText(data.getEventName());

        if (data.getDescription() != null)
            descriptionTv.setText(data.getDescription());

        if (data.getJobStatus() != null)
            jobStatus = data.getJobStatus();

        // Status code "1" shows acceptLayout. Any other non-null code shows jobStatusLayout. A
        // null code leaves both as they were.
        if (data.getStatusCode() != null) {
            if (data.getStatusCode().equals("1")) {

                acceptLayout.setVisibility(View.VISIBLE);
                jobStatusLayout.setVisibility(View.GONE);

            } else {
                acceptLayout.setVisibility(View.GONE);
                jobStatusLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private void initUi() {
        jobAssigneeEt = (MaterialEditText) findViewById(R.id.jobAssigneeEt);
        jobIdEt = (MaterialEditText) findViewById(R.id.jobIdEt);
        adddressEt = (MaterialEditText) findViewById(R.id.addressEt);
        customerEt = (MaterialEditText) findViewById(R.id.customerEt);
        eventTv = (TextView) findViewById(R.id.eventTv);
        descriptionTv = (TextView) findViewById(R.id.descriptionTv);

        jobLayout = (RelativeLayout) findViewById(R.id.jobLayout);
        serviceHistoryView = (Button) findViewById(R.id.serviceHistoryView);
        serviceHistoryViewNoJob = (Button) findViewById(R.id.serviceHistoryViewNoJob);
        serviceHistoryViewLayoutNoJob = (CardView) findViewById(R.id.serviceHistoryLayoutNoJob);
        acceptLayout = (LinearLayout) findViewById(R.id.acceptLayout);
        jobStatusLayout = (LinearLayout) findViewById(R.id.jobStatusLayout);
        acceptTv = (TextView) findViewById(R.id.acceptTv);
        rejectTv = (TextView) findViewById(R.id.rejectTv);
        incompleteTv = (TextView) findViewById(R.id.incompleteTv);
        completeTv = (TextView) findViewById(R.id.completeTv);
        descriptionEt = (MaterialEditText) findViewById(R.id.descriptionEt);
        noView = (TextView) findViewById(R.id.noView);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // Loads the map asynchronously. This activity is the callback, and onMapReady may run
        // before or after the job response.
        mapFragment.getMapAsync(this);

    }

    /**
     * Only the title text is set; the icon view is looked up but left unchanged.
     */
    private void setToolbar() {
        TextView titleTextView = (TextView) findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);

        titleTextView.setText(getString(R.string.title_service));
    }

    /**
     * If the job response came first, the point saved in jobLatLng is placed now.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (jobLatLng != null) {
            setMarker(jobLatLng.latitude, jobLatLng.longitude);
        }
    }

    /**
     * Each call on a ready map adds a new marker without removing earlier ones, so a refetch after
     * a status post adds another marker at the same spot. The camera first jumps to the point,
     * then animates to zoom 12 with a 70 degree tilt.
     */
    private void setMarker(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        if (mMap == null) {
            jobLatLng = latLng;
            return;
        }
        mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).tilt(70).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


}
