/*
 * Shows online results in a RecyclerView with a thumbnail, name and duration. Each thumbnail is
 * first requested from Picasso's cache only, and is fetched with no network restriction only if
 * that fails. setType switches a library mode that hides the option layout on every cell bound
 * afterwards.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.OnlineInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnlineRva extends RecyclerView.Adapter<OnlineRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<OnlineInfo> searchesInfo;
    /**
     * False by default, so the option layout shows until setType(true) is called; cells already
     * bound change only on their next bind.
     */
    private boolean isLibrary = false;

    public OnlineRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.searchesInfo = new ArrayList<>();

        this.context = context;
    }

    public void clear() {
        searchesInfo.clear();
    }

    public void addAll(ArrayList<OnlineInfo> objects) {
        searchesInfo.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final OnlineInfo onlineInfo = searchesInfo.get(position);

        String duration = onlineInfo.duration;

        // Durations arrive with underscores as separators and are shown with colons, e.g. "3_45"
        // becomes "3:45"; onlineInfo.duration itself is not changed.
        if (duration.contains("_")) {
            duration = duration.replaceAll("_", ":");
        }

        // NetworkPolicy.OFFLINE reads only from cache; on a miss, onError loads the same URL again
        // with no policy, which may use the network.
        picasso.load(onlineInfo.photoUrl).networkPolicy(NetworkPolicy.OFFLINE).into(holder.photo, new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(Exception e) {
                picasso.load(onlineInfo.photoUrl).into(holder.photo);
            }
        });

        holder.duration.setText(duration);
        holder.name.setText(onlineInfo.name);

        // Both branches set visibility because a recycled holder keeps whatever the previous bind
        // left.
        if (isLibrary) {
            holder.optionLyt.setVisibility(View.GONE);
        } else {
            holder.optionLyt.setVisibility(View.VISIBLE);
        }

        // The item is tagged on both layouts so their listeners can read it back with getTag.
        holder.mainLyt.setTag(onlineInfo);
        holder.optionLyt.setTag(onlineInfo);
    }

    @Override
    public int getItemCount() {
        return searchesInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private LinearLayout optionLyt;

        private ImageView photo;
        private TextView name;
        private TextView duration;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.searchCellMainLyt);
            optionLyt = cell.findViewById(R.id.searchCellOptionLyt);

            name = cell.findViewById(R.id.searchCellName);
            duration = cell.findViewById(R.id.searchCellDuration);
            photo = cell.findViewById(R.id.searchCellPhoto);
        }
    }

    public void setType(boolean isLibrary) {
        this.isLibrary = isLibrary;
    }
}
