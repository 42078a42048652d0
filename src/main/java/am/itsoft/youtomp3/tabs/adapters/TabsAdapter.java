/*
 * Supplies the six pages of the main tab pager and their titles, and creates a new fragment for a
 * position when the pager asks for one. Each created fragment is also stored in the matching field
 * of the PrepareActivity passed in, so the activity can reach the page instances directly.
 * Positions 1 to 5 map to songs, albums, artists, playlists and genres, and position 0 or any
 * other value falls to the online page.
 */
package am.itsoft.youtomp3.tabs.adapters;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.tabs.AlbumsTabFrg;
import am.itsoft.youtomp3.tabs.ArtistsTabFrg;
import am.itsoft.youtomp3.tabs.GenresTabFrg;
import am.itsoft.youtomp3.tabs.OnlineTabFrg;
import am.itsoft.youtomp3.tabs.PlaylistTabFrg;
import am.itsoft.youtomp3.tabs.SongsTabFrg;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsAdapter extends FragmentPagerAdapter {
    /**
     * Owner whose fragment fields getItem fills and whose resources supply the tab titles.
     */
    private PrepareActivity context;

    public TabsAdapter(FragmentManager fm, PrepareActivity context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this when it has to create the page for a position, and each
        // call overwrites the activity's field with the new instance.
        switch (position) {
            case 1:
                context.songsTabFrg = new SongsTabFrg();
                return context.songsTabFrg;
            case 2:
                context.albumsTabFrg = new AlbumsTabFrg();
                return context.albumsTabFrg;
            case 3:
                context.artistsTabFrg = new ArtistsTabFrg();
                return context.artistsTabFrg;
            case 4:
                context.playlistTabFrg = new PlaylistTabFrg();
                return context.playlistTabFrg;
            case 5:
                context.genresTabFrg = new GenresTabFrg();
                return context.genresTabFrg;
            default:
                context.onlineTabFrg = new OnlineTabFrg();
                return context.onlineTabFrg;
        }
    }

    @Override public CharSequence getPageTitle(int position) {
        // Titles follow the same position mapping as getItem and are upper-cased with the default
        // locale.
        switch (position) {
            case 1:
                return context.getResources().getString(R.string.tab_songs).toUpperCase();
            case 2:
                return context.getResources().getString(R.string.tab_albums).toUpperCase();
            case 3:
                return context.getResources().getString(R.string.tab_artists).toUpperCase();
            case 4:
                return context.getResources().getString(R.string.tab_playlists).toUpperCase();
            case 5:
                return context.getResources().getString(R.string.tab_genres).toUpperCase();
            default:
                return context.getResources().getString(R.string.tab_online).toUpperCase();
        }
    }

    @Override
    public int getCount() {
        // Must match the positions handled above, 0 to 5.
        return 6;
    }
}
