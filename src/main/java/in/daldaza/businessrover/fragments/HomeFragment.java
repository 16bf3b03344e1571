/*
 * Builds the home dashboard, with four tiles that open the punching, planner, customer-search and
 * service screens, and a list of today's planner entries. When the view is created it asks the
 * server for the user's permission list and for today's planner, each only if a network is
 * available. Both calls run asynchronously, and their answers fill fields later. Each tile click
 * reads the stored permission list to decide whether to open a screen or show "Service not
 * available". The permission in the sixth slot, when it is named live_permission, is saved to
 * preferences and may prompt a battery-optimization exemption.
 */
package in.daldaza.businessrover.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.activities.CustomerSearchActivity;
import in.daldaza.businessrover.activities.PlannerActivity;
import in.daldaza.businessrover.activities.PunchingActivity;
import in.daldaza.businessrover.activities.SalesActivity;
import in.daldaza.businessrover.activities.ServiceActivity;
import in.daldaza.businessrover.adapters.PlannerAdapter;
import in.daldaza.businessrover.base.BaseFragment;
import in.daldaza.businessrover.models.dateplanner.DatePlanner;
import in.daldaza.businessrover.models.dateplanner.DatePlannerModel;
import in.daldaza.businessrover.models.permissions.Permission;
import in.daldaza.businessrover.models.permissions.PermissionModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout punchingView, plannerView, salesView, serviceView;
    private String TAG = HomeFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private PlannerAdapter adapter;
    private TextView noView;
    private PermissionModel permissionModel;
    /**
     * Set only by a status "1" permission answer and null until then, so onClick allows every tile
     * before that answer arrives.
     */
    private List<Permission> permissions;

    /**
     * Attaches an empty argument bundle; this fragment reads no arguments.
     */
    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment frag = new HomeFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        this.view = inflater.inflate(R.layout.fragment_home, container, false);

        // Must run before setListeners and before either answer arrives, since both use the views
        // it looks up.
        initUi(view);

        // Both requests are sent together and can answer in either order; only the permission
        // request shows a progress dialog.
        getPermisionList();

        datePlanner();

        setListeners();
        return view;
    }

    private void datePlanner() {

        // With no network, the list and the empty text keep the visibility set in the layout.
        if (isNetworkAvailable()) {

            datePlannerAPI();

        }
    }

    private void getPermisionList() {

        if (isNetworkAvailable()) {

            getPermisionListApi();

        }
    }

    /**
     * Fetches the permission list for the stored user id, keeps it for onClick, and handles the
     * live permission. The user id is read with 0 as the fallback argument.
     */
    private void getPermisionListApi() {

        showProgressDialog();

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, getActivity());

        Call<PermissionModel> call = service.get_permissions(getPref("_userid", 0));

        call.enqueue(new Callback<PermissionModel>() {
            @Override
            public void onResponse(Call<PermissionModel> call, Response<PermissionModel> response) {

                // Hidden before anything else so the dialog closes whatever the answer holds.
                hideProgressDialog();

                if (response.isSuccessful()) {

                    permissionModel = response.body();

                    if (permissionModel.getStatus().equals("1")) {

                        permissions = permissionModel.getData().getPermissions();

                        // The live permission is found by position, index 5 (the sixth entry), and
                        // not by searching the list; the name check confirms that slot holds it.
                        if (permissionModel.getData().getPermissions().get(5).getName().equals("live_permission")) {

                            // Concatenating with the empty string stores the boolean as the text
                            // "true" or "false".
                            savePref("livepermission", "" + permissionModel.getData().getPermissions().get(5).getStatus());

                            // The battery-optimization check and request exist only from API 23
                            // (M). @TargetApi silences lint but does not guard the call. A
                            // fragment that has left its screen has no context to prompt from.
                            if (Build.VERSION.SDK_INT >= 23 && isAdded()) {

                                openPowerSettings(getContext(), permissionModel.getData().getPermissions().get(5).getStatus());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PermissionModel> call, Throwable t) {

                hideProgressDialog();

                showLog(TAG, t.getMessage());

                // A timeout only adds a log line; nothing is retried and the user sees no message.
                if (t instanceof SocketTimeoutException) {

                    showLog(TAG, "SocketTimeoutException");
                }
            }
        });
    }

    /**
     * Asks the system to exempt the app from battery optimization, but only when the live
     * permission is on and the app is not already exempt. A false status does nothing and leaves
     * any existing exemption in place.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openPowerSettings(Context context, boolean status) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (status) {
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request action needs a package: URI that names the app to exempt.
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
            }

        }
    }

    /**
     * All four tiles send their clicks to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void setListeners() {

        punchingView.setOnClickListener(this);
        plannerView.setOnClickListener(this);
        salesView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
    }

    private void initUi(View view) {

        punchingView = (LinearLayout) view.findViewById(R.id.punchingView);
        plannerView = (LinearLayout) view.findViewById(R.id.plannerView);
        salesView = (LinearLayout) view.findViewById(R.id.salesView);
        serviceView = (LinearLayout) view.findViewById(R.id.serviceView);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Lets RecyclerView skip a full relayout when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Shown in place of the list when today's planner comes back empty.
        noView = (TextView) view.findViewById(R.id.noView);
    }

    /**
     * Rebuilds the four flags from the stored list on every click. A permission missing from the
     * list leaves its flag true, and the last matching entry wins when a name repeats.
     */
    @Override
    public void onClick(View view) {

        /**
         * Getting permissions
         */
        Boolean punching = true, planner = true, sale = true, service = true;

        // Null before the permission answer arrives or when it failed, so every tile stays
        // allowed.
        if (permissions != null) {

            for (Permission permission : permissions) {

                /**
                 * Setting permissions based on status
                 */
                if (permission.getName().equals("punch_permission")) {

                    punching = permission.getStatus();
                }

                if (permission.getName().equals("planner_permission")) {

                    planner = permission.getStatus();
                }

                if (permission.getName().equals("sales_permission")) {

                    sale = permission.getStatus();
                }

                if (permission.getName().equals("service_permission")) {

                    service = permission.getStatus();
                }

                // customer_permission gates no tile here; it is only saved for other screens, and
                // only on a click, not when the list arrives.
                if (permission.getName().equals("customer_permission")) {

                    savePref("_custmerpermission", permission.getStatus());
                }
            }
        }


        switch (view.getId()) {

            case R.id.punchingView:

                if (punching)
                    startPunchingActivity();
                else
                    showSnackBar("Service not available", false);
                break;

            case R.id.plannerView:

                if (planner)
                    startPlannerActivity();
                else
                    showSnackBar("Service not available", false);
                break;

            case R.id.serviceView:

                if (service)
                    startServiceActivity();
                else
                    showSnackBar("Service not available", false);

                break;

            // The sales tile opens the customer search rather than the sales screen.
            case R.id.salesView:

                if (sale)
                    startCustomerSearchActivity();
                else
                    showSnackBar("Service not available", false);

                break;
        }
    }

    private void startCustomerSearchActivity() {
        Intent in = new Intent(getActivity(), CustomerSearchActivity.class);
        // Tells the search screen which screen it was opened for.
        in.putExtra("from", "SalesActivity");
        startActivity(in);
    }

    private void startPunchingActivity() {

        Intent in = new Intent(getActivity(), PunchingActivity.class);
        startActivity(in);
    }

    private void startPlannerActivity() {

        Intent in = new Intent(getActivity(), PlannerActivity.class);
        startActivity(in);
    }

    private void startServiceActivity() {

        Intent in = new Intent(getActivity(), ServiceActivity.class);
        startActivity(in);
    }

    private void startSalesActivity() {

        Intent in = new Intent(getActivity(), SalesActivity.class);
        startActivity(in);
    }

    /**
     * Fetches the planner entries for today and shows them, or shows the empty text when there are
     * none.
     */
    private void datePlannerAPI() {

        // Formats today as a four-digit year, month and day joined by hyphens; Locale.US keeps the
        // digits ASCII whatever the device locale.
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, getActivity());

        Call<DatePlannerModel> call = service.get_dateplanner(getPref("_userid", 0), now);

        call.enqueue(new Callback<DatePlannerModel>() {
            @Override
            public void onResponse(Call<DatePlannerModel> call, Response<DatePlannerModel> response) {

                // If the body is null or status is not "1", visibility is left as it was. An
                // answer that arrives after the fragment has left its screen is dropped.
                if (response != null && isAdded()) {

                    DatePlannerModel model = response.body();

                    if (model != null && model.getStatus().equals("1")) {

                        List<DatePlanner> list = model.getData().getPlanner();

                        // An empty list hides the list and shows noView instead; any earlier
                        // adapter stays attached but hidden.
                        if (list.size() > 0) {

                            recyclerView.setVisibility(View.VISIBLE);
                            noView.setVisibility(View.GONE);
                            setAdapter(list);
                        } else {

                            recyclerView.setVisibility(View.GONE);
                            noView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DatePlannerModel> call, Throwable t) {

                Log.e(TAG, t.getMessage());
            }
        });

    }

    /**
     * Each answer builds a new adapter that replaces the previous one rather than updating it.
     */
    private void setAdapter(List<DatePlanner> list) {

        adapter = new PlannerAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
    }
}
