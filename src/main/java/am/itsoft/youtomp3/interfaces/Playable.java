/*
 * Playback-control callbacks for play, pause, previous track and next track.
 */
package am.itsoft.youtomp3.interfaces;

public interface Playable
{
    void onTrackPlay();

    void onTrackPause();

    void onTrackPrevious();

    void onTrackNext();

}
