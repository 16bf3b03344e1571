// Stand-in for kbeanie multipicker's FilePicker: picks one document of any type (request code 7555).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;

import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilePicker {

    private static final int PICK_FILE = 7555;

    private final Activity activity;
    private FilePickerCallback callback;

    public FilePicker(Activity activity) {
        this.activity = activity;
    }

    public void setFilePickerCallback(FilePickerCallback callback) {
        this.callback = callback;
    }

    // The copy of a picked document always goes to the app's cache directory.
    public void setCacheLocation(int cacheLocation) {
    }

    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, PICK_FILE);
    }

    /**
     * The document picker's answer: the picked file's path (a content Uri is first copied into the
     * app's cache) goes to the callback, on this thread; no Uri, or one that can't be read, is an
     * error.
     */
    public void submit(Intent data) {
        if (data == null || data.getData() == null) {
            callback.onError("No file was picked");
            return;
        }
        try {
            List<ChosenFile> files = new ArrayList<>();
            files.add(new ChosenFile(PickedUris.toPath(activity, data.getData())));
            callback.onFilesChosen(files);
        } catch (IOException e) {
            callback.onError(e.getMessage());
        }
    }
}
