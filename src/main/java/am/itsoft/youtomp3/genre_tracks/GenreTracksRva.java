/*
 * Binds a genre's track list to RecyclerView cells, one cell per SongInfo, showing title, artist
 * and album art loaded by Picasso from a file path. The fragment fills it with clear and addAll
 * and then calls notifyDataSetChanged itself. Each bound cell carries its SongInfo as a tag on its
 * main and option layouts.
 */
package am.itsoft.youtomp3.genre_tracks;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.SongInfo;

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

public class GenreTracksRva extends RecyclerView.Adapter<GenreTracksRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso = Picasso.get();

    /**
     * Owned by the adapter; clear and addAll change it without telling the RecyclerView.
     */
    private ArrayList<SongInfo> songsInfo = new ArrayList<>();

    public GenreTracksRva(PrepareActivity context) {
        this.context = context;
    }

    public void clear() {
        songsInfo.clear();
    }

    /**
     * Copies the given songs into the adapter's own list, so later changes to the caller's list do
     * not alter the adapter.
     */
    public void addAll(ArrayList<SongInfo> addingSongsInfo) {
        songsInfo.addAll(addingSongsInfo);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLyt, optionLyt;
        private TextView name, artist;
        private ImageView photo;

        MyViewHolder(View itemView) {
            super(itemView);
            mainLyt = itemView.findViewById(R.id.genreTrackCellMainLyt);
            optionLyt = itemView.findViewById(R.id.genreTrackCellOptionLyt);
            name = itemView.findViewById(R.id.genreTrackCellName);
            artist = itemView.findViewById(R.id.genreTrackCellArtist);
            photo = itemView.findViewById(R.id.genreTrackCellAlbumArt);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_track_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SongInfo songInfo = songsInfo.get(position);

        String albumArt = context.modifiers.getDeviceTrackAlbumArt(songInfo.albumId);
        // When there is no art path, the pending Picasso request for this holder is cancelled
        // before clearing the image, so a load started for a recycled cell's earlier track cannot
        // fill it later.
        if (albumArt == null
                || albumArt.equals("")) {
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        } else {
            File file = new File(albumArt);
            picasso.load(file).into(holder.photo);
        }
        holder.name.setText(songInfo.title);
        holder.artist.setText(songInfo.artist);

        // Tagging both layouts lets click handlers find the track from whichever view was tapped.
        holder.mainLyt.setTag(songInfo);
        holder.optionLyt.setTag(songInfo);
    }

    @Override
    public int getItemCount() {
        return songsInfo.size();
    }

}
