/*
 * Gson reply wrapper for a single service job: a status string plus the ServiceData object under
 * data, each null when its key is absent.
 */
package in.daldaza.businessrover.models.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ServiceModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private ServiceData data;

    public String getStatus() {
        return status;
    }

    public ServiceData getData() {
        return data;
    }
}
