/*
 * Checks the two reference sections reached from the drawer. The user guide loads a bundled HTML
 * page into a WebView. The references list is sorted ignoring case and accents, narrowed by a
 * search query, and copies a tapped entry to the clipboard with a toast.
 */
package ca.telbetor.nickelnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GuideAndReferencesTest extends AppTestBase {

    @Test
    public void userGuideShowsTheBundledPage() throws Exception {
        MainActivity main = startApp();
        open(main, R.id.nav_instructions);
        assertEquals("User guide", main.getTitle().toString());
        WebView webView = main.findViewById(R.id.webview);
        // Robolectric's WebView records the last URL it was given, so the check is on the asset
        // path, not on what would appear on screen.
        assertEquals("file:///android_asset/userGuide_Ni.html", shadowOf(webView).getLastLoadedUrl());
        // The asset is read directly to check its contents, since the WebView only records what
        // was loaded.
        try (InputStream page = main.getAssets().open("userGuide_Ni.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Food log</h2>"));
        }
    }

    @Test
    public void referencesAreSortedIgnoringCaseAndAccentsFilteredAndCopied() throws Exception {
        MainActivity main = startApp();
        open(main, R.id.nav_credits);
        assertEquals("References", main.getTitle().toString());
        ListView list = main.findViewById(android.R.id.list);
        // "alpha" before "Bravo" and "echo" before "Étude" before "foxtrot" show that case and
        // accents are ignored. Only prefixes are compared because each entry's full citation
        // follows.
        String[] expected = {"alpha", "Bravo", "Delta", "echo", "\u00C9tude", "foxtrot", "Zulu"};
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(list.getItemAtPosition(i).toString().startsWith(expected[i]));
        }

        ((SearchView) main.findViewById(R.id.txt_search_credits)).setQuery("survey", false);
        // The search filters on another thread, so the test waits until one entry remains.
        waitFor(() -> list.getCount() == 1);
        String bravo = "Bravo sample survey of dairy and eggs (sample data)";
        assertEquals(bravo, list.getItemAtPosition(0));
        // Tapping a row copies its full text and shows a confirmation toast.
        list.performItemClick(row(list, 0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bravo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
