/*
 * Gson target for a paged customer list: status and paging fields sit at the top level, and the
 * customers sit one level down in Data.
 */
package in.daldaza.businessrover.models.customers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class CustomersModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * current_page is a String while total_pages is an Integer, so comparing them needs a parse
     * first, e.g. "2" against 5.
     */
    @SerializedName("current_page")
    @Expose
    private String currentPage;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public static class Data {

        @SerializedName("customers")
        @Expose
        private List<Customer> customers = null;

        public List<Customer> getCustomers() {
            return customers;
        }
    }
}
