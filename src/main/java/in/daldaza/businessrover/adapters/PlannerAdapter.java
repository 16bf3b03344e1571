/*
 * Lists planner events, each row with an optional picture loaded by Picasso and an HTML-styled
 * line giving the event, its location and, for customer events, the customer. The list from the
 * constructor is held as given and read on every bind. Tapping a row opens an alert with that
 * event's job description.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.dateplanner.DatePlanner;
import in.daldaza.businessrover.utilities.Utils;

import java.util.List;

public class PlannerAdapter extends RecyclerView.Adapter<PlannerAdapter.myViewHolder> {

    private List<DatePlanner> planners;
    private LayoutInflater inflater;
    private Context _context;

    /**
     * The context is kept for Picasso and the description alert, and the inflater is built once
     * from it.
     */
    public PlannerAdapter(Context mContext, List<DatePlanner> eventModelList) {
        this._context = mContext;
        this.planners = eventModelList;
        this.inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the shared list; no method here changes that list.
        return planners.size();
    }


    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.planner_inflate,parent,false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        // A null or empty image URL falls back to icons that alternate by even and odd position,
        // after dropping any picture a recycled row still shows or loads.
        if(planners.get(position).getImage() != null && !planners.get(position).getImage().equals(""))
            Picasso.with(_context).load(planners.get(position).getImage()).into(holder.plannerImage);
        else{
            // Cancelling first stops an earlier URL load for this recycled view from finishing
            // later and replacing the fallback icon. Clearing the drawable lets the background
            // icon show through.
            Picasso.with(_context).cancelRequest(holder.plannerImage);
            holder.plannerImage.setImageDrawable(null);
            if (position % 2 == 0)
                holder.plannerImage.setBackgroundResource(R.drawable.ic_info_outline_wrapper);
            else holder.plannerImage.setBackgroundResource(R.drawable.ic_info_lavender_wrapper);
        }
        // Only the value "1" marks a customer event, which appends " for <customer>". The event,
        // location and customer are escaped before they are inserted into HTML (null shows as
        // "null"), with the location in a coloured font tag.
        if(planners.get(position).getIsCustomer().equals("1"))
            holder.plannerText.setText(Html.fromHtml(Html.escapeHtml(String.valueOf(planners.get(position).getEvent()))+" at <font color='#00796B'>"+Html.escapeHtml(String.valueOf(planners.get(position).getGeolocation()))+"</font> for "+
                    Html.escapeHtml(String.valueOf(planners.get(position).getCustomer()))));
        else holder.plannerText.setText(Html.fromHtml(Html.escapeHtml(String.valueOf(planners.get(position).getEvent()))+" at <font color='#00796B'>"+Html.escapeHtml(String.valueOf(planners.get(position).getGeolocation()))+"</font>"));

        // The listener uses the position passed to this bind. It shows the dialog only when the
        // description is non-null, so an empty description still opens it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(planners.get(position).getJob_description()!= null){
                    Utils.getUtils().showAlertWithTitle(_context,"Event Description", planners.get(position).getJob_description());
                }
            }
        });
    }

    /**
     * Holds the image and text views, looked up once when the row is created, so each bind only
     * sets their content.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {

        ImageView plannerImage;
        TextView plannerText;

        private myViewHolder(View itemView) {
            super(itemView);
            plannerImage = itemView.findViewById(R.id.plannerImage);
            plannerText = itemView.findViewById(R.id.plannerText);
        }
    }
}
