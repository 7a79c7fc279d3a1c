package ca.telbetor.nickelnavigator;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the category-to-foods map for the list adapter from the singleton's food statistics.
 */
class ExpandableListDataPump {

    /**
     * Static and shared. getListTitles reads it, so it returns nothing until getData has run.
     */
    private static final ArrayList<Category> catArray = new ArrayList<>();

    public static HashMap<String, List<ELVObject>> getData(Context c) {
        // Read the stats hashmap into the expandable list detail, one list per category

        HashMap<String, List<ELVObject>> expandableDetailList = new HashMap<>();
        GlobalSingleton g = GlobalSingleton.getInstance(c);

        // Run for each category
        catArray.clear();

        // Keys are matched to StatsObject.getFoodGroup() by exact string equality, so "2.1" does
        // not match "2.10". Foods whose group matches no key appear in no category. This order
        // sets the group order in the list.
        catArray.add(new Category("1","Dairy products and substitutes"));
        catArray.add(new Category("2.1","Grain products and bakery"));
        catArray.add(new Category("2.2","Whole grains, flours and starches"));
        catArray.add(new Category("3.1","Fruits - Berries"));
        catArray.add(new Category("3.3", "Fruits - Citrus"));
        catArray.add(new Category("3.4", "Fruits - Other"));
        catArray.add(new Category("4.1", "Vegetables - Root"));
        catArray.add(new Category("4.2", "Vegetables - Leafy"));
        catArray.add(new Category("4.3", "Vegetables - Other"));
        catArray.add(new Category("4.4", "Vegetables - Cooked"));
        catArray.add(new Category("6", "Meat, poultry and eggs"));
        catArray.add(new Category("6.2", "Meat, poultry and eggs - Cooked"));
        catArray.add(new Category("7","Fish and seafood"));
        catArray.add(new Category("7.2", "Fish and seafood - Cooked"));
        catArray.add(new Category("8", "Beans and bean products"));
        catArray.add(new Category("9", "Nuts and seeds"));
        catArray.add(new Category("10.1", "Beverages - Alcoholic"));
        catArray.add(new Category("10.2", "Beverages - Juices"));
        catArray.add(new Category("10.3", "Beverages - Hot"));
        catArray.add(new Category("10.4", "Beverages - Other"));
        catArray.add(new Category("11", "Herbs and spices"));
        catArray.add(new Category("12","Fats and oils"));
        catArray.add(new Category("14", "Snacks"));
        catArray.add(new Category("15", "Sugars and sweets"));
        catArray.add(new Category("16","Sauces, dips, condiments and spreads"));
        catArray.add(new Category("17", "Miscellaneous"));

        float servingSize;

        for (int i = 0; i < catArray.size(); i++) {
            // Take the weighted means from the stats objects for the foods in this category

            List<ELVObject> each = new ArrayList<>();

            // Scans the whole stats map once per category.
            for (Map.Entry<String, StatsObject> entry : g.getFoodStatsHashMap().entrySet()) {  // run through entire hashmap, pull out just those with the correct food group ID
                // The key of the statshashmap itself is food name
                if (entry.getValue().getFoodGroup().equals(catArray.get(i).getCategoryKey())) {
                    StatsObject stats = entry.getValue();
                    servingSize = g.getServingSizeForClass(g.getClassIDforFood(entry.getKey()));
                    // Scales from per 100 g to one serving. For example, a weighted mean of 40
                    // with a 25 g serving gives 10.
                    each.add(new ELVObject(entry.getKey(),
                            stats.getWeightedMean() * servingSize / 100,
                            stats.getNumber(),
                            stats.getStdDev() * servingSize / 100,
                            stats.getMaxValue() * servingSize / 100
                            ));    // if food group id matches, add that food to the list of foods
                }
            }

           // Lowest nickel foods show up at the top
           Collections.sort(each, new Comparator<ELVObject>() {
                @Override
                // Parameters are two items from the list
                public int compare(ELVObject first, ELVObject second) {
                    // Float.compare gives a consistent order, including NaN, which goes last.
                    return Float.compare(first.getMeanValue(), second.getMeanValue());   // Ascending sort
                }
            });

            // Keyed by label, so labels must be unique. getListTitles returns these same labels
            // for lookup.
            expandableDetailList.put(catArray.get(i).getCategoryLabel(), each);  //put category name and a reference to category list into hashmap
        }

        return expandableDetailList;
    }

    public static ArrayList<String> getListTitles() {

        ArrayList<String> listTitles = new ArrayList<>();

        for (int i = 0; i < catArray.size(); i++) {
            listTitles.add(catArray.get(i).getCategoryLabel());
        }

        return listTitles;
    }

    private static class Category {

        private final String key;
        private final String label;

        Category(String refKey, String description) {
            key = refKey;
            label = description;
        }

        String getCategoryKey() {
            return key;
        }

        String getCategoryLabel() {
            return label;
        }

        }

}
