package in.daldaza.businessrover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.daldaza.businessrover.activities.CategorySearchActivity;
import in.daldaza.businessrover.activities.CustomerSearchActivity;
import in.daldaza.businessrover.activities.EventSearchActivity;
import in.daldaza.businessrover.activities.OrderHistoryActivity;
import in.daldaza.businessrover.activities.ProductCategorySearchActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;
import in.daldaza.businessrover.activities.ServiceHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paged-list rules the shared list screens follow (status "1" with more pages, loading the next
 * page on scroll, is in PunchHistoryTest). Status "0" is not tested: the backend answers it only for
 * a page or limit below 1, a non-numeric category_id or an unknown user_id, and no screen sends one.
 */
public class PagingTest extends AppTestCase {

    /** "2" on page 1 shows noView; "1" on the last page adds no loading row and hides noView again. */
    @Test
    public void emptyFirstPageShowsNoViewAndLastPageStopsPaging() {
        loginRavi();

        // ravi has no orders yet: the backend answers "2" for page 1.
        OrderHistoryActivity orders = launch(OrderHistoryActivity.class);
        waitFor("the empty order history", () -> orders.findViewById(R.id.noView).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The 7 events fit on one page of 15: all listed, no loading row.
        EventSearchActivity events = launch(EventSearchActivity.class);
        RecyclerView list = events.findViewById(R.id.recyclerView);
        waitFor("the events", () -> list.getAdapter().getItemCount() == 7);
        assertEquals(0, list.getAdapter().getItemViewType(6));

        // A search with no match is answered "2" for page 1.
        type(events, R.id.searchEdit, "zzz");
        waitFor("the empty search", () -> events.findViewById(R.id.noView).getVisibility() == View.VISIBLE);

        // A matching search replaces the list and hides noView.
        type(events, R.id.searchEdit, "site");
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, events.findViewById(R.id.noView).getVisibility());
        idle();
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cityText);
        assertEquals("Site visit", name.getText().toString());
    }

    /** A pull to refresh while the device is offline stops its spinner on each history screen. */
    @Test
    public void pullToRefreshOfflineStopsTheSpinner() {
        loginRavi();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : Arrays.asList(PunchHistoryActivity.class,
                ServiceHistoryActivity.class, OrderHistoryActivity.class)) {
            Activity history = launch(screen);
            SwipeRefreshLayout swipe = history.findViewById(R.id.swipe_refresh_layout);
            pullToRefresh(swipe);
            idle();
            assertEquals(string(R.string.no_network), snackbar(history));
            assertFalse(screen.getSimpleName() + " still refreshing", swipe.isRefreshing());
        }
    }

    /**
     * On each search screen: pull-to-refresh lists the rows once, a term with no match empties the
     * list, and an earlier term's answer that comes after the current term's is not shown.
     */
    @Test
    public void searchScreensListOnlyTheCurrentTermsRows() {
        loginRavi();
        listsOnlyTheCurrentTerm(launch(CategorySearchActivity.class), R.id.searchEdit, 5, "hotel", "Hotel");
        listsOnlyTheCurrentTerm(launch(CustomerSearchActivity.class), R.id.searchCustomer, 6, "balaji", "Sri Balaji Electricals");
        listsOnlyTheCurrentTerm(launch(EventSearchActivity.class), R.id.searchEdit, 7, "site", "Site visit");
        Intent productCategories = new Intent(app, ProductCategorySearchActivity.class)
                .putExtra("from", "ProductCategorySearchActivity");
        listsOnlyTheCurrentTerm(launch(ProductCategorySearchActivity.class, productCategories), R.id.searchEdit, 3, "fan", "Fans");
    }

    private void listsOnlyTheCurrentTerm(Activity screen, int searchId, int all, String term, String match) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View noView = screen.findViewById(R.id.noView);
        waitFor("all rows", () -> list.getAdapter().getItemCount() == all);

        pullToRefresh(screen.findViewById(R.id.swipe_refresh_layout));
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the refresh", () -> !loading.isShowing());
        assertEquals(all, list.getAdapter().getItemCount());

        type(screen, searchId, "zzz");
        waitFor("the empty search", () -> noView.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // The answer for "zzzz" (no match) arrives after the one for the term typed next.
        backend.answerLate("zzzz", 500);
        type(screen, searchId, "zzzz");
        type(screen, searchId, term);
        waitFor(term, () -> list.getAdapter().getItemCount() == 1);
        long late = System.currentTimeMillis() + 2000;
        waitFor("the late answer", () -> System.currentTimeMillis() > late);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, noView.getVisibility());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cityText);
        assertEquals(match, name.getText().toString());
    }

    /** What a pull far enough down does: the spinner shows and the screen's listener is called. */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
