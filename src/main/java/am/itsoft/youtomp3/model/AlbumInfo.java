/*
 * Mutable holder for an album's name, artist, art, track count and ids.
 */
package am.itsoft.youtomp3.model;

public class AlbumInfo {

    public String name;
    public String artist;
    public String albumArt;
    public int trackCount;
    public int albumId;
    public int artistId;
}
