/*
 * Binds the playlists loaded by ChoosePlaylistFrg into rows of choose_playlist_cell, one row per
 * PlaylistInfo in the adapter's own list. The list changes only through clear and addAll, and
 * neither notifies the RecyclerView, so callers must follow them with notifyDataSetChanged.
 */
package am.itsoft.youtomp3.choose_playlist;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.PlaylistInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChoosePlaylistRva extends RecyclerView.Adapter<ChoosePlaylistRva.MyViewHolder> {
    private ArrayList<PlaylistInfo> playlistsInfo;

    private PrepareActivity context;

    public ChoosePlaylistRva(PrepareActivity context) {
        // Starts empty, so getItemCount is 0 until the first addAll.
        this.playlistsInfo = new ArrayList<PlaylistInfo>();
        this.context = context;
    }

    public void clear() {
        playlistsInfo.clear();
    }

    public void addAll(ArrayList<PlaylistInfo> list) {
        // Appends rather than replaces; call clear first to avoid duplicate rows.
        playlistsInfo.addAll(list);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_playlist_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PlaylistInfo playlistInfo = playlistsInfo.get(position);

        String textName = playlistInfo.name;

        holder.name.setText(textName);
        // The row's PlaylistInfo is kept as the tag of its main layout, so code holding that view
        // can read back which playlist the row shows.
        holder.mainLyt.setTag(playlistInfo);
    }

    @Override
    public int getItemCount() {
        return playlistsInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private LinearLayout mainLyt;

        MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.choosePlaylistCellName);
            mainLyt = view.findViewById(R.id.choosePlaylistCellMainLyt);
        }
    }
}
