/*
 * Lists products or product categories in pages, with a blank Products appended as a loading
 * footer in the last position while more results load. The _from string names the screen using the
 * adapter and decides what a tap posts on the shared bus: product details for one screen, id and
 * name for the other, and nothing for any other value. addLoading, removeLoading and addAll change
 * the list and notify in place, so removeLoading must come before the next page is added.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.productcategory.Products;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.MyViewHolder> {
    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    private final String _from;
    private boolean mIsLoadingFooterAdded = false;
    private String TAG = ProductCategoryAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Products> getList;
    private LayoutInflater inflater;


    public ProductCategoryAdapter(Context context, String _from) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this._from = _from;
        getList = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        if (viewType == TYPE_CONTENT) {
            itemView = inflater.inflate(R.layout.categorylist_inflate, parent, false);
        } else if (viewType == TYPE_MORE) {
            itemView = inflater.inflate(R.layout.loading_inflate, parent, false);
        }
        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (holder.getItemViewType() == TYPE_CONTENT) {
            final Products productsIndex = getList.get(position);
            // A null name shows blank, so a recycled row keeps no text from an earlier product.
            if (productsIndex.getName() != null)
                holder.nameTv.setText(productsIndex.getName());
            else holder.nameTv.setText("");

            // The listener captures this row's Products object, so a tap posts that item even if
            // positions shift later.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap posts one comma-joined string. A product with id 7, name Rice, no
                    // category id and no price posts "PRODUCTADAPTER,7,Rice,nil,nil,0". The
                    // category is read only when the category id is non-null, so a null category
                    // beside a set id is joined as "null".
                    if (_from.equals("ProductSearchActivity")) {
                        String categoryId = "nil"; //default value for product without categories
                        String category = "nil"; //default value for product without categories
                        String price = "0"; //default value if price is not having value
                        if (productsIndex.getCategoryId() != null) {
                            categoryId = productsIndex.getCategoryId();
                            category = productsIndex.getCategory();
                        }
                        if (productsIndex.getPrice() != null)
                            price = productsIndex.getPrice();

                        BusProvider.getInstance().post("PRODUCTADAPTER," + productsIndex.getId() + "," + productsIndex.getName() + "," + categoryId + "," + category + ","+price);
                    } else if (_from.equals("ProductCategorySearchActivity")) {
                        // This screen gets only the tag, id and name, with no category or price.
                        BusProvider.getInstance().post(Constants.TAG_PRODUCTCATEGORYADAPTER + "," + productsIndex.getId() + "," + productsIndex.getName());
                    }
                }
            });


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
            Products item = getItem(position);
            if (item != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        }else notifyDataSetChanged();
    }

    public Products getItem(int position) {
        return getList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // With the flag on and four elements, position 3 gets the loading layout and positions 0
        // to 2 get category rows.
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
     * Fires one insert notification per item. If the footer is still present, the new items follow
     * it and the last new item takes the loading layout.
     */
    public void addAll(List<Products> lineItems) {
        for (Products result : lineItems) {
            add(result);
        }
    }

    private void add(Products r) {
        getList.add(r);
        notifyItemInserted(getList.size() - 1);
    }

    /**
     * The flag is set before appending, so by the time the insert notification is handled the new
     * last position already reads as TYPE_MORE.
     */
    public void addLoading() {
        mIsLoadingFooterAdded = true;
        add(new Products());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;

        public MyViewHolder(View view, int viewType) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.cityText);

        }
    }
}
