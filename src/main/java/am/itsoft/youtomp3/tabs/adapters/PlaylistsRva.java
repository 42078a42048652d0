/*
 * Shows playlists in a RecyclerView with a name and a cover loaded through Picasso. A cover chosen
 * from the gallery, stored as a file path in playlistGalleryCover, takes priority over a cover
 * number in playlistCovers. methods turns that cover number into a drawable resource id. The bound
 * PlaylistInfo is tagged on the main and option layouts for listeners to read.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.PlaylistInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PlaylistsRva extends RecyclerView.Adapter<PlaylistsRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<PlaylistInfo> playlistsInfo;

    public PlaylistsRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.playlistsInfo = new ArrayList<>();

        this.context = context;
    }

    /**
     * Empties the list without notifying; getItemCount returns 0 right away.
     */
    public void clear() {
        playlistsInfo.clear();
    }

    /**
     * Appends only; notifying the adapter is left to the caller.
     */
    public void addAll(ArrayList<PlaylistInfo> objects) {
        playlistsInfo.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PlaylistInfo playlistInfo = playlistsInfo.get(position);

        holder.name.setText(playlistInfo.name);

        // The gallery map is checked first, so a playlist present in both maps shows the gallery
        // file.
        if (context.playlistGalleryCover.containsKey(playlistInfo.id)) {
            String coverPath = context.playlistGalleryCover.get(playlistInfo.id);
            File imgFile = new  File(coverPath);
            picasso.load(imgFile).into(holder.photo);

        } else if (context.playlistCovers.containsKey(playlistInfo.id)) {
            // The map value is a cover number, not a resource id; getCoverPhoto converts it before
            // loading.
            int cover = context.playlistCovers.get(playlistInfo.id);
            int coverResId = context.methods.getCoverPhoto(cover);
            picasso.load(coverResId).into(holder.photo);
        }

        holder.mainLyt.setTag(playlistInfo);
        holder.optionLyt.setTag(playlistInfo);
    }

    @Override
    public int getItemCount() {
        return playlistsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private LinearLayout optionLyt;

        private ImageView photo;
        private TextView name;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.playlistCellMainLyt);
            optionLyt = cell.findViewById(R.id.playlistCellOptionLyt);

            name = cell.findViewById(R.id.playlistCellName);
            photo = cell.findViewById(R.id.playlistCellAlbumArt);
        }
    }
}
