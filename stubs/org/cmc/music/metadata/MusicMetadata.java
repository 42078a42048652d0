// Stands in for MyID3's MusicMetadata: the tag values to write.
package org.cmc.music.metadata;

public class MusicMetadata {
    public String songTitle, artist, album, genre, year;

    public MusicMetadata(String name) {
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
