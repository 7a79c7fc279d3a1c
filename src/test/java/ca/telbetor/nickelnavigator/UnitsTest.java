/*
 * A single Robolectric test turns on the ounces setting and follows it through the app's screens.
 * It covers the serving-size list and dialog, the food explorer, a day's food dialog and list, and
 * the printed summary. Each screen must show ounces while GlobalSingleton keeps amounts in grams.
 * Screens are reached through AppTestBase helpers such as open, next and finishAndReturn.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest extends AppTestBase {

    @Test
    public void ouncesSettingSwitchesEveryScreenAndStoresGrams() {
        MainActivity main = startApp();
        open(main, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
        CheckBoxPreference units = settings.findPreference("unitCheckbox");
        // Clicking the checkbox preference toggles it, so it starts unchecked.
        units.performClick();
        assertTrue(units.isChecked());

        open(main, R.id.nav_servings);
        ListView servings = main.findViewById(R.id.serving_size_list);
        assertEquals("8.8 oz", text(row(servings, 0), R.id.amtText_ss));
        row(servings, 0).performClick();
        idle();
        AlertDialog serving = latestDialog();
        // Once the setting is on, the dialog label names the unit, giving Amount (oz).
        assertEquals("Amount (oz)", text(serving.getWindow().getDecorView(), R.id.ssLabelTV));
        ((EditText) serving.findViewById(R.id.ssAmountET)).setText("10");
        press(serving, DialogInterface.BUTTON_POSITIVE);
        // The 10 entered ounces are stored as grams: 10 × 28.349 = 283.49 for class C01, within
        // 0.01.
        assertEquals(283.49f, GlobalSingleton.getInstance(main).getServingSizeForClass("C01"), 0.01);

        open(main, R.id.nav_lookup);
        click(main.findViewById(R.id.browseListView), 4, 0);
        // The explorer screen opened from the lookup list must also print its serving size in
        // ounces.
        assertTrue(drawnText(next(main, ExplorerActivity.class)).contains("Serving size: 4.9 oz"));

        open(main, R.id.nav_foodlog);
        main.findViewById(R.id.fab_foodlog).performClick();
        idle();
        row(main.findViewById(R.id.log_list), 0).performClick();
        LogEntryDetailsActivity day = next(main, LogEntryDetailsActivity.class);
        day.findViewById(R.id.fab_dailyfoodlog).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        // The food-amount label in the day's dialog shows ounces as well.
        assertEquals("Amount (oz)", text(dialog.getWindow().getDecorView(), R.id.foodAmountTV));
        ((AutoCompleteTextView) dialog.findViewById(R.id.foodNameACTV)).setText("Apple");
        ((EditText) dialog.findViewById(R.id.foodAmountET)).setText("2");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Food apple = GlobalSingleton.getInstance(main).getLogEntryArray().get(0).getFoodArrayList().get(0);
        // The 2 entered ounces are stored as 2 × 28.3495 = 56.699 grams.
        assertEquals(56.699f, apple.getAmount(), 0.01);
        ListView foods = day.findViewById(R.id.food_list);
        // The day's list converts the stored grams back and shows 2.0 oz.
        assertEquals("2.0 oz", text(row(foods, 0), R.id.amtText));
        finishAndReturn(day, main);

        shadowOf(main).clickMenuItem(R.id.action_generate_summary);
        WebView webView = next(main, PrintSummaryActivity.class).findViewById(R.id.webview_print);
        // The summary HTML is loaded into the WebView Base64-encoded, so it is decoded before
        // searching.
        String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT));
        // The printed summary writes the apple amount in ounces too.
        assertTrue(html.contains("2.0 oz &nbsp;"));
    }
}
