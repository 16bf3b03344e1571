/*
 * Shows a searchable, paged list of product categories fetched from the server and hands the
 * picked category back to the screen that opened it. onCreate wires the views and sends the first
 * page request. Typing in the search box cancels the request in flight and asks for page one of
 * the new term, pull-to-refresh reloads from page one, and scrolling to the bottom asks for the
 * next page. Each response goes through setListView, which fills the adapter and sets pageCount,
 * mIsLastPage and paginationEnable for the next scroll. A row tap reaches this class as an Otto
 * bus string event, which sets the result and closes the screen.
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
import in.daldaza.businessrover.adapters.CategoryAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.nameid.NameIdModel;
import in.daldaza.businessrover.models.productcategory.Products;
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

public class CategorySearchActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView backArrow;
    private TextView noView;
    private ProgressDialog progressDialog;
    private RecyclerView categoryList;
    private LinearLayoutManager llm;
    private CategoryAdapter categoryAdapter;
    /**
     * Search text sent with every request; it starts empty, so the first request asks for the
     * unfiltered list.
     */
    private String term = "";
    /**
     * Holds only the rows of the latest page, since setListView clears it before adding each page;
     * the adapter keeps the full list shown.
     */
    private List<Products> categoryListDatas = new ArrayList<>();
    private String TAG = CategorySearchActivity.class.getSimpleName();
    private NameIdModel nameIdModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Value of the from extra, matched against main and punch in onEvent to pick the target class
     * of the result intent; it stays null when the extra is missing.
     */
    private String _from;
    /**
     * Result code passed to setResult both on back and after a category is picked.
     */
    private int RESULT_CODE = 55;
