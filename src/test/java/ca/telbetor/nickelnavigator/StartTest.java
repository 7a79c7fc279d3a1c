package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsFoodLogAndCopiesDatabase() {
        MainActivity activity = startApp();
        assertEquals("Food log", activity.getTitle().toString());
        File db = activity.getDatabasePath("nickelInFoods.db");
        assertTrue(db.exists());
        GlobalSingleton gs = GlobalSingleton.getInstance(activity);
        assertTrue(gs.getFoodStatsHashMap().containsKey("Prunes"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLogbook).getVisibility());
    }
}
