/*
 * Gson target for a paged list whose "data" key is a plain array of Products, not an object
 * wrapping the array as in ProductCategoryModel.
 */
package in.daldaza.businessrover.models.nameid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.daldaza.businessrover.models.productcategory.Products;

import java.util.List;

@SuppressWarnings("unused")
public class NameIdModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<Products> data = null;
    @SerializedName("current_page")
    @Expose
    private String currentPage;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;

    public String getStatus() {
        return status;
    }

    /**
     * Products fields that an entry lacks, such as price, stay null.
     */
    public List<Products> getData() {
        return data;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public Integer getTotalPages() {
        return totalPages;
    }
}
