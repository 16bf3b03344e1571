/*
 * Carries a parsed error response: error comes from the JSON error key, while callbackCode has no
 * Gson annotations and is 0 until set.
 */
package in.daldaza.businessrover.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIError {

    private int callbackCode;

    @SerializedName("error")
    @Expose
    private Error error;

    public int getCallbackCode() {
        return callbackCode;
    }
    public void setCallbackCode(int callbackCode) {
        this.callbackCode = callbackCode;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

}
