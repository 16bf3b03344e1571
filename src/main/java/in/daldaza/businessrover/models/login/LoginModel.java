/*
 * Gson target for the login answer: status, user data, an error message and a token, all at the
 * top level.
 */
package in.daldaza.businessrover.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LoginModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private LoginData data;
    /**
     * error and token are separate keys, so either one stays null when the server omits it.
     */
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("token")
    @Expose
    private String token;

    public String getStatus() {
        return status;
    }

    public LoginData getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getToken() {
        return token;
    }
}
