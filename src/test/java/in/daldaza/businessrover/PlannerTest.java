/*
 * Exercises PlannerActivity, opened from the home tile, against the seeded planner. It checks the
 * entries listed for the month, the days the calendar marks with a dot, the filter a tapped day
 * applies, a row's description dialog and the move to the next month. Expected dates are built
 * with inMonth from today's date, so the test holds on any day. The calendar helpers walk the
 * MaterialCalendarView view tree for CheckedTextView day cells and read each cell's date through
 * its getDate method by reflection. A cell counts as marked when its text carries a DotSpan.
 */
package in.daldaza.businessrover;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.activities.PlannerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlannerTest extends AppTestCase {

    /** Planner: the month's entries and marks, a tapped day, the next month, an entry's description. */
    @Test
    public void monthMarksDayTapNextMonthAndDescription() throws Exception {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.plannerView);
        PlannerActivity planner = launchNext(main, PlannerActivity.class);
        MaterialCalendarView calendar = planner.findViewById(R.id.calendarView);
        RecyclerView list = planner.findViewById(R.id.recyclerView);

        // ravi's seed: six entries folded into this month, on five days (offsets from today).
        LocalDate today = LocalDate.now();
        waitFor("the month's entries", () -> count(list) == 6);
        Set<LocalDate> expected = new TreeSet<>();
        for (int offset : new int[]{0, 2, -3, 7, -10}) {
            // Offset to zero-based day, then folded: on the 30th of a 30-day month, offset 2 gives
            // 29 + 2 = 31, floorMod(31, 30) = 1, so the 2nd. The TreeSet drops repeated dates and
            // orders them, so it can equal markedDays's set.
            expected.add(inMonth(YearMonth.from(today), today.getDayOfMonth() - 1 + offset));
        }
        assertEquals(expected, markedDays(calendar, YearMonth.from(today)));

        // Tap the day of the "+2" entry: only that entry is listed.
        LocalDate day = inMonth(YearMonth.from(today), today.getDayOfMonth() + 1);
        // dayView returns only a visible cell, so the tap lands on a cell that is on screen.
        dayView(calendar, day).performClick();
        waitFor("the day's entries", () -> count(list) == 1);
        assertEquals("Site visit at Malleshwaram, Bengaluru for City Care Hospital", rowText(list, 0));

        // Its row shows the job description.
        row(list, 0).performClick();
        // Lets the click's dialog be created before it is fetched.
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Survey ward B for the lighting upgrade.", dialog.getContentView().getText().toString());
        dialog.dismiss();

        // The next month: its one entry, and its day marked.
        ArrayList<View> next = new ArrayList<>();
        // The forward arrow is found by its content description, not by an id.
        calendar.findViewsWithText(next, "Go to next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        next.get(0).performClick();
        idle();
        YearMonth nextMonth = YearMonth.from(today).plusMonths(1);
        // The day tap left one row, so a count of one alone would pass at once; the text check
        // waits for the next month's own entry.
        waitFor("next month's entries", () -> count(list) == 1 && rowText(list, 0).startsWith("Follow-up call"));
        assertEquals("Follow-up call at MG Road, Bengaluru for Sri Balaji Electricals", rowText(list, 0));
        Set<LocalDate> nextMarked = new TreeSet<>();
        // Offset 0 in the next month: the same day of the month as today, folded if that month is
        // shorter.
        nextMarked.add(inMonth(nextMonth, today.getDayOfMonth() - 1));
        assertEquals(nextMarked, markedDays(calendar, nextMonth));
    }

    /** The backend folds a day offset into the month the same way. */
    private static LocalDate inMonth(YearMonth month, int zeroBasedDay) {
        // floorMod keeps negative offsets inside the month: on the 5th of a 31-day month, offset
        // -10 gives 4 - 10 = -6, and floorMod(-6, 31) = 25, so the 26th.
        return month.atDay(Math.floorMod(zeroBasedDay, month.lengthOfMonth()) + 1);
    }

    private int count(RecyclerView list) {
        // The adapter is null until the screen sets it, which an early poll may see.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View row(RecyclerView list, int position) {
        // Runs pending layout so a holder exists; findViewHolderForAdapterPosition gives null for
        // a position that is not laid out.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.plannerText)).getText().toString();
    }

    /** The days of the month whose shown day cell carries the decorator's dot. */
    private Set<LocalDate> markedDays(MaterialCalendarView calendar, YearMonth month) throws Exception {
        idle();
        Set<LocalDate> marked = new TreeSet<>();
        // The walk can return cells dated outside the asked month; the check below drops them.
        for (CheckedTextView cell : dayCells(calendar, new ArrayList<>())) {
            LocalDate date = date(cell);
            CharSequence text = cell.getText();
            // A cell counts only if it is dated in the asked month and its text is a Spanned
            // holding at least one DotSpan.
            if (YearMonth.from(date).equals(month) && text instanceof Spanned
                    && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0) {
                marked.add(date);
            }
        }
        return marked;
    }

    private CheckedTextView dayView(MaterialCalendarView calendar, LocalDate day) throws Exception {
        for (CheckedTextView cell : dayCells(calendar, new ArrayList<>())) {
            if (cell.getVisibility() == View.VISIBLE && date(cell).equals(day)) {
                return cell;
            }
        }
        throw new AssertionError("no day cell for " + day);
    }

    /** The calendar's day cells (its DayView class is package-private: a CheckedTextView). */
    private static ArrayList<CheckedTextView> dayCells(View v, ArrayList<CheckedTextView> out) {
        // Depth-first walk: a CheckedTextView is collected and not searched further, and any other
        // ViewGroup has its children walked in order.
        if (v instanceof CheckedTextView) {
            out.add((CheckedTextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dayCells(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static LocalDate date(CheckedTextView cell) throws Exception {
        Method getDate = cell.getClass().getMethod("getDate");
        // getMethod finds the public method, but its declaring class is package-private, so
        // setAccessible is needed before invoke.
        getDate.setAccessible(true);
        CalendarDay d = (CalendarDay) getDate.invoke(cell);
        // The code treats CalendarDay months as zero-based and adds one to fit LocalDate's 1 to
        // 12.
        return LocalDate.of(d.getYear(), d.getMonth() + 1, d.getDay());
    }
}
