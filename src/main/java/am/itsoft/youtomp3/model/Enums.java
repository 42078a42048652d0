/*
 * Groups the enums the app passes around: LiveDataMsg names the kind of message carried in a
 * TaskInfo, and the others pick a share target, rename target, play source, delete target, photo
 * target or track list. Each enum other than LiveDataMsg stores an int equal to its declaration
 * position, starting at 0.
 */
package am.itsoft.youtomp3.model;

public class Enums {

    /**
     * Message kinds posted through the activity's LiveData; NavigationDrawerFrg reacts only to
     * ThemeSelected, which carries a ThemeInfo, and sends ShowToast with a code string as its
     * payload.
     */
    public enum LiveDataMsg {
        ShowToast,
        ThemeSelected,
        GetSearch,
        GetSearchDone,
        GetRelated,
        GetRelatedDone,
        ConvertForListen,
        ConvertForListenDone,
        ConvertForDownload,
        ConvertForDownloadDone,
        GetSuggestion,
        GetSuggestionDone,
        TrackChanged,
        ListenLaterChanged,
        ListenLaterRenamed,
        ListenLaterAdded,
        ListenLaterDeleted,
        PlaylistCreated,
        PlaylistRenamed,
        PlaylistDeleted,
        PlaylistTrackDeleted,
        ShareTwitter,
        ShareInstagram,
        ShareFacebook,
        ShareOthers,
        UpdateSeekBarMax,
        CheckForUpdate,
        CheckForUpdateDone,
        UpdateDeviceTrackList,
        TrackDeleted,
        OnBackPress,
        PrepareToMoveTrack,
        PrepareToMoveNextTrack,
        RequestPermission,
        ArtistRenamed,
        AlbumRenamed,
        AddedToPlaylist,
        ArtistPhotoChanged,
        AlbumPhotoChanged,
        PlaylistPhotoChanged,
        StoragePermissionGranted,
        LyricsUpdate,
        TrackRenamed,
        QueueUpdated,
        PlayerStateChanged,
        Undefined
    }

    public enum ShareType {

        Twitter(0),
        Instagram(1),
        Facebook(2),
        Other(3);

        /**
         * Set by the constructor; in every enum here its value equals the constant's ordinal().
         */
        private int typeVal;

        ShareType(int typeVal) {
            this.typeVal = typeVal;
        }
    }

    public enum RenameType {
        RenameListenLater(0),
        RenamePlaylist(1),
        RenameArtist(2),
        RenameAlbum(3),
        RenameTrack(4);

        private int typeVal;

        RenameType(int typeVal) {
            this.typeVal = typeVal;
        }
    }

    public enum PlayType {
        Online(0),
        ListenLater(1),
        Local(2);

        private int typeVal;

        PlayType(int typeVal) {
            this.typeVal = typeVal;
        }
    }

    /**
     * Repeats TracksType's five constants with the same values, then adds Album as 5 and Artist as
     * 6.
     */
    public enum DeleteType {
        DeviceTrack(0),
        ArtistTracks(1),
        AlbumTracks(2),
        PlaylistTracks(3),
        GenreTracks(4),
        Album(5),
        Artist(6);

        private int typeVal;

        DeleteType(int typeVal) {
            this.typeVal = typeVal;
        }
    }

    public enum ChoosePhotoType {
        Artist(0),
        Album(1),
        Playlist(2),
        AlbumTag(3);

        private int typeVal;

        ChoosePhotoType(int typeVal) {
            this.typeVal = typeVal;
        }
    }

    public enum TracksType {
        DeviceTrack(0),
        ArtistTracks(1),
        AlbumTracks(2),
        PlaylistTracks(3),
        GenreTracks(4);

        private int typeVal;

        TracksType(int typeVal) {
            this.typeVal = typeVal;
        }
    }
}
