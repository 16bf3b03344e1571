/*
 * Gson target for the permissions answer, with no paging; the Permission entries sit inside Data
 * under "permissions".
 */
package in.daldaza.businessrover.models.permissions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class PermissionModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when the key is absent, so a caller looking up a permission by name must check for
         * that first.
         */
        @SerializedName("permissions")
        @Expose
        private List<Permission> permissions = null;

        public List<Permission> getPermissions() {
            return permissions;
        }
    }
}
