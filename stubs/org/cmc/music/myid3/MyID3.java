// Stands in for MyID3: reads and writes an MP3 file's ID3 tags through jaudiotagger.
package org.cmc.music.myid3;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.AbstractTag;

import java.io.File;

public class MyID3 {

    // null when the file cannot be read as MP3.
    public MusicMetadataSet read(File file) {
        try {
            return new MusicMetadataSet(new MP3File(file));
        } catch (Exception e) {
            return null;
        }
    }

    public void update(File file, MusicMetadataSet set, MusicMetadata values) throws Exception {
        MP3File mp3 = set.mp3;
        Tag tag = mp3.getTagAndConvertOrCreateAndSetDefault();
        put(tag, FieldKey.TITLE, values.songTitle);
        put(tag, FieldKey.ARTIST, values.artist);
        put(tag, FieldKey.ALBUM, values.album);
        put(tag, FieldKey.GENRE, values.genre);
        put(tag, FieldKey.YEAR, values.year);
        if (mp3.hasID3v1Tag()) mp3.setID3v1Tag((AbstractTag) tag);
        mp3.save(file);
    }

    private static void put(Tag tag, FieldKey key, String value) throws Exception {
        if (value == null || value.isEmpty()) tag.deleteField(key);
        else tag.setField(key, value);
    }
}
