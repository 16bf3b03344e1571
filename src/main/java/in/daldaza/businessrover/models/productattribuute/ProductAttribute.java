/*
 * Gson target for one product attribute: its name and the list of values it offers, as strings.
 */
package in.daldaza.businessrover.models.productattribuute;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ProductAttribute {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Null, not empty, when "attribute_details" is absent.
     */
    @SerializedName("attribute_details")
    @Expose
    private List<String> attributeDetails = null;

    public String getName() {
        return name;
    }

    public List<String> getAttributeDetails() {
        return attributeDetails;
    }
}
