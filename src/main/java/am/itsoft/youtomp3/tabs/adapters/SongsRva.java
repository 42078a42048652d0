/*
 * Shows songs in a RecyclerView with title, artist and album art. On each bind it asks modifiers
 * for the art path of the song's album id and loads that file through Picasso; a null or empty
 * path clears the image. The bound SongInfo is tagged on the main and option layouts for listeners
 * to read.
 */
package am.itsoft.youtomp3.tabs.adapters;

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

public class SongsRva extends RecyclerView.Adapter<SongsRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<SongInfo> songsInfo;

    public SongsRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.songsInfo = new ArrayList<>();

        this.context = context;
    }

    public void clear() {
        songsInfo.clear();
    }

    public void addAll(ArrayList<SongInfo> objects) {
        // Appends only; the RecyclerView is not notified here.
        songsInfo.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final SongInfo songInfo = songsInfo.get(position);

        holder.name.setText(songInfo.title);
        holder.artist.setText(songInfo.artist);

        // This lookup runs on every bind, including when a holder scrolls back into view.
        String albumArt = context.modifiers.getDeviceTrackAlbumArt(songInfo.albumId);

        if (albumArt != null && !albumArt.equals("")) {
            File imgFile = new  File(albumArt);
            picasso.load(imgFile).into(holder.photo);
        } else {
            // Cancel first so a load still pending from this recycled holder's previous song
            // cannot fill the image after it is cleared.
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        // Tags let listeners on either layout read the song back with getTag.
        holder.mainLyt.setTag(songInfo);
        holder.optionLyt.setTag(songInfo);
    }

    @Override
    public int getItemCount() {
        return songsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private LinearLayout optionLyt;

        private ImageView photo;
        private TextView name;
        private TextView artist;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.songCellMainLyt);
            optionLyt = cell.findViewById(R.id.songCellOptionLyt);

            name = cell.findViewById(R.id.songCellName);
            artist = cell.findViewById(R.id.songCellArtist);
            photo = cell.findViewById(R.id.songCellAlbumArt);
        }
    }
}
