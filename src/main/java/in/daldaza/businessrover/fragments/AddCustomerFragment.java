/*
 * Collects a new customer's details in a form and posts them to the server as a multipart request,
 * with an optional photo. Choosing a category opens the map screen straight away. The returned
 * "lat,long" string fills the coordinates and starts reverse geocoding, which falls back to a web
 * geocoding call when no address comes back. The category result, map result, geocoder handler and
 * image callback each write shared state: categoryId, _latitude, _longitude, _geolocation and
 * imageFile. The submit path then validates the form, copies the trimmed text into the underscore
 * fields and reads all of it; a success status resets everything through clearData.
 */
package in.daldaza.businessrover.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.activities.CategorySearchActivity;
import in.daldaza.businessrover.activities.MapsActivity;
import in.daldaza.businessrover.base.BaseFragment;
import in.daldaza.businessrover.models.address.AddressModel;
import in.daldaza.businessrover.models.errorstatus.ErrorStatusModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.ReverseGeocode;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the image picker's callback, so a photo chosen through pickImage or a forwarded
 * activity result arrives in onImagesChosen.
 */
public class AddCustomerFragment extends BaseFragment implements ImagePickerCallback {

    private String TAG = AddCustomerFragment.class.getSimpleName();
    private View view;
    private Context context;
    private ImageView profIv;
    private TextView categoryTv;
    private MaterialEditText nameEt;
    private MaterialEditText mobileEt;
    private MaterialEditText landLineEt;
    private MaterialEditText companyEt;
    private MaterialEditText emailEt;
    private MaterialEditText addressEt;
    private MaterialEditText locationEt;
    private RelativeLayout locationLayout;
    private Button addCustomerBtn;

    private static final int PICK_IMAGE_ID = 234;
    private static final int REQUEST_CODE_CATEGORY = 1;
    private static final int REQUEST_CODE_LOCATION = 22;
    /**
     * An empty categoryId means no category has been chosen yet; validateInputs refuses to submit
     * while it is empty, and clearData puts it back to empty.
     */
    private String categoryId = "", categoryName = "";
    private ImagePicker imagePicker;
    /**
     * A null imageFile means no photo was picked, and addCustomerApi then uses the add_customer
     * overload that has no image part.
     */
    private File imageFile = null;

    //api params
    private String _name, _phone, _company, _landLine, _email, _address;
    /**
     * _geolocation starts at, and is reset to, the text "no address found", which addCustomerApi
     * compares against to set the addrpresent flag; the coordinates stay empty until the map
     * screen returns.
     */
    private String _latitude = "", _longitude = "", _geolocation = "no address found";
    private String latLongs, address;

    String pickerPath = "";

    public static Fragment newInstance() {
        Fragment fragment = new AddCustomerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_addcustomer, container, false);

        // context is taken from the container here and set again in onAttach; Picasso uses it in
        // onImagesChosen.
        context = container.getContext();

        initUi(view);

        setListeners();

