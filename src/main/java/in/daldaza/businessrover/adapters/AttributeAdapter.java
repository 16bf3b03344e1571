/*
 * Lists one row per product attribute, showing its name. Tapping a row opens a MaterialDialog
 * listing that attribute's detail strings. Choosing one posts a single comma-joined string on the
 * shared bus: the adapter's tag, the attribute name and the chosen text. The attribute list is the
 * caller's own object, used without copying.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.productattribuute.ProductAttribute;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.util.List;

/**
 * Adapter used for showing all the attributes of a product
 */

public class AttributeAdapter
        extends RecyclerView.Adapter<AttributeAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Stored by reference from the constructor, so row count and contents follow the caller's
     * list. Changes to that list need a notify call before the rows redraw.
     */
    private List<ProductAttribute> getList;


    public AttributeAdapter(Context context, List<ProductAttribute> getList) {
        this.context = context;
        this.getList = getList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.attribute_inflate, parent, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ProductAttribute attribute = getList.get(position);

        // A null name empties the text, so a recycled row keeps no name it showed before.
        if (attribute.getName() != null)
            holder.attributeTv.setText(attribute.getName());
        else holder.attributeTv.setText("");


        // Set again on every bind, replacing the listener of a recycled row, so a tap always
        // refers to the attribute bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttributeDetails(attribute.getAttributeDetails(), attribute.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return getList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView attributeTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            attributeTv = (TextView) itemView.findViewById(R.id.attributeTv);
        }
    }

    private void showAttributeDetails(List<String> attrList, final String attrName) {
        new MaterialDialog.Builder(context)
                .title(R.string.select_attribute)
                .titleColorRes(R.color.colorPrimary)
                .items(attrList)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // For attribute Size and choice XL the message is the tag followed by
                        // ",Size,XL". A comma inside the name or the choice adds fields for any
                        // receiver that splits on commas.
                        BusProvider.getInstance().post(Constants.TAG_ATTRIBUTEADAPTER + "," + attrName + "," + text);
                    }
                })
                .show();


    }

}
