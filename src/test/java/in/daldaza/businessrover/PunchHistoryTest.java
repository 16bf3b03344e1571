/*
 * Tests PunchHistoryActivity on ravi's seeded punches. It covers the first page with its trailing
 * loading row, the second page that scrolling brings in, which rows show the attachment and
 * remarks icons, the remarks dialog, and AttachmentActivity opened from a row. The row helper
 * scrolls before it reads, because only laid-out rows have a view holder.
 */
package in.daldaza.businessrover;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.activities.AttachmentActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PunchHistoryTest extends AppTestCase {

    /**
     * Punch history: ravi's 7 punches, newest first, 5 a page with a loading row; scrolling to
     * the end appends the last 2. The remarks icon shows the remarks; the attachment icon opens
     * AttachmentActivity with the punch's image and file.
     */
    @Test
    public void pagedHistoryWithRemarksAndAttachments() {
        loginRavi();
        PunchHistoryActivity history = launch(PunchHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);

        waitFor("the first page", () -> list.getAdapter().getItemCount() > 0);
        // Six items: five punches plus the loading row.
        assertEquals(6, list.getAdapter().getItemCount());
        // View type 1 is the loading row; 0 is a punch row.
        assertEquals("loading row at the end", 1, list.getAdapter().getItemViewType(5));
        assertEquals("Site visit", event(list, 0));

        // Bringing the loading row on screen is what makes the screen fetch the next page.
        list.scrollToPosition(5);
        // Seven items with a punch at the last position show that the two new punches were added
        // and the loading row was removed.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7
                && list.getAdapter().getItemViewType(6) == 0);
        assertEquals("Client meeting", event(list, 6));

        // Row 2 is the punch with attachments, row 3 the one with remarks; the others show neither.
        for (int i = 0; i < 7; i++) {
            View row = row(list, i);
            // The row helper scrolls each row into view before its icons are checked.
            assertEquals("attachment icon of row " + i, i == 2, row.findViewById(R.id.attachhmentIv).getVisibility() == View.VISIBLE);
            assertEquals("remarks icon of row " + i, i == 3, row.findViewById(R.id.imgRemarks).getVisibility() == View.VISIBLE);
        }

        row(list, 3).findViewById(R.id.imgRemarks).performClick();
        idle();
        AlertDialog remarks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(remarks.isShowing());
        assertEquals("Send them the price list today.",
                ((TextView) remarks.findViewById(R.id.remarksTv)).getText().toString());
        remarks.dismiss();

        row(list, 2).findViewById(R.id.attachhmentIv).performClick();
        // The icon tap starts AttachmentActivity, and launchNext returns that screen.
        AttachmentActivity attachments = launchNext(history, AttachmentActivity.class);
        RecyclerView images = attachments.findViewById(R.id.imageRecyclerView);
        RecyclerView files = attachments.findViewById(R.id.fileRecyclerView);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(1, files.getAdapter().getItemCount());
        // A holder exists only if the list has laid out its one cell.
        assertTrue("image cell shown", images.findViewHolderForAdapterPosition(0) != null);
        assertTrue("file cell shown", files.findViewHolderForAdapterPosition(0) != null);
    }

    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String event(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.eventNameTv)).getText().toString();
    }
}
