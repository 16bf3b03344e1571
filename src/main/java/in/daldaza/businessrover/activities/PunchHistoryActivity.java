/*
 * Shows the punch history for the user id stored under "_userid", loading five entries per page as
 * the user scrolls, with pull-to-refresh starting again from page one. onCreate sets the toolbar
 * title, builds the views, attaches the adapter and scroll listener, then requests page 1. Each
 * request posts a JSON body from getPunchHistoryListApi, and its callback hands the parsed model
 * to setListView. pageCount, mIsLastPage and paginationEnable are shared by the scroll listener
 * and setListView to decide when the next page is asked for. While in the foreground the activity
 * also listens on the event bus and can finish, returning a category picked elsewhere as its
 * result.
 */
package in.daldaza.businessrover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.PunchHistoryAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.punchhistory.Punch;
import in.daldaza.businessrover.models.punchhistory.PunchHistoryModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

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

public class PunchHistoryActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private TextView noView;
    private RecyclerView punchHistoryList;
    private LinearLayoutManager llm;
    private PunchHistoryModel punchHistoryModel;
    private PunchHistoryAdapter punchHistoryAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Punch> punchListData = new ArrayList<>();
    private String TAG = PunchHistoryActivity.class.getSimpleName();
    private int RESULT_CODE = 55;
    private boolean mIsLastPage = false;
    /**
     * Sent as the "limit" of each request, so every page asks for five entries.
     */
    private int PAGE_SIZE = 5;
    /**
     * Page to request next; setListView moves it to the server's current page plus one while more
     * pages remain.
     */
    private int pageCount = 1;
    private boolean paginationEnable = true;
    private Integer totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punchhistory);

        setToolbar();
        initUi();
        setActions();
        // setAdapter must run before initApiRequest, because resetValuesForInitialCall clears the
        // adapter and would find it null otherwise.
        setAdapter();
        initApiRequest();

    }

    private void setToolbar() {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);
        toolbarTitle.setText(getString(R.string.title_punchhistory));
    }

    /**
     * The list and adapter are emptied before page 1 is asked for, so a refresh rebuilds the
     * history from scratch.
     */
    private void initApiRequest() {
        resetValuesForInitialCall();
        getPunchHistoryList();
    }

    private void getPunchHistoryList() {
        if (isNetworkAvailable()) {
            getPunchHistoryListApi();
        } else {
            // Stops the refresh spinner here, since no callback will run to stop it.
            swipeRefreshLayout.setRefreshing(false);
            showSnackBar(getResources().getString(R.string.no_network), false);
        }
    }

    private void initUi() {
        noView = (TextView) findViewById(R.id.noView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        punchHistoryList = (RecyclerView) findViewById(R.id.recyclerView);
        punchHistoryList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        punchHistoryList.setLayoutManager(llm);
    }

    /**
     * Example body for the second page: user_id from preferences, "page" "2" and "limit" "5", with
     * page and limit sent as strings.
     */
    private void getPunchHistoryListApi() {
        showProgressDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", getPref("_userid", 0));
            jsonObject.put("page", String.valueOf(pageCount));
            jsonObject.put("limit", String.valueOf(PAGE_SIZE));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is sent as the request body with a UTF-8 JSON media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<PunchHistoryModel> call = service.get_punchhistory(body);
        call.enqueue(new Callback<PunchHistoryModel>() {
            @Override
            public void onResponse(Call<PunchHistoryModel> call, Response<PunchHistoryModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    punchHistoryModel = response.body();
                    setListView();
                } else {
                    // A non-success response still stops the refresh spinner, drops the loading
                    // footer and lets a later scroll ask for the page again.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    removeLoading();
                    paginationEnable = true;
                }

            }

            @Override
            public void onFailure(Call<PunchHistoryModel> call, Throwable t) {
                // A failure stops the spinner, drops the footer and re-enables pagination so a
                // later scroll can try again.
                hideProgressDialog();
                if (t instanceof SocketTimeoutException) {
                    showLog(TAG, "SocketTimeoutException");
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                removeLoading();
                paginationEnable = true;
            }
        });
    }

    private void removeLoading() {
        if (punchHistoryAdapter != null && punchHistoryAdapter.isFooterAdded()) {
            punchHistoryAdapter.removeLoading();
        }
    }

    /**
     * Dispatches on the status string: "0" and "2" mark the last page, and "1" appends the page
     * and decides whether more follow. Other statuses only stop the refresh spinner.
     */
    private void setListView() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (punchHistoryModel == null) {
            return;
        }

        switch (punchHistoryModel.getStatus()) {
            case "0":
                removeLoading();
                mIsLastPage = true;
                paginationEnable = false;
                // The empty view is shown only when the first page has nothing, so running out on
                // a later page keeps what is already listed.
                if (pageCount == 1) {
                    noView.setVisibility(View.VISIBLE);
                }
                break;
            case "1":
                if (punchHistoryModel.getData() == null) {
                    return;
                }
                punchHistoryList.setVisibility(View.VISIBLE);
                noView.setVisibility(View.GONE);
                if (punchHistoryAdapter.isFooterAdded()) {
                    punchHistoryAdapter.removeLoading();
                }
                List<Punch> punch = punchHistoryModel.getData().getPunches();
                // Both the local list and the adapter accumulate every page since the last reset.
                punchListData.addAll(punch);
                punchHistoryAdapter.addAll(punch);

                // Example: current page 1 of 3 gives pageCount 2, a loading footer and pagination
                // on; current page 3 of 3 marks the last page.
                pageCount = punchHistoryModel.getCurrentPage();
                totalCount = punchHistoryModel.getTotalPages();
                if (pageCount < totalCount) {
                    punchHistoryAdapter.addLoading();
                    pageCount = pageCount + 1;
                    mIsLastPage = false;
                    paginationEnable = true;
                } else {
                    mIsLastPage = true;
                    paginationEnable = false;
                }
                break;
            case "2":
                removeLoading();
                mIsLastPage = true;
                paginationEnable = false;
                // A pageCount of 0 is treated as the first page too.
                if (pageCount == 0 || pageCount == 1) {
                    noView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void setAdapter() {
        punchHistoryAdapter = new PunchHistoryAdapter(this);
        punchHistoryList.setAdapter(punchHistoryAdapter);
        punchHistoryList.addOnScrollListener(mRecyclerViewOnScrollListener);

    }

    private void setActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initApiRequest();
            }
        });
    }

    /**
     * Needs the adapter to exist already, since it is cleared here.
     */
    private void resetValuesForInitialCall() {
        pageCount = 1;
        mIsLastPage = false;
        punchListData.clear();
        punchHistoryAdapter.clearAllValues();
        punchHistoryList.setVisibility(View.GONE);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int topRowVerticalPosition = 0;
            if (recyclerView != null && recyclerView.getChildCount() != 0) {
                // Pull-to-refresh is enabled only while the first attached child is not scrolled
                // above the edge, or when nothing is attached.
                topRowVerticalPosition = recyclerView.getChildAt(0).getTop();
            }
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

            int visibleItemCount = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

            // Example: 5 items with 5 attached from position 0 gives 0 + 5 = 5 >= 5, so the next
            // page is requested. The position is -1 when nothing is shown, which the second check
            // excludes.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                if (!mIsLastPage && paginationEnable) {
                    if (isNetworkAvailable()) {
                        // Pagination is switched off before the request so repeated scroll events
                        // don't ask for the same page twice. A status "1" response with more pages,
                        // or a failed request, re-enables it.
                        paginationEnable = false;
                        getPunchHistoryList();
                    }
                }
            }
        }
    };

    /**
     * The Intent carries no extras, so the caller sees RESULT_CODE without a picked value.
     */
    private void finishWithEmptyResult() {
        Intent transfer = new Intent();
        setResult(RESULT_CODE, transfer);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it is in place
        // when the caller receives it.
        finishWithEmptyResult();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits event handling to when the activity
        // is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Expects "tag,id,name"; only Constants.TAG_CATEGORYADAPTER, compared ignoring case, is
     * handled, and fewer than three fields throw ArrayIndexOutOfBoundsException.
     */
    @Subscribe
    public void onEvent(String event) {
        Log.e(TAG, event);
        String[] splitted = event.split(",");
        if (splitted[0].equalsIgnoreCase(Constants.TAG_CATEGORYADAPTER)) {
            Log.e(TAG, splitted[1]);
            // MainActivity only names the Intent's component; setResult returns the Intent to the
            // caller without starting MainActivity.
            Intent intent = new Intent(PunchHistoryActivity.this, MainActivity.class);
            intent.putExtra("categoryId", splitted[1]);
            intent.putExtra("categoryName", splitted[2]);
            setResult(RESULT_CODE, intent);
            finish();
        }
    }
}
