package in.daldaza.businessrover.models.punchhistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Server paths of a punch's uploaded images and other files; passed to AttachmentActivity
 * as the Intent extra "attachments".
 */
@SuppressWarnings("unused")
public class Attachments implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("images")
    @Expose
    private List<String> images = null;
    @SerializedName("files")
    @Expose
    private List<String> files = null;

    public List<String> getImages() {
        return images;
    }

    public List<String> getFiles() {
        return files;
    }
}
