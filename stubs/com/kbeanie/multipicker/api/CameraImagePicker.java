// Stand-in for kbeanie multipicker's CameraImagePicker: takes a photo with the camera app into a file of the app's (request code 4222).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraImagePicker {

    private static final int PICK_IMAGE_CAMERA = 4222;

    private final Activity activity;
    private ImagePickerCallback callback;
    private String outputPath;

    public CameraImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    // The stand-in makes no metadata.
    public void shouldGenerateMetadata(boolean generate) {
    }

    // The stand-in makes no thumbnails.
    public void shouldGenerateThumbnails(boolean generate) {
    }

    /**
     * Asks the camera app to save the photo (EXTRA_OUTPUT, a file Uri) in the app's external
     * pictures directory, or its cache when there is none, and returns that file's path.
     */
    public String pickImage() {
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = activity.getCacheDir();
        }
        File output = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
        outputPath = output.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, PICK_IMAGE_CAMERA);
        return outputPath;
    }

    // For a picker made anew: the path pickImage returned.
    public void reinitialize(String path) {
        outputPath = path;
    }

    /**
     * The camera's answer: when the photo was saved to the output file, its path goes to the
     * callback, on this thread; otherwise (cancelled) it is an error.
     */
    public void submit(Intent data) {
        File output = outputPath == null ? null : new File(outputPath);
        if (output == null || output.length() == 0) {
            callback.onError("No photo was taken");
            return;
        }
        List<ChosenImage> images = new ArrayList<>();
        images.add(new ChosenImage(outputPath));
        callback.onImagesChosen(images);
    }
}
