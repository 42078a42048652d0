/*
 * Pairs a song with a flag marking whether it is selected.
 */
package am.itsoft.youtomp3.model;

public class ChooseTrackInfo {

    public SongInfo songInfo;
    public boolean selected;
}
