/*
 * Gson target for a product's attribute answer, with no paging fields; the ProductAttribute list
 * is nested in Data under "attributes".
 */
package in.daldaza.businessrover.models.productattribuute;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ProductAttributeModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when the key is absent, so callers check it before building any choice list from
         * it.
         */
        @SerializedName("attributes")
        @Expose
        private List<ProductAttribute> attributes = null;

        public List<ProductAttribute> getAttributes() {
            return attributes;
        }
    }
}
