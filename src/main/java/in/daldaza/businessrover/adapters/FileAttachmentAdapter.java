/*
 * Shows an icon for each attached file path, chosen by the text after the path's last dot.
 * Spreadsheet, word-processing, PDF, presentation and text extensions map to five bundled
 * drawables. These load through Picasso into the row's ImageView, fitted and center-cropped. Any
 * other extension cancels the row's pending load and clears its image. The constructor also works
 * out a cell size for a three-column grid from the screen width.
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

/**
 * Adapter used for showing a file-type icon for each attached file path
 */

public class FileAttachmentAdapter
        extends RecyclerView.Adapter<FileAttachmentAdapter.FileViewHolder> {

    private final Context context;
    /**
     * Held by reference, so the row count follows the caller's list.
     */
    private final List<String> paths;
    private String TAG = FileAttachmentAdapter.class.getSimpleName();
    /**
     * Screen width in pixels divided by the column count, set once in the constructor.
     */
    private int imageSize;

    public FileAttachmentAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        setColumnNumber(context, 3);
    }

    private void setColumnNumber(Context context, int columnNum) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // Integer division: a 1080-pixel screen gives 360, and so does a 1081-pixel one.
        imageSize = widthPixels / columnNum;
    }

    @Override
    public FileAttachmentAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filepicker_layout, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileAttachmentAdapter.FileViewHolder holder, int position) {
        // The dot is escaped because split takes a regex, where a bare dot matches any character.
        // "report.final.pdf" splits into report, final and pdf. "/dir.v2/notes" ends with
        // "v2/notes", and a name without a dot ends with the whole path; both reach the default
        // branch.
        String[] extension = paths.get(position).split("\\.");

        // Logs the extension picked for each bound row.
        Utils.getUtils().showLog(TAG, extension[extension.length - 1]);

        // Matching is case-sensitive, so "PDF" or "Docx" match nothing. Extensions not listed here
        // clear the row's image.
        switch (extension[extension.length - 1]) {
            case "xls":

                // The same drawable serves as placeholder and error image, so the row shows that
                // icon while loading and if loading fails. fit() sizes the image to the ImageView
                // once the view has been measured.
                Picasso.with(context)
                        .load(R.drawable.ic_excel)
                        .placeholder(R.drawable.ic_excel)
                        .error(R.drawable.ic_excel).fit().centerCrop()
                        .into(holder.imageView);
                break;
            case "xlsx":

                Picasso.with(context)
                        .load(R.drawable.ic_excel)
                        .placeholder(R.drawable.ic_excel)
                        .error(R.drawable.ic_excel).fit().centerCrop()
                        .into(holder.imageView);
                break;
            case "doc":

                Picasso.with(context)
                        .load(R.drawable.ic_word)
                        .placeholder(R.drawable.ic_word)
                        .error(R.drawable.ic_word).fit().centerCrop()
                        .into(holder.imageView);
                break;
            case "docx":

                Picasso.with(context)
                        .load(R.drawable.ic_word)
                        .placeholder(R.drawable.ic_word)
                        .error(R.drawable.ic_word).fit().centerCrop()
                        .into(holder.imageView);
                break;
            case "dot":

                Picasso.with(context)
                        .load(R.drawable.ic_word)
                        .placeholder(R.drawable.ic_word)
                        .error(R.drawable.ic_word).fit().centerCrop()
                        .into(holder.imageView);
                break;
            case "dotx":

                Picasso.with(context)
                        .load(R.drawable.ic_word)
                        .placeholder(R.drawable.ic_word)
                        .error(R.drawable.ic_word).fit().centerCrop()
                        .into(holder.imageView);
                break;
            case "pdf":

                Picasso.with(context)
                        .load(R.drawable.ic_pdf)
                        .placeholder(R.drawable.ic_pdf)
                        .error(R.drawable.ic_pdf).fit().centerCrop()
                        .into(holder.imageView);

                break;
            case "ppt":

                Picasso.with(context)
                        .load(R.drawable.ic_ppt)
                        .placeholder(R.drawable.ic_ppt)
                        .error(R.drawable.ic_ppt).fit().centerCrop()
                        .into(holder.imageView);

                break;
            case "pptx":

                Picasso.with(context)
                        .load(R.drawable.ic_ppt)
                        .placeholder(R.drawable.ic_ppt)
                        .error(R.drawable.ic_ppt).fit().centerCrop()
                        .into(holder.imageView);

                break;

            case "txt":

                Picasso.with(context)
                        .load(R.drawable.ic_txt)
                        .placeholder(R.drawable.ic_txt)
                        .error(R.drawable.ic_txt).fit().centerCrop()
                        .into(holder.imageView);

                break;

            default:
                // Cancelling first stops an icon request started for this recycled holder's
                // earlier path from filling the image after it is cleared.
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it keeps only the row's ImageView.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public FileViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
