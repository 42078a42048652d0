// Stands in for MyID3's MusicMetadataSet: the tags read from one MP3 file.
package org.cmc.music.metadata;

import org.jaudiotagger.audio.mp3.MP3File;

public class MusicMetadataSet {
    public final MP3File mp3;

    public MusicMetadataSet(MP3File mp3) {
        this.mp3 = mp3;
    }
}
