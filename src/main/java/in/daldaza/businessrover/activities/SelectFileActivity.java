/*
 * Lets the user attach one image or document at a time, upload it as multipart form data, and hand
 * the server's file ids back to the calling screen. Each button first checks storage and camera
 * permission, then opens a gallery, camera or document picker. The result arrives either through
 * the picker callbacks or through onActivityResult. Each chosen path is stored in _path and
 * _isImage, sent through uploadAttachment (which compresses images) to the punch attachment
 * endpoint, and added to a thumbnail grid. Successful uploads add their id to fileIds, which
 * survives recreation and is returned as the activity result on back or done.
 */
package in.daldaza.businessrover.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import droidninja.filepicker.FilePickerBuilder;

import id.zelory.compressor.Compressor;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.FilePickerAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.punchattachment.PunchAttachmentModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.PickerUtils;
import in.daldaza.businessrover.utilities.SelectFilePermissionsDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the callback for both image pickers and the document picker, so results from
 * ImagePicker, CameraImagePicker and FilePicker all arrive in onImagesChosen or onFilesChosen.
 */
public class SelectFileActivity extends BaseActivity implements ImagePickerCallback, FilePickerCallback {

    /**
     * Picker instances are kept so onActivityResult can submit data to the one that was launched;
     * they are null again after the activity is recreated, and onActivityResult then rebuilds
     * them.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    private FilePicker filePicker;

    /**
     * Passed to setResult as the result code, not used as a request code.
     */
    private static final int REQUESTCODE_PICKFILE = 7;


    /**
     * Set only by askPermission. The permission result callback does not change it, so after a
     * grant the next button press re-checks and only a later press opens a picker.
     */
    boolean permissionAvailable;

    /**
     * Limits FilePickerBuilder selections to a single file.
     */
    private int MAX_ATTACHMENT_COUNT = 1;
    /**
     * Request code passed with the combined storage and camera permission request.
     */
    int PERMISSION_ALL = 555;

    /**
     * Previous selections, given to FilePickerBuilder as preselected files; each new pick replaces
     * the list rather than adding to it.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<String> docPaths = new ArrayList<>();

    private String TAG = SelectFileActivity.class.getSimpleName();

    /**
     * Server ids of uploaded files, appended only when the response status is "1"; saved in the
     * instance state and returned to the caller.
     */
    private ArrayList<Integer> fileIds = new ArrayList<>();
    /**
     * Every path picked on this screen, in order; it only grows and backs the thumbnail grid.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Target of the latest upload, reused by the retry action in the snackbar; every caller sets
     * both before calling uploadAttachment.
     */
    private String _path = "";
    private boolean _isImage = false;

