/*
 * Shows genres in a RecyclerView, each cell with a name, a track count and a cover image plus icon
 * chosen from the activity's genresCovers map. The map gives a cover number per genre id, which
 * methods turns into two drawable resource ids that Picasso loads. setSize must be called before
 * holders are created, since each holder reads width and height in its constructor. It uses them
 * to set the cell size, the text margins and the background image size.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.GenreInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GenresRva extends RecyclerView.Adapter<GenresRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<GenreInfo> genresInfo;

    /**
     * Cell size in pixels from setSize; holders created earlier read zero.
     */
    private int width;
    private int height;

    public GenresRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.genresInfo = new ArrayList<>();

        this.context = context;
    }

    public void clear() {
        genresInfo.clear();
    }

    /**
     * Appends only; the RecyclerView is not notified here.
     */
    public void addAll(ArrayList<GenreInfo> objects) {
        genresInfo.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final GenreInfo genreInfo = genresInfo.get(position);

        holder.name.setText(genreInfo.name);

        // Singular text only for exactly one track, plural for zero and anything above one.
        if (genreInfo.trackCount == 1) {
            String songText = genreInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_song);
            holder.tracks.setText(songText);

        } else {
            String songsText = genreInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_songs);
            holder.tracks.setText(songsText);
        }

        if (context.genresCovers.containsKey(genreInfo.genreId)) {
            // The same cover number feeds both lookups, so the cover and the icon come from one
            // number.
            int coverNumber = context.genresCovers.get(genreInfo.genreId);

            int cover = context.methods.getCoverPhoto(coverNumber);
            int icon = context.methods.getIcon(coverNumber);

            // Both values are resource ids, so Picasso loads drawables packaged with the app
            // rather than files.
            picasso.load(cover).into(holder.photo);
            picasso.load(icon).into(holder.icon);

        } else {
            holder.photo.setImageDrawable(null);
        }

        holder.mainLyt.setTag(genreInfo);
    }

    @Override
    public int getItemCount() {
        return genresInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private LinearLayout infoLyt;
        private RelativeLayout photoLyt;

        private ImageView bckPhoto;
        private ImageView icon;
        private ImageView photo;
        private TextView name;
        private TextView tracks;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.genreCellMainLyt);
            infoLyt = cell.findViewById(R.id.genreCellInfoLyt);
            photoLyt = cell.findViewById(R.id.genreCellPhotoLyt);

            name = cell.findViewById(R.id.genreCellName);
            tracks = cell.findViewById(R.id.genreCellCount);
            photo = cell.findViewById(R.id.genreCellAlbumArt);
            bckPhoto = cell.findViewById(R.id.genreCellBckPhoto);
            icon = cell.findViewById(R.id.genreCellIcon);


            // create and set margins for text

            int textPaddingBottom = height * 15 / 100;

            RelativeLayout.LayoutParams infoLytParams = (RelativeLayout.LayoutParams) infoLyt.getLayoutParams();
            infoLytParams.setMargins(0, 0, 0, textPaddingBottom);

            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconParams.setMargins(0, 0, 0, textPaddingBottom / 2);


            // create and set relatives sizes

            LinearLayout.LayoutParams mainLytParams = (LinearLayout.LayoutParams) mainLyt.getLayoutParams();
            mainLytParams.width = width;
            mainLytParams.height = height;

            // The background image is a square 30 percent of the width, e.g. width 250 gives 75 by
            // 75.
            int bckImgRealSize = width * 30 / 100;

            LinearLayout.LayoutParams bckImgParams = (LinearLayout.LayoutParams) bckPhoto.getLayoutParams();
            bckImgParams.width = bckImgRealSize;
            bckImgParams.height = bckImgRealSize;
        }
    }

    /**
     * Stores the values for holders created afterwards; existing holders keep the sizes they read.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
