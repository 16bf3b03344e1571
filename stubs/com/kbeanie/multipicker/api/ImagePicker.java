// Stand-in for kbeanie multipicker's ImagePicker: picks one image from the gallery (request code 3111) for an Activity or an AndroidX Fragment.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final int PICK_IMAGE_DEVICE = 3111;

    private final Activity activity;
    private final Fragment fragment;
    private ImagePickerCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ImagePicker(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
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

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (activity != null) {
            activity.startActivityForResult(intent, PICK_IMAGE_DEVICE);
        } else {
            fragment.startActivityForResult(intent, PICK_IMAGE_DEVICE);
        }
    }

    /**
     * The gallery's answer: the picked image's path (a content Uri is first copied into the app's
     * cache) goes to the callback, on this thread; no Uri, or one that can't be read, is an error.
     */
    public void submit(Intent data) {
        if (data == null || data.getData() == null) {
            callback.onError("No image was picked");
            return;
        }
        Context context = activity != null ? activity : fragment.getActivity();
        try {
            List<ChosenImage> images = new ArrayList<>();
            images.add(new ChosenImage(PickedUris.toPath(context, data.getData())));
            callback.onImagesChosen(images);
        } catch (IOException e) {
            callback.onError(e.getMessage());
        }
    }
}
