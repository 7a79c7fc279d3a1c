/*
 * Tests the serving size section: 13 food classes with their sizes, a search that narrows the
 * list, and a dialog that changes one size. The tests check that the change is saved, both when
 * the data is loaded fresh and when it is made after the activity was recreated, and that a
 * malformed amount is turned away.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServingsTest extends AppTestBase {

    private static ListView openServings(MainActivity main) {
        open(main, R.id.nav_servings);
        assertEquals("Serving sizes", main.getTitle().toString());
        return main.findViewById(R.id.serving_size_list);
    }

    /**
     * The dialog is returned so a caller can check that it stayed open after a rejected amount.
     */
    private static AlertDialog change(ListView list, int position, String amount) {
        row(list, position).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.ssAmountET)).setText(amount);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void searchThenChangeAServingSizeThatIsSavedForTheNextStart() throws Exception {
        MainActivity main = startApp();
        ListView list = openServings(main);
        assertEquals(13, list.getCount());
        assertEquals("Milk and yogurt", text(row(list, 0), R.id.titleText_ss));
        assertEquals("250.0 g", text(row(list, 0), R.id.amtText_ss));

        ((SearchView) main.findViewById(R.id.txt_search_ss)).setQuery("FRUIT", false);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Dried fruit", text(row(list, 1), R.id.titleText_ss));
        // Position 1 of the filtered list, not of the full list.
        change(list, 1, "50");
        assertEquals("50.0 g", text(row(list, 1), R.id.amtText_ss));

        setStatic(GlobalSingleton.class, "instance", null);
        GlobalSingleton restarted = GlobalSingleton.getInstance(main);
        // The changed class C06 reads back as 50 g after a fresh load, while C05 keeps 140 g.
        assertEquals(50f, restarted.getServingSizeForClass("C06"), 0);
        assertEquals(140f, restarted.getServingSizeForClass("C05"), 0);
    }

    @Test
    public void aServingSizeChangedAfterARotationIsSaved() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        row(openServings(controller.get()), 0).performClick();
        idle();
        // Recreating the activity, as a rotation does, restores the open serving size dialog by
        // its fragment tag. Pressing OK on that restored dialog must still update the new
        // activity's list and save the value.
        controller.recreate();
        idle();
        MainActivity rotated = controller.get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("fragment_serving_size_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.ssAmountET)).setText("300");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("300.0 g", text(row(rotated.findViewById(R.id.serving_size_list), 0), R.id.amtText_ss));

        setStatic(GlobalSingleton.class, "instance", null);
        // C01 is the first row, Milk and yogurt.
        assertEquals(300f, GlobalSingleton.getInstance(rotated).getServingSizeForClass("C01"), 0);
    }

    @Test
    public void malformedServingSizeShowsAToastAndKeepsTheDialogOpen() {
        MainActivity main = startApp();
        // "1.2.3" is rejected, so the dialog stays open and C01 keeps its 250 g.
        AlertDialog dialog = change(openServings(main), 0, "1.2.3");
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check that you have entered a valid number"));
        assertEquals(250f, GlobalSingleton.getInstance(main).getServingSizeForClass("C01"), 0);
    }
}
