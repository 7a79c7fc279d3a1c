/*
 * Holds a food class's identifier, description and serving size; only the size can change after
 * construction, and the class is Serializable.
 */
package ca.telbetor.nickelnavigator;

import java.io.Serializable;

//Serving size (in grams) for a food class
class ServingSize implements Serializable {
    private final String classID;
    private final String classDescription;
    private float servingSize;

    ServingSize(String id, String description, float s) {
        classID = id;
        classDescription = description;
        servingSize = s;
    }

    String getClassID() {
        return classID;
    }
    String getClassDescription() {
        return classDescription;
    }
    float getServingSize() {
        return servingSize;
    }
    /**
     * ServingSizeDialogFragment passes grams here, converting ounce input first.
     */
    void setServingSize(float f) {
        servingSize=f;
    }
}
