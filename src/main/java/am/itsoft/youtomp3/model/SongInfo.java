/*
 * Mutable record of one track: data string, title, artist and album with their ids, duration,
 * track id, year, size, MIME type, display name.
 */
package am.itsoft.youtomp3.model;

public class SongInfo {

    public String data;
    public String title;
    public String artist;
    public int artistId;
    public String album;
    public int albumId;
    public long duration;
    public int trackId;
    public int year;
    public long size;
    public String mimeType;
    public String displayName;
}
