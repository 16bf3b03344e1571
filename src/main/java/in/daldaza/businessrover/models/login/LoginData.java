/*
 * Gson target for the logged-in user's details, carried under "data" of LoginModel.
 */
package in.daldaza.businessrover.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoginData {

    /**
     * The id is an Integer, unlike the String ids of the other models, so it is null when absent
     * and unboxing it then throws.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Only first_name is mapped; any other name keys in the JSON are dropped.
     */
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("image")
    @Expose
    private String image;

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImage() {
        return image;
    }
}
