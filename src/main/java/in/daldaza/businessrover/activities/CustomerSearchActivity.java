/*
 * Shows a searchable, paged list of customers, optionally limited to one category passed in by the
 * opening screen, and acts on the customer picked. onCreate reads the extras, wires the views and
 * sends the first page request. Typing cancels the request in flight and asks for page one of the
 * new term, pull-to-refresh reloads from page one, and scrolling to the bottom fetches the next
 * page. setListView applies each answer to the adapter and updates pageCount, mIsLastPage and
 * paginationEnable, which the scroll listener reads. A pick arrives as an Otto bus string event;
 * depending on the from extra the customer goes back to the caller as a result or SalesActivity is
 * opened, and the screen closes.
 */
package in.daldaza.businessrover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.CustomerAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.customers.Customer;
import in.daldaza.businessrover.models.customers.CustomersModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerSearchActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView backArrow;
    private TextView noView;
    private ProgressDialog progressDialog;
    private RecyclerView customerList;
    private LinearLayoutManager llm;
    private CustomerAdapter customerAdapter;
    /**
     * Search text sent with each request; empty at first, so the first page is unfiltered.
     */
    private String term = "";
    /**
     * Holds only the rows of the latest page: it is cleared before each page is added and then
     * handed to the adapter, which keeps the whole list.
     */
    private List<Customer> customersListData = new ArrayList<>();
    private String TAG = CustomerSearchActivity.class.getSimpleName();
    private CustomersModel customersModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Value of the from extra, compared in onEvent with PunchingActivity and SalesActivity to
     * choose what happens to the picked customer.
     */
    private String _from;
    /**
     * Result code set when a customer is returned to the caller or the screen is left with back.
     */
    private int RESULT_CODE = 55;
    /**
     * Category filter from the categoryId extra. When empty the request is sent without a
     * category; otherwise it is parsed with Integer.valueOf, so it must hold a number or
     * NumberFormatException is thrown.
     */
    private String categoryId = "";
    //Paganation
    private boolean mIsLastPage = false;
    /**
     * Rows asked for per request, sent as a string with pageCount.
     */
    private int PAGE_SIZE = 15;
    /**
     * Page to request next: reset to 1 for a new term or refresh, then taken from the server's
     * current page and raised by one while pages remain.
     */
    private int pageCount = 1;
    /**
     * Lets the scroll listener fire only one load-more request at a time. It is cleared before
     * each request and set again when more pages remain or the request failed.
     */
    private boolean paginationEnable = true;
    /**
     * Total pages from the last status 1 answer, compared with pageCount in setListView.
     */
    private Integer totalCount=0;
    /**
     * The request sent last, cancelled when a new term is typed so that its answer cannot land
     * after the new term's.
     */
    private Call<CustomersModel> pendingCall;

    /**
     * initUi must run before setActions and setAdapter, which attach listeners and the adapter to
     * the views it finds, and both extras are read before the first request uses categoryId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerssearch);
        getIntentDatas();
        initUi();
        setActions();
        setAdapter();
        initApiRequest(false);
    }

    private void getIntentDatas() {
        if (getIntent().getStringExtra("from") != null) {
            _from = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("categoryId") != null) {
            categoryId = getIntent().getStringExtra("categoryId");
        }
    }

    /**
     * Starts again from page one and empties the page buffer; isSearch decides whether setListView
     * clears the adapter before adding the answer.
     */
    private void initApiRequest(boolean isSearch) {
        resetValuesForInitialCall();
        getCustomerList(isSearch);
    }

    /**
     * Without network only a snackbar appears; nothing is sent and the paging flags keep their
     * values.
     */
    private void getCustomerList(boolean isSearch) {
        if (isNetworkAvailable()) {
            getCustomerListApi(isSearch);
        } else {
            showSnackBar(getResources().getString(R.string.no_network), false);
        }
    }

    private void initUi() {
        searchEdit = (EditText) findViewById(R.id.searchCustomer);
        noView = (TextView) findViewById(R.id.noView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        customerList = (RecyclerView) findViewById(R.id.recyclerView);
        customerList.setHasFixedSize(true);
        llm = new LinearLayoutManager(CustomerSearchActivity.this);
        llm.setOrientation(RecyclerView.VERTICAL);
        customerList.setLayoutManager(llm);
    }

    private void getCustomerListApi(boolean isSearch) {
        // The dialog shown here is hidden in onResponse, or in onFailure unless the call was
        // cancelled.
        showProgressDialog();
        APIService api = ServiceGeneratorWithToken.createService(APIService.class, this);
        // Two overloads of get_customers: without a category when categoryId is empty, with it
        // parsed as an integer otherwise. The user id comes from preferences with 0 as the
        // default.
        Call<CustomersModel> customersModelCall = categoryId.isEmpty() ?
                api.get_customers(getPref("_userid", 0), String.valueOf(pageCount),
                        String.valueOf(PAGE_SIZE), term)
                : api.get_customers(getPref("_userid", 0), String.valueOf(pageCount),
                String.valueOf(PAGE_SIZE), term, Integer.valueOf(categoryId));
        pendingCall = customersModelCall;

        customersModelCall.enqueue(new Callback<CustomersModel>() {
            @Override
            public void onResponse(Call<CustomersModel> call, Response<CustomersModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    customersModel = response.body();
                    setListView(isSearch);
                } else {
                    // On an HTTP error the rows stay as they were, the spinner and footer are
                    // removed and paginationEnable is set again, so the same page is asked for on
                    // the next scroll.
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    removeLoading();
                    paginationEnable = true;
                }
            }

            @Override
            public void onFailure(Call<CustomersModel> call, Throwable t) {
                // A call cancelled by a newer keystroke returns here without changing the UI, so
                // it cannot remove the footer or re-enable paging for the request that replaced
                // it.
                if (call.isCanceled())
                    return;
                hideProgressDialog();
                showLog(TAG, t.getMessage());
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

    private void removeLoading() {
        // Removes the footer only when it is present, so any callback can call this whatever the
        // footer state.
        if (customerAdapter != null && customerAdapter.isFooterAdded())
            customerAdapter.removeLoading();

    }

    /**
     * Handles one response page. When isSearch is true the adapter is emptied first (new search
     * term); otherwise rows are appended after the existing ones.
     */
    private void setListView(boolean isSearch) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        if (customersModel != null) {
            switch (customersModel.getStatus()) {
                // Status 2 and 0 end paging and show the empty view when the first page was
                // requested; earlier rows stay unless isSearch cleared them. Only status 2 also
                // removes the footer.
                case "2":
                    removeLoading();
                    if (isSearch)
                        customerAdapter.clearAllValues();
                    mIsLastPage = true;
                    paginationEnable = false;
                    if (pageCount == 0 || pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "1":
                    if (customersModel.getData() != null) {
                        customerList.setVisibility(View.VISIBLE);
                        noView.setVisibility(View.GONE);

                        // The old footer comes off before the new rows are added and is added
                        // again below them while pages remain, keeping it as the last item.
                        if (customerAdapter.isFooterAdded()) {
                            customerAdapter.removeLoading();
                        }

                        // Unlike the category screen, an empty customer list with status 1 does
                        // not show the empty view.
                        List<Customer> customers = customersModel.getData().getCustomers();
                        customersListData.clear();
                        if (isSearch)
                            customerAdapter.clearAllValues();
                        customersListData.addAll(customers);
                        customerAdapter.addAll(customersListData);
                        // The server's page number overrides the local one. Example: page 1 of 3
                        // comes back, 1 < 3 so a footer is added and pageCount becomes 2; once
                        // page 3 of 3 arrives paging stops. Integer.valueOf throws
                        // NumberFormatException on a non-numeric page value.
                        pageCount = Integer.valueOf(customersModel.getCurrentPage());
                        totalCount = customersModel.getTotalPages();
                        if (pageCount < totalCount) {
                            customerAdapter.addLoading();
                            pageCount++;
                            mIsLastPage = false;
                            paginationEnable = true;
                        } else {
                            mIsLastPage = true;
                            paginationEnable = false;
                        }
                    }
                    break;
                case "0":
                    if (isSearch)
                        customerAdapter.clearAllValues();
                    mIsLastPage = true;
                    paginationEnable = false;
                    if (pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Other statuses change nothing, so paginationEnable stays as the scroll listener
                // left it.
                default:
                    break;
            }
        }
    }

    private void setAdapter() {
        customerAdapter = new CustomerAdapter(CustomerSearchActivity.this);
        customerList.setAdapter(customerAdapter);
        customerList.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current term from page one and clears the adapter when the answer
                // arrives.
                initApiRequest(true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each keystroke resets pageCount and cancels the older call before sending a new
                // one, so only the latest term's answer reaches setListView. The API is called
                // directly here, bypassing the network check in getCustomerList.
                term = cs.toString();
                pageCount = 1;
                if (pendingCall != null)
                    pendingCall.cancel();
                getCustomerListApi(true);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    private void resetValuesForInitialCall() {
        pageCount = 1;
        mIsLastPage = false;
        customersListData.clear();
    }

    /**
     * The empty intent sends RESULT_CODE back without customer extras.
     */
    private void finishWithEmptyResult() {
        Intent result = new Intent();
        setResult(RESULT_CODE, result);
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithEmptyResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so adapter events posted during a pause are not delivered
        // here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(String response) {
        Log.e(TAG, response);
        // Comma-separated fields: the tag, then id, name and category, then latitude and
        // longitude. Example: a string whose first field equals TAG_CUSTOMERADAPTER followed by 7,
        // Corner Store, Retail, 12.9 and 77.6 gives customerId 7 and those coordinates. Events
        // with other tags are ignored.
        String[] event = response.split(",");
        if (event[0].equalsIgnoreCase(Constants.TAG_CUSTOMERADAPTER)) {
            Log.e(TAG, event[1]);
            // PunchingActivity gets the customer back as a result including the coordinates;
            // SalesActivity is started as a new screen with id, name and category only, and no
            // result is set.
            if (_from.equals("PunchingActivity")) {
                Intent customerSearch = new Intent(CustomerSearchActivity.this, PunchingActivity.class);
                customerSearch.putExtra("customerId", event[1]);
                customerSearch.putExtra("customerName", event[2]);
                customerSearch.putExtra("customerCategory", event[3]);
                customerSearch.putExtra("customerLatitude", event[4]);
                customerSearch.putExtra("customerLongitude", event[5]);
                setResult(RESULT_CODE, customerSearch);
            } else if (_from.equals("SalesActivity")) {
                Intent salesActivity = new Intent(CustomerSearchActivity.this, SalesActivity.class);
                salesActivity.putExtra("customerId", event[1]);
                salesActivity.putExtra("customerName", event[2]);
                salesActivity.putExtra("customerCategory", event[3]);
                startActivity(salesActivity);
            }
            // Runs for every event with the customer tag, so the screen closes even when _from
            // matches neither name.
            finish();
        }
    }

    // RECYCLER VIEW ONSCROLL LISTENER
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
//          Condition to handle swipeRefresh layout while scrolling
            int topRowVerticalPosition =
                    (recyclerView == null || recyclerView.getChildCount() == 0) ?
                            0 : recyclerView.getChildAt(0).getTop();
            // Pull-to-refresh is enabled only while the first child's top is at or below the list
            // edge, or the list is empty, so dragging down mid-list scrolls instead of refreshing.
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            int visibleItemCount = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            // Fires when the last visible position reaches the item count. Example: 15 customers
            // plus the footer make 16 items; first visible 11 with 5 visible gives 16 >= 16. A
            // first position of -1, when nothing is laid out, is excluded.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && !mIsLastPage && paginationEnable) {
                if (isNetworkAvailable()) {
                    // Cleared before the call so later scroll events do nothing until setListView
                    // or a failure sets it again; with no network nothing is sent and the flag
                    // stays set for a later retry.
                    paginationEnable = false;
                    getCustomerList(false);
                }
            }
        }
    };

}
