/*
 * Keeps the app's shared in-memory data in one lazily built instance: the food-to-class map,
 * source locations and serving sizes from the database helper, the user's location and journal
 * from a private data file, and per-food nickel statistics. The constructor loads these in a fixed
 * order, because the statistics need the source locations, serving sizes and saved location first.
 * Each database row is weighted by its source's distance from the user's location, and
 * recomputeForNewLocation rebuilds the statistics, re-prices every journal food and saves. Getters
 * hand out the live collections, so edits by callers are seen everywhere.
 */
package ca.telbetor.nickelnavigator;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

//holds all data in app

public class GlobalSingleton {

    /**
     * Journal entries from the data file; readFromFile clears and refills this same list, and
     * recomputeForNewLocation edits its foods in place.
     */
    private final ArrayList<LogEntry> logEntryArray;
    /**
     * Names of every food found in any journal entry; rebuilt in the constructor and by
     * resetFoodFaves.
     */
    private final Set<String> foodFaves;
    /**
     * Food name to class ID, filled by setFoodArrays from the second element the database helper
     * returns.
     */
    private HashMap<String, String> foodClassHashMap;
    /**
     * Food name to its weighted statistics; cleared and refilled by each setFoodStatsHashMap call,
     * so references to it stay current.
     */
    private final HashMap<String, StatsObject> foodStatsHashMap;
    /**
     * Old journal food names mapped to current database names, read only when a journal food has
     * no statistics under its stored name.
     */
    private final HashMap<String,String> newNameHashMap;
    /**
     * Source key to its Location, used to weight each database row by distance from the user.
     */
    private HashMap<String,Location>sourceLocationHashMap;
    /**
     * Food name of each database row in the order the helper returns them, repeats included;
     * reassigned on each statistics rebuild.
     */
    private ArrayList<String> foodL2Array;
    /**
     * Set from the same database result as foodL2Array; getFoodForDesc reads foodL2Array at the
     * position used in this list.
     */
    private ArrayList<String> foodDescriptionArray;
    /**
     * The user's location; a latitude of -1 means none is set, and every row then weighs 1.
     */
    private Location myLocation;
    /**
     * Selectable cities, filled once in the constructor with a no-selection entry at index 0.
     */
    private final ArrayList<CityLocation> cityLocationArray;
    /**
     * Serving size per food class from the database, with sizes saved in the data file written
     * over matching class IDs.
     */
    private final ArrayList<ServingSize> servingSizeArray;
    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static GlobalSingleton instance = null;

    /**
     * Runs once, from getInstance; everything it loads comes through the given context's database
     * and files directory.
     */
    private GlobalSingleton(Context context) {
        Log.d("Singleton", "initializing singleton");

        logEntryArray = new ArrayList<>();

        foodFaves = new HashSet<>();
        foodClassHashMap = new HashMap<>();

        foodStatsHashMap = new HashMap<>();
        newNameHashMap = new HashMap<>();
        sourceLocationHashMap = new HashMap<>();

        servingSizeArray  = new ArrayList<>();
        cityLocationArray = new ArrayList<>();

        // No location until the data file gives one: -1, -1, as readFromFile sets with no file.
        setMyLocation(-1.0, -1.0);

        // Order matters: setFoodArrays fills the source locations, setServingSizeArrays must run
        // before readFromFile so saved sizes overwrite database ones rather than being cleared,
        // and readFromFile must run before setFoodStatsHashMap because the loaded location decides
        // each row's weight.
        setFoodArrays(context);
        setServingSizeArrays(context);
        // A missing or unreadable file leaves the journal empty and the location at -1; the return
        // value isn't checked here.
        readFromFile(context,"nickelNavigatorData.txt");

        //get food faves first time
        for (LogEntry logEntry : logEntryArray) {
            // Favourites are seeded from the loaded journal, so a food eaten on several days
            // appears once in the set.
            ArrayList<Food> foodArrayList = logEntry.getFoodArrayList();
            for (Food food : foodArrayList)
                foodFaves.add(food.getFoodName());
        }

        // Uses only fixed data, so its place in this order doesn't matter.
        addCityLocations();
        // Needs the location read above: with latitude -1 each row weighs 1, otherwise its source
        // distance sets the weight.
        setFoodStatsHashMap(context);

        // Keys must match stored journal names exactly, trailing space included, as in the peanut
        // oil key; renames take effect only in recomputeForNewLocation.
        newNameHashMap.put("Organ meats, salted","Organ meats, cured");
        newNameHashMap.put("Peanut oil ","Peanut oil");
        newNameHashMap.put("Pesto","Pesto, no nuts");
        newNameHashMap.put("Spelt grain, whole","Spelt, raw");
        newNameHashMap.put("Tea, herbal","Tea, herbal, brewed");
        newNameHashMap.put("Wheat kernels/bulgur/semolina","Wheat kernels/bulgur");
        newNameHashMap.put("Coffee beans","Coffee, beans");
        newNameHashMap.put("Coffee","Coffee, brewed");
        newNameHashMap.put("Dried apricot","Dried apricots");
        newNameHashMap.put("Dried cherry","Dried cherries");
        newNameHashMap.put("Dried date","Dried dates");
        newNameHashMap.put("Dried fig","Dried figs");
        newNameHashMap.put("Dried rosehip","Dried rosehips");
        newNameHashMap.put("Basella leaves","Malabar spinach");
        newNameHashMap.put("Prune","Prunes");

        Log.d("Singleton", "done initialization");
    }

    /**
     * Later calls return the first instance and ignore their context argument; only the first
     * context is used to load data.
     */
    public static GlobalSingleton getInstance(Context context) {
        // Return the instance
        if (instance == null)
            instance = new GlobalSingleton(context);

        return instance;
    }

