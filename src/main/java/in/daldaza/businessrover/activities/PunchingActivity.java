/*
 * Records a field "punch": the device's current position, a chosen event, and an optional
 * description, customer and attachments, posted as JSON to the server. onCreate wires the views,
 * starts the asynchronous map load and builds a Play services location client, which onStart then
 * connects. onConnected takes the last known fix or subscribes to updates, and each fix moves the
 * map marker and starts an address lookup. That lookup tries the device geocoder through a Handler
 * and falls back to a web geocoding call, leaving its result in _geolocation. Child screens return
 * customer, category, event and file choices through onActivityResult, and the punch button gates
 * the upload on a fix, a description and an event.
 */
package in.daldaza.businessrover.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.address.AddressModel;
import in.daldaza.businessrover.models.errorstatus.ErrorStatusModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.LocationUtils;
import in.daldaza.businessrover.utilities.ReverseGeocode;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity itself receives the map-ready callback, the location client's connection callbacks
 * and every location fix, so all of these paths write the same fields declared below.
 */
public class PunchingActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private String TAG = PunchingActivity.class.getSimpleName();
    /**
     * Request codes given to startActivityForResult; onActivityResult tells the child screens'
     * results apart only by these values, so each must stay distinct.
     */
    private static final int REQUEST_CODE_CATEGORY = 1;
    private static final int REQUEST_CODE_CUSTOMER = 2;
    private static final int REQUEST_CODE_EVENTS = 4;
    private static final int REQUESTCODE_PICKFILE = 7;
    private Context mContext;

    //Maps
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code handed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the fine-location permission; onRequestPermissionsResult reacts only to
     * this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    //Controls
    private TextView customerTv, categoryTv;
    private Button punchHistoryView;
    private EditText eventEt;
    private CardView punchBtn;
    private ImageView addDocIv, attachmentIv;
    private TextView attachmentTv;

    //Data
    private String customerId = "", customerName = "", customerCategory = "";
    private String categoryId = "", eventId = "", eventName = "";
    /**
     * Latest fix. Zero in either coordinate is read as no fix yet, so the punch button refuses to
     * send until onConnected or onLocationChanged fills both.
     */
    private double _latitude = 0, _longitude = 0;
    /**
     * _geolocation is "" before any lookup, "processing" while the web fallback is pending, "no
     * address found" after a failed lookup, or the address text; savePunchEventsApi derives
     * is_location from it.
     */
    private String _description = "", _geolocation = "";
    /**
     * File ids from every file pick are appended here and sent as the attachments array.
     */
    private ArrayList<Integer> _fileIds = new ArrayList<>();
    /**
     * Customer position from the customer picker; it stays 0 when none was given or it could not
     * be parsed, which makes the punch unvalidated.
     */
    private Double customerLatitude = 0d, customerLongitude = 0d;

    //Layouts
    private LinearLayout attachmentLayout, customerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_punching);

        setToolbar();

        // initUi must run before setupUtilities and setListeners: it sets mContext, which
        // setupUtilities' dialog uses, and finds the views that the listeners attach to.
        initUi();

        // The result is ignored here; a recoverable error only shows its dialog, and
        // setupUtilities checks again before building the client.
        checkPlayServices();

        if (!gpsEnabled()) {
            showGPSSettings();
        }

        // The map arrives later in onMapReady, so mMap stays null until then and the map calls
        // elsewhere test for that.
        obtainMap();

        // Builds, but does not connect, the location client; onStart runs after onCreate and
        // connects it.
        setupUtilities();

        setListeners();

    }

    private void setToolbar() {
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = findViewById(R.id.toolbarIcon);
        toolbarTitle.setText(getString(R.string.title_punching));
    }

    private void setupUtilities() {

        // Without Play services no client is built and mGoogleApiClient stays null; only the toast
        // below tells the user.
        if (checkPlayServices()){

            if (!LocationUtils.isLocationEnabled(mContext)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

                alertDialog.setMessage(getResources().getString(R.string.location_notenabled));

                alertDialog.setPositiveButton(getResources().getString(R.string.openlocationsettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        // Opening location settings from this dialog also finishes the activity,
                        // so any picks made on this screen are dropped.
                        finish();
                    }
                });

                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();

            }


            // The client is built even when the user dismisses the location dialog with Cancel.
            buildGoogleApiClient();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.location_notsupported), Toast.LENGTH_SHORT).show();
        }


    }

    private boolean gpsEnabled() {
        // Only the "gps" provider is checked, so a device with just network location enabled still
        // gets the dialog from showGPSSettings.
        return Settings.Secure.isLocationProviderEnabled(getContentResolver(), "gps");
    }

    private void showGPSSettings() {

        // The dialog cannot be closed by back or an outside touch and offers only OK; autoDismiss
        // is off, so each callback dismisses it itself.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.enable_gps))
                .titleColorRes(R.color.colorBlack)
                .backgroundColor(Color.WHITE)
                .autoDismiss(false)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
        materialDialog.setCancelable(false);
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.getWindow().getAttributes().windowAnimations = R.style.MD_WindowAnimationRotate;
        materialDialog.show();
    }

    private void obtainMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void setListeners() {

        punchHistoryView.setOnClickListener(view -> startPunchHistoryActivity());

        customerTv.setOnClickListener(view -> startCustomerSearchActivity());

        categoryTv.setOnClickListener(view -> startCategorySearchActivity());

        eventEt.setOnClickListener(view -> startEventsSearchActivity());

        punchBtn.setOnClickListener(view -> {
            // On the first punch with no description, the description dialog opens and its OK
            // validates and saves; later punches skip the dialog until a successful save clears
            // _description again.
            if (_latitude != 0 && _longitude != 0){

                if (_description.isEmpty()){
                    inputDescription(view);
                } else {
                    if (validateInputs(view)) {
                        savePunchEvents();
                    }
                }

            } else {
                showSnackBar(getString(R.string.location_notfound), false);
            }

        });

        // The chosen file ids come back through onActivityResult under REQUESTCODE_PICKFILE.
        addDocIv.setOnClickListener(view -> {startSelectFileActivity();});

    }

    /**
     * Opens a dialog with a text field; on OK it stores the description and runs the same
     * validate-and-save step as the punch button.
     */
    private void inputDescription(View view) {

        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.addDescription))
                .backgroundColor(Color.parseColor("#FFFFFF"))
                .titleColorRes(R.color.colorPrimary)
                .customView(R.layout.dialog_inputtext, true)
                .positiveText(getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        EditText descriptionEt = dialog.getCustomView().findViewById(R.id.descriptionEt);
                        // Text is trimmed, and an empty entry is still accepted because
                        // validateInputs checks only the event; the next punch will ask for a
                        // description again.
                        _description = descriptionEt.getText().toString().trim();

                        if (validateInputs(view)) {
                            savePunchEvents();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        materialDialog.getWindow().getAttributes().windowAnimations = R.style.MD_WindowAnimationRotate;
        materialDialog.show();
    }

    private void startSelectFileActivity() {
        Intent intent = new Intent(this, SelectFileActivity.class);
        startActivityForResult(intent, REQUESTCODE_PICKFILE);
    }

    private void savePunchEvents() {
        if (isNetworkAvailable()){

            // Network is checked first; a zero latitude then shows the location-not-found message
            // instead of calling the API.
            if ((String.valueOf(_latitude) == null) || (String.valueOf(_latitude).isEmpty()) || (_latitude == 0)){

                showSnackBar(getString(R.string.location_notfound), false);

            } else {
                savePunchEventsApi();
            }

        } else {
            showSnackBar(getString(R.string.no_network), false);
        }
    }

    /**
     * Only the event is required. An address lookup still marked "processing" is rewritten to "no
     * address found", so the upload sends is_location 0 for it.
     */
    private boolean validateInputs(View view) {

        if (TextUtils.isEmpty(eventId)){
            showSnackBar(getResources().getString(R.string.event_hint), false);
            return false;
        } else {
            if (_geolocation.equals("processing")){
                _geolocation = "no address found";
            }
            return true;
        }

    }

    private void startCustomerSearchActivity() {
        Intent intent = new Intent(this, CustomerSearchActivity.class);
        // The "from" extra names this screen, and the category chosen earlier, if any, is passed
        // along with it.
        intent.putExtra("from", "PunchingActivity");
        if (categoryId != null && !categoryId.isEmpty()){
            intent.putExtra("categoryId", categoryId);
        }
        startActivityForResult(intent, REQUEST_CODE_CUSTOMER);
    }

    private void startPunchHistoryActivity() {

        Intent intent = new Intent(this, PunchHistoryActivity.class);
        startActivity(intent);

    }

    private void startEventsSearchActivity() {

        Intent intent = new Intent(this, EventSearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE_EVENTS);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are read whenever data is non-null; resultCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CUSTOMER) {
            if (data != null) {

                customerId = data.getStringExtra("customerId");
                customerName = data.getStringExtra("customerName");
                customerCategory = data.getStringExtra("customerCategory");
                try{
                    // Coordinates arrive as strings; an unparsable value sets both back to 0,
                    // which later sends punch_validation false.
                    customerLatitude = Double.valueOf(data.getStringExtra("customerLatitude"));
                    customerLongitude = Double.valueOf(data.getStringExtra("customerLongitude"));
                } catch (NumberFormatException e){
                    customerLatitude = 0d;
                    customerLongitude = 0d;
                    e.printStackTrace();
                }

                categoryTv.setText(customerCategory);
                customerTv.setText(customerName);
            }
        } else if (requestCode == REQUEST_CODE_EVENTS) {
            if (data != null) {

                eventId = data.getStringExtra("eventId");
                eventName = data.getStringExtra("eventName");
                eventEt.setText(eventName);
            }
        } else if (requestCode == REQUEST_CODE_CATEGORY) {
            if (data != null) {

                categoryId = data.getStringExtra("categoryId");
                customerCategory = data.getStringExtra("categoryName");
                categoryTv.setText(customerCategory);
                // Picking a category resets the customer label to its placeholder and drops the
                // earlier customer.
                customerTv.setText(getString(R.string.customer));
                customerId = "";
            }
        } else if (requestCode == REQUESTCODE_PICKFILE) {
            if (data != null) {

                // Picked ids are added to those from earlier picks, with no de-duplication:
                // picking two files and then one more shows a count of 3.
                ArrayList<Integer> pickedFileIds = data.getIntegerArrayListExtra("fileIds");
                for (Integer fileId: pickedFileIds) {
                    _fileIds.add(fileId);
                }

                if (_fileIds.size() > 0){
                    attachmentTv.setText(String.valueOf(_fileIds.size()));
                    attachmentLayout.setVisibility(View.VISIBLE);
                    addDocIv.setImageResource(R.drawable.ic_tickdoc);
                }

            }
        }
    }

    private void startCategorySearchActivity() {
        Intent intent = new Intent(this, CategorySearchActivity.class);
        // The "from" extra here is "punch", not the class name sent to the customer search.
        intent.putExtra("from", "punch");
        startActivityForResult(intent, REQUEST_CODE_CATEGORY);
    }

    private void initUi() {

        // mContext must be set here before setupUtilities uses it for its dialog.
        mContext = this;

        customerTv = findViewById(R.id.customerTv);
        categoryTv = findViewById(R.id.categoryTv);
        eventEt = findViewById(R.id.eventEt);
        addDocIv = findViewById(R.id.addDocIv);
        punchBtn = findViewById(R.id.punchView);
        punchHistoryView = findViewById(R.id.punchHistoryView);
        attachmentTv = findViewById(R.id.attachhmentTv);
        attachmentIv = findViewById(R.id.attachhmentIv);
        attachmentLayout = findViewById(R.id.attachhmentLayout);
        customerLayout = findViewById(R.id.customerLayout);

        // The customer row is shown when the "_custmerpermission" preference is true or absent,
        // and hidden when it is false.
        boolean permission = getPref("_custmerpermission", true);
        if (permission) {
            customerLayout.setVisibility(View.VISIBLE);
        } else {
            customerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        Log.d(TAG, "OnMapReady");
        mMap = gmap;

        // Without fine-location permission, both branches request it (the rationale branch also
        // shows a toast); onRequestPermissionsResult then turns the my-location layer on once it
        // is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
                showToast("Enable location");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }


    }

    /**
     * Also called directly from onRequestPermissionsResult with a null bundle when permission is
     * granted while the client is already connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            // Before onMapReady there is no map yet; onMapReady turns the layer on itself.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
            // The last known fix can be null, for example right after location was switched on; in
            // that case live updates are requested instead.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation == null){
                try {
                    // Removing this listener first keeps repeated onConnected calls from
                    // registering it twice; a failure here is only logged.
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    LocationRequest mLocationRequest = new LocationRequest();
                    // Asks for a fix every 10 s, never more often than every 5 s, at high
                    // accuracy; each fix reaches onLocationChanged.
                    mLocationRequest.setInterval(10000);
                    mLocationRequest.setFastestInterval(5000);
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                _latitude = mLastLocation.getLatitude();
                _longitude = mLastLocation.getLongitude();
                // The last known fix is used at once: the marker is placed, then the address
                // lookup is started.
                setMarker(_latitude, _longitude);
                getGeoLocation(_latitude, _longitude);

            }
        }
    }

    private void getGeoLocation(double latitude, double longitude) {
        // The coordinates are wrapped in a Location with an empty provider name; the same object
        // is kept by the handler for the web fallback.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        try {
            ReverseGeocode.getAddressFromLocation(loc, this, new GeocoderHandler(loc));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the device geocoder's outcome. A message with what 1 carries the address under
     * "address"; any other what counts as no address. Built without a Looper argument, it runs on
     * the looper of the thread that creates it.
     */
    private class GeocoderHandler extends Handler {
        private Location loc;

        public GeocoderHandler(Location loc) {
            this.loc = loc;
        }

        @Override
        public void handleMessage(Message message) {
            String result;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    result = bundle.getString("address");
                    break;

                default:
                    result = "";
            }

            // An empty result starts the web lookup with the maps key and marks _geolocation
            // "processing" until that lookup answers.
            if (result.equals("")){
                _geolocation = "processing";
                getAddressApi(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()), getString(R.string.google_maps_key));
            } else {
                _geolocation = result;
            }


        }
    }

    /**
     * Sends the position as one "latitude,longitude" string. Each fix starts its own lookup, so
     * whichever response arrives last decides _geolocation.
     */
    private void getAddressApi(String latitude, String longitude, String key) {
        APIService service = ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<AddressModel> call = service.get_addressfromlatlong(latitude + "," +longitude, key);
        call.enqueue(new retrofit2.Callback<AddressModel>() {
            @Override
            public void onResponse(Call<AddressModel> call, Response<AddressModel> response) {
                if (response.isSuccessful()){
                    AddressModel addressModel = response.body();
                    if (addressModel.getStatus().equalsIgnoreCase("ok")){
                        // The first result's formatted address is used, with every comma turned
                        // into a newline and a leading space added: "1 Main St, Springfield"
                        // becomes " 1 Main St\n Springfield".
                        String loc = " " + addressModel.getResults().get(0).getFormattedAddress().replace(",", "\n");
                        if (loc.equals("")) {
                            loc = addressModel.getResults().get(0).getAddressComponents().get(3).getShortName() + "," + addressModel.getResults().get(0).getAddressComponents().get(1).getShortName() + "," + addressModel.getResults().get(0).getAddressComponents().get(0).getShortName();
                            _geolocation = loc;

                        } else {
                            _geolocation = loc;
                        }
                    } else {
                        // Any status other than "ok", an HTTP error or a failed call all leave "no
                        // address found", which sends is_location 0.
                        _geolocation = "no address found";
                    }
                } else {
                    _geolocation = "no address found";
                }
            }

            @Override
            public void onFailure(Call<AddressModel> call, Throwable t) {
                _geolocation = "no address found";
            }
        });
    }

    private void setMarker(double latitude, double longitude) {
        // Before onMapReady there is no map to mark; its my-location layer shows the fix.
        if (mMap == null) {
            return;
        }
        // Clearing first leaves only the newest fix marked; the camera jumps to the point, then
        // animates to zoom 12 with a 70 degree tilt.
        mMap.clear();
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        LatLng latLng = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).tilt(70).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnecting makes onConnected run again, which fetches the location anew.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@Nullable ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // Every fix overwrites the coordinates, moves the marker and starts a new address lookup,
        // so _geolocation follows the newest position.
        if (location != null) {
            _latitude = location.getLatitude();
            _longitude = location.getLongitude();
            setMarker(_latitude, _longitude);
            getGeoLocation(_latitude, _longitude);
        }

    }

    /**
     * Only builds the client; connecting is left to onStart or onRequestPermissionsResult.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects the client built in onCreate; any exception from this call is logged and
        // otherwise ignored.
        try{
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a connected client; the next onStart connects it again and onConnected
        // runs once more.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false; user-recoverable errors also show the Play
        // services dialog, once for each call.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if((grantResults.length > 0)
                        && (grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {

                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // A client is built here when setupUtilities built none; a freshly built
                        // client is not yet connected, so the else branch below connects it.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                        }
                        // A client that connected before the grant asked for no location, so
                        // the location is asked for now.
                        if (mGoogleApiClient.isConnected()) {
                            onConnected(null);
                        } else {
                            mGoogleApiClient.connect();
                        }
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    private void savePunchEventsApi() {
        // The progress dialog is hidden in both Retrofit callbacks below.
        showProgressDialog();

        JSONObject _punchEvents = new JSONObject();
        try {
            // The user id comes from preferences, defaulting to 0 when it is absent.
            _punchEvents.put("user_id", getPref("_userid", 0));
            // eventId comes from the event picker; validateInputs has already ensured it is not
            // empty.
            _punchEvents.put("event_id", Integer.valueOf(eventId));
            _punchEvents.put("latitude", String.valueOf(_latitude));
            _punchEvents.put("longitude", String.valueOf(_longitude));
            // is_location is "1" only when an address was found; both "" and "no address found"
            // give "0".
            if (!_geolocation.equals("") && !_geolocation.equals("no address found")){
                _punchEvents.put("is_location", "1");
            } else {
                _punchEvents.put("is_location", "0");
            }
            _punchEvents.put("geolocation", _geolocation);
            _punchEvents.put("description", _description);

            if (_fileIds != null){
                // The attachments array is always sent; it is empty when no file was picked.
                _punchEvents.put("attachments", new JSONArray(_fileIds));
            }
            // customer_id and punch_validation are sent only when a customer is chosen; without
            // one, neither key is present.
            if (!TextUtils.isEmpty(customerId)){
                _punchEvents.put("customer_id", customerId);

                if (customerLatitude != 0d ) {

                    Location customerLocation = new Location("");
                    customerLocation.setLatitude(customerLatitude);
                    customerLocation.setLongitude(customerLongitude);

                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(_latitude);
                    currentLocation.setLongitude(_longitude);
                    // distanceTo gives metres. A customer 320 m away gives true, one 750 m away
                    // gives false, and exactly 500 m still counts as valid.
                    float distance = currentLocation.distanceTo(customerLocation);
                    if (distance > 500) {
                        _punchEvents.put("punch_validation", false);
                    } else {
                        _punchEvents.put("punch_validation", true);
                    }

                } else {
                    // A customer without a known position, or with latitude 0, is always sent as
                    // not validated.
                    _punchEvents.put("punch_validation", false);
                }
            }


        } catch (JSONException e) {
            // A JSONException is only logged; the request still goes out with whatever fields were
            // added before it.
            e.printStackTrace();
        }

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<ErrorStatusModel> call = service.save_punchevents(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),_punchEvents.toString()));
        call.enqueue(new retrofit2.Callback<ErrorStatusModel>() {
            @Override
            public void onResponse(Call<ErrorStatusModel> call, Response<ErrorStatusModel> response) {
                hideProgressDialog();
                Log.d(TAG,"response :" + response);
                if (response.isSuccessful()){
                    ErrorStatusModel statusModel = response.body();
                    if (statusModel != null && statusModel.getStatus() != null) {
                        // Status "1" means saved. The fix, address and description are cleared, so
                        // the next punch needs a new fix and a new description, while event,
                        // customer and attachments stay as they were.
                        if (statusModel.getStatus().equals("1")) {
                            showSnackBarRedirection(getString(R.string.punch_saved), getString(R.string.ok), true);
                            _description = "";
                            _latitude = 0;
                            _longitude = 0;
                            _geolocation = "";
                        } else {
                            // Any other status asks the user to retry; a missing body or status
                            // shows nothing beyond hiding the progress dialog.
                            showSnackBar(getString(R.string.retry_request), false);
                        }
                    }
                } else {
                    // An HTTP error response gets the same no-network message as a call that
                    // failed outright.
                    showSnackBar(getString(R.string.no_network), false);
                }
            }

            @Override
            public void onFailure(Call<ErrorStatusModel> call, Throwable t) {
                hideProgressDialog();
                showSnackBar(getString(R.string.no_network), false);
            }
        });

    }

    /**
     * The snackbar is indefinite and stays until its action is tapped, which opens punch history
     * and finishes this screen. The background is green when isColor is true and red otherwise,
     * with black text, and any exception is only logged.
     */
    public void showSnackBarRedirection(String text, String action, boolean isColor) {
        try {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE).setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPunchHistoryActivity();
                    finish();
                }
            });

            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            if (isColor) {
                sbView.setBackgroundColor(Color.GREEN);
            } else {
                sbView.setBackgroundColor(Color.RED);
            }

            snackbar.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
