/*
 * Adapts the activity's shared playingQueue to RecyclerView rows, reading that list directly for
 * both count and binding, so any code that changes it must notify this adapter. setTracksOrder
 * rewrites the shared list so listened tracks come first in queue order, followed by the rest, and
 * binding relies on that layout to mark the playing row. Each row is styled as playing, listened
 * or pending, and its three tappable layouts carry the row's SongInfo as their tag.
 */
package am.itsoft.youtomp3.playing_queue;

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

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;

public class PlayingQueueRva extends RecyclerView.Adapter<PlayingQueueRva.MyViewHolder> {

    private PrepareActivity context;
    /**
     * One Picasso instance from Picasso.get() serves album art and icon loads for every row.
     */
    private Picasso picasso = Picasso.get();
    /**
     * These are scratch lists refilled by setTracksOrder. The adapter draws only from
     * context.playingQueue; the size of listenedTracks marks where the listened block ends.
     */
    private ArrayList<SongInfo> listenedTracks = new ArrayList<>();
    private ArrayList<SongInfo> notListenedTracks = new ArrayList<>();

    public PlayingQueueRva(PrepareActivity context) {
        this.context = context;
    }

    /**
     * Stable partition of the shared queue: A,B,C,D with B and D listened becomes B,D,A,C and
     * returns 1. With nothing listened it returns -1. It must run before binding, or no row
     * matches the playing test.
     */
    public int setTracksOrder() {

        listenedTracks.clear();
        notListenedTracks.clear();

        for (int i = 0; i < context.playingQueue.size(); i++) {
            SongInfo info = context.playingQueue.get(i);
            int trackId = info.trackId;
            if (context.listenedLocalTracks.contains(trackId))
                listenedTracks.add(info);
            else
                notListenedTracks.add(info);
        }

        // The same list object is cleared and refilled, so every holder of the activity's
        // reference sees the new order.
        context.playingQueue.clear();
        context.playingQueue.addAll(listenedTracks);
        context.playingQueue.addAll(notListenedTracks);

        return listenedTracks.size() - 1;
    }

    @Override
    public PlayingQueueRva.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayingQueueRva.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_queue_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(PlayingQueueRva.MyViewHolder holder, int pos) {

        SongInfo info = context.playingQueue.get(pos);

        holder.name.setText(info.title);
        holder.artist.setText(info.artist);

        String albumArt = context.modifiers.getDeviceTrackAlbumArt(info.albumId);
        // With no art, any pending load into the recycled view is cancelled and the image cleared,
        // so a previous row's picture can't appear here.
        if (albumArt == null || albumArt.equals("")) {
            picasso.cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        } else {
            File albumArtFile = new File(albumArt);
            picasso.load(albumArtFile).into(holder.photo);
        }

        // The playing track is found by trackId and also by position, which must be the last slot
        // of the listened block that setTracksOrder builds. With 3 rows in that block, only row 2
        // can be shown as playing, so the queue must have been reordered before binding.
        if (info.trackId == context.playerFrg.playingSongInfo.trackId &&
                pos == listenedTracks.size() - 1) {
            // means it's playing track
            holder.name.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.artist.setTextColor(context.getResources().getColor(R.color.yellow));
            picasso.load(R.drawable.close_yellow_icon).into(holder.removeImg);
            picasso.load(R.drawable.three_line_yellow_icon).into(holder.moveImg);
            picasso.load(R.drawable.note_blue).into(holder.bckNoteImg);
            holder.defaultBckLyt.setBackground(context.getResources().getDrawable(R.drawable.box_song_cell));
            holder.grayLayerLyt.setVisibility(View.GONE);
            // The equalizer animates only while the player reports that it is playing; a paused
            // current track keeps its highlight with the bars stopped.
            if (context.playerFrg.isPlaying) {
                holder.equalizerLyt.setVisibility(View.VISIBLE);
                holder.equalizerView.animateBars();
            } else {
                holder.equalizerLyt.setVisibility(View.GONE);
                holder.equalizerView.stopBars();
            }
        } else {
            if (context.listenedLocalTracks.contains(info.trackId)) {
                // means it's already listened
                holder.name.setTextColor(context.getResources().getColor(R.color.listened_track_track));
                holder.artist.setTextColor(context.getResources().getColor(R.color.listened_track_artist));
                holder.defaultBckLyt.setBackground(null);
                holder.grayLayerLyt.setVisibility(View.VISIBLE);
                picasso.load(R.drawable.close_gray_icon).into(holder.removeImg);
                picasso.load(R.drawable.three_line_gray_icon).into(holder.moveImg);
                picasso.load(R.drawable.note_gray).into(holder.bckNoteImg);

            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.artist.setTextColor(context.getResources().getColor(R.color.gray));
                holder.defaultBckLyt.setBackground(context.getResources().getDrawable(R.drawable.box_song_cell));
                holder.grayLayerLyt.setVisibility(View.GONE);
                picasso.load(R.drawable.close_white_icon).into(holder.removeImg);
                picasso.load(R.drawable.three_line_white_icon).into(holder.moveImg);
                picasso.load(R.drawable.note_blue).into(holder.bckNoteImg);
            }
            // Every row that is not playing stops its bars, because a recycled holder may have
            // last shown the playing row.
            holder.equalizerLyt.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
        }

        // Tags are set again on each bind so a recycled holder always points at its current row's
        // SongInfo.
        holder.mainLyt.setTag(info);
        holder.removeLyt.setTag(info);
        holder.moveLyt.setTag(info);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared queue, so it changes as soon as that list does.
        return context.playingQueue.size();
    }

    /**
     * Looks up every cell view once per inflation; binding then only sets content and colors.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLyt, equalizerLyt, removeLyt, moveLyt, defaultBckLyt, grayLayerLyt;
        private TextView name, artist;
        private ImageView photo, removeImg, moveImg, bckNoteImg;
        private EqualizerView equalizerView;

        MyViewHolder(View view) {
            super(view);

            mainLyt = view.findViewById(R.id.playingQueueCellMainLyt);
            equalizerLyt = view.findViewById(R.id.playingQueueCellEqualizerLyt);
            removeLyt = view.findViewById(R.id.playingQueueCellRemoveLyt);
            moveLyt = view.findViewById(R.id.playingQueueCellMoveLyt);

            defaultBckLyt = view.findViewById(R.id.playingQueueDefaultBckLyt);
            grayLayerLyt = view.findViewById(R.id.playingQueueCellGrayLayerLyt);

            name = view.findViewById(R.id.playingQueueCellName);
            artist = view.findViewById(R.id.playingQueueCellArtist);
            photo = view.findViewById(R.id.playingQueueCellAlbumArt);

            removeImg = view.findViewById(R.id.playingQueueCellRemoveImg);
            moveImg = view.findViewById(R.id.playingQueueCellMoveImg);
            bckNoteImg = view.findViewById(R.id.playingQueueCellBckNoteImg);

            equalizerView = view.findViewById(R.id.playingQueueCellEqualizer);
        }
    }
}
