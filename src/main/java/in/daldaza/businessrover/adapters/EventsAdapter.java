/*
 * Pages event rows into a list that can end with a loading footer. addAll appends a page one item
 * at a time, and addLoading appends an empty Event and sets the footer flag. removeLoading clears
 * the flag and removes the last entry. While the flag is set, the last position uses the loading
 * layout. Tapping a content row posts the adapter's tag, the event id and the name, comma-joined,
 * on the shared bus.
 */
package in.daldaza.businessrover.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.models.events.Event;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a list of all the events
 */
public class EventsAdapter
        extends RecyclerView.Adapter<EventsAdapter.MyViewHolder> {

    private final int TYPE_CONTENT = 0;
    private final int TYPE_MORE = 1;
    /**
     * Together with the list size, decides whether the last position is the footer. Only
     * addLoading sets it and only removeLoading clears it.
     */
    private boolean mIsLoadingFooterAdded = false;
    private String TAG = EventsAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Event> getList;

    public EventsAdapter(Context context) {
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
        // Checked against the holder's own view type, so footer holders get no text and no
        // listener.
        if (holder.getItemViewType() == TYPE_CONTENT) {

            final Event event = getList.get(position);

            // A null name empties the text, so a recycled row keeps no previous name.
            if (event.getName() != null)
                holder.nameTv.setText(event.getName());
            else holder.nameTv.setText("");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For id 3 and name Expo the message is the tag followed by ",3,Expo".
                    BusProvider.getInstance().post(Constants.TAG_EVENTSADAPTER + "," + event.getId() + "," + event.getName());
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

        /**
         * Both view types look up cityText, but only content rows ever read nameTv.
         */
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
            Event item = getItem(position);

            if (item != null) {
                getList.remove(position);
                notifyItemRemoved(position);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public Event getItem(int position) {
        return getList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Two events plus the placeholder give size 3, so position 2 is TYPE_MORE while the flag
        // is set.
        if (position == getList.size() - 1 && mIsLoadingFooterAdded) {
            return TYPE_MORE;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * Keeps the footer flag, so clearing while a footer shows leaves the flag set for whatever
     * entry ends up last.
     */
    public void clearAllValues() {
        getList.clear();
        notifyDataSetChanged();
    }

    public boolean isFooterAdded() {
        return mIsLoadingFooterAdded;
    }

    public void addAll(List<Event> items) {
        for (Event item : items) {
            add(item);
        }
    }

    private void add(Event event) {
        getList.add(event);
        notifyItemInserted(getList.size() - 1);
    }

    /**
     * The flag is set before the placeholder is inserted, so the insert notification already sees
     * the last position as the footer.
     */
    public void addLoading() {
        mIsLoadingFooterAdded = true;
        add(new Event());
    }

}