//Paganation
    private boolean mIsLastPage = false;
    /**
     * Rows asked for per request, sent as a string alongside pageCount.
     */
    private int PAGE_SIZE = 15;
    /**
     * Number of the page to ask for next: reset to 1 for a new search or refresh, then set from
     * the server's current page and raised by one while more pages remain.
     */
    private int pageCount = 1;
    /**
     * Lets the scroll listener fire only one load-more request at a time. It is cleared before
     * each request and set again when more pages remain or the request failed.
     */
    private boolean paginationEnable = true;
    /**
     * Total page count from the last response with status 1, compared with pageCount to decide
     * whether another page exists.
     */
    private Integer totalCount=0;
    /**
     * The request sent last, cancelled when a new term is typed so that its answer cannot land
     * after the new term's.
     */
    private Call<NameIdModel> pendingCall;

    /**
     * Order matters: initUi must find the views before setActions and setAdapter attach listeners
     * and the adapter to them, and the adapter must exist before the first response reaches
     * setListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorysearch);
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
    }

    /**
     * Restarts from page one and empties the page buffer. With isSearch true (pull-to-refresh)
     * setListView also empties the adapter before adding rows; with false (first load) rows are
     * appended to the still empty adapter.
     */
    private void initApiRequest(boolean isSearch) {
        resetValuesForInitialCall();
        getCategoryList(isSearch);
    }

    private void getCategoryList(boolean isSearch) {
        // With no network only a snackbar is shown; no request is sent and the paging flags are
        // left as they were.
        if (isNetworkAvailable()) {
            getCategoryListApi(isSearch);
        } else {
            showSnackBar(getResources().getString(R.string.no_network), false);
        }
    }

    private void initUi() {
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        noView = (TextView) findViewById(R.id.noView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        categoryList = (RecyclerView) findViewById(R.id.recyclerView);
        categoryList.setHasFixedSize(true);
        llm = new LinearLayoutManager(CategorySearchActivity.this);
        llm.setOrientation(RecyclerView.VERTICAL);
        categoryList.setLayoutManager(llm);
    }

    private void getCategoryListApi(boolean isSearch) {
        // The dialog shown here is hidden in onResponse, or in onFailure for calls that were not
        // cancelled.
        showProgressDialog();
        APIService api = ServiceGeneratorWithToken.createService(APIService.class, this);
        // The user id is read from preferences with 0 as the default; page number and size go out
        // as strings.
        Call<NameIdModel> nameIdModelCall = api.get_category(getPref("_userid",
                0), String.valueOf(pageCount), String.valueOf(PAGE_SIZE), term);
        pendingCall = nameIdModelCall;
        nameIdModelCall.enqueue(new Callback<NameIdModel>() {
            @Override
            public void onResponse(Call<NameIdModel> call, Response<NameIdModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    nameIdModel = response.body();
                    setListView(isSearch);
                } else {
                    // An HTTP error leaves the list as it was: the refresh spinner and loading
                    // footer go away and paginationEnable is set again, so the next scroll retries
                    // the same page.
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    removeLoading();
                    paginationEnable = true;
                }
            }

            @Override
            public void onFailure(Call<NameIdModel> call, Throwable t) {
                // A request cancelled because a new term was typed stops here without touching the
                // UI, so it cannot remove the footer or re-enable paging on behalf of the newer
                // request.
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
        // Removes the footer only when one is present, so callers can use it whatever the footer
        // state.
        if (categoryAdapter != null && categoryAdapter.isFooterAdded())
            categoryAdapter.removeLoading();

    }

    /**
     * Handles one response page. When isSearch is true the adapter is emptied first (new search
     * term); otherwise rows are appended after the existing ones.
     */
    private void setListView(boolean isSearch) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        if (nameIdModel != null) {
            switch (nameIdModel.getStatus()) {
                // Status 2 and 0 both end paging; if page one was asked for, the empty view is
                // shown, and earlier rows stay unless isSearch cleared them. Only status 2 also
                // drops the loading footer.
                case "2":
                    removeLoading();
                    if (isSearch)
                        categoryAdapter.clearAllValues();
                    mIsLastPage = true;
                    paginationEnable = false;
                    // pageCount still holds the page just requested, so 1 means the very first
                    // page came back with no data.
                    if (pageCount == 0 || pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "1":
                    if (nameIdModel.getData() != null) {
                        categoryList.setVisibility(View.VISIBLE);
                        noView.setVisibility(View.GONE);

                        // The footer added after the previous page is taken off before the new
                        // rows go in, so they land above it, and it is put back below them if more
                        // pages remain.
                        if (categoryAdapter.isFooterAdded()) {
                            categoryAdapter.removeLoading();
                        }

                        List<Products> categoryListData = nameIdModel.getData();
                        // A status 1 answer with an empty list still shows the empty view, while
                        // the list itself stays visible.
                        if (categoryListData.size() == 0) {
                            noView.setVisibility(View.VISIBLE);
                        }
                        categoryListDatas.clear();
                        if (isSearch)
                            categoryAdapter.clearAllValues();
                        categoryListDatas.addAll(categoryListData);
                        categoryAdapter.addAll(categoryListData);
                        // The server's current page overrides the local count. Example: page 2 of
                        // 5 comes back, so pageCount is 2, 2 < 5 adds a footer and pageCount
                        // becomes 3, the page the next scroll asks for; page 5 of 5 ends paging.
                        // Integer.valueOf throws NumberFormatException if the value is not a
                        // number.
                        pageCount = Integer.valueOf(nameIdModel.getCurrentPage());
                        totalCount = nameIdModel.getTotalPages();
                        if (pageCount < totalCount) {
                            categoryAdapter.addLoading();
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
                        categoryAdapter.clearAllValues();
                    mIsLastPage = true;
                    paginationEnable = false;
                    if (pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Any other status leaves the list and flags unchanged, including
                // paginationEnable, which the scroll listener cleared before a load-more request.
                default:
                    break;
            }
        }
    }

    private void setAdapter() {
        categoryAdapter = new CategoryAdapter(CategorySearchActivity.this);
        categoryList.setAdapter(categoryAdapter);
        // The scroll listener drives both load-more and whether pull-to-refresh is enabled.
        categoryList.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the current term and reloads from page one, clearing the adapter when the
                // answer arrives.
                initApiRequest(true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Every keystroke sends a request. pageCount is reset and the older request
                // cancelled first, so its callback returns early in onFailure. This path calls the
                // API directly, without the network check done in getCategoryList.
                term = cs.toString();
                pageCount = 1;
                if (pendingCall != null)
                    pendingCall.cancel();
                getCategoryListApi(true);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    private void resetValuesForInitialCall() {
        pageCount = 1;
        mIsLastPage = false;
        categoryListDatas.clear();
    }

    /**
     * The result intent carries no extras, so the caller gets RESULT_CODE without a category.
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
        // Registering only while resumed means bus events posted while the screen is paused are
        // not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    // OTTTO EVENTS
    @Subscribe
    public void onEvent(String response) {
        // The event is a comma-separated string with a tag in field 0, then the category id and
        // name. Example: a string whose first field equals TAG_CATEGORYADAPTER followed by 12 and
        // Grains yields categoryId 12 and categoryName Grains. Events with other tags are ignored.
        String[] event = response.split(",");
        Log.e(event[0], response);
        Log.e( "1" + Constants.TAG_CATEGORYADAPTER, response);
        if (event[0].equalsIgnoreCase(Constants.TAG_CATEGORYADAPTER)) {
            Log.e(TAG + " " + _from, event[1]);
            // Only from values main and punch set a result and finish; any other value, or none,
            // leaves the screen open.
            if (_from != null && _from.equals("main")) {
                Log.e(_from, event[1]);
                Intent result = new Intent(CategorySearchActivity.this, MainActivity.class);
                result.putExtra("categoryId", event[1]);
                result.putExtra("categoryName", event[2]);
                setResult(RESULT_CODE, result);
                finish();
            } else if (_from != null && _from.equals("punch")) {
                Intent result = new Intent(CategorySearchActivity.this, PunchingActivity.class);
                result.putExtra("categoryId", event[1]);
                result.putExtra("categoryName", event[2]);
                setResult(RESULT_CODE, result);
                finish();
            }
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
            // Pull-to-refresh is enabled only when the first child's top is not above the list
            // edge, that is the list is at its top or has no children, so a downward drag in the
            // middle of the list scrolls it instead of refreshing.
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            int visibleItemCount = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            // Loads more once the last visible position reaches the item count. Example: 15 rows
            // plus the footer give 16 items; first visible 10 with 6 visible gives 16 >= 16.
            // firstVisibleItemPosition is -1 when nothing is shown, which the check excludes.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && !mIsLastPage && paginationEnable) {
                if (isNetworkAvailable()) {
                    // Cleared before the request so further scroll events send nothing until
                    // setListView or a failure sets it again. With no network nothing is sent and
                    // the flag stays set, so a later scroll tries again.
                    paginationEnable = false;
                    getCategoryList(false);
                }
            }
        }
    };

}
