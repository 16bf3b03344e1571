/*
 * Shows the signed-in user's order history as a paged list fetched from a server. onCreate wires
 * the views, the adapter and the scroll listener before initApiRequest, because
 * resetValuesForInitialCall clears the adapter and hides the list. Each request posts the user id,
 * page and limit as JSON, and the callback hands the body to setListView, which appends orders and
 * uses the current and total page counts to decide whether a loading footer and another page
 * follow. The flags mIsLastPage and paginationEnable are shared by the scroll listener and the
 * callbacks and decide when the next page may be requested, while pull-to-refresh starts again
 * from page 1.
 */
package in.daldaza.businessrover.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.OrderHistoryAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.orderhistory.Order;
import in.daldaza.businessrover.models.orderhistory.OrderHistoryModel;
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

public class OrderHistoryActivity extends BaseActivity {

    /**
     * Every order received since the last reset, appended in page order alongside the adapter's
     * rows and emptied by resetValuesForInitialCall.
     */
    private List<Order> orderListData = new ArrayList<>();
    private TextView noView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager llm;
    private RecyclerView orderHistoryList;
    private OrderHistoryAdapter orderHistoryAdapter;
    private OrderHistoryModel orderHistoryModel;

    private String TAG = OrderHistoryActivity.class.getSimpleName();
    /**
     * Set once the server reports no further page; the scroll listener requests nothing while it
     * is true.
     */
    private boolean mIsLastPage = false;
    private int PAGE_SIZE = 10;
    /**
     * Page number sent with the next request: it starts at 1, is overwritten by the server's
     * current page on each successful answer and is incremented when more pages remain.
     */
    private int pageCount = 1;
    private boolean paginationEnable = true;
    /**
     * Total page count from the last status "1" answer with orders, compared with pageCount to
     * decide whether another page exists.
     */
    private Integer totalCount=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderhistory);
        setToolbar();
        initUi();
        setActions();
        setAdapter();
        initApiRequest();
    }

    private void setToolbar() {
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = findViewById(R.id.toolbarIcon);
        toolbarTitle.setText(getString(R.string.title_orderhistory));
    }

    private void initApiRequest() {
        resetValuesForInitialCall();
        getOrderHistoryList();
    }

    private void getOrderHistoryList() {
        // With no network no request is sent, and the refresh spinner is stopped so a
        // pull-to-refresh does not keep spinning while the snackbar reports the problem.
        if (isNetworkAvailable()) {
            getOrderHistoryListApi();

        } else {
            swipeRefreshLayout.setRefreshing(false);
            showSnackBar(getResources().getString(R.string.no_network), false);
        }
    }

    private void initUi() {
        noView=findViewById(R.id.noView);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        orderHistoryList = findViewById(R.id.recyclerView);
        orderHistoryList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        orderHistoryList.setLayoutManager(llm);
    }

    private void getOrderHistoryListApi() {
        showProgressDialog();
        JSONObject jsonObjectReq = new JSONObject();

        try {
            // Page and limit are sent as strings, not numbers. A JSONException from put is only
            // printed, so the body still goes out with whichever keys were added before it.
            jsonObjectReq.put("user_id", getPref("_userid", 0));
            jsonObjectReq.put("page", String.valueOf(pageCount));
            jsonObjectReq.put("limit", String.valueOf(PAGE_SIZE));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObjectReq.toString());
        APIService apiService =
                ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<OrderHistoryModel> call = apiService.get_orderhistory(body);

        call.enqueue(new Callback<OrderHistoryModel>() {
            @Override
            public void onResponse(Call<OrderHistoryModel> call, Response<OrderHistoryModel> response) {
                hideProgressDialog();
                // A non-2xx answer is handled like a failure: the spinner and loading footer are
                // removed and paging is re-enabled, so the next scroll to the end retries the same
                // pageCount.
                if (response.isSuccessful()) {
                    orderHistoryModel = response.body();
                    setListView();
                } else {
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    removeLoading();
                    paginationEnable = true;

                }

            }

            @Override
            public void onFailure(Call<OrderHistoryModel> call, Throwable t) {
                hideProgressDialog();

                // A timeout is only logged, and every failure then resets the spinner, footer and
                // paging flag as for a non-successful answer, so scrolling to the end again
                // retries the same page.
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
     * Removes the footer only when the adapter exists and currently has one, so any callback path
     * can call it without checking first.
     */
    private void removeLoading() {
        if (orderHistoryAdapter != null) {
            if (orderHistoryAdapter.isFooterAdded())
                orderHistoryAdapter.removeLoading();
        }
    }

    /**
     * Chooses by the status string: "0" and "2" end paging, and "1" appends orders. Any other
     * value only stops the refresh spinner and leaves the flags as they were.
     */
    private void setListView() {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        if (orderHistoryModel != null) {
            switch (orderHistoryModel.getStatus()) {
                case "0":
                    removeLoading();
                    mIsLastPage = true;
                    paginationEnable = false;
                    // The empty view is shown only for the first page, so an end reported on a
                    // later page leaves the orders already shown visible.
                    if (pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "1":
                    if (orderHistoryModel.getData() != null && !orderHistoryModel.getData().getOrders().isEmpty()) {
                        orderHistoryList.setVisibility(View.VISIBLE);
                        noView.setVisibility(View.GONE);
                        // The previous page's footer is taken off before the new rows are
                        // appended, so it does not stay between old and new orders.
                        if (orderHistoryAdapter.isFooterAdded()) {
                            orderHistoryAdapter.removeLoading();
                        }
                        List<Order> orders = orderHistoryModel.getData().getOrders();
                        orderListData.addAll(orders);

                        orderHistoryAdapter.addAll(orders);
                        // The server's page number replaces the local one; Integer.valueOf throws
                        // NumberFormatException if it is not numeric.
                        pageCount = Integer.valueOf(orderHistoryModel.getCurrentPage());
                        totalCount=orderHistoryModel.getTotalPages();
                        // Example: current page 2 of 5 adds a footer and sets pageCount to 3 for
                        // the next scroll request, while page 5 of 5 sets both flags to stop
                        // paging.
                        if (pageCount < totalCount) {
                            orderHistoryAdapter.addLoading();
                            pageCount++;
                            mIsLastPage = false;
                            paginationEnable = true;
                        } else {
                            mIsLastPage = true;
                            paginationEnable = false;

                        }
                    } else {
                        // Status "1" with no data or an empty order list removes the footer but
                        // leaves mIsLastPage and paginationEnable as they were.
                        removeLoading();
                        if (pageCount == 1) {
                            noView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "2":
                    removeLoading();
                    mIsLastPage = true;
                    paginationEnable = false;
                    // Here page 0 is treated like page 1 when deciding whether to show the empty
                    // view.
                    if (pageCount == 0 || pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    }

    private void setAdapter() {
        orderHistoryAdapter = new OrderHistoryAdapter(this);
        orderHistoryList.setAdapter(orderHistoryAdapter);

        // The same listener both toggles pull-to-refresh and triggers loading of the next page.
        orderHistoryList.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with an emptied list; paginationEnable is not reset
                // here, so it keeps the value set by the last answer.
                initApiRequest();
            }
        });

    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Pull-to-refresh only when the list is scrolled to the top
            int topRowVerticalPosition =
                    (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
            // The first attached child's top is below zero once that row is partly scrolled off.
            // For example, -12 disables refresh and 0 enables it, and an empty list counts as 0.
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

            int visibleItemCount = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

            // Load the next page once the end of the list is reached
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && !mIsLastPage && paginationEnable) {
                // Without network the flag stays true and nothing is shown, so every later scroll
                // event checks again.
                if (isNetworkAvailable()) {
                    // Cleared before the request so repeated onScrolled calls during the same
                    // scroll do not send duplicate requests. A response that reports more pages,
                    // or a failed request, sets it back to true.
                    paginationEnable = false;
                    getOrderHistoryList();
                }
            }
        }
    };


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    /**
     * Returns paging to page 1 and empties both the stored list and the adapter. The list stays
     * hidden until a status "1" answer with orders shows it again, and paginationEnable is left
     * unchanged.
     */
    private void resetValuesForInitialCall() {
        pageCount = 1;
        mIsLastPage = false;
        orderListData.clear();
        orderHistoryAdapter.clearAllValues();
        orderHistoryList.setVisibility(View.GONE);
    }
}
