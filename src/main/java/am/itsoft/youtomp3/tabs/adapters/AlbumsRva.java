/*
 * Shows a list of albums in a RecyclerView, each cell with name, artist, a track count with
 * singular or plural wording, and album art loaded from a local file through Picasso. Callers fill
 * the list with clear and addAll. They must call setSize before the first view holder is created,
 * because the holder constructor reads width, height and marginVertical once to size its layouts.
 * The bound AlbumInfo is stored as a tag on the main and option layouts so listeners on those
 * views can get the item back with getTag.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.AlbumInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AlbumsRva extends RecyclerView.Adapter<AlbumsRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<AlbumInfo> albumsInfo;

    /**
     * Pixel sizes set by setSize; a holder created before that call sees zero for all three.
     */
    private int width;
    private int height;
    private int marginVertical;

    public AlbumsRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.albumsInfo = new ArrayList<>();

        this.context = context;
    }

    public void clear() {
        albumsInfo.clear();
    }

    /**
     * Appends without notifying the RecyclerView, so the screen changes only after the caller runs
     * notifyDataSetChanged or a similar call.
     */
    public void addAll(ArrayList<AlbumInfo> objects) {
        albumsInfo.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AlbumInfo albumInfo = albumsInfo.get(position);

        holder.name.setText(albumInfo.name);
        holder.artist.setText(albumInfo.artist);

        if (albumInfo.albumArt != null && !albumInfo.albumArt.equals("")) {
            File albumArt = new File(albumInfo.albumArt);
            picasso.load(albumArt).into(holder.photo);
        } else {
            // Cancelling first stops a load still pending from the item this recycled holder
            // showed before, which would otherwise land after the image is cleared.
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        // Only exactly one track takes the singular string; zero and larger counts use the plural,
        // e.g. 0 gives "0 " followed by the plural text.
        if (albumInfo.trackCount == 1) {
            String songText = albumInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_song);
            holder.tracks.setText(songText);

        } else {
            String songsText = albumInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_songs);
            holder.tracks.setText(songsText);
        }

        holder.mainLyt.setTag(albumInfo);
        holder.optionLyt.setTag(albumInfo);
    }

    @Override
    public int getItemCount() {
        return albumsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private RelativeLayout photoLyt;
        private LinearLayout optionLyt;

        private ImageView bckPhoto;
        private ImageView photo;
        private TextView name;
        private TextView artist;
        private TextView tracks;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.albumCellMainLyt);
            photoLyt = cell.findViewById(R.id.albumCellPhotoLyt);
            optionLyt = cell.findViewById(R.id.albumCellOptionLyt);

            name = cell.findViewById(R.id.albumCellName);
            artist = cell.findViewById(R.id.albumCellArtist);
            tracks = cell.findViewById(R.id.albumCellTracksCount);
            photo = cell.findViewById(R.id.albumCellAlbumArt);
            bckPhoto = cell.findViewById(R.id.albumCellBckPhoto);


            // create and set relatives sizes

            LinearLayout.LayoutParams mainLytParams = (LinearLayout.LayoutParams) mainLyt.getLayoutParams();
            // Splits the vertical gap between top and bottom with integer division, e.g. 25 gives
            // 12 above and 12 below.
            mainLytParams.setMargins(0, marginVertical / 2, 0, marginVertical / 2);

            LinearLayout.LayoutParams photoLytParams = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            photoLytParams.width = width;
            photoLytParams.height = height;


            // create and set image backgrounds sizes

            int bckImgRealSize = width * 40 / 100;

            LinearLayout.LayoutParams bckImgParams = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            bckImgParams.width = bckImgRealSize;
            bckImgParams.height = bckImgRealSize;
        }
    }

    public void setSize(int width, int height, int marginVertical) {
        this.width = width;
        this.height = height;
        this.marginVertical = marginVertical;
    }
}
