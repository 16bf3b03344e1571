/*
 * Shows a paged list of the user's past services, requesting PAGE_SIZE (5) items per page and
 * loading the next page when the list is scrolled to its last item. onCreate binds the views,
 * installs the pull-to-refresh handler and creates the adapter and scroll listener, then starts at
 * page 1. setAdapter must run before initApiRequest, because the reset clears the adapter.
 * pageCount, mIsLastPage and paginationEnable are shared by the scroll listener, the request
 * callbacks and setListView, which together decide when another page may be requested. A pull to
 * refresh resets them and reloads from page 1.
 */
package in.daldaza.businessrover.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.ServiceHistoryAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.servicehistory.Service;
import in.daldaza.businessrover.models.servicehistory.ServiceHistoryModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceHistoryActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private ServiceHistoryModel serviceHistoryModel;
    private RecyclerView serviceHistoryList;
    private LinearLayoutManager llm;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ServiceHistoryAdapter serviceHistoryAdapter;
    /**
     * Holds the same items handed to the adapter; cleared on each reset.
     */
    private List<Service> serviceListData = new ArrayList<>();
    private String TAG = ServiceHistoryActivity.class.getSimpleName();
    private int RESULT_CODE = 55;
    /**
     * Set true once the server signals there are no more pages; blocks the scroll listener from
     * loading more.
     */
    private boolean mIsLastPage = false;
    private int PAGE_SIZE = 5;
    /**
     * Page number for the next request. After a page that has more after it, this becomes the
     * server's current page plus one.
     */
    private int pageCount = 1;
    /**
     * Cleared while a page request is in flight, and after the last page; set again when more
     * pages remain or a request fails.
     */
    private boolean paginationEnable = true;
    /**
     * Total page count reported by the server, compared with pageCount in setListView.
     */
    private Integer totalCount = 0;
    private TextView noView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicehistory);

        setToolbar();

        initUi();

        setActions();

        setAdapter();

        initApiRequest();
    }

    private void setToolbar() {
        TextView titleTextView = (TextView) findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);

        titleTextView.setText(getString(R.string.service_history));
    }

    /**
     * Used both at start and on pull to refresh, so each refresh begins again from page 1 with an
     * empty list.
     */
    private void initApiRequest() {
        resetValuesForInitialCall();
        getServiceHistoryList();
    }

    private void getServiceHistoryList() {

        if (isNetworkAvailable()) {
            getServiceHistoryListApi();
        } else {
            // Stops the refresh spinner, since no response will arrive to stop it.
            swipeRefreshLayout.setRefreshing(false);
            showSnackBar(getResources().getString(R.string.no_network), false);
        }

    }

    private void initUi() {
        noView = (TextView) findViewById(R.id.noView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        serviceHistoryList = (RecyclerView) findViewById(R.id.recyclerView);
        // Tells RecyclerView that item changes do not resize the list view itself.
        serviceHistoryList.setHasFixedSize(true);

        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        serviceHistoryList.setLayoutManager(llm);

    }

    private void getServiceHistoryListApi() {
        showProgressDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", getPref("_userid", 0));
            // page and limit are sent as strings, e.g. page "2", limit "5".
            jsonObject.put("page", String.valueOf(pageCount));
            jsonObject.put("limit", String.valueOf(PAGE_SIZE));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        APIService apiService = ServiceGeneratorWithToken.createService(APIService.class, ServiceHistoryActivity.this);
        Call<ServiceHistoryModel> call = apiService.get_servicehistory(requestBody);
        call.enqueue(new Callback<ServiceHistoryModel>() {
            @Override
            public void onResponse(Call<ServiceHistoryModel> call, Response<ServiceHistoryModel> response) {
                hideProgressDialog();
                // Any HTTP success goes to setListView, which handles the status values. An error
                // response stops the spinner, drops the loading footer and re-enables pagination,
                // so scrolling to the end again retries the same page.
                if (response.isSuccessful()) {
                    serviceHistoryModel = response.body();
                    setListView();
                } else {
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    removeLoading();
                    paginationEnable = true;

                    showLog(TAG, "Exception");
                }

            }

            @Override
            public void onFailure(Call<ServiceHistoryModel> call, Throwable t) {
                hideProgressDialog();
                showLog(TAG, "Exception");

                if (t instanceof SocketTimeoutException) {
                    showLog(TAG, "SocketTimeoutException");
                }

                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                removeLoading();
                paginationEnable = true;
            }
        });
    }

    /**
     * Guards against a missing adapter and against removing a footer that is not there.
     */
    private void removeLoading() {
        if (serviceHistoryAdapter != null && serviceHistoryAdapter.isFooterAdded())
            serviceHistoryAdapter.removeLoading();
    }

    /**
     * Example: totalPages 3 with currentPage 1 sets pageCount to 2, adds the footer and allows
     * another load. currentPage 3 marks the last page. Status "0" and "2" end paging, and show the
     * empty text only on the first page, so earlier items stay visible.
     */
    private void setListView() {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        if (serviceHistoryModel != null) {
            switch (serviceHistoryModel.getStatus()) {
                case "0":
                    removeLoading();
                    mIsLastPage = true;
                    paginationEnable = false;

                    if (pageCount == 1)
                        noView.setVisibility(View.VISIBLE);


                    break;

                case "1":
                    if (serviceHistoryModel.getData() != null && !serviceHistoryModel.getData().getServices().isEmpty()) {

                        serviceHistoryList.setVisibility(View.VISIBLE);
                        noView.setVisibility(View.GONE);

                        if (serviceHistoryAdapter.isFooterAdded())
                            serviceHistoryAdapter.removeLoading();

                        List<Service> services = serviceHistoryModel.getData().getServices();
                        serviceListData.addAll(services);

                        serviceHistoryAdapter.addAll(services);

                        pageCount = serviceHistoryModel.getCurrentPage();
                        totalCount = serviceHistoryModel.getTotalPages();

                        if (pageCount < totalCount) {
                            serviceHistoryAdapter.addLoading();
                            pageCount++;
                            mIsLastPage = false;
                            paginationEnable = true;
                        } else {
                            mIsLastPage = true;
                            paginationEnable = false;
                        }

                    } else {
                        // An empty page leaves paginationEnable as the scroll listener set it
                        // (false), so no further page is requested until a refresh.
                        removeLoading();
                        if (pageCount == 1)
                            noView.setVisibility(View.VISIBLE);
                    }
                    break;

                case "2":
                    removeLoading();
                    mIsLastPage = true;
                    paginationEnable = false;

                    if (pageCount == 0 || pageCount == 1)
                        noView.setVisibility(View.VISIBLE);
                    break;

            }

        }
    }

    private void setAdapter() {
        serviceHistoryAdapter = new ServiceHistoryAdapter(ServiceHistoryActivity.this);
        serviceHistoryList.setAdapter(serviceHistoryAdapter);
        serviceHistoryList.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Pull to refresh is enabled only when the first child's top is at or below 0, that
            // is, when the list is scrolled to the top. For example, a top of -40 disables it, so
            // a downward drag scrolls the list instead of refreshing.
            int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0)
                    ? 0 : recyclerView.getChildAt(0).getTop();
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

            int visibleItemCount = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

            // Fires once the last item is visible. The check firstVisibleItemPosition >= 0 skips
            // the NO_POSITION (-1) case of an empty list. paginationEnable is cleared before the
            // request so repeated onScrolled calls do not send duplicates. setListView sets it
            // again when more pages remain, and a failed request sets it again too.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && !mIsLastPage && paginationEnable) {
                // When offline nothing is requested and the flag stays set, so scrolling again
                // after reconnecting triggers the load.
                if (isNetworkAvailable()) {
                    paginationEnable = false;
                    getServiceHistoryList();
                }
            }
        }
    };

    private void setActions() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initApiRequest();
            }
        });
    }

    /**
     * Hides the list until the first page arrives, when setListView shows it again. Requires the
     * adapter created in setAdapter.
     */
    private void resetValuesForInitialCall() {
        pageCount = 1;
        mIsLastPage = false;
        serviceListData.clear();
        serviceHistoryAdapter.clearAllValues();
        serviceHistoryList.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
