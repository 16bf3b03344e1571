/*
 * Gson target for a paged punch history answer, with the punches in Data under "punches" and both
 * paging numbers as Integer.
 */
package in.daldaza.businessrover.models.punchhistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class PunchHistoryModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Both page fields are Integer, so a last-page check is currentPage >= totalPages, e.g. 2 and
     * 2; either field is null if its key is absent.
     */
    @SerializedName("current_page")
    @Expose
    private Integer currentPage;
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public static class Data {

        @SerializedName("punches")
        @Expose
        private List<Punch> punches = null;

        public List<Punch> getPunches() {
            return punches;
        }
    }
}
