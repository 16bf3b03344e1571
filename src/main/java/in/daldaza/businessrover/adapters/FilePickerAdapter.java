/*
 * Shows a grid of thumbnails for a list of local file paths. Each row picks a bundled icon from
 * the text after the path's last dot, and any other extension is loaded from disk as an image with
 * Picasso. The list passed to the constructor is held as given, so getItemCount and each bind read
 * it directly. Every row inflates the same layout holding one ImageView.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.utilities.Utils;

import java.io.File;
import java.util.ArrayList;

public class FilePickerAdapter extends RecyclerView.Adapter<FilePickerAdapter.FileViewHolder> {

    private final Context context;
    private final ArrayList<String> paths;
    private String TAG = FilePickerAdapter.class.getSimpleName();

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public FileViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }
    private int imageSize;

    public FilePickerAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.paths = list;
        this.setColumnNumber(context, 3);
    }

    private void setColumnNumber(Context context, int columnNum) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        imageSize = widthPixels / columnNum;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filepicker_layout, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Splitting on a literal dot and taking the last piece gives the extension:
        // "/sdcard/report.final.docx" yields "docx" and gets the Word icon. A path with no dot
        // yields the whole path. The match is case-sensitive, so "PDF" goes to the default branch.
        String path = paths.get(position);
        String[] split = path.split("\\.");
        Utils.getUtils().showLog(TAG,split[split.length-1]);
        // Each named extension loads a bundled drawable and uses that same drawable as placeholder
        // and error image, so the row shows the icon whatever happens. fit and centerCrop scale it
        // to the ImageView's measured size.
        switch (split[split.length-1]) {
            case "dot":
            case "doc":
            case "docx":
            case "dotx":
                Picasso.with(context)
                        .load(R.drawable.ic_word)
                        .placeholder(R.drawable.ic_word)
                        .error(R.drawable.ic_word)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
                break;
            case "xls":
            case "xlsx":
                Picasso.with(context)
                        .load(R.drawable.ic_excel)
                        .placeholder(R.drawable.ic_excel)
                        .error(R.drawable.ic_excel)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
                break;
            case "ppt":
            case "pptx":
                Picasso.with(context)
                        .load(R.drawable.ic_ppt)
                        .placeholder(R.drawable.ic_ppt)
                        .error(R.drawable.ic_ppt)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);

                break;
            case "pdf":
                Picasso.with(context)
                        .load(R.drawable.ic_pdf)
                        .placeholder(R.drawable.ic_pdf)
                        .error(R.drawable.ic_pdf)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
                break;
            case "txt":
                Picasso.with(context)
                        .load(R.drawable.ic_txt)
                        .placeholder(R.drawable.ic_txt)
                        .error(R.drawable.ic_txt)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
                break;
            default:
                // Any other extension is treated as an image file on the device. The generic
                // placeholder shows while it loads and stays if the file cannot be read or
                // decoded.
                Picasso.with(context)
                        .load(new File(path))
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
                break;

        }

    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time, so a caller that changes the list must
        // notify the adapter for the rows to match it.
        return paths.size();
    }
}