    /**
     * Returns the live set, not a copy, so a caller's changes alter it for everyone.
     */
    Set<String> getFoodFaves() {
        return foodFaves;
    }

    /**
     * Returns null for a name that isn't in the map.
     */
    String getClassIDforFood(String foodName) {
        return (foodClassHashMap.get(foodName));
    }

    /**
     * Live map; a statistics rebuild clears and refills this same object, so held references see
     * the new values.
     */
    HashMap<String, StatsObject> getFoodStatsHashMap() {return foodStatsHashMap;}

    HashMap<String,Location>getSourceLocationHashMap(){return sourceLocationHashMap;}

    /**
     * Live list; readFromFile refills this same object rather than replacing it.
     */
    ArrayList<LogEntry>getLogEntryArray(){return logEntryArray;}

    ArrayList<ServingSize>getServingSizeArray(){return servingSizeArray;}

    /**
     * setMyLocation replaces this object instead of changing it, so fetch it again after a
     * location change.
     */
    Location getMyLocation() {return myLocation;}

    ArrayList<CityLocation>getCityLocationArray(){return cityLocationArray;}

    /**
     * Duplicates collapse through a HashSet, so the result loses database order; rows A, A, B give
     * a two-element list.
     */
    ArrayList<String> getUniqueFoodNameArray(){
        Set<String> foodL2Set = new HashSet<>(foodL2Array);
        return new ArrayList<>(foodL2Set);
    }

    /**
     * Reassigned on each statistics rebuild, so a list fetched before recomputeForNewLocation is
     * the older one.
     */
    ArrayList<String> getFoodDescriptionArray(){return foodDescriptionArray;}

    /**
     * The position indexes foodL2Array directly; one outside its range throws
     * IndexOutOfBoundsException.
     */
    String getFoodForDesc(int position){return foodL2Array.get(position);}

    /**
     * Statistics don't follow a new location by themselves; recomputeForNewLocation must be called
     * afterwards.
     */
    void setMyLocation(double lat, double lng){
        myLocation = new Location(lat,lng,"Home","");
    }

