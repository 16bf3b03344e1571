/*
 * Read-only Gson model of one entry in a service history list, holding the job's names, times,
 * location text, description and status. It shares most keys with ServiceData, but it carries
 * assigned_time and completed_time where ServiceData has latitude, longitude and status_code. Its
 * fields are set only by deserialization.
 */
package in.daldaza.businessrover.models.servicehistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Service {

    @SerializedName("event_name")
    @Expose
    private String eventName;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("job_assignee")
    @Expose
    private String jobAssignee;
    @SerializedName("job_id")
    @Expose
    private String jobId;
    /**
     * Both times are kept as the raw strings the server sends; nothing here parses them, and
     * either is null when its key is missing.
     */
    @SerializedName("assigned_time")
    @Expose
    private String assignedTime;
    @SerializedName("completed_time")
    @Expose
    private String completedTime;
    @SerializedName("geolocation")
    @Expose
    private String geolocation;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("job_status")
    @Expose
    private String jobStatus;

    public String getEventName() {
        return eventName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getJobAssignee() {
        return jobAssignee;
    }

    public String getJobId() {
        return jobId;
    }

    public String getAssignedTime() {
        return assignedTime;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getGeolocation() {
        return geolocation;
    }

    public String getDescription() {
        return description;
    }

    public String getJobStatus() {
        return jobStatus;
    }
}
