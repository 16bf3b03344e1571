/*
 * Gson target for the employee's profile fields, carried under "data" of EmployeeProfileModel; any
 * key absent from the JSON leaves its field null.
 */
package in.daldaza.businessrover.models.employeeprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EmployeeProfileData {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("designation")
    @Expose
    private String designation;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("user_image")
    @Expose
    private String user_image;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getAddress() {
        return address;
    }

    public String getUser_image() {
        return user_image;
    }
}
