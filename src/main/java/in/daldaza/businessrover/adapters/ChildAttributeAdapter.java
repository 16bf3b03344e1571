/*
 * Renders each Attribute as one line reading type, a colon, then value, with the type in black and
 * the value in grey through HTML font tags. setData refreshes only when handed a different list
 * object, so refilling the same list needs its own notify call.
 */
package in.daldaza.businessrover.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.saveproduct.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying the type and value of each attribute
 */
public class ChildAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts at -1 until setRowIndex assigns a row.
     */
    private int mRowIndex = -1;
    private List<Attribute> mDataList;

    public ChildAttributeAdapter() {
        mDataList = new ArrayList<>();
    }

    public void setData(List<Attribute> dataList) {
        if (mDataList != dataList) {
            mDataList = dataList;
            notifyDataSetChanged();
        }
    }

    public void setRowIndex(int index) {
        mRowIndex = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.childattribute_inflate, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;

        // For type Color and value Red the row shows "Color : Red". A null type or value is
        // concatenated as the text null.
        itemHolder.attributeType.setText(Html.fromHtml("<font color='#000000'>"+mDataList.get(position).getType()+"</font>"+" : "+"<font color='#717070'>"+mDataList.get(position).getValue()+"</font>"));

        // Tags the row view with the position it was bound at.
        itemHolder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView attributeType;
        private TextView attributeValue;

        public ItemViewHolder(View itemView) {
            super(itemView);
            attributeType = (TextView) itemView.findViewById(R.id.attributeType);
        }

    }
}
