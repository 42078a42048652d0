// Stands in for ExoMedia 4's AudioPlayer: hands on to android.media.MediaPlayer.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

import java.io.IOException;

public class AudioPlayer {
    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    // MediaPlayer reports calls made before it is prepared as errors; ExoMedia ignores them.
    private boolean prepared;

    public AudioPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> prepared = true);
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            l.onPrepared();
        });
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(mp -> l.onCompletion());
    }

    public void setOnSeekCompletionListener(final OnSeekCompletionListener l) {
        player.setOnSeekCompleteListener(mp -> l.onSeekComplete());
    }

    public void setOnErrorListener(final OnErrorListener l) {
        // Returning true stops MediaPlayer from calling the completion listener after an error,
        // and the listener's own result is ignored.
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            l.onError(new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void setDataSource(Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        // A start() made before preparation is dropped, not deferred as ExoMedia's play-when-ready
        // does, so it must be called again after onPrepared.
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared) player.pause();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long milliseconds) {
        if (prepared) player.seekTo((int) milliseconds);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void reset() {
        prepared = false;
        player.reset();
    }

    public void release() {
        prepared = false;
        player.release();
    }
}
