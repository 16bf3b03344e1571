/*
 * Lets the user search a paged list of events and pick one, handing its id and name back to the
 * caller as the activity result. Each request goes through getEventListApi, which fetches one page
 * for the current term and page number. setListView then fills the adapter and decides from the
 * server status and page counts whether more pages follow. Requests start from the initial load
 * and pull-to-refresh (both reset to page 1), from every keystroke (restarts at page 1) and from
 * scrolling to the bottom (next page). pageCount, mIsLastPage and paginationEnable are shared by
 * these paths and gate the scroll trigger, while a selection arrives as a comma-separated string
 * on the event bus while the activity is resumed.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.EventsAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.events.Event;
import in.daldaza.businessrover.models.events.EventsModel;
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

public class EventSearchActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView noView;

    /**
     * Starts empty and is replaced by the whole field text on each keystroke; every request sends
     * it.
     */
    private String term = "";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView eventsList;
    private ProgressDialog progressDialog;

    private EventsAdapter eventsAdapter;
    /**
     * Holds only the page just received: setListView clears it before each page, while the adapter
     * is given each page with addAll and is cleared only when search is true.
     */
    private List<Event> eventListDatas = new ArrayList<>();
    private EventsModel eventsModel;

    private String TAG = EventSearchActivity.class.getSimpleName();
    private LinearLayoutManager llm;
    /**
     * Passed to setResult both when a chosen event is returned and when the activity closes
     * without a choice.
     */
    private int RESULT_CODE = 55;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eventssearch);
        initUi();
        setActions();
        setAdapter();
        // The first load passes search false, so the adapter is not cleared before the first page
        // is added.
        initApiRequest(false);
    }

    /**
     * Set when the server reports no further pages and blocks the scroll trigger; cleared by
     * resetValuesForInitialCall or by a status "1" page with pages still left.
     */
    private boolean mIsLastPage = false;
    private int PAGE_SIZE = 15;
    /**
     * Page number to request next. After a status "1" reply it becomes the server's current page
     * plus one while pages remain, e.g. current page 2 of 5 makes the next request ask for page 3.
     */
    private int pageCount = 1;
    /**
     * Cleared by the scroll listener before it requests a page so further scroll events send no
     * duplicates; restored on failure, on an unsuccessful response, or when setListView finds more
     * pages.
     */
    private boolean paginationEnable = true;

    /**
     * Total page count from the last status "1" reply, compared against the current page to decide
     * whether to keep paging.
     */
    private Integer totalCount = 0;
    /**
     * The request sent last, cancelled when a new term is typed so that its answer cannot land
     * after the new term's.
     */
    private Call<EventsModel> pendingCall;

    private void initApiRequest(boolean search) {
        // Resetting first makes refresh and the initial load always fetch page 1.
        resetValuesForInitialCall();
        getEventList(search);
    }

    private void getEventList(boolean search) {
        // Offline, a snackbar is shown and no paging state changes. Keystrokes call
        // getEventListApi directly and skip this check.
        if (isNetworkAvailable()) {
            getEventListApi(search);
        } else {
            showSnackBar(getResources().getString(R.string.no_network),false);
        }
    }

    private void initUi() {
        searchEdit = findViewById(R.id.searchEdit);
        noView               = (TextView) findViewById(R.id.noView);
        swipeRefreshLayout   = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        eventsList  = (RecyclerView) findViewById(R.id.recyclerView);
        eventsList.setHasFixedSize(true);

        // Kept as a field because the scroll listener reads its visible positions to detect the
        // end of the list.
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        eventsList.setLayoutManager(llm);

    }

    private void getEventListApi(boolean search) {
        showProgressDialog();
        APIService service = ServiceGeneratorWithToken.createService(APIService.class, this);
        // The user id comes from preferences with default 0; page number and page size are sent as
        // strings together with the current term.
        Call<EventsModel> call = service.get_events(getPref("_userid",0),
                String.valueOf(pageCount), String.valueOf(PAGE_SIZE),term);
        pendingCall = call;
        call.enqueue(new Callback<EventsModel>() {
            @Override
            public void onResponse(@NonNull Call<EventsModel> call, @NonNull Response<EventsModel> response) {
                hideProgressDialog();
                // Only HTTP success reaches setListView; other codes just stop the refresh
                // spinner, drop the loading footer and re-enable paging so a later scroll can
                // retry.
                if (response.isSuccessful()) {

                    eventsModel = response.body();
                    setListView(search);
                } else {

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    removeLoading();
                    paginationEnable = true;

                }

            }

            @Override
            public void onFailure(@NonNull Call<EventsModel> call, @NonNull Throwable t) {
                // Cancelling a call from a keystroke also lands here; returning early leaves the
                // progress dialog and list state to the newer request.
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

    private void removeLoading(){
        if ( eventsAdapter != null && eventsAdapter.isFooterAdded()) {
            eventsAdapter.removeLoading();
        }
    }

    /**
     * Status "0" and "2" both stop paging, empty the list when search is true, and show the empty
     * view only when nothing has been listed yet. Status "2" also accepts page 0 and drops the
     * loading footer. Status "1" appends the page.
     */
    private void setListView(boolean search) {
        // Every reply ends a pull-to-refresh, whatever its status, so the spinner is stopped
        // first.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null body leaves the list and the paging flags unchanged.
        if (eventsModel != null) {
            switch (eventsModel.getStatus()) {
                case   "0":
                    if (search) {
                        eventsAdapter.clearAllValues();
                    }
                    mIsLastPage = true;
                    paginationEnable = false;
                    if (pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
                case   "1":

                    if (eventsModel.getData() != null) {
                        eventsList.setVisibility(View.VISIBLE);
                        noView.setVisibility(View.GONE);


                        // The loading footer is taken out before the page is added and put back
                        // afterwards only when more pages remain.
                        if ( eventsAdapter.isFooterAdded()) {
                            eventsAdapter.removeLoading();
                        }
                        List<Event> datas = eventsModel.getData().getEvents();
                        if (datas.size() == 0) {
                            noView.setVisibility(View.VISIBLE);
                        }
                        // With search false the adapter keeps earlier pages and this page is
                        // appended; with search true it is cleared so the page replaces them.
                        eventListDatas.clear();
                        if (search) {
                            eventsAdapter.clearAllValues();
                        }
                        eventListDatas.addAll(datas);
                        eventsAdapter.addAll(eventListDatas);

                        // The current page arrives as a string and is parsed; a non-numeric value
                        // throws NumberFormatException here.
                        pageCount = Integer.valueOf(eventsModel.getCurrentPage());
                        totalCount =eventsModel.getTotalPages();
                        // With page 2 of 3 the footer is shown and pageCount becomes 3; with page
                        // 3 of 3 the list is complete and paging stops.
                        if (pageCount < totalCount) {
                            eventsAdapter.addLoading();
                            pageCount = pageCount + 1;
                            mIsLastPage = false;
                            paginationEnable = true;
                        } else {
                            mIsLastPage = true;
                            paginationEnable = false;
                        }
                    }
                    break;
                case "2":
                    removeLoading();
                    if (search) {
                        eventsAdapter.clearAllValues();
                    }
                    mIsLastPage = true;
                    paginationEnable = false;

                    if (pageCount == 0 || pageCount == 1) {
                        noView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void setAdapter() {
        eventsAdapter = new EventsAdapter(this);
        eventsList.setAdapter(eventsAdapter);
        eventsList.addOnScrollListener(mRecyclerViewOnScrollListener);
    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Top edge of the first laid-out row, or 0 when there are none; a negative
                    // value means the list is scrolled away from its top.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                            0 : recyclerView.getChildAt(0).getTop();

                    // Pull-to-refresh works only while the list sits at its top, so a downward
                    // drag mid-list scrolls instead of refreshing.
                    swipeRefreshLayout.setEnabled((topRowVerticalPosition >= 0));


                    int visibleItemCount = llm.getChildCount();
                    int totalItemCount = llm.getItemCount();
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

                    // Fires when the last laid-out row reaches the adapter's end, e.g. 10 rows
                    // shown from position 20 with 30 items gives 30 >= 30.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                            && firstVisibleItemPosition >= 0 && !mIsLastPage && paginationEnable) {
                        // Offline, nothing happens and paginationEnable stays set, so the next
                        // scroll tries again.
                        if(isNetworkAvailable()) {
                            paginationEnable = false;
                            getEventList(false);

                        }
                    }
                }
            };

    private void setActions () {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh passes search true, so the adapter is emptied and refilled from page 1
                // with the current term.
                initApiRequest(true);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change in the text sends a request at once with search true, so its results
                // replace the list instead of being appended.
                term = s.toString();
                pageCount = 1;
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                getEventListApi(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void resetValuesForInitialCall() {
        // mIsLastPage is reset here so scrolling can load pages again after a refresh;
        // paginationEnable is left to the response handlers.
        pageCount = 1;
        mIsLastPage = false;
        eventListDatas.clear();
    }

    private void finishWithEmptyResult() {
        // The intent carries no extras, so the caller gets RESULT_CODE with no eventId or
        // eventName.
        Intent i = new Intent();
        setResult(RESULT_CODE,i);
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
        // Registered only while resumed, so selections posted while paused are not delivered here;
        // onPause unregisters to keep the pair balanced.
        BusProvider.getInstance().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(String message) {
        Log.e(TAG, message);
        // Expected form is tag,eventId,eventName; messages whose first field is not the adapter
        // tag are ignored.
        String[] msgs = message.split(",");
        if (msgs[0].equalsIgnoreCase(Constants.TAG_EVENTSADAPTER)) {
            Log.e(TAG, msgs[1]);
            // The intent names PunchingActivity but is used only as the result data returned to
            // the caller, not started.
            Intent i = new Intent(this, PunchingActivity.class);
            i.putExtra("eventId",msgs[1]);
            i.putExtra("eventName",msgs[2]);
            setResult(RESULT_CODE,i);
            finish();
        }
    }
}
