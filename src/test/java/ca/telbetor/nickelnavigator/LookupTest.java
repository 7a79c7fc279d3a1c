/*
 * Tests the Lookup section: an expandable list of food categories with foods ordered lowest nickel
 * per serving first, a search over names and descriptions, and the explorer activity opened by
 * tapping a food. The explorer's chart is checked through the rectangles and text recorded on a
 * canvas. Group indexes come from the order of the bundled categories, so the constants hold only
 * for that order.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookupTest extends AppTestBase {

    /**
     * Positions of these groups in the unfiltered list of 26 categories.
     */
    private static final int FRUITS_CITRUS = 4, FRUITS_OTHER = 5, BEANS = 14, WHOLE_GRAINS = 2, SWEETS = 23;

    private static ExpandableListView openLookup(MainActivity main) {
        open(main, R.id.nav_lookup);
        assertEquals("Lookup", main.getTitle().toString());
        return main.findViewById(R.id.browseListView);
    }

    /**
     * The colour patch is tinted with a PorterDuffColorFilter; turning that colour into HSV gives
     * a single hue to compare.
     */
    private static float patchHue(View row) {
        ImageView patch = row.findViewById(R.id.colourPatch);
        float[] hsv = new float[3];
        Color.colorToHSV(((PorterDuffColorFilter) patch.getColorFilter()).getColor(), hsv);
        return hsv[0];
    }

    /**
     * A highlighted source is drawn as a stroked rectangle, so counting STROKE rectangles counts
     * highlights.
     */
    private static int outlinedBars(ExplorerBarChart chart) {
        ShadowLegacyCanvas drawn = draw(chart);
        int outlined = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            if (drawn.getDrawnRect(i).paint.getStyle() == Paint.Style.STROKE) {
                outlined++;
            }
        }
        return outlined;
    }

    @Test
    public void lookupListsCategoriesLowestPerServingFirstWithMessages() {
        ExpandableListView list = openLookup(startApp());
        assertEquals(26, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Fruits - Other", list.getExpandableListAdapter().getGroup(FRUITS_OTHER));
        // Per serving of 140 g (fresh) and 40 g (dried): 2.1, 13 and 18 µg.
        View apple = child(list, FRUITS_OTHER, 0);
        assertEquals("Apple", text(apple, R.id.expandedListItemText));
        assertEquals("2.1 \u03BCg", text(apple, R.id.expandedListItemValue));
        assertEquals("Unreliable, 2 measurements", text(apple, R.id.messageTV));
        assertEquals("Dried apricots", text(child(list, FRUITS_OTHER, 1), R.id.expandedListItemText));
        View prunes = child(list, FRUITS_OTHER, 2);
        assertEquals("18 \u03BCg", text(prunes, R.id.expandedListItemValue));
        // A food with no message hides its message view instead of showing empty text.
        assertEquals(View.GONE, prunes.findViewById(R.id.messageTV).getVisibility());
        assertEquals("Very wide variation, possibly extremely high nickel",
                text(child(list, BEANS, 0), R.id.messageTV));
        assertEquals("Wide variation", text(child(list, WHOLE_GRAINS, 0), R.id.messageTV));
        // Hues are compared within one degree, so small rounding in the colour does not fail the
        // test.
        assertEquals(74, patchHue(apple), 1);
        assertEquals(50, patchHue(child(list, FRUITS_OTHER, 1)), 1);
        assertEquals(2, patchHue(child(list, SWEETS, 0)), 1);
    }

    @Test
    public void searchFiltersOnNamesAndDescriptionsFromThreeLetters() throws Exception {
        MainActivity main = startApp();
        ExpandableListView list = openLookup(main);
        SearchView search = main.findViewById(R.id.txt_search_ss_browse);
        boolean[] published = {false};
        // The observer notes any publish, which lets the test show that a two-letter query does
        // produce a result and that the result still holds all 26 groups.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }
        });
        // Two letters is below the three letters the search needs, so nothing is filtered out.
        search.setQuery("pl", false);
        waitFor(() -> published[0]);
        assertTrue(published[0]);
        assertEquals(26, list.getExpandableListAdapter().getGroupCount());

        // Upper case still matches, and Prunes is found only through its description, leaving a
        // single category.
        search.setQuery("PLUMS", false);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Fruits - Other", list.getExpandableListAdapter().getGroup(0));
        assertEquals("Prunes", text(child(list, 0, 0), R.id.expandedListItemText));

        // "Dried apricots" by its name and Prunes by its description, in one category.
        search.setQuery("dried", false);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Dried apricots", text(child(list, 0, 0), R.id.expandedListItemText));
        assertEquals("Prunes", text(child(list, 0, 1), R.id.expandedListItemText));

        // An empty query brings back all 26 groups, and they come back collapsed.
        search.setQuery("", false);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 26);
        assertEquals(26, list.getExpandableListAdapter().getGroupCount());
        assertTrue(!list.isGroupExpanded(0));
    }

    @Test
    public void explorerShowsTheFoodsSourcesAndHighlightsATappedOne() {
        MainActivity main = startApp();
        // The second food of whole grains, which opens as "Oats, rolled".
        click(openLookup(main), WHOLE_GRAINS, 1);
        ExplorerActivity explorer = next(main, ExplorerActivity.class);
        // The explorer is started for a result with request code 4.
        assertEquals(4, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertEquals("Oats, rolled", explorer.getSupportActionBar().getTitle().toString());
        LinearLayout layout = explorer.findViewById(R.id.explorerLinearLayout);
        // The chart, then a row and a colour bar for each of the seven sources.
        assertEquals(15, layout.getChildCount());
        ExplorerBarChart chart = (ExplorerBarChart) layout.getChildAt(0);
        View first = layout.getChildAt(1);
        assertEquals("Rolled oats, dry", text(first, R.id.descTV));
        assertEquals("Ottawa, Canada", text(first, R.id.sourceTV));
        assertEquals("36", text(first, R.id.niValueTV));

        assertEquals(0, outlinedBars(chart));
        // Tapping a source row shows its citation as a toast and redraws the chart with that
        // source's bar outlined.
        first.performClick();
        assertEquals("alpha sample study of grains and dairy (sample data)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, outlinedBars(chart));

        // Going back sets a result that carries the food name under "FOODNAME", and
        // finishAndReturn delivers it to MainActivity.
        explorer.onBackPressed();
        assertEquals("Oats, rolled", shadowOf(explorer).getResultIntent().getStringExtra("FOODNAME"));
        finishAndReturn(explorer, main);
    }

    @Test
    public void explorerStacksEveryValueWhenAllAreEqual() {
        MainActivity main = startApp();
        // The app's copied database is edited after startApp has created it, so that Apple's two
        // measurements become equal before the explorer reads them.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(main.getDatabasePath("nickelInFoods.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL("UPDATE Main SET Mean = 2.0 WHERE NewFoodLevel2 = 'Apple'");
        database.close();
        click(openLookup(main), FRUITS_OTHER, 0);
        LinearLayout layout = next(main, ExplorerActivity.class).findViewById(R.id.explorerLinearLayout);
        ShadowLegacyCanvas drawn = draw((ExplorerBarChart) layout.getChildAt(0));
        int bars = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            // Black rectangles are not counted, so only the coloured bars are.
            if (drawn.getDrawnRect(i).paint.getColor() != Color.BLACK) {
                bars++;
            }
        }
        assertEquals(2, bars);
    }

    @Test
    public void explorerAverageHasASpreadOnlyWithSeveralValues() {
        MainActivity main = startApp();
        ExpandableListView list = openLookup(main);
        click(list, FRUITS_CITRUS, 0);
        String drawn = drawnText(next(main, ExplorerActivity.class));
        // The first citrus food has a single value, so its average is shown with no spread.
        assertTrue(drawn, drawn.contains("Serving size: 140.0 g"));
        assertTrue(drawn, drawn.contains("Average nickel per serving: 4.2 \u03BCg"));

        click(list, FRUITS_OTHER, 0);
        drawn = drawnText(next(main, ExplorerActivity.class));
        // Apple's two measurements give 2.1 µg per 140 g serving with a spread of 1.0.
        assertTrue(drawn, drawn.contains("Average nickel per serving: (2.1 \u00B1 1.0) \u03BCg"));
    }
}
