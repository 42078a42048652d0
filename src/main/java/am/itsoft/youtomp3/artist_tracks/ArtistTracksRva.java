/*
 * Adapter that shows an artist's tracks as rows with title, artist and album art, and attaches
 * each row's SongInfo to its views for click handling. The screen fills it with clear and addAll
 * and then calls notifyDataSetChanged itself.
 */
package am.itsoft.youtomp3.artist_tracks;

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

public class ArtistTracksRva extends RecyclerView.Adapter<ArtistTracksRva.MyViewHolder> {

    private PrepareActivity context;
    private Picasso picasso;
    /**
     * Backing list, owned by the adapter. addAll copies elements in, and clear empties it before
     * each refill.
     */
    private ArrayList<SongInfo> songsInfo;

    public ArtistTracksRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.songsInfo = new ArrayList<>();
        this.context = context;
    }

    public void clear() {
        this.songsInfo.clear();
    }

    /**
     * Appends rather than replaces, so callers clear first to avoid duplicate rows.
     */
    public void addAll(ArrayList<SongInfo> songsInfo) {
        this.songsInfo.addAll(songsInfo);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_track_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SongInfo songInfo = songsInfo.get(position);

        holder.name.setText(songInfo.title);
        holder.artist.setText(songInfo.artist);
        // The art path is looked up by the song's album id on every bind, not stored on the song.
        // A null or empty path means no art.
        String albumArtPath = context.modifiers.getDeviceTrackAlbumArt(songInfo.albumId);
        if (albumArtPath != null && !albumArtPath.equals("")) {
            File imageFile = new File(albumArtPath);
            picasso.load(imageFile).into(holder.photo);
        } else {
            // Stops any load still pending from this recycled holder's previous song, so an old
            // image cannot land after the cell is cleared.
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        holder.mainLyt.setTag(songInfo);
        // Both the row and its option button carry the song, so a handler given either view can
        // read it from the tag. ArtistTracksFrg.prepareOptions expects this tag.
        holder.optionLyt.setTag(songInfo);
    }

    @Override
    public int getItemCount() {
        return this.songsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt, optionLyt;
        private ImageView photo;
        private TextView name, artist;

        MyViewHolder(View view) {
            super(view);
            mainLyt = view.findViewById(R.id.artistTrackCellMainLyt);
            optionLyt = view.findViewById(R.id.artistTrackCellOptionLyt);
            photo = view.findViewById(R.id.artistTrackCellAlbumArt);
            name = view.findViewById(R.id.artistTrackCellName);
            artist = view.findViewById(R.id.artistTrackCellArtist);
        }
    }
}
