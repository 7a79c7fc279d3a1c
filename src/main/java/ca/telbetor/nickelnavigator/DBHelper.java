/*
 * Reads the SQLite file nickelInFoods.db through SQLiteOpenHelper and turns its Main, Sources and
 * ServingSize tables into Java collections. Each query method opens a readable database, walks one
 * cursor, then closes both the cursor and the database, so no connection is shared between calls.
 * Results with several columns come back as an Object[] of parallel lists, where one index is one
 * row, and callers cast each slot. onCreate and onUpgrade are empty, so the helper creates and
 * migrates no tables itself.
 */
package ca.telbetor.nickelnavigator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. Raising it would call onUpgrade, which does nothing here.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DB_FILE_NAME = "nickelInFoods.db";
    private final Context mContext;

    DBHelper(Context context) {
        super(context, DB_FILE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }


    /**
     * Returns SourceID mapped to a Location; if a SourceID repeats, the last row read replaces the
     * earlier one.
     */
    HashMap<String, Location> loadSourceLabels() {
        HashMap<String, Location> locationsHashMap = new HashMap<>();
        Location sourceLocation;

        SQLiteDatabase dbRead = this.getReadableDatabase();

            Cursor cursor = dbRead.query(
                    "Sources",  //Table name
                    new String[]{"SourceID", "Latitude", "Longitude", "SourceLabel", "Reference"},   //Columns wanted
                    null,  //String whereClause
                    null,  //String[] whereArgs
                    null,   //String groupBy
                    null,   //String having
                    null,   //String orderBy
                    null    //String limit
            );

            while (cursor.moveToNext()){
                String thisLabel = cursor.getString(3);
                // Column indices follow the projection: 1 Latitude, 2 Longitude, 3 SourceLabel, 4
                // Reference.
                sourceLocation = new Location(cursor.getDouble(1),cursor.getDouble(2),thisLabel, cursor.getString(4));
                locationsHashMap.put( cursor.getString(0), sourceLocation );
            }  // end while statement

            cursor.close();
            dbRead.close();

        return locationsHashMap;
    }


    /**
     * Returns means, source ids and descriptions for the rows whose NewFoodLevel2 equals
     * foodGroup, as three parallel lists.
     */
    Object[] getAllFoodData(String foodGroup) {

        GlobalSingleton singleton = GlobalSingleton.getInstance(mContext);

        SQLiteDatabase dbRead = this.getReadableDatabase();

        // Ordering by CAST(Mean AS REAL) sorts numerically, so 9 comes before 10; as text, "10"
        // would sort before "9".
        Cursor c = dbRead.query(
                "Main",  //Table name
                new String[]{"FoodClassID", "SourceID", "Description", "Mean"},   //Columns wanted
                "NewFoodLevel2 =?",  //String whereClause
                new String[]{foodGroup},  //String[] whereArgs
                null,   //String groupBy
                null,   //String having
                "CAST(Mean AS REAL)",   //String orderBy
                null    //String limit
        );

        ArrayList<Float> meanAL = new ArrayList<>();
        ArrayList<String> sourceIDAL = new ArrayList<>();
        ArrayList<String> descriptionAL = new ArrayList<>();

        while (c.moveToNext()) {
            // Serving size is looked up per row by that row's FoodClassID. For example, a Mean of
            // 50 per 100 g with a 30 g serving is stored as 15.
            final float servingSize = singleton.getServingSizeForClass(c.getString(0));
            meanAL.add(
                    (c.getFloat(3)) // get the 4th column from " cursor.get"
                    * servingSize
                    / 100 // values are given per 100 g
            );
            sourceIDAL.add( c.getString(1) );
            descriptionAL.add( c.getString(2) );
        }

        c.close();
        dbRead.close();

        return new Object[]{meanAL, sourceIDAL, descriptionAL};
    }


    /**
     * Returns the distinct NewFoodLevel2 names plus name-to-class and class-to-name maps.
     */
    Object[] getAllFoodNames() {

        HashSet<String> foodItemHashSet = new HashSet<>();
        HashMap<String,String> foodNameFoodClassIDHashMap = new HashMap<>();
        HashMap<String,String> foodClassIDFoodNameHashMap = new HashMap<>();

        Cursor c;

        SQLiteDatabase dbRead = this.getReadableDatabase();

        c = dbRead.query(
                "Main",  //Table name
                new String[]{"FoodClassID", "NewFoodLevel2"},   //Columns wanted
                null,  //String whereClause
                null,  //String[] whereArgs
                null,   //String groupBy
                null,   //String having
                null    //String orderBy
        );

        // With no orderBy, when a name has several class ids (or a class id several names),
        // whichever row SQLite returns last decides the map entry.
        while (c.moveToNext()) {

            foodItemHashSet.add( c.getString(1) );
            foodNameFoodClassIDHashMap.put( c.getString(1), c.getString(0) );
            foodClassIDFoodNameHashMap.put(c.getString(0), c.getString(1));
        }

        c.close();
        dbRead.close();

        return new Object[] { foodItemHashSet, foodNameFoodClassIDHashMap, foodClassIDFoodNameHashMap };

    }


        /**
         * Returns every Main row sorted by NewFoodLevel2, as six parallel lists. Unlike
         * getAllFoodData, Mean here is not scaled by serving size.
         */
        Object[] getAllLabelNiSourceClassFG() {

        ArrayList<String> labelAL = new ArrayList<>();
        ArrayList<Float> meanAL = new ArrayList<>();
        ArrayList<String> sourceIDAL = new ArrayList<>();
        ArrayList<String> foodClassIDAL = new ArrayList<>();
        ArrayList<String> foodGroupAL = new ArrayList<>();
        ArrayList<String> descriptionAL = new ArrayList<>();

        SQLiteDatabase dbRead = this.getReadableDatabase();

        /* Columns: 0 NewFoodLevel2, 1 Mean NI, 2 SourceID, 3 FoodClassID, 4 FoodGroup, 5 Description */
        Cursor c = dbRead.query(
                "Main",  // Table name
                new String[]{"NewFoodLevel2", "Mean", "SourceID", "FoodClassID", "FoodGroup", "Description"},  // Columns wanted
                null,  // String whereClause
                null,  // String whereArgs
                null,  // String groupBy
                null,  // String having
                "NewFoodLevel2 ASC",  // String orderBy
                null  // String limit
        );

        while (c.moveToNext()){
            labelAL.add( c.getString(0) );
            meanAL.add( c.getFloat(1) );
            sourceIDAL.add( c.getString(2) );
            foodClassIDAL.add( c.getString(3) );
            foodGroupAL.add( c.getString(4) );
            descriptionAL.add( c.getString(5) );
        }  // end while statement

        c.close();
        dbRead.close();

        Log.d("DB", labelAL.size() + " elements in database");

        // Own label results, Ni results, source, food class, food group, description
        return new Object[]{labelAL, meanAL, sourceIDAL, foodClassIDAL, foodGroupAL, descriptionAL};
    }


   /**
    * Returns class id, class description and reference amount from ServingSize as three parallel
    * lists in table order.
    */
   Object[] getServingSizeTable() {

        SQLiteDatabase dbRead = this.getReadableDatabase();

        ArrayList<String> foodClassIDAL = new ArrayList<>();
        ArrayList<String> classDescriptionAL = new ArrayList<>();
        ArrayList<Float> referenceAmountAL = new ArrayList<>();

        Cursor c = dbRead.query(
                "ServingSize",  //Table name
                new String[]{"FoodClassID", "ClassDescription", "ReferenceAmount"},  //What columns you want
                null,  //String whereClause
                null,  //String[] whereArgs
                null,  //String groupBy
                null,  //String having
                null   //String orderBy
        );

        while (c.moveToNext()){
            foodClassIDAL.add( c.getString(0) );  //The parameter is the column index in the query
            classDescriptionAL.add( c.getString(1) );
            referenceAmountAL.add( c.getFloat(2) );
        }

        c.close();
        dbRead.close();

        return new Object[] {foodClassIDAL, classDescriptionAL, referenceAmountAL};
    }


    /* Getting all references */
     HashSet<String> getReferences(){
        String reference;
        // A set, so repeated reference text across Sources rows appears once.
        HashSet<String> referencesHS = new HashSet<>();

        SQLiteDatabase dbRead = this.getReadableDatabase();
        Cursor cursor = dbRead.query(
                "Sources",  //Table name
                new String[]{"Reference"},    //Columns wanted
                null,  //String whereClause
                null,  //String[] whereArgs
                null,   //String groupBy
                null,   //String having
                null    //String orderBy
        );

        while (cursor.moveToNext()){
            reference = cursor.getString(0);
            referencesHS.add( reference );
        }

        cursor.close();
        dbRead.close();

        return referencesHS;
    }


    /**
     * Empty, so no schema is created if the file has no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
