/*
 * Gson target for a paged event list, with status and paging at the top level and the events
 * inside Data.
 */
package in.daldaza.businessrover.models.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class EventsModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Typed String, so Gson also accepts a JSON number here, e.g. 3 becomes "3"; callers must
     * parse it before comparing it with totalPages.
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

        @SerializedName("events")
        @Expose
        private List<Event> events = null;

        public List<Event> getEvents() {
            return events;
        }
    }
}
