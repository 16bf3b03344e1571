/*
 * Gson target that reads only the "status" key of an answer and ignores every other key.
 */
package in.daldaza.businessrover.models.errorstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ErrorStatusModel {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
