/*
 * Holds one planner entry for a month view as Gson maps it from JSON, with the same key-to-field
 * mapping as DatePlanner but a single time field in place of created_time and job_date, and no
 * geolocation. Every value except the id is a String left unparsed, and the accessors do no
 * checking.
 */
package in.daldaza.businessrover.models.monthplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MonthPlanner {

    /**
     * Boxed so a missing planner_id stays null instead of 0.
     */
    @SerializedName("planner_id")
    @Expose
    private Integer plannerId;
    @SerializedName("customer")
    @Expose
    private String customer;
    @SerializedName("event")
    @Expose
    private String event;
    /**
     * Filled only from the key time; the text is stored exactly as received, with no parsing.
     */
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Text flag under a camelCase key, as in DatePlanner.
     */
    @SerializedName("isCustomer")
    @Expose
    private String isCustomer;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("job_description")
    @Expose
    private String job_description;

    /**
     * Read from the key spelled longtitude, as in DatePlanner; a key named longitude would leave
     * it null.
     */
    @SerializedName("longtitude")
    @Expose
    private String longtitude;
    @SerializedName("latitude")
    @Expose
    private String latitude;

    public String getJob_description() {
        return job_description;
    }

    public void setJob_description(String job_description) {
        this.job_description = job_description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getIsCustomer() {
        return isCustomer;
    }

    public void setIsCustomer(String isCustomer) {
        this.isCustomer = isCustomer;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public Integer getPlannerId() {
        return plannerId;
    }

    public void setPlannerId(Integer plannerId) {
        this.plannerId = plannerId;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }
}
