/*
 * Gson target for one line of OrderHistoryModel.Data. Names, quantity and price arrive as strings,
 * and the chosen attributes as a list of the saveproduct Attribute type.
 */
package in.daldaza.businessrover.models.orderhistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.daldaza.businessrover.models.saveproduct.Attribute;

import java.util.List;

/**
 * One ordered product line of an order.
 */
@SuppressWarnings("unused")
public class Order {

    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    /**
     * Quantity and price are strings, so a line total needs both parsed first, e.g. "3" and
     * "120.50" give 361.5.
     */
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("attribute")
    @Expose
    private List<Attribute> attribute = null;

    public String getProductName() {
        return productName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public List<Attribute> getAttribute() {
        return attribute;
    }
}
