package ca.telbetor.nickelnavigator;

/**
 * A city the user can pick as their location in CitySelectionDialogFragment. Its label is the
 * city and country shown in the spinner.
 */
class CityLocation extends Location {

    /**
     * Coordinates are given longitude first, then latitude, as in GlobalSingleton's city list.
     * The region only groups that list.
     */
    CityLocation(String region, String city, String country, double longitude, double latitude) {
        super(latitude, longitude, city + ", " + country, "");
    }

    String getCityString() {
        return getLabel();
    }
}
