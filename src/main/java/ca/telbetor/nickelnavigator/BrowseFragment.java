/*
 * Shows the data built by ExpandableListDataPump as an expandable list of titled groups, with a
 * search box that filters it as the user types. Taps on children are handed to
 * CustomExpandableListAdapter.performChildClick. The activity title is set both when the fragment
 * attaches and when it is created.
 */
package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;

public class BrowseFragment extends Fragment {

    /**
     * The group titles are kept in a field so the search listener can collapse every group.
     */
    private List<String> expandableListTitle;

    private ExpandableListView expandableListView;

    public BrowseFragment() {
        // Required empty public constructor
    }

    public static BrowseFragment newInstance() {
        return new BrowseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so this string resource replaces the literal title set
        // there. Because the instance is retained, onCreate is not repeated on a configuration
        // change, while onAttach is.
        getActivity().setTitle(getResources().getString(R.string.explorerTitle));
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_browse, container, false);

        expandableListView = myView.findViewById(R.id.browseListView);
        // The data and the adapter are rebuilt each time the view is created.
        HashMap<String, List<ELVObject>> expandableListDetail = ExpandableListDataPump.getData(getContext());
        expandableListTitle = ExpandableListDataPump.getListTitles();
        final CustomExpandableListAdapter expandableListAdapter = new CustomExpandableListAdapter(
                getContext(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                expandableListAdapter.performChildClick(v, groupPosition, childPosition);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        final SearchView searchView = myView.findViewById(R.id.txt_search_ss_browse);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // When the query is cleared, groups 0 to the number of titles minus one are
                // collapsed. This assumes the adapter's group count matches the title list.
                expandableListAdapter.getFilter().filter(newText);
                if (newText.equals("")) {
                    for (int i = 0; i < expandableListTitle.size(); i++ ) {
                        expandableListView.collapseGroup(i);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView handle the submit itself.
                return false;
            }
        });

        return myView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The name is only read when the result is RESULT_OK, and it is then discarded.
        if(resultCode == Activity.RESULT_OK) {
            // the returned food name is not used here
            @SuppressWarnings("unused") String name = intent.getStringExtra("FOODNAME");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getActivity().setTitle("Explorer");
    }
}
