/*
 * Gson target for one named permission flag inside PermissionModel.Data.
 */
package in.daldaza.businessrover.models.permissions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Permission {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A Boolean, so it is null when the key is absent, and unboxing it then throws.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;

    public String getName() {
        return name;
    }

    public Boolean getStatus() {
        return status;
    }
}
