/*
 * Fills a RecyclerView with service job records, showing each job's names, ids, status, location,
 * description and two formatted times. New pages are appended with addAll. A blank Service can be
 * appended as a loading row, which addLoading and removeLoading control through a shared flag that
 * getItemViewType reads for the last position. Every text field is written on each bind, with an
 * empty string when the value is missing or a time fails to parse, so a recycled row keeps no text
 * from an earlier job.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.servicehistory.Service;
import in.daldaza.businessrover.utilities.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ServiceHistoryAdapter extends RecyclerView.Adapter<ServiceHistoryAdapter.MyViewHolder>{

    private String TAG = ServiceHistoryAdapter.class.getSimpleName();
    /**
     * The jobs in display order, plus a trailing blank Service while the footer flag is set.
     */
    private ArrayList<Service> getList;
    private LayoutInflater inflater;
    private Context context;

    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    /**
     * Set by addLoading and cleared by removeLoading. It marks the last entry as the loading
     * placeholder.
     */
    private boolean mIsLoadingFooterAdded = false;

    public ServiceHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        getList = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        if (viewType == TYPE_CONTENT) {
            v = inflater.inflate(R.layout.servicehistory_inflate, parent, false);
        } else if (viewType == TYPE_MORE) {
            v = inflater.inflate(R.layout.loading_inflate, parent, false);
        }
        return new MyViewHolder(v,viewType);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The loading layout needs no data, so only content rows are bound.
        if (holder.getItemViewType() == TYPE_CONTENT) {
            final Service service = getList.get(position);
            if (service.getEventName() != null){
                holder.eventNameTv.setText(service.getEventName());
            }else holder.eventNameTv.setText("");
            if (service.getCustomerName() != null){
                holder.customerNameTv.setText(service.getCustomerName());
            }else holder.customerNameTv.setText("");
            if (service.getJobAssignee() != null){
                holder.jobAssigneeTv.setText(service.getJobAssignee());
            }else holder.jobAssigneeTv.setText("");
            if (service.getJobId() != null){
                holder.jobIdTv.setText(service.getJobId());
            }else holder.jobIdTv.setText("");
            if (service.getAssignedTime() != null){
                try {
                    // Assigned time uses the date-only formats, while completed time below uses
                    // the date-time formats. A value that does not match its server format leaves
                    // the field empty.
                    holder.assignedTimeTv.setText(Constants.sdfDateView.format(Constants.sdfDateServer.parse(service.getAssignedTime())));
                } catch (ParseException e) {
                    holder.assignedTimeTv.setText("");
                    e.printStackTrace();
                }
            }else holder.assignedTimeTv.setText("");
            if (service.getCompletedTime() != null){
                try {
                    // Parsed with the date-time server format and shown in the date-time view
                    // format. Text that does not match is shown as an empty field.
                    holder.completedTimeTv.setText(Constants.sdfDateTimeView.format(Constants.sdfDateTimeServer.parse(service.getCompletedTime())));
                } catch (ParseException e) {
                    holder.completedTimeTv.setText("");
                    e.printStackTrace();
                }
            }else holder.completedTimeTv.setText("");
            if (service.getGeolocation() != null){
                holder.locationTv.setText(service.getGeolocation());
            }else holder.locationTv.setText("");
            // An empty description is still set as text. Unlike the punch list, this field is
            // never hidden.
            if (service.getDescription() != null) {
                holder.descriptionTv.setText(service.getDescription());
            }else holder.descriptionTv.setText("");

            if (service.getJobStatus() != null) {
                holder.jobStatusTv.setText(service.getJobStatus());
            }else holder.jobStatusTv.setText("");

        }
    }

    @Override
    public int getItemCount() {
        return getList.size();
    }

    /**
     * Clears the flag before touching the list so the last row counts as content. The placeholder
     * is removed even when it is the only row. With none, only a full refresh is requested.
     */
    public void removeLoading() {
        mIsLoadingFooterAdded = false;
        if (getList.size()>0){
            int position = getList.size() - 1;
            Service result = getItem(position);

            if (result != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        }else {
            notifyDataSetChanged();
        }
    }

    public Service getItem(int position) {
        return getList.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with 8 entries and the flag set, position 7 is the loading row. The check
        // assumes the placeholder is still the last entry.
        return (position == getList.size() - 1 && mIsLoadingFooterAdded) ? TYPE_MORE : TYPE_CONTENT;
    }

    /**
     * The viewType argument is ignored. The fields are used only for content rows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView eventNameTv;
        MaterialEditText assignedTimeTv, completedTimeTv, customerNameTv, jobAssigneeTv, jobStatusTv, locationTv, jobIdTv,descriptionTv;
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            eventNameTv = (TextView)itemView.findViewById(R.id.eventNameTv);
            assignedTimeTv = (MaterialEditText) itemView.findViewById(R.id.assignedTimeTv);
            completedTimeTv = (MaterialEditText) itemView.findViewById(R.id.completedTimeTv);
            customerNameTv = (MaterialEditText) itemView.findViewById(R.id.customerNameTv);
            jobAssigneeTv = (MaterialEditText) itemView.findViewById(R.id.jobAssigneeTv);
            jobStatusTv = (MaterialEditText) itemView.findViewById(R.id.jobStatusTv);
            locationTv = (MaterialEditText) itemView.findViewById(R.id.locationTv);
            jobIdTv = (MaterialEditText) itemView.findViewById(R.id.jobIdTv);
            descriptionTv = (MaterialEditText) itemView.findViewById(R.id.descriptionTv);

        }
    }

    /**
     * Empties the list and redraws everything, but keeps the footer flag. Call removeLoading to
     * reset it.
     */
    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return mIsLoadingFooterAdded;
    }

    /**
     * Each item is appended and announced on its own, so the new rows animate in one by one.
     */
    public void addAll(List<Service> results) {
        for (Service result : results) {
            add(result);
        }
    }

    private void add(Service r) {
        getList.add(r);
        // The inserted index is the list's previous size.
        notifyItemInserted(getList.size() - 1);
    }

    public void addLoading() {
        // The flag comes first so the inserted blank Service is first bound as TYPE_MORE.
        mIsLoadingFooterAdded = true;
        add(new Service());
    }
}
