package in.daldaza.businessrover;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.daldaza.businessrover.activities.EventSearchActivity;
import in.daldaza.businessrover.activities.OrderHistoryActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;
import in.daldaza.businessrover.activities.ServiceHistoryActivity;

import org.junit.Test;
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
            // What the layout does when the user's pull is released: spinner on, then its listener.
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            idle();
            assertEquals(string(R.string.no_network), snackbar(history));
            assertFalse(screen.getSimpleName() + " still refreshing", swipe.isRefreshing());
        }
    }
}
