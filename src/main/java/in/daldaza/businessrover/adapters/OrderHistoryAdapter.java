/*
 * Lists past order lines in pages, with a blank Order appended as a loading footer while the next
 * page is fetched. The footer flag and the list's last position together decide each row's view
 * type. addLoading sets the flag and appends, removeLoading clears it and drops the last element,
 * and addAll appends content, so callers need removeLoading before adding the next page. Content
 * rows show a serial, product, category, quantity and price, and pass any attributes to a nested
 * horizontal list.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.orderhistory.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {
    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    private boolean mIsLoadingFooterAdded = false;
    private String TAG = OrderHistoryAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Order> getList;
    private LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serialTv, productTv, categoryTv, quantityTv, priceTv;
        RecyclerView childAttributeList;
        ChildAttributeAdapter childAttributeAdapter;

        /**
         * The same holder serves both layouts, and fields whose views a layout lacks stay null.
         * The nested list and its adapter are created once per holder, and only when the layout
         * contains that list, so each bind just swaps data.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);

            serialTv = (TextView) view.findViewById(R.id.serialTv);
            productTv = (TextView) view.findViewById(R.id.productTv);
            categoryTv = (TextView) view.findViewById(R.id.categoryTv);
            quantityTv = (TextView) view.findViewById(R.id.quantityTv);
            priceTv = (TextView) view.findViewById(R.id.priceTv);

            childAttributeList = (RecyclerView) view.findViewById(R.id.childAttributeListOrder);
            if (childAttributeList != null) {
                childAttributeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                childAttributeAdapter = new ChildAttributeAdapter();
                childAttributeList.setAdapter(childAttributeAdapter);
            }
        }
    }


    public OrderHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        getList = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        if (viewType == TYPE_CONTENT) {
            itemView = inflater.inflate(R.layout.orderhistory_inflate, parent, false);
        } else if (viewType == TYPE_MORE) {
            itemView = inflater.inflate(R.layout.loading_inflate, parent, false);
        }
        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (holder.getItemViewType() == TYPE_CONTENT) {
            Order modelObject = getList.get(position);
            // Serial numbers are one-based: position 0 shows "1".
            holder.serialTv.setText(String.valueOf(position + 1));

            // A null field empties its view, so a recycled row keeps no text from an earlier order.
            if (modelObject.getProductName() != null)
                holder.productTv.setText(modelObject.getProductName());
            else holder.productTv.setText("");

            if (modelObject.getCategoryName() != null)
                holder.categoryTv.setText(modelObject.getCategoryName());
            else holder.categoryTv.setText("");

            if (modelObject.getQuantity() != null)
                holder.quantityTv.setText(modelObject.getQuantity());
            else holder.quantityTv.setText("");

            if (modelObject.getPrice() != null)
                holder.priceTv.setText(modelObject.getPrice());
            else holder.priceTv.setText("");

            // Attributes go to this holder's own adapter, which is also given the row index. A
            // null list sets an empty one, so a recycled holder shows no attributes from an
            // earlier order.
            if (modelObject.getAttribute() != null) {
                holder.childAttributeAdapter.setData(modelObject.getAttribute());
                holder.childAttributeAdapter.setRowIndex(position);
            }else holder.childAttributeAdapter.setData(new ArrayList<>());
        }
    }

    @Override
    public int getItemCount() {
        return getList.size();
    }

    /**
     * The flag is cleared first so the last position reads as content again. The placeholder is
     * removed even when it is the only element; an empty list is only refreshed.
     */
    public void removeLoading() {
        mIsLoadingFooterAdded = false;
        if (getList.size() > 0) {
            int position = getList.size() - 1;
            Order item = getItem(position);
            if (item != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        }else notifyDataSetChanged();
    }

    public Order getItem(int position) {
        return getList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Only the last position can be the footer, and only while the flag is set. With three
        // elements and the flag on, position 2 is TYPE_MORE and positions 0 and 1 are content.
        return (position == getList.size() - 1 && mIsLoadingFooterAdded) ? TYPE_MORE : TYPE_CONTENT;
    }

    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return (mIsLoadingFooterAdded);
    }

    /**
     * Appends after whatever is last, firing one insert notification per item. If the footer is
     * still present, the new items land after it: [A, B, footer] plus C puts C in the last
     * position, where it reads as TYPE_MORE, and the footer reads as an empty content row.
     */
    public void addAll(List<Order> lineItems) {
        for (Order result : lineItems) {
            add(result);
        }
    }

    private void add(Order r) {
        getList.add(r);
        notifyItemInserted(getList.size() - 1);
    }

    /**
     * The blank Order only fills the last position. It is never bound while the flag stays set,
     * because its view type is TYPE_MORE.
     */
    public void addLoading() {
        mIsLoadingFooterAdded = true;
        add(new Order());
    }
}
