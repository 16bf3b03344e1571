/*
 * Builds the attachments screen in a fixed order: layout, toolbar title, then three-column layout
 * managers on both grids. Only after that are the adapters attached from the Intent's Attachments
 * object.
 */
package in.daldaza.businessrover.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.FileAttachmentAdapter;
import in.daldaza.businessrover.adapters.ImageAttachmentAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.punchhistory.Attachments;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a punch's attachments, passed by PunchHistoryAdapter under "attachments": its images in
 * one grid and its files, as file-type icons, in another.
 */
public class AttachmentActivity extends BaseActivity {

    private RecyclerView imageRecycler;
    private RecyclerView fileRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);

        setToolbar();
        // initUi must run before the adapters are set, because it assigns imageRecycler and
        // fileRecycler, which are null until then.
        initUi();

        // The Serializable extra is cast straight to Attachments, so the activity expects an
        // Attachments instance under this key.
        Attachments attachments = (Attachments) getIntent().getSerializableExtra("attachments");
        imageRecycler.setAdapter(new ImageAttachmentAdapter(this, orEmpty(attachments.getImages())));
        fileRecycler.setAdapter(new FileAttachmentAdapter(this, orEmpty(attachments.getFiles())));
    }

    private void setToolbar() {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.title_attachments));
    }

    private void initUi() {
        imageRecycler = (RecyclerView) findViewById(R.id.imageRecyclerView);
        fileRecycler = (RecyclerView) findViewById(R.id.fileRecyclerView);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        fileRecycler.setLayoutManager(new GridLayoutManager(this, 3));
    }

    // A punch may have images and no files, or the reverse.
    private List<String> orEmpty(List<String> paths) {
        // A null list becomes a fresh empty one, so each adapter always receives a non-null list
        // and a missing group shows as an empty grid.
        return paths != null ? paths : new ArrayList<String>();
    }
}
