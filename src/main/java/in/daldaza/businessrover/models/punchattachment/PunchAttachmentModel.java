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

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }
}
