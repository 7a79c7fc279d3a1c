/*
 * Covers the settings section. A location switch opens a city dialog, and a chosen point reweights
 * each food's average by how far its sources are from it. Bad coordinates are turned away, and
 * changing the location renames old food names in the log and drops unknown ones. Resets of
 * favourites and serving sizes ask first, and export then import restores saved data. milkAverage
 * reads the weighted mean from GlobalSingleton, so a change shows without going through any view.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private static SettingsFragment openSettings(MainActivity main) {
        open(main, R.id.nav_settings);
        assertEquals("Settings", main.getTitle().toString());
        // The settings fragment is added under the tag "settings".
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
    }

    private static AlertDialog cityDialog(MainActivity main) {
        // The city dialog is a DialogFragment under this tag, and its AlertDialog is taken from
        // it.
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_select_city_dialog");
        return (AlertDialog) fragment.getDialog();
    }

    /** Types the keys one by one, as on a keyboard. */
    private static void type(EditText field, String keys) {
        field.setText("");
        for (char key : keys.toCharArray()) {
            // '-' and '.' map to their own keys, and a digit to KEYCODE_0 plus its value, so '9'
            // becomes KEYCODE_0 + 9. Sending key events, unlike setText, passes each character
            // through the field's handling of typed keys.
            int code = key == '-' ? KeyEvent.KEYCODE_MINUS : key == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + key - '0';
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private static float milkAverage(MainActivity main) {
        return GlobalSingleton.getInstance(main).getFoodStatsHashMap().get("Milk, 2%").getWeightedMean();
    }

    @Test
    public void pickingACityWeightsTheAveragesAndSwitchingOffRestoresThem() {
        MainActivity main = startApp();
        SettingsFragment settings = openSettings(main);
        SwitchPreference location = settings.findPreference("locationSwitch");
        // With the switch off, the milk average is the plain mean, 2.5.
        assertFalse(location.isChecked());
        assertEquals(2.5f, milkAverage(main), 1e-4);

        location.performClick();
        idle();
        AlertDialog dialog = cityDialog(main);
        Spinner cities = dialog.findViewById(R.id.csSpinner);
        // Position 0 is a prompt, not a city.
        assertEquals("Choose a city", cities.getItemAtPosition(0));
        // Ottawa's spinner position is found by its label rather than assumed.
        int ottawa = GlobalSingleton.getInstance(main).getCityLocationArray().size();
        for (int i = 0; i < cities.getCount(); i++) {
            if ("Ottawa, Canada".equals(cities.getItemAtPosition(i))) ottawa = i;
        }
        cities.setSelection(ottawa);
        idle();
        // Choosing a city fills the latitude field with that city's coordinate.
        assertEquals("45.416697", ((EditText) dialog.findViewById(R.id.csETlat)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(location.isChecked());
        // The switch summary shows both coordinates to three decimals.
        assertEquals("Latitude: 45.417\nLongitude: -75.700", location.getSummaryOn().toString());
        // The Ottawa source weighs about a hundred times more than the far ones.
        assertEquals(2.02f, milkAverage(main), 0.01);

        location.performClick();
        idle();
        // Switching off sets the latitude to -1.0, which stands for no location, and milk returns
        // to its plain mean.
        assertEquals(-1.0, GlobalSingleton.getInstance(main).getMyLocation().getLatitude(), 0);
        assertEquals(2.5f, milkAverage(main), 1e-4);
    }

    @Test
    public void withoutAnAnswerFromTheDeviceTheCitiesOpenAndCancelTurnsTheSwitchOff() {
        MainActivity main = startApp();
        // With permission granted and location enabled, the app asks the device, and no position
        // ever arrives in this test.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        SwitchPreference location = openSettings(main).findPreference("locationSwitch");
        location.performClick();
        idle();
        // Switching off again before the two-second wait ends means no city dialog opens when that
        // time passes.
        location.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("fragment_select_city_dialog"));

        location.performClick();
        idle();
        // Switched on again, the summary shows that the app is waiting, and no dialog is open yet.
        assertEquals("Getting your location\u2026", location.getSummaryOn().toString());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("fragment_select_city_dialog"));

        // Once two seconds pass with no answer, the city dialog opens with a message. Cancelling
        // it turns the switch off and leaves no location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = cityDialog(main);
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.cstitle).startsWith("Your location could not be found"));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(location.isChecked());
        assertEquals(-1.0, GlobalSingleton.getInstance(main).getMyLocation().getLatitude(), 0);
    }

    @Test
    public void aSourceWithNoLocationIsWeighedAsWithNoLocationSet() throws Exception {
        MainActivity main = startApp();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(main.getDatabasePath("nickelInFoods.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Removing source S6 leaves milk rows that point to a source with no location; clearing
        // the singleton makes the stats load again without it.
        database.execSQL("DELETE FROM Sources WHERE SourceID = 'S6'");
        database.close();
        setStatic(GlobalSingleton.class, "instance", null);

        openSettings(main).findPreference("locationSwitch").performClick();
        idle();
        AlertDialog dialog = cityDialog(main);
        ((EditText) dialog.findViewById(R.id.csETlat)).setText("45.4166968");
        ((EditText) dialog.findViewById(R.id.csETlong)).setText("-75.7000153");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Milk's Sydney row, S6, weighs 1; Ottawa's about 10 and Copenhagen's about 0.1.
        assertEquals(2.05f, milkAverage(main), 0.01);
    }

    @Test
    public void cityDialogRejectsEmptyOrMalformedCoordinatesAndTakesTypedOnes() {
        MainActivity main = startApp();
        openSettings(main).findPreference("locationSwitch").performClick();
        idle();
        AlertDialog dialog = cityDialog(main);
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.cstitle).startsWith("Location is off"));
        EditText latitude = dialog.findViewById(R.id.csETlat);
        EditText longitude = dialog.findViewById(R.id.csETlong);
        String[][] rejected = {
                {"", "", "Please choose a city or enter a latitude and a longitude."},
                {"", "12", "Please enter a valid latitude."},
                {"1.2.3", "12", "Please enter a valid latitude."},
                {"45", "", "Please enter a valid longitude."},
                {"45", "1,2.3", "Please enter a valid longitude."},
                {".", "12", "Please check the latitude and longitude, and try again."}};
        for (String[] input : rejected) {
            latitude.setText(input[0]);
            longitude.setText(input[1]);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertTrue(dialog.isShowing());
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(-1.0, GlobalSingleton.getInstance(main).getMyLocation().getLatitude(), 0);

        // Typed key by key, so the minus sign and the decimal point go through the same path as a
        // keyboard.
        type(latitude, "-33.9");
        longitude.setText("12.25");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(-33.9, GlobalSingleton.getInstance(main).getMyLocation().getLatitude(), 0);
        assertEquals(12.25, GlobalSingleton.getInstance(main).getMyLocation().getLongitude(), 0);
    }

    @Test
    public void newLocationRenamesOldFoodNamesAndRemovesUnknownFoods() throws Exception {
        MainActivity main = startApp();
        // A day built by hand with the Food arguments name, amount and nickel, holding old names.
        // After the location changes, Prune and Coffee are expected under new names and Kale is
        // expected to be dropped.
        LogEntry day = new LogEntry("Old day");
        day.getFoodArrayList().add(new Food("Prune", 40, 0));
        day.getFoodArrayList().add(new Food("Kale", 50, 5));
        day.getFoodArrayList().add(new Food("Coffee", 250, 0));
        GlobalSingleton.getInstance(main).getLogEntryArray().add(day);

        openSettings(main).findPreference("locationSwitch").performClick();
        idle();
        AlertDialog dialog = cityDialog(main);
        ((EditText) dialog.findViewById(R.id.csETlat)).setText("40.4");
        ((EditText) dialog.findViewById(R.id.csETlong)).setText("3.68");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // Kale is gone, and the other two carry their new names, with nickel worked out again from
        // each food's weighted mean at the new location.
        assertEquals(2, day.getFoodArrayList().size());
        assertEquals("Prunes", day.getFoodArrayList().get(0).getFoodName());
        assertEquals("Coffee, brewed", day.getFoodArrayList().get(1).getFoodName());
        GlobalSingleton gs = GlobalSingleton.getInstance(main);
        float prunes = gs.getFoodStatsHashMap().get("Prunes").getWeightedMean() * 40 / 100;
        float coffee = gs.getFoodStatsHashMap().get("Coffee, brewed").getWeightedMean() * 250 / 100;
        assertEquals(prunes + coffee, day.getTotalNickel(), 1e-4);
        // The prunes are no longer worth the 18 µg they gave with no location set, so their value
        // was recomputed.
        assertNotEquals(18f, prunes, 0.01);
        // A dialog is still showing after the location change.
        assertTrue(latestDialog().isShowing());

        setStatic(GlobalSingleton.class, "instance", null);
        LogEntry saved = GlobalSingleton.getInstance(main).getLogEntryArray().get(0);
        assertEquals("Coffee, brewed", saved.getFoodArrayList().get(1).getFoodName());
    }

    @Test
    public void resetsAskFirstAndRestoreFavouritesAndServingSizes() throws Exception {
        MainActivity main = startApp();
        GlobalSingleton gs = GlobalSingleton.getInstance(main);
        LogEntry day = new LogEntry("Day");
        day.getFoodArrayList().add(new Food("Apple", 140, 2.1f));
        gs.getLogEntryArray().add(day);
        gs.getFoodFaves().add("Peanuts");
        gs.getServingSizeArray().get(0).setServingSize(100);
        // The state is written to storage first, so the resets start from a saved file.
        Utils.writeToFile(main, "nickelNavigatorData.txt");
        SettingsFragment settings = openSettings(main);

        settings.findPreference("resetFoodFavesButton").performClick();
        // The negative button cancels the reset and leaves Peanuts in the favourites.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gs.getFoodFaves().contains("Peanuts"));
        settings.findPreference("resetFoodFavesButton").performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the reset, the favourites hold only Apple, the one food in the log.
        assertEquals(java.util.Collections.singleton("Apple"), gs.getFoodFaves());

        settings.findPreference("resetServingSizesButton").performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(100f, gs.getServingSizeForClass("C01"), 0);
        settings.findPreference("resetServingSizesButton").performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(250f, gs.getServingSizeForClass("C01"), 0);

        // Loading the data fresh shows that the reset serving size was saved, not only changed in
        // memory.
        resetStaticState();
        assertEquals(250f, GlobalSingleton.getInstance(startApp()).getServingSizeForClass("C01"), 0);
    }

    @Test
    public void importReadsBackWhatExportWroteAndSavesIt() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.fab_foodlog).performClick();
        idle();
        GlobalSingleton gs = GlobalSingleton.getInstance(main);
        gs.getServingSizeArray().get(0).setServingSize(100);
        // The same point as the Ottawa city, so the export carries a location.
        gs.setMyLocation(45.4166968, -75.7000153);
        SettingsFragment settings = openSettings(main);
        settings.findPreference("exportButton").performClick();
        assertEquals("Saved data exported", ShadowToast.getTextOfLatestToast());

        gs.getLogEntryArray().get(0).setTitle("Changed");
        gs.getLogEntryArray().add(new LogEntry("Another"));
        gs.getServingSizeArray().get(0).setServingSize(50);
        // The location is cleared and the stats worked out again, so the milk average is plain
        // before the import.
        gs.setMyLocation(-1.0, -1.0);
        gs.recomputeForNewLocation(main);
        settings.findPreference("importButton").performClick();
        assertEquals("Saved data imported", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gs.getLogEntryArray().size());
        assertNotEquals("Changed", gs.getLogEntryArray().get(0).getTitle());
        assertEquals(100f, gs.getServingSizeForClass("C01"), 0);
        // 2.02 is the milk average weighted for Ottawa, which shows that the import restored the
        // location and recomputed the averages.
        assertEquals(2.02f, milkAverage(main), 0.01);

        // The export file is overwritten with text that cannot be read back, so the import fails
        // and the state it restored earlier stays in place.
        Files.write(new File(main.getFilesDir(), "savedData.txt").toPath(), "not a saved file".getBytes());
        settings.findPreference("importButton").performClick();
        assertEquals("Saved data could not be imported", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gs.getLogEntryArray().size());
        assertEquals(100f, gs.getServingSizeForClass("C01"), 0);

        // A fresh load shows that the data the import restored was also saved.
        resetStaticState();
        assertEquals(1, GlobalSingleton.getInstance(startApp()).getLogEntryArray().size());
    }
}
