/*
 * RecyclerView adapter that shows one row per SongInfo with title, artist and album art, and tags
 * each row's main and option layouts with its song so click handlers can read it back. It keeps
 * its own list; a caller replaces the contents with clear and addAll and must then call
 * notifyDataSetChanged, since neither method notifies.
 */
package am.itsoft.youtomp3.playlist_tracks;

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

public class PlaylistTracksRva extends RecyclerView.Adapter<PlaylistTracksRva.MyViewHolder> {

    private PrepareActivity context;
    private Picasso picasso;

    /**
     * Owned by the adapter: addAll adds the caller's elements to this list, so later changes to
     * the caller's list are not seen here.
     */
    private ArrayList<SongInfo> songsInfo;

    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLyt;
        private LinearLayout optionLyt;
        private TextView name;
        private TextView artist;
        private ImageView photo;

        MyViewHolder(View view) {
            super(view);
            mainLyt = view.findViewById(R.id.playlistTrackCellMainLyt);
            optionLyt = view.findViewById(R.id.playlistTrackCellOptionLyt);
            name = view.findViewById(R.id.playlistTrackCellName);
            artist = view.findViewById(R.id.playlistTrackCellArtist);
            photo = view.findViewById(R.id.playlistTrackCellAlbumArt);
        }
    }

    public PlaylistTracksRva(PrepareActivity context) {
        // Picasso.get returns the shared instance, which is reused for every row.
        this.picasso = Picasso.get();
        this.songsInfo = new ArrayList<>();
        this.context = context;
    }

    public void clear() {
        songsInfo.clear();
    }

    public void addAll(ArrayList<SongInfo> songsInfo) {
        this.songsInfo.addAll(songsInfo);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_track_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        SongInfo songInfo = songsInfo.get(position);

        holder.name.setText(songInfo.title);
        holder.artist.setText(songInfo.artist);

        // The album art path is looked up by albumId on every bind and loaded from a file.
        String albumArt = context.modifiers.getDeviceTrackAlbumArt(songInfo.albumId);
        // For a null or empty path any pending Picasso load into this recycled ImageView is
        // cancelled and the image is cleared, so art from the row it showed before neither remains
        // nor arrives late.
        if (albumArt == null || albumArt.equals("")) {
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        } else {
            File file = new File(albumArt);
            picasso.load(file).into(holder.photo);
        }

        // Both layouts carry the SongInfo so whichever one is tapped can read the song from
        // view.getTag.
        holder.mainLyt.setTag(songInfo);
        holder.optionLyt.setTag(songInfo);
    }

    @Override
    public int getItemCount() {
        return this.songsInfo.size();
    }
}
