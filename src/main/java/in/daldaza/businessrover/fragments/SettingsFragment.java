/*
 * Shows an online switch that starts from the saved _onlinestatus, defaulting to true. When the
 * user flips it, the new value is saved and sent to the server. If the server answers with a
 * status other than "1", the switch is flipped back. The isApi flag lets the listener tell that
 * flip-back from a user action, so the flip-back sends no second request.
 */
package in.daldaza.businessrover.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kyleduo.switchbutton.SwitchButton;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.base.BaseFragment;
import in.daldaza.businessrover.models.errorstatus.ErrorStatusModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends BaseFragment {

    private View view;
    private SwitchButton onlineSwitch;
    private String TAG = SettingsFragment.class.getSimpleName();
    private RelativeLayout editProfileLayout;
    /**
     * True only between a server refusal and the listener call its flip-back causes.
     */
    private boolean isApi = false;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment frag = new SettingsFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_settings, container, false);

        initUi(view);

        // Set after initUi so that restoring the saved state does not send a request.
        setListeners();

        return view;
    }

    private void setToolbar() {

        TextView toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbarTitle);

        toolbarTitle.setText(getString(R.string.title_settings));
    }

    private void setListeners() {

        onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                showLog(TAG, "isChecked :" + isChecked);

                // Saves the new value before the server answers, so the preference follows the
                // switch even when no request goes out.
                setSwitch(isChecked);
                // A flip-back from a refusal consumes the flag and is not sent back to the server.
                if (isApi) {

                    isApi = false;

                } else {

                    setTecnicianStatus(isChecked);
                }
            }
        });
    }

    private void initUi(View view) {

        onlineSwitch = (SwitchButton) view.findViewById(R.id.onlineSwitch);

        setSwitch(getPref("_onlinestatus", true));
    }

    private void setTecnicianStatus(boolean status) {

        // With no network the switch and preference change, but no request is made and no message
        // is shown.
        if (isNetworkAvailable()) {

            setTechnicianStatusApi(status);
        }
    }

    private void setTechnicianStatusApi(boolean status) {

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, getActivity());

        Call<ErrorStatusModel> call = service.set_onlinestatus(getPref("_userid", 0), status);

        call.enqueue(new Callback<ErrorStatusModel>() {
            @Override
            public void onResponse(Call<ErrorStatusModel> call, Response<ErrorStatusModel> response) {

                if (response.isSuccessful()) {

                    ErrorStatusModel model = response.body();

                    // Only an explicit non-"1" status reverts the switch; a null body or null
                    // status keeps the user's choice.
                    if (model != null && model.getStatus() != null && !model.getStatus().equals("1")) {

                        // Flips back to the previous value. isApi is set only when the switch still
                        // shows the refused value, so the listener call this triggers clears the
                        // flag instead of sending a request; setting the shown value calls no
                        // listener.
                        isApi = onlineSwitch.isChecked() == status;
                        setSwitch(!status);
                        showSnackBar(getResources().getString(R.string.retry_request), false);
                    }

                } else {

                    // A non-success HTTP code or a transport failure shows the no-network message
                    // but leaves the switch where the user put it.
                    showSnackBar(getString(R.string.no_network), false);
                }
            }

            @Override
            public void onFailure(Call<ErrorStatusModel> call, Throwable t) {

                showSnackBar(getString(R.string.no_network), false);
            }
        });
    }

    /**
     * Saves the value first, then shows it, so the preference is already written when setChecked
     * triggers the listener.
     */
    private void setSwitch(boolean status) {

        savePref("_onlinestatus", status);

        onlineSwitch.setChecked(status);

    }
}
