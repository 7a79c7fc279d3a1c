/*
 * Serves category groups and food rows to an expandable list, building each row's value text,
 * reliability message and colour patch, and filters both levels by a search string. All
 * position-based getters read groupTitles and expandableListDetail, which the filter replaces
 * together in publishResults. A search of three or more characters keeps foods whose own name
 * matches or whose source description matches; shorter text shows everything again. A tapped food
 * starts ExplorerActivity with its label, which needs the context to be an Activity.
 */
package ca.telbetor.nickelnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for a two-level list: groups are category titles and children are ELVObject rows.
 * Filtering swaps expandableListDetail and groupTitles, while expandableListTitle and
 * fullDetail keep the full data so any search can start over from everything.
 */
class CustomExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    private final Context context;
    private final List<String> expandableListTitle;
    private HashMap<String, List<ELVObject>> expandableListDetail;
    private final HashMap<String, List<ELVObject>> fullDetail;
    /**
     * Holds only the categories present in expandableListDetail, in expandableListTitle's order;
     * list positions index into this list.
     */
    private List<String> groupTitles;
    /**
     * Created lazily by getFilter and reused after that.
     */
    private ELVFilter elvFilter;


    /**
     * Caches a row's child views on the row itself, so a recycled row skips the findViewById
     * calls.
     */
    private static class ViewHolder {
        ImageView colourPatch;
        TextView labelText;
        TextView valueText;
        TextView messageText;
    }


    CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                HashMap<String, List<ELVObject>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        // Both fields point at the same map at first. publishResults only reassigns
        // expandableListDetail and never changes the map, so fullDetail keeps the full data.
        fullDetail = expandableListDetail;
        groupTitles = expandableListTitle;
    }


    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Maps the group position to its category title, then to that category's list, then to the
        // child. This relies on every title in groupTitles having a list in the map, which
        // publishResults ensures.
        return this.expandableListDetail.get(this.groupTitles.get(listPosition))
                .get(expandedListPosition);
    }

    boolean performChildClick(View view, int groupPosition, int childPosition) {
        // The cast fails unless the adapter was built with an Activity as its context.
        Activity a = (Activity) context;
        Intent i = new Intent(a, ExplorerActivity.class);
        // Passes the food's label under the extra "FOODNAME" and starts the activity with request
        // code 4.
        i.putExtra("FOODNAME", expandableListDetail.get(groupTitles.get(groupPosition)).get(childPosition).getLabel());
        a.startActivityForResult(i, 4);

        return false;
    }


    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // The id is only the position within the group, so it repeats across groups and changes
        // when filtering moves rows; hasStableIds reports false to match.
        return expandedListPosition;
    }


    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View v;
        ELVObject thisELVO;
        String msg;

        // This area speeds up list scrolling
        if ( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate( R.layout.list_item, parent, false );
            ViewHolder holder = new ViewHolder();
            holder.colourPatch = v.findViewById( R.id.colourPatch );
            holder.labelText = v.findViewById( R.id.expandedListItemText );
            holder.valueText = v.findViewById( R.id.expandedListItemValue );
            holder.messageText = v.findViewById( R.id.messageTV );
            v.setTag( holder );
        }
        else {
            v = convertView;  //Already inflated so pull the holder back out
        }

        final ViewHolder holder = (ViewHolder) v.getTag();

        thisELVO = (ELVObject) getChild(listPosition, expandedListPosition);

        holder.labelText.setText( thisELVO.getLabel() );

        final float value = thisELVO.getMeanValue();

        // Converts the serving mean into the text shown as the row's value.
        String description = Utils.ruleOfFours( context, value );  // This gets back a range

        holder.valueText.setText(description);

        // Next we create a message about the reliability of the average
        if ( thisELVO.getNumberOfValues() == 1 ) {
            msg = "Unreliable, 1 measurement";
        }
        else if ( thisELVO.getNumberOfValues() < 3 ) {
            msg = "Unreliable, " + thisELVO.getNumberOfValues() + " measurements";
        }
        else {
            if ( thisELVO.getStdDev() > 20 ) {
                msg = "Very wide variation";
            }
            else if ( thisELVO.getStdDev() > 10 ) {
                msg = "Wide variation";
            }
            else {
                msg = "";
            }

            // The high-nickel hint needs a mean under 20 but a maximum above a threshold, and the
            // 90 test comes before the 40 test. For example, 5 values with stdDev 15, mean 12 and
            // max 50 give "Wide variation, possibly very high nickel".
            if ( msg.equals( "" ) ){
                if ( thisELVO.getMeanValue() < 20 && thisELVO.getMaxValue() > 90 ) {
                    msg = "Possibly extremely high nickel";
                }
                else if ( thisELVO.getMeanValue() < 20 && thisELVO.getMaxValue() > 40 ) {
                    msg = "Possibly very high nickel";
                }
            }
            else {  // There is already a message about wide variation
                if ( thisELVO.getMeanValue() < 20 && thisELVO.getMaxValue() > 90 ) {
                    msg = msg + ", possibly extremely high nickel";
                }
                else if ( thisELVO.getMeanValue() < 20 && thisELVO.getMaxValue() > 40 ) {
                    msg = msg + ", possibly very high nickel";
                }
            }
        }

        if ( msg.equals( "" ) ) {
            // GONE also frees the message's space. VISIBLE must be set again in the other branch
            // because a recycled row may have been hidden.
            holder.messageText.setVisibility(View.GONE);
        }
        else {
            holder.messageText.setText(msg);
            holder.messageText.setVisibility(View.VISIBLE);
        }

        // Tints the patch by the serving mean, the same value used for the text above.
        holder.colourPatch.setColorFilter( Utils.colourByNi(thisELVO.getMeanValue() ) );

        return v;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(this.groupTitles.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.groupTitles.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);

        // Only inflation is skipped on reuse; the typeface and text are set on every call because
        // a recycled view may show another group.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group,
                    parent,false);
        }

        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the filter changes which groups and children exist.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }


    @Override
    public Filter getFilter() {
        if (elvFilter == null) {
            elvFilter = new ELVFilter();
        }

        return elvFilter;
    }


    private class ELVFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // A null constraint or one under 3 characters returns fullDetail unchanged, so "ri"
            // shows every category and "ric" starts a search.
            if (constraint != null && constraint.length() > 2) {
                // Maps each category to the foods in it that match the search
                HashMap<String, List<ELVObject>> filterResultsData = new HashMap<>();
                // Lowercased once, and descriptions and labels are lowercased before contains, so
                // matching ignores case.
                constraint = constraint.toString().toLowerCase();

                // Search the food descriptions first
                ArrayList<String> descriptions = new ArrayList<>( GlobalSingleton.getInstance(context).getFoodDescriptionArray() );

                // Then find the food for each matching description in the categories
                String itemDesc = "";
                String thisFilteredFood;
                for (int i = 0, size = descriptions.size(); i < size; i++) {
                    final String desc = descriptions.get(i).toLowerCase();
                    // itemDesc holds only the previous description, so only adjacent repeats are
                    // skipped, and only the first description of such a run is looked up.
                    if (!desc.equals(itemDesc)) {

                        if (desc.contains(constraint) ) {
                            thisFilteredFood = GlobalSingleton.getInstance(context).getFoodForDesc(i);

                            // Loops over fullDetail.size() but indexes expandableListTitle, so
                            // the title list needs at least as many entries as the map.
                            for (int k = 0; k < fullDetail.size(); k++) {
                                String category = expandableListTitle.get(k);
                                List<ELVObject> listItem;

                                List<ELVObject> filterListItem = fullDetail.get(category);
                                List<ELVObject> tempListItem = new ArrayList<>();
                                for (ELVObject elvo : filterListItem) {

                                    // Labels are compared exactly against the food name, and the
                                    // scan stops at the first match in the category.
                                    if (elvo.getLabel().equals(thisFilteredFood)) {
                                        tempListItem.add(elvo);
                                        break;
                                    }
                                }

                                // Stop at the first category that contains the food
                                if (tempListItem.size() > 0) {
                                    if (filterResultsData.containsKey(category)) {
                                        // Merging through a HashSet drops objects already present.
                                        // ELVObject does not override equals, so the set compares
                                        // by identity, which works because every object comes from
                                        // fullDetail. The order this loses is restored in the name
                                        // pass below.
                                        Set<ELVObject> set = new HashSet<>(filterResultsData.get(category));
                                        set.addAll(tempListItem);
                                        listItem = new ArrayList<>(set);
                                        filterResultsData.put(category, listItem);
                                        break;
                                    } else {
                                        filterResultsData.put(category, tempListItem);
                                        break;
                                    }
                                }
                            }
                        }
                        itemDesc = desc;  // To skip duplicates
                    }
                }

                // Get collections of matches for food names
                String category;
                List<ELVObject> filterListItem;

                // Name matches run second. A category's list keeps its description matches too, in
                // the category's own order.
                for (int i = 0; i < fullDetail.size(); i++) {
                    category = expandableListTitle.get(i);
                    filterListItem = fullDetail.get(category);
                    List<ELVObject> descMatches = filterResultsData.get(category);
                    List<ELVObject> tempListItem = new ArrayList<>();
                    for (ELVObject obj : filterListItem) {
                        if (obj.getLabel().toLowerCase().contains(constraint)
                                || (descMatches != null && descMatches.contains(obj))) {
                            tempListItem.add(obj);
                        }
                    }

                    // Categories with no match are left out, so a search matching nothing leaves
                    // the map empty and the list shows no groups.
                    if (tempListItem.size() > 0) {
                        filterResultsData.put(category, tempListItem);
                    }
                }

                // The count is the number of matching categories, not foods.
                results.count = filterResultsData.size();
                results.values = filterResultsData;
            } else {
                results.count = fullDetail.size();
                results.values = fullDetail;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores a HashMap of category to food
            // list in values.
            expandableListDetail = (HashMap<String, List<ELVObject>>) results.values;
            groupTitles = new ArrayList<>();

            // Rebuilding from expandableListTitle keeps groups in their fixed order, whatever the
            // HashMap's iteration order is.
            for (int i = 0; i < expandableListTitle.size(); i++) {
                String thisCategory = expandableListTitle.get( i );
                if (expandableListDetail.containsKey( thisCategory)) {
                    groupTitles.add( thisCategory );
                }
            }

            // Makes the list view re-query counts and views from the new data.
            notifyDataSetChanged();
        }

    }

}
