/*
 * Shows the reference strings from the Sources table as a searchable list and copies a tapped
 * reference to the clipboard. onCreateView reads the references through DBHelper, sorts them and
 * hands them to an ArrayAdapter. Text typed in the SearchView is passed to that adapter's filter.
 * The title is set in onAttach and again in onCreate; onAttach runs first, so the string resource
 * set in onCreate is the title that stays.
 */
package ca.telbetor.nickelnavigator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class CreditsFragment extends ListFragment {

    public static CreditsFragment newInstance() {
        return new CreditsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation.
        setRetainInstance(true);
        getActivity().setTitle(getResources().getString(R.string.referencesTitle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_credits, container, false);

        DBHelper nickelDBHelper = new DBHelper(getContext());

        // The HashSet collapses repeated reference text into one entry, but it has no order, so
        // the list is sorted next.
        HashSet<String> referencesHashSet = nickelDBHelper.getReferences();

        ArrayList<String> referencesArray = new ArrayList<>(referencesHashSet);

        // Sort the references list first before feeding it to the adapter
        Collections.sort(referencesArray, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Both strings are lowercased and then NFD-decomposed, so an accented letter
                // compares as its base letter followed by a combining mark. For example, "é"
                // becomes "e" plus a mark and sorts before "f", where the single code point U+00E9
                // would sort after "z".
                return Normalizer.normalize(o1.toLowerCase(), Normalizer.Form.NFD)
                        .compareTo(Normalizer.normalize(o2.toLowerCase(), Normalizer.Form.NFD));
            }
        });

        // Put references strings into string array for use with the list adapter
        String[] references = referencesArray.toArray(new String[referencesHashSet.size()]);

        // The adapter keeps its own copy of the items, and its built-in filter narrows what
        // getItemAtPosition returns.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), R.layout.references_row, references );

        setListAdapter(adapter);

        SearchView srchRefs = v.findViewById( R.id.txt_search_credits );

        srchRefs.setOnQueryTextListener ( new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String srchStr) {
                // Returning false leaves the submit action to the SearchView, since filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String srchStr) {
                // Filtering runs asynchronously; clearing the text brings back the full list.
                adapter.getFilter().filter(srchStr);
                return true;
            }
        } );

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the item from the list view, so the position maps into the currently filtered
        // items.
        ClipData clip = ClipData.newPlainText("reference text", (String) l.getItemAtPosition(position));

        // Only if clipboard isn't null
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity().setTitle("References");
    }

}
