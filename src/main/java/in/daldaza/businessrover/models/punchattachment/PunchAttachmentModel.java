/*
 * Gson target for the answer to a punch attachment upload: a status string and the Integer id of
 * the stored file, null if that key is absent.
 */
package in.daldaza.businessrover.models.punchattachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PunchAttachmentModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("file_id")
    @Expose
    private Integer fileId;

    public String getStatus() {
        return status;
    }

    public Integer getFileId() {
        return fileId;
    }
}
