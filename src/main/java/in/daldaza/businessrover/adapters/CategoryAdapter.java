/*
 * Pages product rows into a list that can end with a loading footer. Callers append pages with
 * addAll, then call addLoading to append an empty Products placeholder and raise the footer flag.
 * They call removeLoading to drop that placeholder before the next page. While the flag is set,
 * getItemViewType draws the last position with the loading layout. Tapping a content row posts the
 * adapter's tag, the product id and the name, comma-joined, on the shared bus.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.productcategory.Products;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing all the products in a category
 */
public class CategoryAdapter
        extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    /**
     * View-type codes: getItemViewType returns them, onCreateViewHolder picks a layout by them,
     * and onBindViewHolder fills only TYPE_CONTENT rows.
     */
    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    /**
     * True from addLoading until removeLoading; it alone decides whether the last position is the
     * footer.
     */
    private boolean mIsLoadingFooterAdded = false;
    private String TAG = CategoryAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Products> getList;

    public CategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.getList = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_CONTENT) {
            view = inflater.inflate(R.layout.categorylist_inflate, parent, false);
        } else if (viewType == TYPE_MORE) {
            view = inflater.inflate(R.layout.loading_inflate, parent, false);
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Footer rows get no text and no click listener, and their placeholder Products is never
        // read.
        if (holder.getItemViewType() == TYPE_CONTENT) {
            final Products productIndex = getList.get(position);

            // A null name empties the text, so a recycled row keeps no previous name.
            if (productIndex.getName() != null)
                holder.nameTv.setText(productIndex.getName());
            else holder.nameTv.setText("");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception raised while posting is caught, reported with a toast and
                    // printed, so a tap never throws out of the click handler.
                    try {
                        // For id 12 and name Rice the message is the tag followed by ",12,Rice".
                        BusProvider.getInstance().post(Constants.TAG_CATEGORYADAPTER + "," + productIndex.getId() + "," + productIndex.getName());
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return getList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.cityText);
        }
    }

    /**
     * Clears the footer flag first, then drops the last entry, even when it is the only one. An
     * empty list is only refreshed.
     */
    public void removeLoading() {
        mIsLoadingFooterAdded = false;

        if (getList.size() > 0) {
            int position = getList.size() - 1;
            Products item = getItem(position);

            if (item != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public Products getItem(int position) {
        return getList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With five entries and the flag set, position 4 is TYPE_MORE and positions 0 to 3 are
        // TYPE_CONTENT. With the flag clear, every position is content.
        if (position == getList.size() - 1 && mIsLoadingFooterAdded) {
            return TYPE_MORE;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * Leaves the footer flag as it was. If it was set, whatever entry is added last afterwards is
     * drawn with the loading layout until removeLoading.
     */
    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return mIsLoadingFooterAdded;
    }

    public void addAll(List<Products> items) {
        for (Products item : items) {
            add(item);
        }
    }

    private void add(Products productCategory) {
        getList.add(productCategory);
        // Notifies only the index just appended, which is size minus one after the add.
        notifyItemInserted(getList.size() - 1);
    }

    public void addLoading() {
        mIsLoadingFooterAdded = true;
        add(new Products());
    }

}
