/*
 * Gson target shared by ProductCategoryModel and NameIdModel; any key missing from a given answer
 * leaves its field null.
 */
package in.daldaza.businessrover.models.productcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product category or a product (products also carry their category and price).
 */
@SuppressWarnings("unused")
public class Products {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * These fields are set only when the JSON carries their keys; an entry without them keeps
     * categoryId, category and price null.
     */
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Price is a String, so arithmetic needs a parse first, e.g. "99.00" becomes 99.0.
     */
    @SerializedName("price")
    @Expose
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }

    public String getPrice() {
        return price;
    }
}
