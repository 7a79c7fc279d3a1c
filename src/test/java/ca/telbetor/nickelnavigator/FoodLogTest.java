/*
 * Tests that drive the food log from the list of days into one day's details. They cover adding,
 * renaming and removing days; adding, editing and removing foods and notes; the food name
 * suggestions; and the printable summary. Several tests clear the GlobalSingleton instance partway
 * through and load it again, which shows that a change was saved and not only kept in memory. The
 * expected totals come from the bundled food data, for example 6.25 µg for 250 g of Milk, 2%.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FoodLogTest extends AppTestBase {

    /**
     * The food log's add button appends one day, so this leaves a single day titled with today's
     * date.
     */
    private static MainActivity startWithOneDay() {
        MainActivity main = startApp();
        main.findViewById(R.id.fab_foodlog).performClick();
        idle();
        return main;
    }

    /**
     * Tapping a day starts LogEntryDetailsActivity, and next builds it from that intent so it
     * opens the day that was tapped.
     */
    private static LogEntryDetailsActivity openDay(MainActivity main, int position) {
        row(main.findViewById(R.id.log_list), position).performClick();
        return next(main, LogEntryDetailsActivity.class);
    }

    /**
     * The dialog is returned so that callers can check that it stayed open after an entry was
     * rejected.
     */
    private static AlertDialog addFood(LogEntryDetailsActivity day, String typed, String amount) {
        day.findViewById(R.id.fab_dailyfoodlog).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.foodNameACTV)).setText(typed);
        ((EditText) dialog.findViewById(R.id.foodAmountET)).setText(amount);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private static void addNote(LogEntryDetailsActivity day, String note) {
        shadowOf(day).clickMenuItem(R.id.action_add_note);
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.noteET)).setText(note);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addButtonAppendsADayTitledTodayAndSavesIt() throws Exception {
        MainActivity main = startWithOneDay();
        ListView days = main.findViewById(R.id.log_list);
        assertEquals(1, days.getCount());
        // The expected title is today's date in the day-month-year form the app shows, formatted
        // with the same Canadian locale.
        String today = new SimpleDateFormat("EEE, d MMM yyyy", Locale.CANADA).format(new Date());
        assertEquals(today, text(row(days, 0), R.id.titleText_log));
        assertEquals("No foods added", text(row(days, 0), R.id.subtitleText_log));

        // After the statics are reset, the second startApp loads from storage, so a count of one
        // shows that the new day was saved.
        resetStaticState();
        assertEquals(1, ((ListView) startApp().findViewById(R.id.log_list)).getCount());
    }

    @Test
    public void longPressRenamesOrRemovesADayAndSavesIt() throws Exception {
        MainActivity main = startWithOneDay();
        main.findViewById(R.id.fab_foodlog).performClick();
        idle();
        ListView days = main.findViewById(R.id.log_list);
        row(days, 0).performLongClick();
        AlertDialog dialog = latestDialog();
        // The rename field is found by type, not by id. The padded text checks that the title is
        // trimmed to "Picnic".
        find(dialog.getWindow().getDecorView(), EditText.class).setText("  Picnic  ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Picnic", text(row(days, 0), R.id.titleText_log));

        row(days, 1).performLongClick();
        // Removing a day takes two presses: the neutral button asks for removal, and the positive
        // button on the next dialog confirms it.
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, days.getCount());

        // Only the singleton is cleared, and it is rebuilt with the still-running activity as
        // context, which reads back what was saved.
        setStatic(GlobalSingleton.class, "instance", null);
        GlobalSingleton saved = GlobalSingleton.getInstance(main);
        assertEquals(1, saved.getLogEntryArray().size());
        assertEquals("Picnic", saved.getLogEntryArray().get(0).getTitle());
    }

    @Test
    public void foodsAreAddedEditedAndRemovedWithTheDayTotal() {
        MainActivity main = startWithOneDay();
        LogEntryDetailsActivity day = openDay(main, 0);
        addFood(day, "Milk, 2%", "250");
        LogEntry entry = GlobalSingleton.getInstance(main).getLogEntryArray().get(0);
        // Plain mean of 2.0, 3.0 and 2.5 per 100 g, for 250 g.
        assertEquals(6.25f, entry.getTotalNickel(), 1e-4);
        // The total is shown to one decimal, so 6.25 appears as 6.3.
        assertEquals("Total nickel: 6.3 \u03BCg", text(day.getWindow().getDecorView(), R.id.totalNi_textView));
        addFood(day, "Prunes", "40");
        // 40 g of prunes adds 18 µg, which is 45 µg per 100 g, the figure the 100 g edit below
        // relies on.
        assertEquals(6.25f + 18f, entry.getTotalNickel(), 1e-4);

        ListView foods = day.findViewById(R.id.food_list);
        row(foods, 1).performClick();
        idle();
        AlertDialog edit = latestDialog();
        // The edit dialog fills in the stored float amount, so 40 g reads "40.0".
        assertEquals("40.0", ((EditText) edit.findViewById(R.id.foodAmountET)).getText().toString());
        ((EditText) edit.findViewById(R.id.foodAmountET)).setText("100");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // At 100 g the prunes give 45 µg, so the total becomes 6.25 + 45.
        assertEquals(6.25f + 45f, entry.getTotalNickel(), 1e-4);

        row(foods, 0).performClick();
        idle();
        // The negative button of a food's edit dialog removes that food; the prunes then move up
        // to index 0, and only their 45 µg remains.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(45f, entry.getTotalNickel(), 1e-4);
        assertEquals("Prunes", entry.getFoodArrayList().get(0).getFoodName());
        assertEquals(1, foods.getCount());

        day.findViewById(R.id.fab_dailyfoodlog).performClick();
        idle();
        // Cancelling an empty add dialog adds nothing. Returning to the list then refreshes the
        // day's subtitle to the count of foods.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        finishAndReturn(day, main);
        assertEquals("1 item added", text(row(main.findViewById(R.id.log_list), 0), R.id.subtitleText_log));
    }

    @Test
    public void unknownFoodOrMalformedAmountKeepsTheDialogOpen() {
        LogEntryDetailsActivity day = openDay(startWithOneDay(), 0);
        // "Pizza" is not an exact food name, so the dialog stays open and a toast explains why.
        AlertDialog dialog = addFood(day, "Pizza", "100");
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This food does not exactly match"));

        ((AutoCompleteTextView) dialog.findViewById(R.id.foodNameACTV)).setText("Apple");
        ((EditText) dialog.findViewById(R.id.foodAmountET)).setText("1.2.3");
        // "1.2.3" fails to parse as a number, so the dialog stays open again and the day still has
        // no foods.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check that you have entered a valid number"));
        assertEquals(0, GlobalSingleton.getInstance(day).getLogEntryArray().get(0).getFoodArrayList().size());
    }

    @Test
    public void autocompleteFindsDescriptionsPutsFavouritesFirstAndFillsTheServing() throws Exception {
        LogEntryDetailsActivity day = openDay(startWithOneDay(), 0);
        // Logging Dark chocolate first is what puts it at the top of the suggestions below.
        addFood(day, "Dark chocolate", "10");
        day.findViewById(R.id.fab_dailyfoodlog).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        AutoCompleteTextView name = dialog.findViewById(R.id.foodNameACTV);
        name.setText("ch");
        // Filtering publishes from another thread; a count under ten is taken as the sign that the
        // filtered list has arrived.
        waitFor(() -> name.getAdapter().getCount() < 10);
        assertEquals("Dark chocolate", name.getAdapter().getItem(0));
        assertTrue(name.getAdapter().getItem(1).toString().startsWith("Ch"));
        assertTrue(name.getAdapter().getItem(2).toString().startsWith("Ch"));
        // The order seen is the logged favourite, then names that start with "Ch", then Spinach,
        // which only contains "ch".
        assertEquals("Spinach", name.getAdapter().getItem(3));

        // "skimmed" matches Milk, 2% through its description, not its name.
        name.setText("skimmed");
        waitFor(() -> name.getAdapter().getCount() == 1);
        assertEquals("Milk, 2%", name.getAdapter().getItem(0));
        name.showDropDown();
        idle();
        name.setListSelection(0);
        // Completing a suggestion fills the amount with that food's serving size, 250 g for milk.
        name.performCompletion();
        assertEquals("250.0", ((EditText) dialog.findViewById(R.id.foodAmountET)).getText().toString());
    }

    @Test
    public void notesAreAddedAfterTheFoodsEditedAndRemoved() throws Exception {
        MainActivity main = startWithOneDay();
        LogEntryDetailsActivity day = openDay(main, 0);
        addFood(day, "Apple", "140");
        // Notes are listed after the foods, so with one food the note is row 1; the padding checks
        // trimming.
        addNote(day, " Felt fine ");
        ListView list = day.findViewById(R.id.food_list);
        assertEquals("Felt fine", text(row(list, 1), R.id.fnText));

        row(list, 1).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.noteET)).setText("Felt tired");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The running instance is kept so it can be put back after the saved copy is read, and the
        // rest of the test works on the in-memory state again.
        GlobalSingleton running = GlobalSingleton.getInstance(main);
        setStatic(GlobalSingleton.class, "instance", null);
        assertEquals("Felt tired", GlobalSingleton.getInstance(main).getLogEntryArray().get(0).getNoteArrayList().get(0));
        setStatic(GlobalSingleton.class, "instance", running);

        row(list, 1).performClick();
        idle();
        // The note dialog's negative button removes the note, leaving only the apple in the list.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, running.getLogEntryArray().get(0).getNoteArrayList().size());
        assertEquals(1, list.getCount());
    }

    @Test
    public void summaryShowsEveryDayEncodedAndPrints() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_generate_summary);
        // With no days logged, the summary menu item starts no activity.
        assertNull(shadowOf(main).peekNextStartedActivity());

        main.findViewById(R.id.fab_foodlog).performClick();
        idle();
        LogEntryDetailsActivity day = openDay(main, 0);
        addFood(day, "Milk, 2%", "250");
        // A note containing tags checks that the summary escapes HTML in note text.
        addNote(day, "<b>tired</b>");
        finishAndReturn(day, main);

        shadowOf(main).clickMenuItem(R.id.action_generate_summary);
        PrintSummaryActivity summary = next(main, PrintSummaryActivity.class);
        WebView webView = summary.findViewById(R.id.webview_print);
        // The WebView is loaded with base64-encoded data, so the page is decoded before it is
        // searched.
        String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT));
        String title = GlobalSingleton.getInstance(main).getLogEntryArray().get(0).getTitle();
        assertTrue(html.contains("<h2>" + title + "</h2>"));
        assertTrue(html.contains("Total nickel: 6.3 \u03bcg"));
        // Amounts are printed as whole grams followed by a non-breaking space entity.
        assertTrue(html.contains("250 g &nbsp;"));
        assertTrue(html.contains("Milk, 2%"));
        assertTrue(html.contains("&lt;b&gt;tired&lt;/b&gt;"));

        // Only checks that pressing print raises no exception in the test environment.
        summary.findViewById(R.id.print_button).performClick();
    }
}
