/*
 * Read-only Gson model of one service job: the assignee, customer, event, place, description and
 * status. With getters only, its values come solely from deserialization, and any key missing from
 * the reply leaves its field null. Every field is a string, including the coordinates and
 * status_code, so callers parse them when they need numbers.
 */
package in.daldaza.businessrover.models.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ServiceData {

    @SerializedName("job_id")
    @Expose
    private String jobId;
    @SerializedName("job_assignee")
    @Expose
    private String jobAssignee;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("event_name")
    @Expose
    private String eventName;
    @SerializedName("geolocation")
    @Expose
    private String geolocation;
    /**
     * The coordinates arrive as text, and nothing here checks that they are valid numbers.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("job_status")
    @Expose
    private String jobStatus;
    @SerializedName("status_code")
    @Expose
    private String statusCode;

    public String getJobId() {
        return jobId;
    }

    public String getJobAssignee() {
        return jobAssignee;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getGeolocation() {
        return geolocation;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
