/*
 * Adapter for the track-choice rows in ChooseTracksFrg. Each row shows the title, the artist,
 * album art loaded with Picasso, and a checkbox that mirrors the row's selected flag. The fragment
 * fills the adapter with clear and addAll, calls notifyDataSetChanged itself, and reads and
 * changes rows in place through getAll.
 */
package am.itsoft.youtomp3.choose_tracks;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.ChooseTrackInfo;
import am.itsoft.youtomp3.model.SongInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ChooseTracksRva extends RecyclerView.Adapter<ChooseTracksRva.MyViewHolder> {

    private PrepareActivity context;

    private Picasso picasso;

    /**
     * The live row list. getAll hands out this same object, so changes made through it show on the
     * next bind.
     */
    private ArrayList<ChooseTrackInfo> chooseTracksInfo = new ArrayList<>();

    public ChooseTracksRva(PrepareActivity context) {
        this.context = context;
        picasso = Picasso.get();
    }

    /**
     * Neither clear nor addAll notifies the RecyclerView; callers must call notifyDataSetChanged
     * afterwards.
     */
    public void clear() {
        chooseTracksInfo.clear();
    }

    public void addAll(ArrayList<ChooseTrackInfo> chooseTrackInfo) {
        chooseTracksInfo.addAll(chooseTrackInfo);
    }

    public ArrayList<ChooseTrackInfo> getAll(){
        return chooseTracksInfo;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView name;
        private TextView artist;
        private LinearLayout mainLyt;
        private CheckBox checkBox;

        MyViewHolder(View view) {
            super(view);

            mainLyt = view.findViewById(R.id.chooseTrackCellMainLyt);
            name = view.findViewById(R.id.chooseTrackCellName);
            artist = view.findViewById(R.id.chooseTrackCellArtist);
            photo = view.findViewById(R.id.chooseTrackCellAlbumArt);
            checkBox = view.findViewById(R.id.chooseTrackCellCheckBox);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_track_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ChooseTrackInfo cti = chooseTracksInfo.get(position);
        SongInfo si = cti.songInfo;
        // Only the last row gets the bottom margin. Every other row is reset to zero because a
        // recycled holder may still carry the margin from an earlier bind.
        if(position == chooseTracksInfo.size()-1){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mainLyt.getLayoutParams();
            params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.choose_track_last_item_margin));
        }else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mainLyt.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
        holder.name.setText(si.title);
        holder.artist.setText(si.artist);

        String imagePath = context.modifiers.getDeviceTrackAlbumArt(si.albumId);
        // With no art path, the pending load is cancelled and the image cleared, so a recycled row
        // neither shows nor later receives another track's art.
        if (imagePath == null || imagePath.equals("")) {
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        } else {
            File image = new File(imagePath);
            picasso.load(image).into(holder.photo);
        }

        if(cti.selected)
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // The row's data is tagged on its main layout so a click handler can get it back from the
        // view.
        holder.mainLyt.setTag(cti);
    }

    @Override
    public int getItemCount() {
        return chooseTracksInfo.size();
    }

}