    /**
     * Rebuilds the weighted statistics for the current location, then recomputes each journal
     * food's nickel and each entry's total, and saves the journal.
     */
    void recomputeForNewLocation(Context context) {
        Log.d("Global","recomputing");
        // Must come first, since the loop below reads the rebuilt statistics map.
        setFoodStatsHashMap(context);
        for (int i = 0; i < logEntryArray.size(); i++) {
            LogEntry logEntry = getLogEntryArray().get(i);
            ArrayList<Food> foodArrayList = logEntry.getFoodArrayList();
            // The total is built only from the foods that survive this pass; removed foods add
            // nothing.
            float totalNickel = 0.0f;
            for (int j = 0; j < foodArrayList.size(); j++) {
                String foodName = foodArrayList.get(j).getFoodName();
                float amount = foodArrayList.get(j).getAmount();
                float mean = 0.0f;
                StatsObject statsObject = foodStatsHashMap.get(foodName);
                if (statsObject != null) {
                    // The weighted mean is scaled per 100 units of amount: mean 50 with amount 200
                    // gives 50 × 200 / 100 = 100.
                    mean = (statsObject.getWeightedMean() * amount) / 100.0f;
                    foodArrayList.get(j).setMean(mean);
                    totalNickel += mean;
                }
                else {
                    //food no longer found under this name, try its renamed entry
                    Log.d("Food not found!", foodName);
                    // With no rename for this name the lookup key is null, HashMap returns null,
                    // and the food goes on to removal.
                    statsObject = foodStatsHashMap.get(newNameHashMap.get(foodName));
                    if (statsObject != null) {
                        mean = (statsObject.getWeightedMean() * amount) / 100.0f;
                        // The stored name is switched to the new one, so the next recompute finds
                        // it directly.
                        foodArrayList.get(j).setFoodName(newNameHashMap.get(foodName));
                        foodArrayList.get(j).setMean(mean);
                        totalNickel += mean;
                    } else {
                        // One dialog appears for each removed food; it only informs, and the
                        // removal below happens whatever the user taps.
                        new AlertDialog.Builder(context)
                                .setMessage("A food in your journal wasn't found in the database. " + foodName + " has been removed from your journal.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        // Removing shifts later foods down a place; j-- makes the loop check this
                        // index again so none is skipped. Removing index 1 of [a, b, c] puts c at
                        // index 1, which is checked next.
                        foodArrayList.remove(j);
                        j--;
                    }
                }
            }
            // Set even when every food was removed, giving a total of 0.
            logEntry.setTotalNickel(totalNickel);
        }
        // Saves the renamed foods, removals and new totals to the same file the constructor reads.
        Utils.writeToFile(context,"nickelNavigatorData.txt");
    }

    /**
     * Groups the database rows into runs of one food name and stores one StatsObject per run:
     * weighted mean, row count, weighted standard deviation, largest nickel value and the source
     * label of the run's last row.
     */
    private void setFoodStatsHashMap(Context context) {
        foodStatsHashMap.clear(); //in case this is not the first time called
        DBHelper dbHelper = new DBHelper(context);

        float weightedSum, weightedSS, maxNickel, weight, tweight, tweight2, variance, std;
        String lastFoodName, lastSourceLabel;

        // Six parallel lists come back in one Object array; the casts are unchecked, so a type
        // mismatch only shows when an element is read.
        Object[] allData = dbHelper.getAllLabelNiSourceClassFG();
        //get all label foods, nickel amounts, sources, class IDs, source labels and descriptions
        foodL2Array = (ArrayList<String>) allData[0];
        ArrayList<Float> foodNickelArray = (ArrayList<Float>) allData[1];
        ArrayList<String> sourceArray = (ArrayList<String>) allData[2];
        ArrayList<String> classIDArray = (ArrayList<String>) allData[3];
        ArrayList<String> sourceLabelArray = (ArrayList<String>) allData[4];
        foodDescriptionArray = (ArrayList<String>) allData[5];

        lastFoodName = "";
        float lastServingSize = -1f;
        lastSourceLabel = "";
        weightedSum = weightedSS = maxNickel = tweight = tweight2 = 0.0f;
        int count = 0;

        //array is sorted by food, so weighted mean and STD are accumulated over each run of the same food
        for (int i = 0; i < foodL2Array.size(); i++) {
            // With no location every row weighs 1, so the mean becomes a plain average.
            if (getMyLocation().getLatitude() == -1)
                weight = 1.0f;
            else {
                // Looked up by this row's source key; a key missing from the map gives null.
                Location sourceLocation = sourceLocationHashMap.get(sourceArray.get(i));
                if (sourceLocation == null) {
                    Log.d("NO LOCATION FOR ", i + " " + sourceArray.get(i) + " " + foodL2Array.get(i));
                    // With no distance to weigh by, the row gets weight 1, as with no location set.
                    weight = 1.0f;
                } else {
                    // Distance in km from the user to the source; Utils.weightFunction turns it
                    // into this row's weight.
                    double distance = getDistance(sourceLocation);
                    weight = (float) Utils.weightFunction(distance);
                }
            }
            // A name change closes the previous run. This needs the helper to return each food's
            // rows together; a food split over two runs is stored twice, and the later run
            // replaces the earlier.
            if (!foodL2Array.get(i).equals(lastFoodName)) {
                // At i = 0 there is no previous run, so the empty accumulators aren't stored.
                if (i > 0) {
                    // Unbiased weighted variance: (Σw·x² − (Σw·x)²/V1) · V1 / (V1² − V2), with V1
                    // = Σw and V2 = Σw². With weight 1 and values 2 and 4: (20 − 36/2) · 2 / (4 −
                    // 2) = 2, the sample variance. For a one-row run both factors are zero, so the
                    // float result is NaN.
                    variance = (weightedSS - weightedSum * weightedSum / tweight) * tweight / (tweight * tweight - tweight2);
                    std = (float) Math.sqrt(variance);
                    // The mean is Σw·x / Σw; the stored label is that of the previous run's last
                    // row.
                    foodStatsHashMap.put(lastFoodName, new StatsObject(weightedSum / tweight, count, std, maxNickel, lastSourceLabel));
                }
                // Serving size of the run's first row, kept to compare against later rows of the
                // same food.
                lastServingSize = getServingSizeForClass(classIDArray.get(i));
                //reset
                maxNickel = foodNickelArray.get(i);
                // V1, V2 and both sums restart from this row alone; weight 0.5 with nickel 4 gives
                // a sum of 2 and a squared sum of 8.
                tweight = weight;
                tweight2 = weight * weight;
                weightedSum = maxNickel * weight;
                weightedSS = maxNickel * maxNickel * weight;
                count = 1;
            } else {  //same food as previous row, keep accumulating
                // A mismatch is only logged and doesn't change the statistics.
                if(lastServingSize!=getServingSizeForClass(classIDArray.get(i))){
                    Log.d("GS", "different serving size for " + lastFoodName);
                }
                float nickel = foodNickelArray.get(i);
                // Adds this row's weight to V1, its square to V2, and its weighted value and
                // weighted square to the two sums.
                tweight += weight;
                tweight2 += (weight * weight);
                weightedSum += nickel * weight;
                weightedSS += nickel * nickel * weight;
                count += 1;
                if (nickel > maxNickel)
                    maxNickel = nickel;
            }
            lastFoodName = foodL2Array.get(i);
            // Overwritten on every row, so each run keeps the label of its final row.
            lastSourceLabel = sourceLabelArray.get(i);
            // lastServingSize comes from the run's first row, so this checks the table value; an
            // unknown class gives 0 and isn't logged here.
            if(lastServingSize<0)
                Log.e("EVLdata","negative serving size " + foodL2Array.get(i));
        }
        // Closes the final run, since no later row brings a name change to close it in the loop.
        variance = (weightedSS - weightedSum * weightedSum / tweight) * tweight / (tweight * tweight - tweight2);
        std = (float) Math.sqrt(variance);
        foodStatsHashMap.put(lastFoodName, new StatsObject(weightedSum / tweight, count, std, maxNickel, lastSourceLabel));
    }

    /**
     * Only the name-to-class map from the helper's second element is kept. The source location map
     * is replaced here, so this must run before any statistics build.
     */
    private void setFoodArrays(Context context) {
        DBHelper dbHelper = new DBHelper(context);

        Object[] tempObj = dbHelper.getAllFoodNames();
        foodClassHashMap = (HashMap<String, String>) tempObj[1];
        sourceLocationHashMap = dbHelper.loadSourceLabels();
    }

    /**
     * Rebuilds the serving-size list from three parallel database lists, index i giving one
     * class's ID, name and size.
     */
    void setServingSizeArrays(Context context) {
        DBHelper dbHelper = new DBHelper(context);

        Object[] tempObj = dbHelper.getServingSizeTable();
        ArrayList<String> classIDArr = (ArrayList<String>) tempObj[0];
        ArrayList<String> classNameArr = (ArrayList<String>) tempObj[1];
        ArrayList<Float> servingSizeArr = (ArrayList<Float>) tempObj[2];

        // Clearing stops a second call from doubling entries, but also drops sizes readFromFile
        // wrote in until the file is read again.
        if(servingSizeArray.size() > 0) servingSizeArray.clear();

        for (int i = 0; i < classIDArr.size(); i++) {
            servingSizeArray.add(new ServingSize(classIDArr.get(i), classNameArr.get(i), servingSizeArr.get(i)));
        }
    }

    /**
     * The formula below is the spherical law of cosines on colatitudes, scaled by Earth's mean
     * radius in km. Identical points give t4 = 1 and t2 + t3 = cos² + sin² = 1, so acos gives 0.
     */
    double getDistance(Location location) {
        //d = acos(cos(90 - source.lat) * cos(90-myLocation.lat) + sin(90 - source.lat) * sin(90-myLocation.lat) * cos(source.lng - myLocation.lng))* 6371 km;
        double t2, t3, t4;
        t2 = Math.cos(deg2rad(90 - location.getLatitude())) * Math.cos(deg2rad(90 - myLocation.getLatitude()));
        t3 = Math.sin(deg2rad(90 - location.getLatitude())) * Math.sin(deg2rad(90 - myLocation.getLatitude()));
        t4 = Math.cos(deg2rad(location.getLongitude() - myLocation.getLongitude()));
        // acos returns radians, and radians times the radius give arc length in km.
        return (Math.acos(t2 + t3 * t4) * 6371);
    }

    /**
     * Linear search returning the first class with this ID; an unknown ID logs and returns 0.
     */
    float getServingSizeForClass(String classID) {
        for (int i = 0; i < servingSizeArray.size(); i++) {
            if (servingSizeArray.get(i).getClassID().equals(classID))
                return servingSizeArray.get(i).getServingSize();
        }
        Log.d("ServingSize", "ClassID not found! Cannot return serving size!..." + classID + "...");
        return 0f;
    }

    /**
     * Rebuilds favourites from the current journal, so names no longer in any entry drop out.
     */
    void resetFoodFaves() {
        foodFaves.clear();
        for (LogEntry logEntry : logEntryArray) {
            ArrayList<Food> foodArrayList = logEntry.getFoodArrayList();
            for (Food food : foodArrayList)
                foodFaves.add(food.getFoodName());
        }
    }

    /**
     * Returns true when the whole file was read. A file that can't be read whole changes nothing
     * and is kept as fileName + ".unreadable", so that later saves don't overwrite it.
     */
    boolean readFromFile(Context context, String fileName) {
        //reads location, log entries and user serving sizes from fileName
        File file = new File(context.getFilesDir(), fileName);
        // With no file the journal and servings stay as they are and only the location is reset.
        if(file.exists()) {
            // Try-with-resources closes both streams on success and on failure.
            try (FileInputStream fileInputStream = context.openFileInput(fileName);
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {

                // Layout: a version int, latitude and longitude doubles, an entry count and the
                // entries, then for versions above 2 a serving count and that many ServingSize
                // objects.
                int version = objectInputStream.readInt();
                double lat = objectInputStream.readDouble(), lng = objectInputStream.readDouble();

                int logEntrySize = objectInputStream.readInt();
                ArrayList<LogEntry> readEntries = new ArrayList<>();
                // Entries from versions before 8 need initNoteArrayList so their note list exists;
                // newer entries are used as read.
                if (version < 8) {
                    for (int i = 0; i < logEntrySize; i++) {
                        LogEntry lEntry = (LogEntry) objectInputStream.readObject();
                        lEntry.initNoteArrayList();
                        readEntries.add(lEntry);
                    }
                } else {
                    for (int i = 0; i < logEntrySize; i++) {
                        LogEntry lEntry = (LogEntry) objectInputStream.readObject();
                        readEntries.add(lEntry);
                    }
                }

                ArrayList<ServingSize> userServings = new ArrayList<>();
                // Files of version 2 or lower end after the entries and hold no saved serving
                // sizes.
                if (version > 2) {
                    int userServingSize = objectInputStream.readInt();
                    for (int i = 0; i < userServingSize; i++) {
                        userServings.add((ServingSize) objectInputStream.readObject());
                    }
                }

                // The whole file has been read: only now are the location, journal and servings
                // replaced.
                setMyLocation(lat,lng);
                logEntryArray.clear(); //just in case this gets called twice
                logEntryArray.addAll(readEntries);
                // Each saved size overwrites every database class with the same ID; saved IDs not
                // in the table are ignored.
                for (ServingSize userServing : userServings) {
                    for (int j = 0; j < servingSizeArray.size(); j++) {
                        if (userServing.getClassID().equals(servingSizeArray.get(j).getClassID()))
                            servingSizeArray.get(j).setServingSize(userServing.getServingSize());
                    }
                }

                Log.d("LOAD FILE","LOADED DATA");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                file.renameTo(new File(context.getFilesDir(), fileName + ".unreadable"));
            }
        }
        else {
            Log.d("LOAD FILE","File not found: " + fileName);
            // Matches the constructor's unset location, so every row weighs 1.
            setMyLocation(-1.0,-1.0);
        }
        return false;
    }

    /**
     * Index 0 is the no-selection entry with zero coordinates; the others follow grouped by
     * region: North America, Europe, Oceania, Africa, Asia, South America. add(0, ...) on the
     * empty list is the same as appending.
     */
    private void addCityLocations(){
        cityLocationArray.add(0,new CityLocation("(No selection)","","",0.0,0.0));
        cityLocationArray.add(new CityLocation("North America","Bridgetown","Barbados",-59.61652674,13.10200258));
        cityLocationArray.add(new CityLocation("North America","St. John's","Canada",-52.68100692,47.58498822));
        cityLocationArray.add(new CityLocation("North America","Regina","Canada",-104.6170099,50.45003298));
        cityLocationArray.add(new CityLocation("North America","Halifax","Canada",-63.60000452,44.65002525));
        cityLocationArray.add(new CityLocation("North America","Québec","Canada",-71.24561019,46.83996909));
        cityLocationArray.add(new CityLocation("North America","Winnipeg","Canada",-97.16599186,49.88298749));
        cityLocationArray.add(new CityLocation("North America","Ottawa","Canada",-75.7000153,45.4166968));
        cityLocationArray.add(new CityLocation("North America","Calgary","Canada",-114.0799982,51.08299176));
        cityLocationArray.add(new CityLocation("North America","Vancouver","Canada",-123.1216442,49.27341658));
        cityLocationArray.add(new CityLocation("North America","Montréal","Canada",-73.58329696,45.49999921));
        cityLocationArray.add(new CityLocation("North America","Toronto","Canada",-79.42002079,43.69997988));
        cityLocationArray.add(new CityLocation("North America","San Jose","Costa Rica",-84.08405135,9.93501243));
        cityLocationArray.add(new CityLocation("North America","Havana","Cuba",-82.36418217,23.13195884));
        cityLocationArray.add(new CityLocation("North America","Santo Domingo","Dominican Republic",-69.90008508,18.47007285));
        cityLocationArray.add(new CityLocation("North America","San Salvador","El Salvador",-89.20304122,13.71000165));
        cityLocationArray.add(new CityLocation("North America","Guatemala","Guatemala",-90.52696558,14.62113466));
        cityLocationArray.add(new CityLocation("North America","Port-au-Prince","Haiti",-72.33603459,18.5410246));
        cityLocationArray.add(new CityLocation("North America","Tegucigalpa","Honduras",-87.21752934,14.1020449));
        cityLocationArray.add(new CityLocation("North America","Monterrey","Mexico",-100.3299848,25.66999514));
        cityLocationArray.add(new CityLocation("North America","Mexico City","Mexico",-99.1309882,19.44244244));
        cityLocationArray.add(new CityLocation("North America","Managua","Nicaragua",-86.26849166,12.15301658));
        cityLocationArray.add(new CityLocation("North America","Panama City","Panama", -79.53303715,8.96801719));
        cityLocationArray.add(new CityLocation("North America","San Juan","Puerto Rico", -66.12997929,18.44002301));
        cityLocationArray.add(new CityLocation("North America","Anchorage","USA",-149.9002149,61.21996991));
        cityLocationArray.add(new CityLocation("North America","Salt Lake City","USA",-111.9300519,40.7750163));
        cityLocationArray.add(new CityLocation("North America","Portland","USA",-122.6799901,45.52002382));
        cityLocationArray.add(new CityLocation("North America","San Francisco","USA",-122.4599777,37.74000775));
        cityLocationArray.add(new CityLocation("North America","Phoenix","USA",-112.0699917,33.53997988));
        cityLocationArray.add(new CityLocation("North America","Atlanta","USA",-84.39994938,33.83001385));
        cityLocationArray.add(new CityLocation("North America","Dallas","USA",-96.84001693,32.82002382));
        cityLocationArray.add(new CityLocation("North America","Chicago","USA",-87.75005497,41.82999066));
        cityLocationArray.add(new CityLocation("North America","New York","USA",-73.98001693,40.74997906));
        cityLocationArray.add(new CityLocation("Europe","Vienna","Austria",16.36663896,48.20001528));
        cityLocationArray.add(new CityLocation("Europe","Minsk","Belarus",27.56662716,53.89997744));
        cityLocationArray.add(new CityLocation("Europe","Brussels","Belgium",4.333316608,50.83331708));
        cityLocationArray.add(new CityLocation("Europe","Sarajevo","Bosnia and Herzegovina",18.38300167,43.8500224));
        cityLocationArray.add(new CityLocation("Europe","Sofia","Bulgaria",23.31665401,42.68334943));
        cityLocationArray.add(new CityLocation("Europe","Zagreb","Croatia",15.99999467,45.80000673));
        cityLocationArray.add(new CityLocation("Europe","Prague","Czech Republic",14.46597978,50.08333701));
        cityLocationArray.add(new CityLocation("Europe","København","Denmark",12.56348575,55.67856419));
        cityLocationArray.add(new CityLocation("Europe","Tallinn","Estonia",24.72804073,59.43387738));
        cityLocationArray.add(new CityLocation("Europe","Helsinki","Finland",24.93412634,60.17556337));
        cityLocationArray.add(new CityLocation("Europe","Paris","France",2.333335326,48.86669293));
        cityLocationArray.add(new CityLocation("Europe","Berlin","Germany",13.40154862,52.52181866));
        cityLocationArray.add(new CityLocation("Europe","Athens","Greece",23.73332108,37.98332623));
        cityLocationArray.add(new CityLocation("Europe","Budapest","Hungary",19.08332068,47.50000633));
        cityLocationArray.add(new CityLocation("Europe","Reykjavík","Iceland",-21.95001449,64.15002362));
        cityLocationArray.add(new CityLocation("Europe","Dublin","Ireland",-6.248905682,53.33306114));
        cityLocationArray.add(new CityLocation("Europe","Rome","Italy",12.48325842,41.89595563));
        cityLocationArray.add(new CityLocation("Europe","Pristina","Kosovo",21.16598425,42.66670961));
        cityLocationArray.add(new CityLocation("Europe","Riga","Latvia",24.09996537,56.95002382));
        cityLocationArray.add(new CityLocation("Europe","Vilnius","Lithuania",25.31663529,54.68336631));
        cityLocationArray.add(new CityLocation("Europe","Skopje","Macedonia",21.43346147,42.00000612));
        cityLocationArray.add(new CityLocation("Europe","Valletta","Malta",14.51471065,35.89973248));
        cityLocationArray.add(new CityLocation("Europe","Chisinau","Moldova",28.85771114,47.00502362));
        cityLocationArray.add(new CityLocation("Europe","Podgorica","Montenegro",19.26630692,42.46597251));
        cityLocationArray.add(new CityLocation("Europe","Amsterdam","Netherlands",4.916640176,52.34996869));
        cityLocationArray.add(new CityLocation("Europe","Oslo","Norway",10.74997921,59.91669029));
        cityLocationArray.add(new CityLocation("Europe","Warsaw","Poland",20.99999955,52.25000063));
        cityLocationArray.add(new CityLocation("Europe","Lisbon","Portugal",-9.144866305,38.72272288));
        cityLocationArray.add(new CityLocation("Europe","Bucharest","Romania",26.09994665,44.4333718));
        cityLocationArray.add(new CityLocation("Europe","Volgograd","Russia",44.49996049,48.71000999));
        cityLocationArray.add(new CityLocation("Europe","Yekaterinburg","Russia",60.59995967,56.85002993));
        cityLocationArray.add(new CityLocation("Europe","St. Petersburg","Russia",30.31602006,59.93901451));
        cityLocationArray.add(new CityLocation("Europe","Moscow","Russia",37.61552283,55.75216412));
        cityLocationArray.add(new CityLocation("Europe","Belgrade","Serbia",20.46799068,44.81864545));
        cityLocationArray.add(new CityLocation("Europe","Bratislava","Slovakia",17.11698075,48.15001833));
        cityLocationArray.add(new CityLocation("Europe","Ljubljana","Slovenia",14.51496903,46.05528831));
        cityLocationArray.add(new CityLocation("Europe","Madrid","Spain",-3.683351686,40.40002626));
        cityLocationArray.add(new CityLocation("Europe","Stockholm","Sweden",18.09733473,59.35075995));
        cityLocationArray.add(new CityLocation("Europe","Zürich","Switzerland",8.55001013,47.37998781));
        cityLocationArray.add(new CityLocation("Europe","Istanbul","Turkey", 29.01000159,41.10499615));
        cityLocationArray.add(new CityLocation("Europe","Kiev","Ukraine",30.51662797,50.43336733));
        cityLocationArray.add(new CityLocation("Europe","Glasgow","United Kingdom",-4.250707236,55.87440472));
        cityLocationArray.add(new CityLocation("Europe","London","United Kingdom",-0.116721844,51.49999473));
        cityLocationArray.add(new CityLocation("Oceania","Townsville","Australia",146.7699971,-19.24995034));
        cityLocationArray.add(new CityLocation("Oceania","Adelaide","Australia",138.6000048,-34.93498777));
        cityLocationArray.add(new CityLocation("Oceania","Perth","Australia",115.8399987,-31.95501463));
        cityLocationArray.add(new CityLocation("Oceania", "Melbourne","Australia",144.9750162,-37.82003131));
        cityLocationArray.add(new CityLocation("Oceania","Sydney","Australia",151.1851798,-33.92001097));
        cityLocationArray.add(new CityLocation("Oceania","Suva","Fiji",178.4417073,-18.13301593));
        cityLocationArray.add(new CityLocation("Oceania","Christchurch","New Zealand",172.6300207,-43.53503131));
        cityLocationArray.add(new CityLocation("Oceania","Port Moresby","Papua New Guinea",147.1925036,-9.464707826));
        cityLocationArray.add(new CityLocation("Oceania","Honolulu","USA",-157.8579979,21.30687644));
        //Africa
        cityLocationArray.add(new CityLocation("Africa","Algiers","Algeria",3.05055253,36.7630648));
        cityLocationArray.add(new CityLocation("Africa","Luanda","Angola",13.23442704,-8.838286114));
        cityLocationArray.add(new CityLocation("Africa","Gaborone","Botswana",25.91194779,-24.64631346));
        cityLocationArray.add(new CityLocation("Africa","Ouagadougou","Burkina Faso",-1.524723756,12.37031598));
        cityLocationArray.add(new CityLocation("Africa","Bujumbura","Burundi",29.36000606,-3.37608722));
        cityLocationArray.add(new CityLocation("Africa","Douala","Cameroon",9.709991006,4.060409769));
        cityLocationArray.add(new CityLocation("Africa","Bangui","Central African Republic",18.55828813,4.366644306));
        cityLocationArray.add(new CityLocation("Africa","Ndjamena","Chad",15.04914831,12.11309654));
        cityLocationArray.add(new CityLocation("Africa","Brazzaville","Congo (Brazzaville)",15.28468949,-4.259185772));
        cityLocationArray.add(new CityLocation("Africa","Kinshasa","Congo (Kinshasa)",15.31497188,-4.329724102));
        cityLocationArray.add(new CityLocation("Africa","Djibouti","Djibouti",43.14800167,11.59501446));
        cityLocationArray.add(new CityLocation("Africa","Asmara","Eritrea",38.93332353,15.33333925));
        cityLocationArray.add(new CityLocation("Africa","Addis Ababa","Ethiopia",38.70000443,9.033310363));
        cityLocationArray.add(new CityLocation("Africa","Libreville","Gabon",9.457965046,0.38538861));
        cityLocationArray.add(new CityLocation("Africa","Accra","Ghana",-0.21671574,5.550034606));
        cityLocationArray.add(new CityLocation("Africa","Conakry","Guinea",-13.68023503,9.531522846));
        cityLocationArray.add(new CityLocation("Africa","Bissau","Guinea Bissau",-15.59836084,11.86502382));
        cityLocationArray.add(new CityLocation("Africa","Abidjan","Ivory Coast",-4.04004826,5.319996967));
        cityLocationArray.add(new CityLocation("Africa","Nairobi","Kenya",36.81665686,-1.283346742));
        cityLocationArray.add(new CityLocation("Africa","Maseru","Lesotho",27.48327307,-29.31667438));
        cityLocationArray.add(new CityLocation("Africa","Monrovia","Liberia",-10.80475163,6.31055666));
        cityLocationArray.add(new CityLocation("Africa","Tripoli","Libya",13.18001176,32.89250002));
        cityLocationArray.add(new CityLocation("Africa","Antananarivo","Madagascar",47.5166239,-18.91663735));
        cityLocationArray.add(new CityLocation("Africa","Lilongwe","Malawi",33.78330196,-13.98329507));
        cityLocationArray.add(new CityLocation("Africa","Bamako","Mali",-8.000039105,12.65001467));
        cityLocationArray.add(new CityLocation("Africa","Nouakchott","Mauritania",-15.97534041,18.08642702));
        cityLocationArray.add(new CityLocation("Africa","Port Louis","Mauritius",57.49999385, -20.16663857));
        cityLocationArray.add(new CityLocation("Africa","Casablanca","Morocco",-7.616367433,33.59997622));
        cityLocationArray.add(new CityLocation("Africa","Maputo","Mozambique",32.58916296,-25.95527749));
        cityLocationArray.add(new CityLocation("Africa","Windhoek","Namibia",17.0835461,-22.57000608));
        cityLocationArray.add(new CityLocation("Africa","Niamey","Niger",2.116656045,13.51670595));
        cityLocationArray.add(new CityLocation("Africa","Lagos","Nigeria",3.391531071,6.443261653));
        cityLocationArray.add(new CityLocation("Africa","Kigali","Rwanda",30.06053178,-1.953590069));
        cityLocationArray.add(new CityLocation("Africa","Dakar","Senegal",-17.47313013,14.71583173));
        cityLocationArray.add(new CityLocation("Africa","Freetown","Sierra Leone",-13.23421574,8.470011412));
        cityLocationArray.add(new CityLocation("Africa","Mogadishu","Somalia",45.36667761,2.066681334));
        cityLocationArray.add(new CityLocation("Africa","Johannesburg","South Africa",28.03000972,-26.17004474));
        cityLocationArray.add(new CityLocation("Africa","Cape Town","South Africa",18.43498816,-33.92001097));
        cityLocationArray.add(new CityLocation("Africa","Juba","South Sudan",31.58002559,4.829975198));
        cityLocationArray.add(new CityLocation("Africa","Khartoum","Sudan",32.53417924,15.58807823));
        cityLocationArray.add(new CityLocation("Africa","Dar es Salaam","Tanzania",39.26834184,-6.800012595));
        cityLocationArray.add(new CityLocation("Africa","Tunis","Tunisia",10.1796781,36.80277814));
        cityLocationArray.add(new CityLocation("Africa","Kampala","Uganda",32.58332353,0.316658955));
        cityLocationArray.add(new CityLocation("Africa","Lusaka","Zambia",28.28332759,-15.41664427));
        cityLocationArray.add(new CityLocation("Africa","Harare","Zimbabwe",31.04470943,-17.81778969));
        //Asia
        cityLocationArray.add(new CityLocation("Asia","Kabul","Afghanistan",69.18326005,34.51669029));
        cityLocationArray.add(new CityLocation("Asia","Yerevan","Armenia",44.51355139,40.18115074));
        cityLocationArray.add(new CityLocation("Asia","Baku","Azerbaijan",49.86221716,40.39527203));
        cityLocationArray.add(new CityLocation("Asia","Manama","Bahrain",50.58305172,26.23613629));
        cityLocationArray.add(new CityLocation("Asia","Dhaka","Bangladesh",90.40857947,23.72305971));
        cityLocationArray.add(new CityLocation("Asia","Bandar Seri Begawan","Brunei",114.9332841,4.883331115));
        cityLocationArray.add(new CityLocation("Asia","Phnom Penh","Cambodia",104.9166345,11.55003013));
        cityLocationArray.add(new CityLocation("Asia","Lhasa","China",91.10001013,29.64502382));
        cityLocationArray.add(new CityLocation("Asia","Urumqi","China",87.57500565,43.80501223));
        cityLocationArray.add(new CityLocation("Asia","Chongqing","China",106.5949816,29.56497703));
        cityLocationArray.add(new CityLocation("Asia","Beijing","China",116.3882857,39.92889223));
        cityLocationArray.add(new CityLocation("Asia","Cairo","Egypt",31.24996822,30.04996035));
        cityLocationArray.add(new CityLocation("Asia","Tbilisi","Georgia",44.79079545,41.72500999));
        cityLocationArray.add(new CityLocation("Asia","Hong Kong","Hong Kong S.A.R.",114.1850093,22.3049809));
        cityLocationArray.add(new CityLocation("Asia","Bangalore","India",77.56000972,12.96999514));
        cityLocationArray.add(new CityLocation("Asia","Kolkata","India",88.32467566,22.4949693));
        cityLocationArray.add(new CityLocation("Asia","Delhi","India",77.23000403,28.6699929));
        cityLocationArray.add(new CityLocation("Asia","Jakarta","Indonesia",106.8294376,-6.174417705));
        cityLocationArray.add(new CityLocation("Asia","Tehran","Iran",51.42434403,35.67194277));
        cityLocationArray.add(new CityLocation("Asia","Baghdad","Iraq",44.39386877,33.3386485));
        cityLocationArray.add(new CityLocation("Asia","Jerusalem","Israel",35.20662593,31.77840782));
        cityLocationArray.add(new CityLocation("Asia","Tokyo","Japan",139.7514074,35.68501691));
        cityLocationArray.add(new CityLocation("Asia","Amman","Jordan",35.93329993,31.95002525));
        cityLocationArray.add(new CityLocation("Asia","Astana","Kazakhstan",71.42777421,51.1811253));
        cityLocationArray.add(new CityLocation("Asia","Kuwait","Kuwait",47.97830115,29.36971763));
        cityLocationArray.add(new CityLocation("Asia","Bishkek","Kyrgyzstan",74.58520422,42.87307945));
        cityLocationArray.add(new CityLocation("Asia","Vientiane","Laos",102.59998,17.96669273));
        cityLocationArray.add(new CityLocation("Asia","Beirut","Lebanon",35.50970821,33.87197512));
        cityLocationArray.add(new CityLocation("Asia","Macau","Macau S.A.R",113.5450484,22.20299746));
        cityLocationArray.add(new CityLocation("Asia","Kuala Lumpur","Malaysia",101.6999833,3.166665872));
        cityLocationArray.add(new CityLocation("Asia","Male","Maldives",73.49994747,4.16670819));
        cityLocationArray.add(new CityLocation("Asia","Ulaanbaatar","Mongolia",106.9166158, 47.9166734));
        cityLocationArray.add(new CityLocation("Asia","Rangoon","Myanmar",96.16667761,16.7833541));
        cityLocationArray.add(new CityLocation("Asia","Kathmandu","Nepal",85.31664221,27.71669191));
        cityLocationArray.add(new CityLocation("Asia","Pyongyang","North Korea",125.7546907,39.0194387));
        cityLocationArray.add(new CityLocation("Asia","Muscat","Oman",58.59331213,23.61332481));
        cityLocationArray.add(new CityLocation("Asia","Karachi","Pakistan",66.99000891,24.86999229));
        cityLocationArray.add(new CityLocation("Asia","Manila","Philippines",120.9822172,14.60415895));
        cityLocationArray.add(new CityLocation("Asia","Doha","Qatar",51.53296789,25.28655601));
        cityLocationArray.add(new CityLocation("Asia","Norilsk","Russia",88.22499182,69.34001691));
        cityLocationArray.add(new CityLocation("Asia","Yakutsk","Russia",129.7350162,62.03495892));
        cityLocationArray.add(new CityLocation("Asia","Ulan Ude","Russia",107.6249963,51.82498781));
        cityLocationArray.add(new CityLocation("Asia","Vladivostok","Russia",131.9100256,43.13001467));
        cityLocationArray.add(new CityLocation("Asia","Omsk","Russia",73.39995357,54.98998842));
        cityLocationArray.add(new CityLocation("Asia","Riyadh","Saudi Arabia",46.77274166,24.64083315));
        cityLocationArray.add(new CityLocation("Asia","Singapore","Singapore",103.8558207,1.293033466));
        cityLocationArray.add(new CityLocation("Asia","Seoul","South Korea",126.999731,37.5663491));
        cityLocationArray.add(new CityLocation("Asia","Colombo","Sri Lanka",79.85775061,6.931965758));
        cityLocationArray.add(new CityLocation("Asia","Damascus","Syria",36.29999589,33.500034));
        cityLocationArray.add(new CityLocation("Asia","Taipei","Taiwan",121.5683333,25.03583333));
        cityLocationArray.add(new CityLocation("Asia","Bangkok","Thailand",100.5166447,13.74999921));
        cityLocationArray.add(new CityLocation("Asia","Ankara","Turkey",32.86439164,39.92723859));
        cityLocationArray.add(new CityLocation("Asia","Ashgabat","Turkmenistan",58.38329911,37.94999493));
        cityLocationArray.add(new CityLocation("Asia","Samarqand","Uzbekistan",66.94499874,39.67001914));
        cityLocationArray.add(new CityLocation("Asia","Hanoi","Vietnam",105.8500142,21.03332725));
        cityLocationArray.add(new CityLocation("Asia","Ho Chi Minh City","Vietnam",106.6950272,10.78002545));
        cityLocationArray.add(new CityLocation("Asia","Sanaa","Yemen",44.20659338,15.3547333));
        //South America
        cityLocationArray.add(new CityLocation("South America","Córdoba","Argentina", -64.18229456,-31.39995807));
        cityLocationArray.add(new CityLocation("South America","La Paz","Bolivia", -68.14998519,-16.49797361));
        cityLocationArray.add(new CityLocation("South America","Manaus","Brazil",-60.00001754,-3.100031719));
        cityLocationArray.add(new CityLocation("South America","Belem","Brazil",-48.48002303,-1.450003236));
        cityLocationArray.add(new CityLocation("South America","Brasilia","Brazil",-47.91605229,-15.78334023));
        cityLocationArray.add(new CityLocation("South America","Rio de Janeiro","Brazil",-43.22502079,-22.92502317));
        cityLocationArray.add(new CityLocation("South America","Santiago","Chile",-70.66704085,-33.45001382));
        cityLocationArray.add(new CityLocation("South America","Bogota","Colombia",-74.08334396,4.596423563));
        cityLocationArray.add(new CityLocation("South America","Guayaquil","Ecuador",-79.92004195,-2.220033754));
        cityLocationArray.add(new CityLocation("South America","Georgetown","Guyana",-58.16702865,6.801973693));
        cityLocationArray.add(new CityLocation("South America","Asuncion","Paraguay",-57.64150517,-25.29640298));
        cityLocationArray.add(new CityLocation("South America","Lima","Peru",-77.05006209,-12.04801268));
        cityLocationArray.add(new CityLocation("South America","Paramaribo","Suriname",-55.16703089,5.83503013));
        cityLocationArray.add(new CityLocation("South America","Montevideo","Uruguay",-56.17105229,-34.85804157));
        cityLocationArray.add(new CityLocation("South America","Caracas","Venezuela",-66.91703719,10.50099855));
    }

    /**
     * Degrees to radians: 180 gives π and 90 gives π/2.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
}
