/*
 * Shows a paged, searchable list of either products or product categories, picked by the "from"
 * intent extra, and returns the item the user picks to the caller as an activity result. onCreate
 * reads the extras, builds the views, attaches the adapter and scroll listener, then loads page 1.
 * Typing a term, pulling to refresh and scrolling to the end each reach getCategoryListApi, whose
 * callback hands the body to setListView. pageCount, mIsLastPage and paginationEnable are shared
 * by the scroll listener and the response handler and decide whether a next page is asked for, and
 * which one. A pick arrives as a comma-separated string on the event bus, which is listened to
 * only between onResume and onPause.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.ProductCategoryAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.productcategory.ProductCategoryModel;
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

public class ProductCategorySearchActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private EditText searchEdit;
    private TextView noView;
    private String _from;
    private RecyclerView categoryList;
    private LinearLayoutManager llm;
    private ProductCategoryModel productCategoryModel;
    private ProductCategoryAdapter productCategoryAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Search text sent with every request; it is replaced by the field's whole text on each
     * change.
     */
    private String term = "";
    private List<Products> productCategoryDatas = new ArrayList<>();
    private String TAG = ProductCategorySearchActivity.class.getSimpleName();
    /**
     * Result code used both when an item is picked and when the user backs out.
     */
    private int RESULT_CODE = 55;
    private boolean mIsLastPage = false;
    private int PAGE_SIZE = 15;
    /**
     * Page to request next; after a status "1" response it becomes the server's current page plus
     * one while more pages remain.
     */
    private int pageCount = 1;
    private boolean paginationEnable = true;
    /**
     * Holds the server's total page count, not an item count.
     */
    private Integer totalCount = 0;
    /**
     * Empty means no category filter, which selects the get_products overload without a category
     * argument.
     */
    private String categoryId = "";
    /**
     * The request sent last, cancelled when a new term is typed so that its answer cannot land
     * after the new term's.
     */
    private Call<ProductCategoryModel> pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorysearch);

        // Extras are read first because initUi and the request both branch on _from, and
        // setAdapter must run before the first response reaches setListView, which uses the
        // adapter.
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
            showLog(TAG, categoryId);
        }
    }

    /**
     * isSearch is true only for pull-to-refresh, so that response replaces the adapter's items
     * instead of appending to them.
     */
    private void initApiRequest(boolean isSearch) {
        resetValuesForInitialCall();
        getCategoryList(isSearch);
    }

    private void getCategoryList(boolean isSearch) {
        if (isNetworkAvailable()) {
            getCategoryListApi(isSearch);
        } else {
            // Without a connection only a snackbar is shown and no request is made.
            showSnackBar(getResources().getString(R.string.no_network), false);
        }
    }

    private void initUi() {
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        noView = (TextView) findViewById(R.id.noView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        categoryList = (RecyclerView) findViewById(R.id.recyclerView);
        categoryList.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        categoryList.setLayoutManager(llm);

        // Any other _from value leaves the hint unchanged.
        if (_from.equals("ProductSearchActivity")) {
            searchEdit.setHint(getString(R.string.search_products));
        } else if (_from.equals("ProductCategorySearchActivity")) {
            searchEdit.setHint(getString(R.string.search_category));
        }
    }

    /**
     * All three request variants pass pageCount, PAGE_SIZE and term as strings and differ only in
     * endpoint and category filter.
     */
    private void getCategoryListApi(boolean isSearch) {
        showProgressDialog();

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, this);

        Call<ProductCategoryModel> call = null;

        if (_from.equals("ProductSearchActivity")) {
            if (categoryId.isEmpty()) {
                call = service.get_products(getPref("_userid", 0), String.valueOf(pageCount), String.valueOf(PAGE_SIZE), term);
            } else {
                // categoryId is parsed here; a non-numeric value throws NumberFormatException
                // before any request is sent.
                call = service.get_products(getPref("_userid", 0), Integer.valueOf(categoryId),
                        String.valueOf(pageCount), String.valueOf(PAGE_SIZE), term);
            }

        } else if (_from.equals("ProductCategorySearchActivity")) {
            call = service.get_productcategory(getPref("_userid", 0), String.valueOf(pageCount), String.valueOf(PAGE_SIZE), term);
        }

        pendingCall = call;
        call.enqueue(new Callback<ProductCategoryModel>() {
            @Override
            public void onResponse(Call<ProductCategoryModel> call, Response<ProductCategoryModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    productCategoryModel = response.body();
                    // isSearch is passed through so setListView knows whether to replace the list
                    // or append to it.
                    setListView(isSearch);
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    removeLoading();
                    paginationEnable = true;
                }

            }

            @Override
            public void onFailure(Call<ProductCategoryModel> call, Throwable t) {
                // A call cancelled by a newer keystroke returns here, so it neither hides the
                // newer request's progress dialog nor changes paging state.
                if (call.isCanceled()) {
                    return;
                }
                hideProgressDialog();
                showLog(TAG, t.getMessage());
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
        if (productCategoryAdapter != null && productCategoryAdapter.isFooterAdded()) {
            productCategoryAdapter.removeLoading();
        }
    }

    /**
     * Dispatches on the status string: "0" and "2" mark the last page, and "1" adds the page and
     * decides whether more follow. Any other status changes nothing beyond stopping the refresh
     * spinner.
     */
    private void setListView(boolean isSearch) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (productCategoryModel == null) {
            return;
        }

        switch (productCategoryModel.getStatus()) {
            case "0":
                if (isSearch) {
                    productCategoryAdapter.clearAllValues();
                }
                mIsLastPage = true;
                paginationEnable = false;
                // The empty view is shown only when the first page is empty, so the end of a later
                // page keeps the items already listed.
                if (pageCount == 1) {
                    noView.setVisibility(View.VISIBLE);
                }
                break;
            case "1":
                if (productCategoryModel.getData() == null) {
                    return;
                }
                categoryList.setVisibility(View.VISIBLE);
                noView.setVisibility(View.GONE);
                if (productCategoryAdapter.isFooterAdded()) {
                    productCategoryAdapter.removeLoading();
                }

                List<Products> productcategory = productCategoryModel.getData().getProducts();

                if (productcategory.size() == 0) {
                    noView.setVisibility(View.VISIBLE);
                }

                // The local list holds only the latest page, while the adapter keeps every page
                // appended to it. The adapter is emptied only when this response answers a search
                // or a refresh.
                productCategoryDatas.clear();

                if (isSearch) {
                    productCategoryAdapter.clearAllValues();
                }

                productCategoryDatas.addAll(productcategory);
                productCategoryAdapter.addAll(productcategory);
                // Example: current page 2 of 4 gives pageCount 3, a loading footer and pagination
                // on; current page 4 of 4 marks the last page and adds no footer.
                pageCount = productCategoryModel.getCurrentPage();
                totalCount = productCategoryModel.getTotalPages();
                if (pageCount < totalCount) {
                    productCategoryAdapter.addLoading();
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
                if (isSearch) {
                    productCategoryAdapter.clearAllValues();
                }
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
        productCategoryAdapter = new ProductCategoryAdapter(this, _from);
        categoryList.setAdapter(productCategoryAdapter);
        // The scroll listener is attached only here, so paging starts after the adapter exists.
        categoryList.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private void setActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initApiRequest(true);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke resets to page 1, cancels the request still in flight and sends a
                // new one with isSearch true, so its results replace the list.
                term = s.toString();
                pageCount = 1;
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                getCategoryListApi(true);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The adapter is left as it is here; a refresh empties it only when its response arrives,
     * through isSearch.
     */
    private void resetValuesForInitialCall() {
        pageCount = 1;
        mIsLastPage = false;
        productCategoryDatas.clear();
        categoryList.setVisibility(View.GONE);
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
            // Pull-to-refresh stays enabled only while the first attached child's top is not above
            // the list's edge, and also when no child is attached.
            if (recyclerView != null && recyclerView.getChildCount() != 0) {
                topRowVerticalPosition = recyclerView.getChildAt(0).getTop();
            }
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

            int visibleItemCount = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

            // Example: 15 items with 5 attached from position 10 gives 10 + 5 = 15 >= 15, so the
            // next page is loaded. The position is -1 when nothing is shown, which the second
            // check excludes.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                if (!mIsLastPage && paginationEnable) {
                    if (isNetworkAvailable()) {
                        // Pagination is switched off before the request so further scroll events
                        // can't ask for the same page again. A status "1" response that reports
                        // more pages, or a failed request, switches it back on.
                        paginationEnable = false;
                        getCategoryList(false);
                    }
                }
            }
        }
    };

    /**
     * The returned Intent carries no extras, so the caller can tell from their absence that
     * nothing was picked.
     */
    private void finishWithEmptyResult() {
        Intent transfer = new Intent();
        setResult(RESULT_CODE, transfer);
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
     * Expects "tag,id,name" for a category, or "tag,id,name,categoryId,categoryName,price" for a
     * product, where "nil" marks a missing category field. Example:
     * "PRODUCTADAPTER,7,Rice,nil,nil,40" returns productId 7, productName Rice and price 40 with
     * no category extras. Tags are matched ignoring case, other tags are ignored, and too few
     * fields throw ArrayIndexOutOfBoundsException.
     */
    @Subscribe
    public void onEvent(String event) {
        Log.e(TAG, event);
        String[] splitted = event.split(",");
        if (splitted[0].equalsIgnoreCase(Constants.TAG_PRODUCTCATEGORYADAPTER)) {
            Log.e(TAG, splitted[1]);

            // SalesActivity only names the Intent's component; setResult hands the Intent back to
            // the caller and starts nothing.
            Intent intent = new Intent(ProductCategorySearchActivity.this, SalesActivity.class);
            intent.putExtra("categoryId", splitted[1]);
            intent.putExtra("categoryName", splitted[2]);
            setResult(RESULT_CODE, intent);
            finish();

        } else if (splitted[0].equalsIgnoreCase("PRODUCTADAPTER")) {
            Log.e(TAG, splitted[1]);
            Intent intent = new Intent(ProductCategorySearchActivity.this, SalesActivity.class);
            intent.putExtra("productId", splitted[1]);
            intent.putExtra("productName", splitted[2]);

            if (!splitted[3].equals("nil")) {
                intent.putExtra("categoryId", splitted[3]);
            }
            if (!splitted[4].equals("nil")) {
                intent.putExtra("categoryName", splitted[4]);
            }
            intent.putExtra("price", splitted[5]);
            setResult(RESULT_CODE, intent);
            finish();
        }
    }
}
