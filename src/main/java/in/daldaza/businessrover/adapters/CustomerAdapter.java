/*
 * Pages customer rows into a list that can end with a loading footer, using the same addAll,
 * addLoading and removeLoading sequence as the other paged adapters here. addLoading appends an
 * empty Customer and sets the flag that makes the last position draw the loading layout. Tapping a
 * content row posts six comma-joined fields on the shared bus: the adapter's tag, id, name,
 * category, latitude and longitude. Missing coordinates are sent as 0.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.customers.Customer;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the customer list section
 */
public class CustomerAdapter
        extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {

    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    /**
     * Set by addLoading and cleared only by removeLoading; while it is set, getItemViewType treats
     * the last entry as the footer.
     */
    private boolean mIsLoadingFooterAdded = false;
    private String TAG = CustomerAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Customer> getList;

    public CustomerAdapter(Context context) {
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
        // Footer rows are left unbound and get no click listener.
        if (holder.getItemViewType() == TYPE_CONTENT) {
            final Customer customersIndex = getList.get(position);

            // A null name empties the text, so a recycled row keeps no previous name.
            if (customersIndex.getName() != null)
                holder.nameTv.setText(customersIndex.getName());
            else holder.nameTv.setText("");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String latitude;
                    String longitude;

                    // A null or empty latitude is replaced by "0", which keeps each coordinate
                    // slot of the posted message non-empty. Longitude below follows the same rule.
                    if (customersIndex.getLatitude() != null && !customersIndex.getLatitude().isEmpty()) {
                        latitude = customersIndex.getLatitude();
                    } else {
                        latitude = "0";
                    }

                    if (customersIndex.getLongitude() != null && !customersIndex.getLongitude().isEmpty()) {
                        longitude = customersIndex.getLongitude();
                    } else {
                        longitude = "0";
                    }

                    // For id 7, name Store, category Retail, latitude null and longitude 77.5, the
                    // message is the tag followed by ",7,Store,Retail,0,77.5". A null name or
                    // category is concatenated as null.
                    BusProvider.getInstance().post(Constants.TAG_CUSTOMERADAPTER + "," + customersIndex.getId() + "," + customersIndex.getName() + "," + customersIndex.getCategory() + "," + latitude + "," + longitude);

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
            Customer item = getItem(position);

            if (item != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public Customer getItem(int position) {
        return getList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries and the flag set, only position 2 is TYPE_MORE.
        if (position == getList.size() - 1 && mIsLoadingFooterAdded) {
            return TYPE_MORE;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * The footer flag is not reset here. If it was set, the next entry that ends up last is drawn
     * as the footer.
     */
    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return mIsLoadingFooterAdded;
    }

    /**
     * Appends and notifies item by item, so each insert is announced on its own; an empty list
     * changes nothing.
     */
    public void addAll(List<Customer> items) {
        for (Customer item : items) {
            add(item);
        }
    }

    private void add(Customer customer) {
        getList.add(customer);
        notifyItemInserted(getList.size() - 1);
    }

    /**
     * The placeholder Customer counts in getItemCount, which gives the footer its own position.
     */
    public void addLoading() {
        mIsLoadingFooterAdded = true;
        add(new Customer());
    }
}
