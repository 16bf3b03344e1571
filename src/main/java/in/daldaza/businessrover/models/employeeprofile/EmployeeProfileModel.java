/*
 * Gson target for the profile answer: a status string and, under "data", one EmployeeProfileData,
 * null when that key is missing.
 */
package in.daldaza.businessrover.models.employeeprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EmployeeProfileModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private EmployeeProfileData data;

    public String getStatus() {
        return status;
    }

    public EmployeeProfileData getData() {
        return data;
    }
}