        return view;
    }

    private void setToolbar() {
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.title_addcustomer));
    }

    /**
     * The category click starts a chain: the category result opens the map, and the map result
     * triggers geocoding, so one tap can lead through all three steps.
     */
    private void setListeners() {
        addCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs(v)) {
                    addCustomer();
                }
            }
        });

        categoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCategorySearchActivity();
            }
        });

        profIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMapActivity();
            }
        });
    }

    /**
     * Without storage permission this only asks for it and starts no picker, so the user must tap
     * the photo again after granting it.
     */
    private void pickImage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
        } else {
            // A new picker is built for each pick; registering this fragment as its callback is
            // what routes the chosen image to onImagesChosen.
            imagePicker = new ImagePicker(this);
            imagePicker.setImagePickerCallback(this);
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.shouldGenerateThumbnails(true);
            imagePicker.pickImage();
        }
    }

    private void addCustomer() {
        if (isNetworkAvailable()) {
            addCustomerApi();
        } else {
            showSnackBarWithView(getResources().getString(R.string.no_network), false, view);
        }
    }

    /**
     * Relies on validateInputs having just filled the underscore fields; each text value is sent
     * as its own text/plain part.
     */
    private void addCustomerApi() {
        showProgressDialog();

        // body stays null when there is no photo; it is only passed to the overload that takes an
        // image.
        MultipartBody.Part body = null;

        if (imageFile != null) {
            // create RequestBody instance from  imageFile
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            imageFile);

            // MultipartBody.Part is used to send also the actual file name
            body =
                    MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
        }

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, getActivity());
        // addrpresent is "0" when _geolocation is the "no address found" text or empty, and "1"
        // otherwise. For example, a geocoded " MG Road\n Pune" sends "1", while a location that
        // never resolved sends "0".
        String addrpresent = "0";
        if (_geolocation.equalsIgnoreCase("no address found") || _geolocation.equals("")) {
            addrpresent = "0";
        } else {
            addrpresent = "1";
        }
        // The two add_customer overloads differ only by the image part, which sits between company
        // and addrpresent.
        Call<ErrorStatusModel> call;
        if (imageFile != null) {
            // categoryId is converted with Integer.valueOf, so it must hold a numeric string by
            // this point.
            call = service.add_customer(getPref("_userid", 0),
                    RequestBody.create(MediaType.parse("text/plain"), _name),
                    RequestBody.create(MediaType.parse("text/plain"), _email),
                    RequestBody.create(MediaType.parse("text/plain"), _phone),
                    Integer.valueOf(categoryId),
                    RequestBody.create(MediaType.parse("text/plain"), _address),
                    RequestBody.create(MediaType.parse("text/plain"), _latitude),
                    RequestBody.create(MediaType.parse("text/plain"), _longitude),
                    RequestBody.create(MediaType.parse("text/plain"), _geolocation),
                    RequestBody.create(MediaType.parse("text/plain"), _landLine),
                    RequestBody.create(MediaType.parse("text/plain"), _company),
                    body,
                    RequestBody.create(MediaType.parse("text/plain"), addrpresent));
        } else {
            call = service.add_customer(getPref("_userid", 0),
                    RequestBody.create(MediaType.parse("text/plain"), _name),
                    RequestBody.create(MediaType.parse("text/plain"), _email),
                    RequestBody.create(MediaType.parse("text/plain"), _phone),
                    Integer.valueOf(categoryId),
                    RequestBody.create(MediaType.parse("text/plain"), _address),
                    RequestBody.create(MediaType.parse("text/plain"), _latitude),
                    RequestBody.create(MediaType.parse("text/plain"), _longitude),
                    RequestBody.create(MediaType.parse("text/plain"), _geolocation),
                    RequestBody.create(MediaType.parse("text/plain"), _landLine),
                    RequestBody.create(MediaType.parse("text/plain"), _company),
                    RequestBody.create(MediaType.parse("text/plain"), addrpresent));
        }

        // The request runs asynchronously, and both callbacks hide the progress dialog shown at
        // the start of this method.
        call.enqueue(new Callback<ErrorStatusModel>() {
            @Override
            public void onResponse(Call<ErrorStatusModel> call, Response<ErrorStatusModel> response) {
                hideProgressDialog();
                Log.d(TAG, "response :" + response);
                if (response.isSuccessful()) {
                    ErrorStatusModel model = response.body();
                    if (model != null) {
                        if (model.getStatus() != null) {
                            // Status "1" confirms and clears the form, "2" reports a duplicate,
                            // and any other status asks for a retry. A null body or null status
                            // only hides the dialog and shows no message.
                            switch (model.getStatus()) {
                                case "1":
                                    showSnackBarWithAction(getString(R.string.customer_added), getString(R.string.ok), true, view);
                                    clearData();
                                    break;
                                case "2":
                                    showSnackBarWithView(getResources().getString(R.string.duplicate_user), false, view);
                                    break;
                                default:
                                    showSnackBar(getString(R.string.retry_request), false);
                            }
                        }
                    }
                } else {
                    // A non-2xx HTTP response is reported the same way as an unknown status.
                    showSnackBar(getString(R.string.retry_request), false);
                }
            }

            @Override
            public void onFailure(Call<ErrorStatusModel> call, Throwable t) {
                hideProgressDialog();
                // Every transport failure is shown as the no-network message, whatever the actual
                // cause.
                showSnackBar(getString(R.string.no_network), false);
            }
        });
    }

    /**
     * Returns the views and the shared submit state to their starting values, including the "no
     * address found" text, so the next customer does not inherit the last one's category, photo or
     * location.
     */
    private void clearData() {
        profIv.setImageResource(R.drawable.ic_addcustomer);
        categoryTv.setText(getString(R.string.category));
        nameEt.setText("");
        mobileEt.setText("");
        landLineEt.setText("");
        companyEt.setText("");
        emailEt.setText("");
        addressEt.setText("");
        locationEt.setText("");
        categoryId = "";
        categoryName = "";
        imageFile = null;
        _latitude = "";
        _longitude = "";
        _geolocation = "no address found";
    }

    private void initUi(View view) {
        profIv = (ImageView) view.findViewById(R.id.profIv);
        categoryTv = (TextView) view.findViewById(R.id.categoryTv);
        nameEt = (MaterialEditText) view.findViewById(R.id.nameEt);
        mobileEt = (MaterialEditText) view.findViewById(R.id.mobileEt);
        landLineEt = (MaterialEditText) view.findViewById(R.id.landLineEt);
        companyEt = (MaterialEditText) view.findViewById(R.id.companyEt);
        emailEt = (MaterialEditText) view.findViewById(R.id.emailEt);
        addressEt = (MaterialEditText) view.findViewById(R.id.addressEt);
        locationEt = (MaterialEditText) view.findViewById(R.id.locationEt);
        addCustomerBtn = (Button) view.findViewById(R.id.addCustomerBtn);
        locationLayout = (RelativeLayout) view.findViewById(R.id.locationLayout);
    }

    /**
     * Copies the trimmed field text into the underscore fields before checking, so those fields
     * are updated even when validation fails. It checks name, then phone presence, then phone
     * format, then address, then category; the first failure shows its message and returns false.
     * Landline, company and email may be empty.
     */
    private boolean validateInputs(View view) {
        _name = nameEt.getText().toString().trim();
        _phone = mobileEt.getText().toString().trim();
        _company = companyEt.getText().toString().trim();
        _landLine = landLineEt.getText().toString().trim();
        _email = emailEt.getText().toString().trim();
        _address = addressEt.getText().toString().trim();

        if (TextUtils.isEmpty(_name)) {
            showSnackBarWithView(getResources().getString(R.string.name_hint), false, view);
            return false;
        } else if (TextUtils.isEmpty(_phone)) {
            showSnackBarWithView(getResources().getString(R.string.mobileno_hint), false, view);
            return false;
        } else if (!isValidMobileNo(_phone)) {
            showSnackBarWithView(getResources().getString(R.string.mobileno_errormsg), false, view);
            return false;
        } else if (TextUtils.isEmpty(_address)) {
            showSnackBarWithView(getResources().getString(R.string.address_hint), false, view);
            return false;
        } else if (TextUtils.isEmpty(categoryId)) {
            showSnackBarWithView(getResources().getString(R.string.selectcategory), false, view);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // When the intent is null, the earlier category stays selected and the map is not opened.
        if (requestCode == REQUEST_CODE_CATEGORY) {
            if (intent != null) {
                categoryId = intent.getStringExtra("categoryId");
                categoryName = intent.getStringExtra("categoryName");
                Log.e(TAG, "onactivityresult>>" + categoryName);
                categoryTv.setText(categoryName);
                // Opening the map right after a category is chosen is what moves the user on to
                // pick the customer's location.
                startMapActivity();
            }
        } else if (requestCode == 3111) {
            // result of the image picker's device gallery request
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(intent);
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            // Expects "lat,long" and splits on the comma. For example, "18.52,73.85" gives
            // _latitude "18.52" and _longitude "73.85", and the raw string is shown in locationEt
            // until an address replaces it.
            if (intent != null && intent.getStringExtra("latlongs") != null) {
                latLongs = intent.getStringExtra("latlongs");
                locationEt.setText(latLongs);
                locationLayout.setVisibility(View.VISIBLE);
                String[] _latLong = latLongs.split(",");
                _latitude = _latLong[0];
                _longitude = _latLong[1];
                showLog(TAG, "lat" + _latitude + "   long :" + _longitude);
                // If Double.valueOf cannot parse a part, the exception is only printed; the
                // coordinate strings stay set, but no geocoding starts.
                try {
                    Location loc = new Location("");
                    loc.setLatitude(Double.valueOf(_latitude));
                    loc.setLongitude(Double.valueOf(_longitude));
                    // The handler is built here with the no-argument Handler constructor, so it
                    // binds to this thread's looper. It keeps loc so the web fallback can reuse
                    // the same coordinates.
                    ReverseGeocode.getAddressFromLocation(loc, getActivity(), new GeocoderHandler(loc));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the geocoder's message into an address: what 1 reads the "address" entry from the
     * message data, and any other what counts as no address.
     */
    private class GeocoderHandler extends Handler {
        private Location loc;

        public GeocoderHandler(Location loc) {
            this.loc = loc;
        }

        @Override
        public void handleMessage(Message message) {
            String address;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    address = bundle.getString("address");
                    break;
                default:
                    address = "";
            }
            // An empty address resets _geolocation to "no address found" and tries the web lookup
            // with the maps key. Any other address is stored and shown in place of the raw
            // coordinates.
            if (address.equals("")) {
                _geolocation = "no address found";
                getAddressApi(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()), getString(R.string.google_maps_key));
            } else {
                _geolocation = address;
                locationEt.setText(_geolocation);
            }
        }
    }

    /**
     * Sends "lat,lon" and the key. On status "ok" it takes the first result's formatted address,
     * adds a leading space and turns each comma into a line break, so "A, B" becomes " A\n B".
     */
    private void getAddressApi(String lat, String lon, String key) {
        APIService service = ServiceGeneratorWithToken.createService(APIService.class, getActivity());
        Call<AddressModel> call = service.get_addressfromlatlong(lat + "," + lon, key);
        call.enqueue(new Callback<AddressModel>() {
            @Override
            public void onResponse(Call<AddressModel> call, Response<AddressModel> response) {
                if (response.isSuccessful()) {
                    AddressModel finalOutput = response.body();
                    String address = "";
                    if (finalOutput.getStatus().equalsIgnoreCase("ok")) {
                        String address1 = finalOutput.getResults().get(0).getFormattedAddress();
                        address = " " + address1.replace(",", "\n");
                        if (address.equals("")) {
                            address = finalOutput.getResults().get(0).getAddressComponents().get(3).getShortName();
                            address = address + "," + finalOutput.getResults().get(0).getAddressComponents().get(1).getShortName();
                            address = address + "," + finalOutput.getResults().get(0).getAddressComponents().get(0).getShortName();
                            _geolocation = address;
                        } else {
                            _geolocation = address;
                        }
                        locationEt.setText(_geolocation);
                    } else {
                        // A status other than "ok" keeps _geolocation at "no address found", so
                        // the submit sends addrpresent "0".
                        _geolocation = "no address found";
                    }
                } else {
                    // An HTTP error also falls back to "no address found".
                    _geolocation = "no address found";
                }
            }

            @Override
            public void onFailure(Call<AddressModel> call, Throwable t) {
                // On a transport failure locationEt keeps showing the raw coordinates, while
                // _geolocation goes back to "no address found".
                _geolocation = "no address found";
            }
        });

    }

    /**
     * The category screen is opened with the extra "from" set to "main". Its result, carrying
     * categoryId and categoryName, comes back under REQUEST_CODE_CATEGORY.
     */
    private void startCategorySearchActivity() {
        Intent i = new Intent(getActivity(), CategorySearchActivity.class);
        i.putExtra("from", "main");
        startActivityForResult(i, REQUEST_CODE_CATEGORY);
    }

    /**
     * Shows a prompt to pick the customer's location, then waits for the map's "latlongs" result
     * under REQUEST_CODE_LOCATION.
     */
    private void startMapActivity() {
        showToast(getString(R.string.select_customerlocation));
        Intent i = new Intent(getActivity(), MapsActivity.class);
        startActivityForResult(i, REQUEST_CODE_LOCATION);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image is used. Its original path becomes imageFile, and Picasso
        // loads it into the profile preview.
        if (images != null && images.get(0) != null) {
            imageFile = new File(images.get(0).getOriginalPath());
            Picasso.with(context).load(Uri.fromFile(imageFile)).into(profIv);
        }
    }

    @Override
    public void onError(String message) {

    }

    public void onPickImage(View view) {

    }
}
