/*
 * Gson target for one punch in PunchHistoryModel.Data. It holds the event and time, optional
 * customer details, location, text, and the attachment paths nested as Attachments.
 */
package in.daldaza.businessrover.models.punchhistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Punch {

    @SerializedName("event_name")
    @Expose
    private String eventName;
    @SerializedName("punch_time")
    @Expose
    private String punchTime;
    /**
     * is_customer and is_attachment are Strings, not Booleans, so a check must compare the text
     * the server sends.
     */
    @SerializedName("is_customer")
    @Expose
    private String isCustomer;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_category")
    @Expose
    private String customerCategory;
    /**
     * The location is one String; splitting it into latitude and longitude is left to whoever
     * reads this model.
     */
    @SerializedName("geolocation")
    @Expose
    private String geolocation;
    @SerializedName("is_attachment")
    @Expose
    private String isAttachment;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("remarks")
    @Expose
    private String remarks;
    /**
     * The nested Attachments is Serializable, so it can go into an Intent as it is; it is null
     * when the key is absent.
     */
    @SerializedName("attachments")
    @Expose
    private Attachments attachments;

    public String getEventName() {
        return eventName;
    }

    public String getPunchTime() {
        return punchTime;
    }

    public String getIsCustomer() {
        return isCustomer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerCategory() {
        return customerCategory;
    }

    public String getGeolocation() {
        return geolocation;
    }

    public String getIsAttachment() {
        return isAttachment;
    }

    public String getDescription() {
        return description;
    }

    public String getRemarks() {
        return remarks;
    }

    public Attachments getAttachments() {
        return attachments;
    }
}
