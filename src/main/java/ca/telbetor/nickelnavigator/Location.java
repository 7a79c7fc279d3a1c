/*
 * Holds one labelled map point: two double coordinates plus a label and a reference string, set by
 * the constructor and only read afterwards.
 */
package ca.telbetor.nickelnavigator;

class Location {

    private double latitude;
    private double longitude;
    private String label;
    private String reference;

    /**
     * Leaves both coordinates at 0.0 and both strings null.
     */
    public Location() {
    }

    public Location(double latitude, double longitude, String label, String reference) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.reference = reference;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    String getLabel() {
        return label;
    }

    String getReference() {
        return reference;
    }
}
