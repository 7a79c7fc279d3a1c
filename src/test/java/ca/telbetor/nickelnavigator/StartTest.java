/*
 * Robolectric tests of what happens at app start. They check that the bundled food database is
 * copied with 51 rows in table Main, and that a failed copy leaves the VERSION preference empty so
 * the next start copies again. They also check that a truncated data file loads as nothing and its
 * bytes survive under a name ending in .unreadable, and that the database is copied again only
 * when the stored version string changes. Restarts rely on resetStaticState from AppTestBase
 * before each new startApp.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Counts the rows in table Main by opening the database file directly, not through the app,
     * and closes it before returning.
     */
    private static long foodRows(File db) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        long rows = DatabaseUtils.queryNumEntries(database, "Main");
        database.close();
        return rows;
    }

    @Test
    public void startShowsTheFoodLogAndDrawerAndCopiesTheDatabase() {
        MainActivity activity = startApp();
        assertEquals("Food log", activity.getTitle().toString());
        assertEquals("Food log", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The drawer menu must hold exactly six items.
        assertEquals(6, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        File db = activity.getDatabasePath("nickelInFoods.db");
        assertEquals(51, foodRows(db));
        GlobalSingleton gs = GlobalSingleton.getInstance(activity);
        assertTrue(gs.getFoodStatsHashMap().containsKey("Prunes"));
        // A first start has no log entries, so the empty-logbook view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLogbook).getVisibility());
    }

    @Test
    public void aFailedCopyIsTriedAgainAtTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File databases = new File(context.getApplicationInfo().dataDir, "databases");
        // A plain file named databases takes the place of the databases directory, so the copy of
        // the food database cannot succeed.
        assertTrue(databases.createNewFile());
        Robolectric.buildActivity(MainActivity.class).create();
        // Only create() runs here, and the VERSION preference stays empty, so the failed copy is
        // not recorded as done.
        assertEquals("", context.getSharedPreferences("VERSION", Context.MODE_PRIVATE).getString("VERSION", ""));

        // Removing the blocking file lets the next start copy the database, giving the full 51
        // rows.
        assertTrue(databases.delete());
        assertEquals(51, foodRows(startApp().getDatabasePath("nickelInFoods.db")));
    }

    @Test
    public void anUnreadableDataFileChangesNothingAndIsKeptAside() throws Exception {
        MainActivity main = startApp();
        // Clicking the food-log button makes the app write nickelNavigatorData.txt, which the next
        // lines read back.
        main.findViewById(R.id.fab_foodlog).performClick();
        File data = new File(main.getFilesDir(), "nickelNavigatorData.txt");
        byte[] saved = Files.readAllBytes(data.toPath());
        // Dropping the last 20 bytes leaves a file that cannot be read in full.
        byte[] truncated = java.util.Arrays.copyOf(saved, saved.length - 20);
        Files.write(data.toPath(), truncated);

        resetStaticState();
        MainActivity restarted = startApp();
        GlobalSingleton gs = GlobalSingleton.getInstance(restarted);
        // The truncated file yields no log entries and a latitude of -1.0.
        assertEquals(0, gs.getLogEntryArray().size());
        assertEquals(-1.0, gs.getMyLocation().getLatitude(), 0);
        // This click makes the app save again; the assertion below shows the truncated bytes were
        // kept unchanged in the .unreadable file.
        restarted.findViewById(R.id.fab_foodlog).performClick();
        assertArrayEquals(truncated, Files.readAllBytes(new File(main.getFilesDir(), "nickelNavigatorData.txt.unreadable").toPath()));
    }

    @Test
    public void theDatabaseIsCopiedAgainOnlyForANewVersion() throws Exception {
        File db = startApp().getDatabasePath("nickelInFoods.db");
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Deleting the Apple rows takes Main from 51 to 49 rows, so a recopy would be visible.
        database.execSQL("DELETE FROM Main WHERE NewFoodLevel2 = 'Apple'");
        database.close();
        resetStaticState();
        MainActivity sameVersion = startApp();
        // With the same stored version, the start does not copy again, so the edited 49 rows
        // remain.
        assertEquals(49, foodRows(db));

        // commit() writes a different version string at once, before the restart, so the next
        // start sees a changed version and copies the database again, restoring 51 rows.
        sameVersion.getSharedPreferences("VERSION", Context.MODE_PRIVATE).edit().putString("VERSION", "Version: 2.2").commit();
        resetStaticState();
        startApp();
        assertEquals(51, foodRows(db));
    }
}
