/*
 * Robolectric tests that drive the sales screen the way a user would. Each test logs in, opens the
 * sales tile, taps a customer in the search, and reaches the sales form. Products and categories
 * are chosen by replaying the activity-for-result round trip with the product search activity.
 * Rows are then added, edited, deleted or submitted, and the result is checked in the form, in the
 * row list and in order history. The helpers find views by their exact text and click the nearest
 * clickable ancestor, the way a finger on that text would.
 */
package in.daldaza.businessrover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.activities.CustomerSearchActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.activities.OrderHistoryActivity;
import in.daldaza.businessrover.activities.ProductCategorySearchActivity;
import in.daldaza.businessrover.activities.SalesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalesTest extends AppTestCase {

    @Test
    public void orderOfTwoProductsWithEditedRowReachesOrderHistory() {
        SalesActivity sales = openSalesFor("Green Leaf Hotel");

        // Request code 6 is the product field. Picking a product fills its price and category and
        // loads its attributes, and pick waits for those attributes before returning.
        pick(sales, R.id.productTv, 6, "Ceiling fan 1200 mm");
        assertEquals("2450.00", text(sales, R.id.priceEt));
        assertEquals("Fans", text(sales, R.id.productCategoryTv));
        assertNotNull(find(sales.findViewById(R.id.recyclerAttribute), "Speed control"));
        // Tapping an attribute opens a dialog of its values. The newest shown dialog is that one,
        // and its decor view holds the value rows.
        tap(sales.findViewById(R.id.recyclerAttribute), "Colour");
        Dialog values = ShadowDialog.getLatestDialog();
        tap(values.getWindow().getDecorView(), "Brown");
        type(sales, R.id.quantityEt, "3");
        click(sales, R.id.addProductBtn);

        pick(sales, R.id.productTv, 6, "LED bulb 9 W");
        type(sales, R.id.quantityEt, "10");
        click(sales, R.id.addProductBtn);
        // The serial field shows the number the next row will get: two rows added gives 3.
        assertEquals("3", text(sales, R.id.serialTv));

        // Edit the first row: its values come back into the form, and the update moves it last.
        tap(sales.findViewById(R.id.recyclerProduct), "Ceiling fan 1200 mm");
        // Edit mode shows the edit buttons in place of the add button. It also refills the form
        // with the row's values, such as quantity 3.
        assertEquals(View.VISIBLE, sales.findViewById(R.id.editLayout).getVisibility());
        assertEquals(View.GONE, sales.findViewById(R.id.addProductBtn).getVisibility());
        assertEquals("3", text(sales, R.id.quantityEt));
        type(sales, R.id.quantityEt, "5");
        click(sales, R.id.updateExistingProductBtn);
        assertEquals(View.VISIBLE, sales.findViewById(R.id.addProductBtn).getVisibility());

        type(sales, R.id.descriptionEt, "Deliver before Friday");
        click(sales, R.id.submitView);
        // Submitting posts the order asynchronously, so the test waits for the success snackbar
        // before using its action.
        waitFor("order placed", () -> string(R.string.order_success).equals(snackbar(sales)));
        // The snackbar action finishes the sales screen and opens order history, which the next
        // line launches.
        click(sales, R.id.snackbar_action);
        assertTrue(sales.isFinishing());

        OrderHistoryActivity history = launchNext(sales, OrderHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Both counts are needed: the adapter may already hold two items before the RecyclerView
        // has laid out the child views read below.
        waitFor("order rows", () -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        // History lists the order's products in the order they were sent. The LED bulb comes first
        // because the update moved the fan row last. The fan shows the edited quantity 5 and keeps
        // the colour chosen before it was added.
        assertRow(rows.getChildAt(0), "LED bulb 9 W", "10", "120.00");
        assertRow(rows.getChildAt(1), "Ceiling fan 1200 mm", "5", "2450.00");
        assertNotNull(find(rows.getChildAt(1), "Colour : Brown"));
    }

    @Test
    public void addUpdateAndSubmitNeedAProductAndDeleteRemovesTheRow() {
        SalesActivity sales = openSalesFor("Sri Balaji Electricals");

        // With no rows, submit is refused with the add-product hint.
        click(sales, R.id.submitView);
        assertEquals(string(R.string.add_product), snackbar(sales));
        // The old snackbar must be gone before the next one is read. Otherwise the next assertion
        // could read the same message again.
        dismissSnackbar(sales);
        click(sales, R.id.addProductBtn);
        assertEquals(string(R.string.select_product), snackbar(sales));
        dismissSnackbar(sales);

        pick(sales, R.id.productTv, 6, "Table fan 400 mm");
        click(sales, R.id.addProductBtn);
        pick(sales, R.id.productTv, 6, "LED batten 20 W");
        click(sales, R.id.addProductBtn);
        RecyclerView products = sales.findViewById(R.id.recyclerProduct);

        // Picking a category while editing a row drops the product: the update is refused.
        tap(products, "Table fan 400 mm");
        // Request code 5 is the category field. pick does not wait for attributes after a category
        // pick.
        pick(sales, R.id.productCategoryTv, 5, "Lighting");
        click(sales, R.id.updateExistingProductBtn);
        assertEquals(string(R.string.select_product), snackbar(sales));
        // The refused update leaves both rows in place.
        assertEquals(2, products.getAdapter().getItemCount());

        tap(products, "Table fan 400 mm");
        click(sales, R.id.deleteExistingProductBtn);
        // Idling lets the adapter apply the removal before the list is searched.
        idle();
        assertEquals(1, products.getAdapter().getItemCount());
        assertNull(find(products, "Table fan 400 mm"));
        assertNotNull(find(products, "LED batten 20 W"));
        // One row is left, so the next serial is 2.
        assertEquals("2", text(sales, R.id.serialTv));
    }

    /**
     * Choosing attributes while editing a saved row: a type the row lacks is added, the row keeps
     * its own attributes, and add-existing saves the edited copy as a new row.
     */
    @Test
    public void editedAttributesGoToTheNewRowOnly() {
        SalesActivity sales = openSalesFor("Green Leaf Hotel");
        RecyclerView attributes = sales.findViewById(R.id.recyclerAttribute);
        RecyclerView products = sales.findViewById(R.id.recyclerProduct);

        pick(sales, R.id.productTv, 6, "Ceiling fan 1200 mm");
        click(sales, R.id.addProductBtn);
        // The single row is opened and updated once without changes, and then reopened for the
        // edit under test.
        tap(products, "Ceiling fan 1200 mm");
        click(sales, R.id.updateExistingProductBtn);

        tap(products, "Ceiling fan 1200 mm");
        tap(attributes, "Colour");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Brown");
        tap(attributes, "Speed control");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remote");
        click(sales, R.id.addExistingProductBtn);

        assertEquals(2, products.getAdapter().getItemCount());
        // Idling binds the view holders, so findViewHolderForAdapterPosition returns them for both
        // positions.
        idle();
        // Position 0 is the row that was edited, and position 1 is the copy that add-existing
        // appended.
        View saved = products.findViewHolderForAdapterPosition(0).itemView;
        View added = products.findViewHolderForAdapterPosition(1).itemView;
        assertNull(find(saved, "Colour : Brown"));
        assertNull(find(saved, "Speed control : Remote"));
        assertNotNull(find(added, "Colour : Brown"));
        assertNotNull(find(added, "Speed control : Remote"));
    }

    /** Home's sales tile, then the customer tapped in the search, as a user goes. */
    private SalesActivity openSalesFor(String customer) {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.salesView);
        CustomerSearchActivity search = launchNext(main, CustomerSearchActivity.class);
        // The customer list loads asynchronously, so the tap waits until the name is shown.
        waitFor("customers", () -> find(search.findViewById(R.id.recyclerView), customer) != null);
        tap(search.findViewById(R.id.recyclerView), customer);
        // Tapping a customer finishes the search and starts the sales screen for that customer.
        assertTrue(search.isFinishing());
        return launchNext(search, SalesActivity.class);
    }

    /** Taps a field that opens the product search for a result, picks a row there and hands it back. */
    private void pick(SalesActivity sales, int field, int requestCode, String row) {
        RecyclerView attributes = sales.findViewById(R.id.recyclerAttribute);
        // The old adapter is kept so the wait below can tell a newly loaded attribute list from
        // the one already on screen, which also has children.
        RecyclerView.Adapter<?> before = attributes.getAdapter();
        click(sales, field);
        ShadowActivity.IntentForResult started = shadowOf(sales).getNextStartedActivityForResult();
        // Checks that the field started the search with the expected request code: 6 for a
        // product, 5 for a category.
        assertEquals(requestCode, started.requestCode);
        // The search is launched with the very intent the sales screen sent, so it sees the same
        // extras.
        ProductCategorySearchActivity search = launch(ProductCategorySearchActivity.class, started.intent);
        waitFor(row, () -> find(search.findViewById(R.id.recyclerView), row) != null);
        tap(search.findViewById(R.id.recyclerView), row);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        // Hands the search's result code and intent back to the sales screen, as the platform does
        // when a started-for-result activity finishes.
        shadowOf(sales).receiveResult(started.intent, shadowOf(search).getResultCode(), result);
        if (requestCode == 6) {
            waitFor("attributes of " + row, () -> attributes.getAdapter() != before && attributes.getChildCount() > 0);
        }
    }

    private void dismissSnackbar(Activity a) {
        // Advances the main looper's clock by five seconds. The assertion shows the snackbar has
        // timed out by then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(snackbar(a));
    }

    private void assertRow(View row, String product, String quantity, String price) {
        assertEquals(product, ((TextView) row.findViewById(R.id.productTv)).getText().toString());
        assertEquals(quantity, ((TextView) row.findViewById(R.id.quantityTv)).getText().toString());
        assertEquals(price, ((TextView) row.findViewById(R.id.priceTv)).getText().toString());
    }

    /** Clicks the nearest clickable view around the text, as a finger on that text would. */
    private void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs from the matched text view to the first ancestor with a click listener, such as a
        // row layout. A view with its own listener is clicked directly.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /**
     * Depth-first search in child order. It returns the first view whose whole text equals the
     * given text, or null when none does. For example, "Colour" does not match a view showing
     * "Colour : Brown".
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
