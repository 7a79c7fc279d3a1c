/*
 * Immutable values for one food row in the expandable list: label, mean, number of values,
 * standard deviation and maximum, all fixed in the constructor.
 */
package ca.telbetor.nickelnavigator;

class ELVObject {
    private final String label;
    private final float meanValue;
    private final int numberOfValues;
    private final float stdDev;
    private final float maxValue;

    /**
     * Values are stored as given, unchecked. equals is not overridden, so sets compare instances
     * by identity.
     */
    public ELVObject( String forLabel, float forMeanValue, int forNumberOfValues, float forStdDev, float forMaxValue) {
        label = forLabel;
        meanValue= forMeanValue;
        numberOfValues = forNumberOfValues;
        stdDev = forStdDev;
        maxValue = forMaxValue;
    }

    public String getLabel() {
        return label;
    }

    public float getMeanValue() {
        return meanValue;
    }

    public int getNumberOfValues() {
        return numberOfValues;
    }

    public float getStdDev() {
        return stdDev;
    }

    public float getMaxValue() {
        return maxValue;
    }
}
