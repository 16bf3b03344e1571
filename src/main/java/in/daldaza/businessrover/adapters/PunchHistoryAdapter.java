/*
 * Backs a paged list of punch records in a RecyclerView, with an optional loading row at the
 * bottom. Callers append pages with addAll. addLoading appends a blank Punch and sets a flag that
 * makes getItemViewType treat the last position as the loading row. removeLoading clears that flag
 * and drops the last entry. Content rows fill text fields from the punch, show or hide the
 * customer, attachment, description and remarks views, and open a remarks dialog or
 * AttachmentActivity on tap. Each list change is reported through the matching notify call so the
 * RecyclerView stays in step with the data.
 */
package in.daldaza.businessrover.adapters;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.activities.AttachmentActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;
import in.daldaza.businessrover.models.punchhistory.Attachments;
import in.daldaza.businessrover.models.punchhistory.Punch;
import in.daldaza.businessrover.utilities.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PunchHistoryAdapter extends RecyclerView.Adapter<PunchHistoryAdapter.MyViewHolder>{

    private String TAG = PunchHistoryAdapter.class.getSimpleName();
    /**
     * Holds the real punches in display order. While the footer flag is set, it also holds one
     * blank placeholder as its last element.
     */
    private ArrayList<Punch> getList;
    private LayoutInflater inflater;
    /**
     * Kept as the activity rather than a plain Context because showAlert needs its layout inflater
     * and startAttachmentActivity launches from it.
     */
    private PunchHistoryActivity context;

    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    /**
     * True from addLoading until removeLoading. While true, the last list position is drawn with
     * the loading layout.
     */
    private boolean mIsLoadingFooterAdded = false;

    public PunchHistoryAdapter(PunchHistoryActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        getList = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // Only these two view types are ever returned by getItemViewType, so one of the two
        // layouts is always inflated.
        if (viewType == TYPE_CONTENT) {
            v = inflater.inflate(R.layout.punchhistory_inflate, parent, false);
        } else if (viewType == TYPE_MORE) {
            v = inflater.inflate(R.layout.loading_inflate, parent, false);
        }
        return new MyViewHolder(v,viewType);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Loading rows have nothing to bind, so only content rows reach the field-filling code
        // below.
        if (holder.getItemViewType() == TYPE_CONTENT) {
            // Declared final so the click listeners created below can capture this row's punch.
            final Punch punchIndex = getList.get(position);
            if (punchIndex.getEventName() != null){
                holder.eventNameTv.setText(punchIndex.getEventName());
            }else holder.eventNameTv.setText("");
            if (punchIndex.getPunchTime() != null){
                // The server time text is parsed and shown again in the display format. Text that
                // does not parse leaves the field empty.
                try {
                    holder.punchTimeTv.setText(Constants.sdfDateTimeView.format(Constants.sdfDateTimeServer.parse(punchIndex.getPunchTime())));
                } catch (ParseException e) {
                    holder.punchTimeTv.setText("");
                    e.printStackTrace();
                }
            }else holder.punchTimeTv.setText("");
            if (punchIndex.getIsCustomer() != null){
                // Only the exact string "1" shows the customer fields. Any other non-null value
                // makes them INVISIBLE, which hides them but keeps their space in the row.
                if (punchIndex.getIsCustomer().equals("1")){
                    holder.customerNameTv.setVisibility(View.VISIBLE);
                    holder.customerCategoryTv.setVisibility(View.VISIBLE);
                    if (punchIndex.getCustomerName() != null){
                        holder.customerNameTv.setText(punchIndex.getCustomerName());
                    }else holder.customerNameTv.setText("");
                    if (punchIndex.getCustomerCategory() != null){
                        holder.customerCategoryTv.setText(punchIndex.getCustomerCategory());
                    }else holder.customerCategoryTv.setText("");
                }else {
                    holder.customerNameTv.setVisibility(View.INVISIBLE);
                    holder.customerCategoryTv.setVisibility(View.INVISIBLE);
                }
            }
            if (punchIndex.getGeolocation() != null){
                holder.punchLocationTv.setText(punchIndex.getGeolocation());
            }else holder.punchLocationTv.setText("");
            if (punchIndex.getIsAttachment() != null){
                // "1" shows the attachment icon. Any other non-null value removes it from the
                // layout with GONE.
                if (punchIndex.getIsAttachment().equals("1")){
                    holder.attachmentIv.setVisibility(View.VISIBLE);
                }else {
                    holder.attachmentIv.setVisibility(View.GONE);
                }
            }
            if (punchIndex.getDescription() != null){
                // An empty description is treated like a missing one, so the field takes no space.
                if (!punchIndex.getDescription().isEmpty()){
                    holder.descriptionTv.setVisibility(View.VISIBLE);
                    holder.descriptionTv.setText(punchIndex.getDescription());
                }else {
                    holder.descriptionTv.setVisibility(View.GONE);
                }
            }else holder.descriptionTv.setVisibility(View.GONE);
            if (punchIndex.getRemarks() != null && !punchIndex.getRemarks().isEmpty()){
                holder.remarksIv.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a recycled holder opens the remarks
                // of the punch it currently shows.
                holder.remarksIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlert(punchIndex.getRemarks());
                    }
                });
            }else {
                holder.remarksIv.setVisibility(View.GONE);
            }
            // This listener is attached whether or not the icon is visible. A punch with null
            // attachments ignores the tap.
            holder.attachmentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (punchIndex.getAttachments() != null){
                        startAttachmentActivity(punchIndex.getAttachments());
                    }
                }
            });

        }
    }

    private void showAlert(String remarks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The view is inflated with no parent because the dialog attaches it through setView.
        View inflatedView = context.getLayoutInflater().inflate(R.layout.alert_remarks_layout, null);
        builder.setView(inflatedView);

        MaterialEditText remarksTv = inflatedView.findViewById(R.id.remarksTv);
        remarksTv.setText(remarks);
        builder.create().show();
    }

    private void startAttachmentActivity(Attachments attachments) {
        Intent intent = new Intent(context, AttachmentActivity.class);
        // The attachments go under the key "attachments". putExtra accepts an object only if it is
        // Serializable or Parcelable, so Attachments must be one of them.
        intent.putExtra("attachments", attachments);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        return getList.size();
    }

    /**
     * The flag is cleared first, so the last row counts as content again. The final entry is
     * removed even when it is the only row. An empty list only gets a full refresh.
     */
    public void removeLoading() {
        mIsLoadingFooterAdded = false;
        if (getList.size()>0){
            int position = getList.size() - 1;
            Punch result = getItem(position);

            if (result != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        }else {
            notifyDataSetChanged();
        }
    }

    /**
     * Reads straight from the backing list, so it throws IndexOutOfBoundsException outside
     * 0..getItemCount()-1.
     */
    public Punch getItem(int position) {
        return getList.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with 10 entries and the flag set, position 9 is the loading row and positions 0
        // to 8 are content. This holds only while the placeholder is the last entry, so
        // removeLoading has to run before the next addAll.
        return (position == getList.size() - 1 && mIsLoadingFooterAdded) ? TYPE_MORE : TYPE_CONTENT;
    }

    /**
     * viewType is not used. The same lookups run for both layouts, and the fields are only read
     * when a content row is bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView eventNameTv;
        MaterialEditText punchTimeTv, descriptionTv, customerNameTv, customerCategoryTv, punchLocationTv;
        ImageView attachmentIv, remarksIv;
        LinearLayout customerLayout;
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            eventNameTv = (TextView)itemView.findViewById(R.id.eventNameTv);
            punchTimeTv = (MaterialEditText) itemView.findViewById(R.id.punchTimeTv);
            descriptionTv = (MaterialEditText) itemView.findViewById(R.id.descriptionTv);
            customerNameTv = (MaterialEditText) itemView.findViewById(R.id.customerNameTv);
            customerCategoryTv = (MaterialEditText) itemView.findViewById(R.id.customerCategoryTv);
            punchLocationTv = (MaterialEditText) itemView.findViewById(R.id.punchLocationTv);
            attachmentIv = (ImageView) itemView.findViewById(R.id.attachhmentIv);
            remarksIv = (ImageView) itemView.findViewById(R.id.imgRemarks);
            customerLayout = itemView.findViewById(R.id.customerLayout);

        }
    }

    /**
     * Removes every entry, including a placeholder, but leaves the footer flag as it was. Only
     * removeLoading resets the flag.
     */
    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return mIsLoadingFooterAdded;
    }

    /**
     * Reports one insertion per item, in order. An empty list changes nothing.
     */
    public void addAll(List<Punch> results) {
        for (Punch result : results) {
            add(result);
        }
    }

    private void add(Punch r) {
        getList.add(r);
        // After the append, the new item's position equals the old size.
        notifyItemInserted(getList.size() - 1);
    }

    public void addLoading() {
        // The flag is set before the blank Punch is inserted, so the new row already gets
        // TYPE_MORE when it is first bound.
        mIsLoadingFooterAdded = true;
        add(new Punch());
    }
}
