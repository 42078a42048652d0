/*
 * Adapter that shows an artist's albums as cells, each with the album name and an image that
 * Picasso loads from the album's art file when a path is present. The hosting screen fills it with
 * clear and addAll and then notifies it itself, because neither method posts a change
 * notification. Cell photo sizes come from setSize and are applied only when a holder is built, so
 * setSize must run before the first holder is created.
 */
package am.itsoft.youtomp3.artist_tracks;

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

public class ArtistAlbumsRva extends RecyclerView.Adapter<ArtistAlbumsRva.MyViewHolder> {

    private PrepareActivity context;
    /**
     * Pixel size for each cell's photo block; both stay 0 until setSize is called.
     */
    private int width, height;
    private Picasso picasso;
    private ArrayList<AlbumInfo> albumsInfo;

    public ArtistAlbumsRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.albumsInfo = new ArrayList<>();
        this.context = context;
    }

    public void clear() {
        this.albumsInfo.clear();
    }

    /**
     * Appends rather than replaces, so callers clear first to avoid duplicate cells.
     */
    public void addAll(ArrayList<AlbumInfo> albumsInfo) {
        this.albumsInfo.addAll(albumsInfo);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_tracks_album_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AlbumInfo albumInfo = albumsInfo.get(position);
        holder.name.setText(albumInfo.name);

        // A null or empty art path counts as no art.
        if (albumInfo.albumArt != null && !albumInfo.albumArt.equals("")) {
            File imageFile = new File(albumInfo.albumArt);
            picasso.load(imageFile).into(holder.photo);
        } else {
            // Cancels any load still pending from the item this recycled holder showed before, so
            // an old image cannot land on this cell after it is cleared.
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        // Attaches the bound album to the cell's main layout so it can be read back from that
        // view.
        holder.mainLyt.setTag(albumInfo);
    }

    @Override
    public int getItemCount() {
        return this.albumsInfo.size();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Inner, not static, so it can read the adapter's current width and height while building each
     * holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private RelativeLayout photoLyt;
        private TextView name;
        private ImageView bckPhoto;
        private ImageView photo;

        MyViewHolder(View view) {
            super(view);
            mainLyt = view.findViewById(R.id.artistTracksAlbumCellMainLyt);
            name = view.findViewById(R.id.artistTracksAlbumCellName);
            photoLyt = view.findViewById(R.id.artistTracksAlbumCellPhotoLyt);
            bckPhoto = view.findViewById(R.id.artistTracksAlbumCellBckPhoto);
            photo = view.findViewById(R.id.artistTracksAlbumCellAlbumArt);

            LinearLayout.LayoutParams photoLytLp = (LinearLayout.LayoutParams) photoLyt.getLayoutParams();
            photoLytLp.width = width;
            photoLytLp.height = height;

            // The background image is 40% of the cell width, for example 387 px wide gives 154 px
            // (integer division truncates).
            int albumBckSize = width * 40 / 100;
            LinearLayout.LayoutParams bckPhotoLp = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            bckPhotoLp.width = albumBckSize;
            bckPhotoLp.height = albumBckSize;
        }
    }
}
