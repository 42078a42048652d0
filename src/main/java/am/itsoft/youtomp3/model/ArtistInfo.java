/*
 * Mutable holder for an artist's name, track and album counts, id and art.
 */
package am.itsoft.youtomp3.model;

public class ArtistInfo {

    public String name;
    public int trackCount;
    public int albumCount;
    public int artistId;
    public String albumArt;
}
