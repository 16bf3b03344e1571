/*
 * Shows the profile of the employee whose id is stored under _userid. When the view is created it
 * requests the profile if a network is available, and otherwise shows a no-network snackbar. On a
 * status "1" answer each non-null field is copied into its text box and the photo is loaded.
 * Answers that arrive after the fragment has left its screen are dropped.
 */
package in.daldaza.businessrover.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.base.BaseFragment;
import in.daldaza.businessrover.models.employeeprofile.EmployeeProfileData;
import in.daldaza.businessrover.models.employeeprofile.EmployeeProfileModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment {

    private View view;
    private MaterialEditText phoneEt, nameEt, addressEt, emailEt, designationEt;
    private String TAG = ProfileFragment.class.getSimpleName();
    private ImageView profIv;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment frag = new ProfileFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_profile, container, false);

        initUi(view);

        // Runs after initUi because updateUi writes into the boxes that initUi looks up.
        initApiRequest();
        return view;
    }

    private void setToolbar() {

        TextView toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbarTitle);

        toolbarTitle.setText(getString(R.string.title_profile));
    }

    private void initApiRequest() {

        if (isNetworkAvailable()) {

            getProfileApi();
        } else {

            showSnackBar(getString(R.string.no_network), false);
        }
    }

    private void getProfileApi() {

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, getActivity());

        Call<EmployeeProfileModel> call = service.get_employeeprofile(getPref("_userid", 0));

        call.enqueue(new Callback<EmployeeProfileModel>() {
            @Override
            public void onResponse(Call<EmployeeProfileModel> call, Response<EmployeeProfileModel> response) {

                // getString and getActivity need an attached fragment, so a late answer is
                // ignored.
                if (!isAdded())
                    return;

                if (response.isSuccessful()) {

                    EmployeeProfileModel model = response.body();

                    // A null body or a status other than "1" leaves the boxes as they are, with no
                    // message to the user.
                    if (model != null && model.getStatus().equals("1")) {

                        updateUi(model.getData());
                    }
                } else {

                    // A non-success HTTP code is only logged; the user sees nothing.
                    showLog(TAG, getString(R.string.no_network));
                }
            }

            @Override
            public void onFailure(Call<EmployeeProfileModel> call, Throwable t) {

                if (!isAdded())
                    return;

                showLog(TAG, t.getMessage());

                // A transport failure both logs and tells the user to retry.
                showSnackBar(getString(R.string.retry_request), false);

                if (t instanceof SocketTimeoutException) {

                    showLog(TAG, "SocketTimeoutException");
                }
            }
        });
    }

    /**
     * Copies only non-null values, so a box whose field is null keeps whatever it already showed.
     */
    private void updateUi(EmployeeProfileData data) {

        if (data.getName() != null)
            nameEt.setText(data.getName());

        if (data.getPhone() != null)
            phoneEt.setText(data.getPhone());

        if (data.getEmail() != null)
            emailEt.setText(data.getEmail());

        if (data.getDesignation() != null)
            designationEt.setText(data.getDesignation());

        if (data.getAddress() != null)
            addressEt.setText(data.getAddress());

        // The image path is appended to the api.base.url system property, or to the built-in host
        // when that property is unset. The same drawable shows while loading and on error, and fit
        // with centerCrop scales the image to the ImageView.
        if (data.getUser_image() != null)
            Picasso.with(getActivity())
                    .load(System.getProperty("api.base.url", "http://app-host.example/") + data.getUser_image())
                    .placeholder(R.drawable.prof_splash)
                    .error(R.drawable.prof_splash).fit().centerCrop()
                    .into(profIv);
    }

    private void initUi(View view) {

        profIv = (ImageView) view.findViewById(R.id.profIv);
        designationEt = (MaterialEditText) view.findViewById(R.id.designationEt);
        nameEt = (MaterialEditText) view.findViewById(R.id.nameEt);
        // The phone box uses the view id mobileEt.
        phoneEt = (MaterialEditText) view.findViewById(R.id.mobileEt);
        emailEt = (MaterialEditText) view.findViewById(R.id.emailEt);
        addressEt = (MaterialEditText) view.findViewById(R.id.addressEt);
    }
}