    /**
     * Output path returned by the camera picker, saved so a recreated screen can reinitialize a
     * new camera picker before submitting the camera's result.
     */
    String pickerPath = "";
    File file = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectfile);

        // A recreated screen gets back the camera's file path and the ids uploaded so far.
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("pickerPath", "");
            fileIds = savedInstanceState.getIntegerArrayList("fileIds");
        }

        setToolbar();
        // Asks up front; when both permissions are already granted this only sets
        // permissionAvailable to true.
        askPermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // pickerPath is needed if the camera returns to a recreated screen, and fileIds keeps the
        // uploads already made.
        super.onSaveInstanceState(outState);
        outState.putString("pickerPath", pickerPath);
        outState.putIntegerArrayList("fileIds", fileIds);
    }

    private void setToolbar() {
        // set toolbar title
        TextView tv_Header = findViewById(R.id.toolbarTitle);

        ImageView imgToolbarIcon = findViewById(R.id.toolbarIcon);

        tv_Header.setText(getString(R.string.app_name));
    }


    //On image pick clicked
    public void pickPhotoClicked(View view) {

        // Without permission the press only triggers a new check or request; no picker opens in
        // the same press.
        if (permissionAvailable) {
            imageBrowse();
        } else {
            askPermission();
        }

    }

    private void imageBrowse() {
        String galleryOption = "Select from Gallery";
        String cameraOption = "Open Camera";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(new CharSequence[]{galleryOption, cameraOption},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array: 0 for gallery, 1 for camera.
                        switch (which) {
                            case 0:
                                pickImage();
                                break;
                            case 1:
                                takePicture();
                                break;
                        }
                    }
                });
        builder.show();
    }


    //Take Picture
    private void takePicture() {
        cameraPicker = new CameraImagePicker(this);

        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        cameraPicker.setImagePickerCallback(this);

        // The returned path is the only link to the photo if the screen is recreated while the
        // camera is open.
        pickerPath = cameraPicker.pickImage();
    }

    //Pick Image
    private void pickImage() {
        imagePicker = new ImagePicker(this);
        imagePicker.setImagePickerCallback(this);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);

        imagePicker.pickImage();
    }


    public void pickDocClicked(View view) {
        if (permissionAvailable) {
            fileBrowse();
        } else {
            askPermission();
        }

    }


    private void fileBrowse() {
        filePicker = new FilePicker(this);
        filePicker.setFilePickerCallback(this);

        // The file picker copies the chosen file into the cache location given by PickerUtils.
        filePicker.setCacheLocation(PickerUtils.getSavedCacheLocation(this));
        filePicker.pickFile();
    }

    private void askPermission() {
        // Checking whether permissions are granted and requesting permissions

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        // Both permissions must be granted. If either is missing, both are requested together with
        // code PERMISSION_ALL.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            permissionAvailable = false;
        } else {
            permissionAvailable = true;
        }


    }

    private static boolean hasPermissions(Context context, String... permissions) {
        // A null context or array counts as granted, as does an empty array, since the loop then
        // finds nothing missing; the first missing permission returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the 233 and 234 branches set paths, so only those results are added to the grid
        // after the switch; the picker branches add theirs from the callbacks.
        ArrayList<String> paths = null;
        switch (requestCode) {

            // camera picker result
            case 4222:
                // After recreation the field is null. A new picker is built and reinitialized with
                // the saved pickerPath so it can find the photo the camera wrote.
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
                break;
            // gallery picker result
            case 3111:
                // Unlike the camera picker, no saved path is needed to rebuild this one.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
                break;
            // file picker result
            case 7555:
                if (filePicker == null) {
                    filePicker = new FilePicker(this);
                    filePicker.setFilePickerCallback(this);
                }
                filePicker.submit(data);
                break;


            // FilePickerBuilder photo result
            case 233:
                // A cancelled pick or missing data is ignored without a message.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    photoPaths = new ArrayList<>();
                    paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (!paths.isEmpty()) {
                        photoPaths.addAll(paths);

                        // _path and _isImage are set before the upload so the retry snackbar
                        // resends this file.
                        _path = paths.get(0);
                        _isImage = true;
                        uploadAttachment(paths.get(0), true);
                    } else {
                        showSnackBar(getString(R.string.selet_image), false);
                    }
                }
                break;
            // FilePickerBuilder document result
            case 234:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    docPaths = new ArrayList<>();
                    paths = data.getStringArrayListExtra("SELECTED_DOCS");
                    if (!paths.isEmpty()) {
                        docPaths.addAll(paths);

                        _path = paths.get(0);
                        _isImage = false;
                        uploadAttachment(paths.get(0), false);

                    } else {
                        showSnackBar(getString(R.string.selet_file), false);
                    }
                }
                break;
        }


        // For example, a 233 result with one photo path is uploaded above and then shown here.
        if (paths != null && !paths.isEmpty()) {
            addToView(paths.get(0));
        }


    }

    private void uploadAttachment(String path, boolean isImage) {

        // Without a network nothing is uploaded and no message is shown from here; callers still
        // add the path to the grid.
        if (isNetworkAvailable()) {

            File actualImage = new File(path);
            // If compressing fails, the file is sent as it is.
            File compressedImage = actualImage;
            try {
                // Compressor decodes the file as a bitmap, so documents are sent as they are.
                compressedImage = isImage ? new Compressor(this).compressToFile(actualImage) : actualImage;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // For images this is the compressed copy's path, not the picked file.
            String filePath = compressedImage.getAbsolutePath();

            uploadAttachmentApi(filePath, isImage);
        }

    }

    private void uploadAttachmentApi(String filePath, boolean isImage) {

        showProgressDialog();

        File file = new File(filePath);

        // The whole file is sent as one part named "file", with the file's own name as filename.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        APIService service = ServiceGeneratorWithToken.createService(APIService.class, SelectFileActivity.this);
        // The first argument flags the kind: "1" for an image, "0" for a document.
        Call<PunchAttachmentModel> call = service.punch_attachment((isImage ? "1" : "0"), body);
        call.enqueue(new Callback<PunchAttachmentModel>() {
            @Override
            public void onResponse(Call<PunchAttachmentModel> call, Response<PunchAttachmentModel> response) {

                // The dialog is closed in both callbacks, so it is hidden whatever the outcome.
                hideProgressDialog();

                Log.d(TAG, "response :" + response);
                if (response.isSuccessful()) {

                    PunchAttachmentModel res = response.body();
                    // A null body or null status shows no message and records no id.
                    if (res != null && res.getStatus() != null) {

                        if (res.getStatus().equals("1")) {

                            // Each successful response appends one id, so fileIds holds one entry
                            // per successful upload, retries included.
                            fileIds.add(res.getFileId());

                            //Snackbar
                            showSnackBar(getString(R.string.file_uploaded), true);

                        } else {
                            //Snackbar
                            showSnackBarRetryUpload(getString(R.string.retry_upload), getString(R.string.ok), false);
                        }
                    }


                } else {
                    //Snackbar
                    showSnackBarRetryUpload(getString(R.string.retry_upload), getString(R.string.ok), false);
                }
            }

            @Override
            public void onFailure(Call<PunchAttachmentModel> call, Throwable t) {
                hideProgressDialog();
                //Snackbar
                showSnackBarRetryUpload(getString(R.string.retry_upload), getString(R.string.ok), false);
            }
        });


    }


    /**
     * Shows an indefinite snackbar whose action reruns uploadAttachment with _path and _isImage,
     * so a retry always targets the most recent pick. isSucces picks a green or red background;
     * any exception while building it is only printed.
     */
    public void showSnackBarRetryUpload(String message, String action, boolean isSucces) {

        try {

            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(action, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            uploadAttachment(_path, _isImage);
                        }
                    });

            View sbView = snackbar.getView();
            TextView sbText = sbView.findViewById(R.id.snackbar_text);
            sbText.setTextColor(Color.BLACK);

            if (isSucces) {
                sbView.setBackgroundColor(Color.GREEN);
            } else {
                sbView.setBackgroundColor(Color.RED);
            }

            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends the path and rebuilds the grid with a new layout manager and adapter over the whole
     * filePaths list, so each call shows all files picked so far.
     */
    private void addToView(String path) {

        if (path != null) {
            filePaths.add(path);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        if (recyclerView != null) {
            StaggeredGridLayoutManager staggeredGridLayoutManager;
            // Three columns; orientation 1 is vertical.
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, 1);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);

            FilePickerAdapter adapter = new FilePickerAdapter(this, filePaths);
            recyclerView.setAdapter(adapter);

            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
        }


    }

    /**
     * Opens FilePickerBuilder for one photo, with the previous selection preselected; its result
     * is read from the SELECTED_PHOTOS extra in onActivityResult.
     */
    public void onPickPhoto() {

        FilePickerBuilder.getInstance()
                .setMaxCount(MAX_ATTACHMENT_COUNT)
                .setSelectedFiles(photoPaths)
                .enableVideoPicker(true)
                .enableCameraSupport(true)
                .showGifs(false)
                .showFolderView(true)
                .enableOrientation(true)
                .pickPhoto(this);
    }

    public void onPickDoc() {

        // Each array lists the extensions shown under one type label in the document picker.
        String[] zip = new String[]{".zip", ".rar"};
        String[] pdf = new String[]{".pdf"};
        String[] word = new String[]{".doc", ".docx", ".dot", ".dotx",};
        String[] ppt = new String[]{".ppt", ".pptx"};
        String[] xls = new String[]{".xls", ".xlsx"};
        String[] txt = new String[]{".txt"};

        FilePickerBuilder.getInstance()
                .setMaxCount(MAX_ATTACHMENT_COUNT)
                .setSelectedFiles(docPaths)
                .addFileSupport("ZIP", zip, R.drawable.ic_file)
                .addFileSupport("PDF", pdf, R.drawable.ic_pdf)
                .addFileSupport("DOC", word, R.drawable.ic_word)
                .addFileSupport("PPT", ppt, R.drawable.ic_ppt)
                .addFileSupport("XLS", xls, R.drawable.ic_excel)
                .addFileSupport("TXT", txt, R.drawable.ic_txt)
                .enableDocSupport(false)
                .pickFile(this);
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // The list is replaced on each callback, so it holds only this pick's paths.
        photoPaths = new ArrayList<>();

        if (!images.isEmpty()) {

            // All chosen paths are kept, but only the first is shown and uploaded.
            for (int i = 0; i < images.size(); i++) {
                photoPaths.add(images.get(i).getOriginalPath());
            }

            _path = images.get(0).getOriginalPath();
            _isImage = true;

            //Add to list
            addToView(images.get(0).getOriginalPath());

            //Upload
            uploadAttachment(images.get(0).getOriginalPath(), true);

        } else {
            showSnackBar(getString(R.string.selet_image), false);
        }
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onFilesChosen(List<ChosenFile> files) {

        // Each chosen file is handled in turn: it becomes _path, is uploaded and added to the
        // grid. docPaths is renewed for each file, so afterwards it holds only the last one.
        for (ChosenFile file : files) {

            docPaths = new ArrayList<>();

            if (!files.isEmpty()) {

                docPaths.add(file.getOriginalPath());

                _path = docPaths.get(0);
                _isImage = false;

                //Upload
                uploadAttachment(docPaths.get(0), false);

                //Add to list
                addToView(docPaths.get(0));


            } else {
                showSnackBar(getString(R.string.selet_file), false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher receives the grant results; permissionAvailable changes only when
        // askPermission runs again.
        SelectFilePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    //On Done
    public void finishWithFileIds() {

        // fileIds is created at construction or restored with the saved state, so the extra is always
        // present, possibly empty.
        Intent intent = new Intent(this, PunchingActivity.class);
        if (fileIds != null) {
            intent.putExtra("fileIds", fileIds);
        }
        // REQUESTCODE_PICKFILE (7) is the result code, so the caller gets 7 rather than RESULT_OK,
        // with the ids in the fileIds extra.
        setResult(REQUESTCODE_PICKFILE, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns the collected ids instead of cancelling, so uploads done so far still reach
        // the caller.
        finishWithFileIds();
    }
}
