/*
 * Gson data holder for one type/value pair of a product; each field reads and writes the JSON key
 * named in its @SerializedName, and both stay null until set.
 */
package in.daldaza.businessrover.models.saveproduct;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Attribute {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("value")
    @Expose
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
