/*
 * Adapter for listen-later rows that keeps two lists: every loaded item, and the possibly filtered
 * subset that is displayed. clear and addAll change both lists, and the filter rebuilds the
 * displayed list from the full one by case-insensitive name match. setType switches between
 * editing mode, with option buttons, and playing-queue mode, where rows take their colors and
 * equalizer from the player fragment's state. Each row's main and option layouts carry the item as
 * a tag, which the fragment's option handlers read back.
 */
package am.itsoft.youtomp3.listen_later;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.ListenLaterInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public class ListenLaterRva extends RecyclerView.Adapter<ListenLaterRva.MyViewHolder> implements Filterable {

    private PrepareActivity context;
    private Picasso picasso = Picasso.get();
    /**
     * The rows currently displayed; getItemCount and onBindViewHolder read only this list.
     */
    private ArrayList<ListenLaterInfo> listenLatersInfo = new ArrayList<>();
    /**
     * Every loaded item, used as the filter's source so that widening a query restores rows.
     */
    private ArrayList<ListenLaterInfo> listenLatersInfoFull = new ArrayList<>();
    /**
     * False means editing mode with option buttons. setType only stores the flag, so rows already
     * bound keep their look until they are rebound.
     */
    private boolean isPlayingQueue =false;

    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLyt, optionLyt;
        private TextView name, duration;
        private ImageView photo;
        private EqualizerView equalizerView;

        MyViewHolder(View itemView) {
            super(itemView);

            mainLyt = itemView.findViewById(R.id.listenLaterCellMainLyt);
            optionLyt = itemView.findViewById(R.id.listenLaterCellOptionLyt);
            name = itemView.findViewById(R.id.listenLaterCellName);
            duration = itemView.findViewById(R.id.listenLaterCellDuration);
            photo = itemView.findViewById(R.id.listenLaterCellPhoto);
            equalizerView = itemView.findViewById(R.id.listenLaterEqualizerView);
        }
    }

    public ListenLaterRva(PrepareActivity context) {
        this.context = context;
    }

    // Clear list
    public void clear() {
        // Neither clear nor addAll notifies the RecyclerView. The caller must call
        // notifyDataSetChanged afterwards, as prepareListenLater does.
        listenLatersInfo.clear();
        listenLatersInfoFull.clear();
    }

    // Add new items
    public void addAll(ArrayList<ListenLaterInfo> items) {
        listenLatersInfo.addAll(items);
        listenLatersInfoFull.addAll(items);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_later_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ListenLaterInfo listenLaterInfo = listenLatersInfo.get(position);

        String duration = listenLaterInfo.duration;
        // Durations are stored with underscores and shown with colons, for example "3_45" becomes
        // "3:45".
        if (duration.contains("_")) {
            duration = duration.replaceAll("_", ":");
        }

        // The image is tried from Picasso's cache only. On a miss, onError loads it again with
        // network access allowed.
        picasso.load(listenLaterInfo.photoUrl).networkPolicy(NetworkPolicy.OFFLINE).into(holder.photo, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                picasso.load(listenLaterInfo.photoUrl).into(holder.photo);
            }
        });

        holder.duration.setText(duration);
        holder.name.setText(listenLaterInfo.name);

        // Recycled holders keep their old styling, so each queue branch sets both text colors and
        // the equalizer state. The row whose id matches the player's onlineId is yellow and
        // animates only while playing. Listened rows get the listened color, and all others are
        // white.
        if (isPlayingQueue) {
            // Hide options button
            holder.optionLyt.setVisibility(View.GONE);

            if (listenLaterInfo.id.equals(context.playerFrg.onlineId)) {
                holder.name.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.duration.setTextColor(context.getResources().getColor(R.color.yellow));
                if (context.playerFrg.isPlaying) {
                    holder.equalizerView.setVisibility(View.VISIBLE);
                    holder.equalizerView.animateBars();
                } else {
                    holder.equalizerView.setVisibility(View.GONE);
                    holder.equalizerView.stopBars();
                }
            } else {
                if (context.playerFrg.listenedListenLater.contains(listenLaterInfo.id)) {
                    holder.name.setTextColor(context.getResources().getColor(R.color.listened_track_track));
                    holder.duration.setTextColor(context.getResources().getColor(R.color.listened_track_track));
                } else {
                    holder.name.setTextColor(context.getResources().getColor(R.color.white));
                    holder.duration.setTextColor(context.getResources().getColor(R.color.white));
                }
                holder.equalizerView.setVisibility(View.GONE);
                holder.equalizerView.stopBars();
            }
        } else {
            // Show options button
            holder.optionLyt.setVisibility(View.VISIBLE);
        }

        // Both layouts get the item, so handlers on either view can read it.
        holder.mainLyt.setTag(listenLaterInfo);
        holder.optionLyt.setTag(listenLaterInfo);
    }

    @Override
    public int getItemCount() {
        return listenLatersInfo.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<ListenLaterInfo> filteredList = new ArrayList<>();

            // A null or empty query restores every item.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(listenLatersInfoFull);
            } else {
                // The query is lowercased and trimmed, but names are only lowercased, for example
                // " Rock " matches "Classic rock mix". Filter runs this on a worker thread, and
                // publishResults runs on the UI thread.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (ListenLaterInfo listenLaterInfo : listenLatersInfoFull) {
                    if (listenLaterInfo.name.toLowerCase().contains(filterPattern)) {
                        filteredList.add(listenLaterInfo);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The displayed list's contents are replaced in place, then all rows are redrawn.
            listenLatersInfo.clear();
            listenLatersInfo.addAll((List) filterResults.values);
            notifyDataSetChanged();
        }
    };

    public void setType(boolean isPlayingQueue) {
        this.isPlayingQueue = isPlayingQueue;
    }
}
