/*
 * Shows a grid of attachment images fetched over the network. Each stored path is relative and
 * gets a base URL prepended before Picasso loads it into the row's ImageView. The constructor
 * holds the list as given, and each row reuses the file picker's row layout with one ImageView.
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

import java.util.List;

public class ImageAttachmentAdapter extends RecyclerView.Adapter<ImageAttachmentAdapter.FileViewHolder> {

    private final Context context;
    private final List<String> paths;
    private String TAG = ImageAttachmentAdapter.class.getSimpleName();

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public FileViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }
    private int imageSize;

    public ImageAttachmentAdapter(Context context, List<String> list) {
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
        String path = paths.get(position);
        Utils.getUtils().showLog(TAG,path);

        // The base comes from the api.base.url system property, with a fixed default when it is
        // unset. The path is appended as is, so for a base ending in "/" the path should not start
        // with one: "uploads/a.jpg" gives a single slash, while "/uploads/a.jpg" gives two. The
        // generic placeholder shows while the image loads and stays on any failure.
        Picasso.with(context)
                .load(System.getProperty("api.base.url", "http://app-server.example/")+path)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .fit()
                .centerCrop()
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
