/*
 * Shows a list of products in a RecyclerView. Each product row has a serial number, its text
 * fields and a horizontal nested list of attributes. A blank product can be appended as a loading
 * row. The list passed to the constructor is used directly, so add, remove and clear all change
 * the caller's list too. Tapping a row posts a string naming the row's position on the shared bus,
 * and other code acts on it. The footer flag, getItemViewType and removeLoading work together:
 * while the flag is set, the last entry is drawn as the loading row and later dropped.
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
import in.daldaza.businessrover.models.saveproduct.Product;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class SaveProductAdapter extends RecyclerView.Adapter<SaveProductAdapter.MyViewHolder>{

    private String TAG = SaveProductAdapter.class.getSimpleName();
    /**
     * This is the caller's list itself, not a copy. Changes made outside must still be followed by
     * a notify call.
     */
    private List<Product> getList;
    private LayoutInflater inflater;
    private Context context;

    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    /**
     * While true, the last position is the loading placeholder added by addLoading.
     */
    private boolean mIsLoadingFooterAdded = false;

    public SaveProductAdapter(Context context, List<Product> getList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.getList = getList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        if (viewType == TYPE_CONTENT) {
            v = inflater.inflate(R.layout.product_inflate, parent, false);
        } else if (viewType == TYPE_MORE) {
            v = inflater.inflate(R.layout.loading_inflate, parent, false);
        }
        return new MyViewHolder(v,viewType);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_CONTENT) {
            final Product product = getList.get(position);

            // The serial number counts from 1, so position 0 shows "1".
            holder.serialTv.setText(String.valueOf(position+1));
            if (product.getProductName() != null){
                holder.productTv.setText(product.getProductName());
            }else holder.productTv.setText("");
            if (product.getCategoryName() != null){
                holder.categoryTv.setText(product.getCategoryName());
            }else holder.categoryTv.setText("");
            if (product.getQuantity() != null){
                holder.quantityTv.setText(product.getQuantity());
            }else holder.quantityTv.setText("");
            if (product.getPrice() != null){
                holder.priceTv.setText(product.getPrice());
            }else holder.priceTv.setText("");

            if (product.getAttributes() != null){
                // The row index is updated only when the product has attributes. For a product
                // without them, the nested adapter gets an empty list and keeps the index from its
                // earlier bind.
                holder.childAttributeAdapter.setData(product.getAttributes());
                holder.childAttributeAdapter.setRowIndex(position);
            }else holder.childAttributeAdapter.setData(new ArrayList<>());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts "<adapter tag>,edit,<position>". For the third row this is
                    // "<tag>,edit,2". The bound position is captured, so it stays the same until
                    // the row is bound again.
                    BusProvider.getInstance().post(Constants.TAG_SAVEPRODUCTADAPTER+",edit,"+position);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return getList.size();
    }

    /**
     * Clears the flag before touching the list. The placeholder is removed even when it is the only
     * row. With none, only a full refresh is requested.
     */
    public void removeLoading() {
        mIsLoadingFooterAdded = false;
        if (getList.size()>0){
            int position = getList.size() - 1;
            Product result = getItem(position);

            if (result != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        }else {
            notifyDataSetChanged();
        }
    }

    public Product getItem(int position) {
        return getList.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with 5 entries and the flag set, position 4 uses the loading layout. Correct
        // only while the placeholder is still the last entry.
        return (position == getList.size() - 1 && mIsLoadingFooterAdded) ? TYPE_MORE : TYPE_CONTENT;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView productTv,serialTv,categoryTv,quantityTv,priceTv;
        RecyclerView childAttributeList;
        ChildAttributeAdapter childAttributeAdapter;
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);

            serialTv = (TextView)itemView.findViewById(R.id.serialTv);
            productTv = (TextView)itemView.findViewById(R.id.productTv);
            categoryTv = (TextView)itemView.findViewById(R.id.categoryTv);
            quantityTv = (TextView)itemView.findViewById(R.id.quantityTv);
            priceTv = (TextView)itemView.findViewById(R.id.priceTv);
            childAttributeList = (RecyclerView)itemView.findViewById(R.id.childAttributeList);
            // The nested list is set up only when the inflated layout contains it. Content binding
            // then relies on childAttributeAdapter not being null.
            if (childAttributeList != null) {
                // A horizontal layout manager so a product's attributes lie in one scrolling line
                // inside the row.
                childAttributeList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                childAttributeAdapter = new ChildAttributeAdapter();
                childAttributeList.setAdapter(childAttributeAdapter);
            }

        }
    }

    /**
     * This also empties the list the caller passed in. The footer flag is left unchanged.
     */
    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return mIsLoadingFooterAdded;
    }

    /**
     * Inserts the products one at a time, each with its own insert notice at the end of the list.
     */
    public void addAll(List<Product> results) {
        for (Product result : results) {
            add(result);
        }
    }

    private void add(Product r) {
        getList.add(r);
        notifyItemInserted(getList.size() - 1);
    }

    public void addLoading() {
        // The flag is set before the insert so the blank Product is first bound as the loading
        // row.
        mIsLoadingFooterAdded = true;
        add(new Product());
    }
}
