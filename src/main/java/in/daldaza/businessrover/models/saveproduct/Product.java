/*
 * Gson model of one ordered product, filled through its setters before it is serialized. Product
 * and category ids are boxed Integers, quantity and price are strings, and any variants are
 * carried as a list of Attribute pairs.
 */
package in.daldaza.businessrover.models.saveproduct;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product line of a sales order, sent by Gson inside the order_product body.
 */
@SuppressWarnings("unused")
public class Product {

    /**
     * Boxed, so an unset id stays null, and Gson's default serialization then leaves the key out.
     */
    @SerializedName("product_id")
    @Expose
    private Integer productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    /**
     * Quantity and price travel as text; nothing here checks that they parse as numbers.
     */
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Stays null until setAttributes is called, so with Gson's default settings a product without
     * attributes sends no attributes key at all.
     */
    @SerializedName("attributes")
    @Expose
    private List<Attribute> attributes = null;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
