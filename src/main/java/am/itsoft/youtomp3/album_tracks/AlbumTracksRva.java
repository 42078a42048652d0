/*
 * Adapter for the album track list. It holds its own list that the fragment refills through clear
 * and addAll, and it binds each SongInfo to a row with title, artist and album art. It also tags
 * each row's layouts with that SongInfo so the row actions can find their track.
 */
package am.itsoft.youtomp3.album_tracks;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.SongInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AlbumTracksRva extends RecyclerView.Adapter<AlbumTracksRva.MyViewHolder>{
    private PrepareActivity context;
    /**
     * Owned by the adapter and filled only through clear and addAll; neither call notifies, so
     * callers must notify afterwards.
     */
    private ArrayList<SongInfo> songsInfo = new ArrayList<>();
    private Picasso picasso = Picasso.get();

    public AlbumTracksRva(PrepareActivity context) {
        this.context = context;
    }
    public void clear(){
        songsInfo.clear();
    }
    public void addAll(ArrayList<SongInfo> list){
        songsInfo.addAll(list);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_track_cell, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        SongInfo data = songsInfo.get(position);

        // Art is looked up per row from the track's album id through the host's modifiers, on
        // every bind.
        String albumPhotoSrc = context.modifiers.getDeviceTrackAlbumArt(data.albumId);
        if (albumPhotoSrc != null && !albumPhotoSrc.equals(""))
        {
            File artFile = new File(albumPhotoSrc);
            picasso.load(artFile).into(holder.photo);
        }
        else {
            // Cancelling first keeps a load started for this holder's previous track from landing
            // after the image is cleared on a recycled row.
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        holder.name.setText(data.title);
        holder.artist.setText(data.artist);

        // Both layouts carry the bound SongInfo, so handlers on either can read it with getTag, as
        // prepareOptions does.
        holder.mainLyt.setTag(data);
        holder.optionLyt.setTag(data);

    }

    @Override
    public int getItemCount() {
        return songsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout mainLyt, optionLyt;
        private TextView name, artist;
        private ImageView photo;

        MyViewHolder(View v) {
            super(v);
            mainLyt = v.findViewById(R.id.albumTrackCellMainLyt);
            optionLyt = v.findViewById(R.id.albumTrackCellOptionLyt);
            name = v.findViewById(R.id.albumTrackCellName);
            artist = v.findViewById(R.id.albumTrackCellArtist);
            photo = v.findViewById(R.id.albumTrackCellAlbumArt);
        }
    }
}
