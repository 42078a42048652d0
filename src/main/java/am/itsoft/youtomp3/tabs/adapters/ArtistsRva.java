/*
 * Shows artists in a RecyclerView with name, album and track counts and a picture loaded through
 * Picasso. The picture comes from the activity's artistsPhoto map when it has the artist id.
 * Otherwise the adapter asks modifiers for the artist's albums and shows the art of the first
 * album with a non-empty art path, or clears the image. Counts are joined with string resources
 * chosen by number, and the bound ArtistInfo is tagged on the main and option layouts for
 * listeners to read back.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.ArtistInfo;

import android.net.Uri;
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

public class ArtistsRva extends RecyclerView.Adapter<ArtistsRva.MyViewHolder> {
    private PrepareActivity context;
    private Picasso picasso;

    private ArrayList<ArtistInfo> artistsInfo;

    public ArtistsRva(PrepareActivity context) {
        this.picasso = Picasso.get();
        this.artistsInfo = new ArrayList<>();

        this.context = context;
    }

    public void clear() {
        artistsInfo.clear();
    }

    /**
     * Appends without notifying the RecyclerView; the caller has to trigger the refresh.
     */
    public void addAll(ArrayList<ArtistInfo> objects) {
        artistsInfo.addAll(objects);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ArtistInfo artistInfo = artistsInfo.get(position);

        holder.name.setText(artistInfo.name);

        // Album wording has three forms: 1 uses the singular, 2 to 4 the albums_2_5 string, and 0
        // or 5 and above the plain plural, e.g. 7 gives "7 " plus frg_artist_albums.
        if (artistInfo.albumCount == 1) {
            String albumText = artistInfo.albumCount + " " + context.getResources().getString(R.string.frg_artist_album);
            holder.albums.setText(albumText);

        } else if (artistInfo.albumCount > 1 && artistInfo.albumCount < 5) {
            String albumText = artistInfo.albumCount + " " + context.getResources().getString(R.string.frg_artist_albums_2_5);
            holder.albums.setText(albumText);

        } else {
            String albumText = artistInfo.albumCount + " " + context.getResources().getString(R.string.frg_artist_albums);
            holder.albums.setText(albumText);
        }

        // Tracks use the singular only for exactly 1 and the plural for every other count.
        if (artistInfo.trackCount == 1) {
            String songText = artistInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_song);
            holder.tracks.setText(songText);

        } else {
            String songsText = artistInfo.trackCount + " " + context.getResources().getString(R.string.frg_playlist_songs);
            holder.tracks.setText(songsText);
        }

        if (!context.artistsPhoto.containsKey(artistInfo.artistId)) {
            // This album lookup runs on every bind of an artist without a stored photo.
            ArrayList<AlbumInfo> albumsInfo = context.modifiers.getArtistAlbums(artistInfo.artistId);

            // An artist with no albums gets no image either, as one whose albums have no art.
            if (albumsInfo.size() == 0) {
                picasso.cancelRequest(holder.photo);
                holder.photo.setImageDrawable(null);
            }

            // Stops at the first album with art, so later albums are never loaded; if the last
            // index is reached without art the image is cleared, e.g. three albums with art only
            // on the second load the second and never reach the clear.
            for(int i = 0; i < albumsInfo.size(); i++) {
                AlbumInfo albumInfo = albumsInfo.get(i);

                if (albumInfo.albumArt != null && !albumInfo.albumArt.equals("")) {
                    File albumArtFile = new File(albumInfo.albumArt);
                    Uri artAlbumArt = Uri.fromFile(albumArtFile);
                    picasso.load(artAlbumArt).into(holder.photo);
                    break;
                }

                if (i == albumsInfo.size() - 1) {
                    // Cancelling before clearing keeps a load still running for this recycled
                    // holder's previous item from filling the image later.
                    picasso.cancelRequest(holder.photo);
                    holder.photo.setImageDrawable(null);
                }
            }

        } else {
            // A stored artist photo wins over any album art and is loaded as a local file.
            String artistPhoto = context.artistsPhoto.get(artistInfo.artistId);
            File artistImage = new File(artistPhoto);
            picasso.load(artistImage).into(holder.photo);
        }

        holder.mainLyt.setTag(artistInfo);
        holder.optionLyt.setTag(artistInfo);
    }

    @Override
    public int getItemCount() {
        return artistsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLyt;
        private LinearLayout optionLyt;

        private TextView name;
        private TextView albums;
        private TextView tracks;
        private ImageView photo;

        MyViewHolder(View cell) {
            super(cell);

            mainLyt = cell.findViewById(R.id.artistCellMainLyt);
            optionLyt = cell.findViewById(R.id.artistCellOptionLyt);

            name = cell.findViewById(R.id.artistCellName);
            albums = cell.findViewById(R.id.artistCellAlbums);
            tracks = cell.findViewById(R.id.artistCellTracks);
            photo = cell.findViewById(R.id.artistCellAlbumArt);
        }
    }
}
