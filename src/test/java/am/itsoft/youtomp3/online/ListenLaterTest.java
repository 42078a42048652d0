/*
 * Tests the listen later list, fed from the results of a "nora vale" search. It covers adding from
 * the result menu and the player's heart, refusing duplicates, filtering, renaming, deleting,
 * playing, play-all and the shuffle choice. Rows are read through Online.rows, which lays the list
 * out first. Most UI steps are followed by a short Device.run so that fragments and lists can
 * settle.
 */
package am.itsoft.youtomp3.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;
import am.itsoft.youtomp3.model.ListenLaterInfo;

@RunWith(RobolectricTestRunner.class)
public class ListenLaterTest {
    private PrepareActivity activity;

    @Before
    public void start() {
        Device.setUp();
        activity = Device.start(true);
        Online.search(activity, "nora vale");
    }

    @Test
    public void addedFromResultMenuAndPlayersHeart() {
        // Row 1 is added from its menu and row 0 through the player's favorites button, so the
        // list ends with two entries from two routes.
        addFromMenu(1);
        Online.resultList(activity).getChildAt(0).performClick();
        Device.run(500);
        activity.findViewById(R.id.bigAddFavoritesLyt).performClick();
        Device.run(300);
        assertEquals(List.of("Nora Vale - Harbor Lights", "Nora Vale - Paper Boats"), openListenLater());
        Device.run(300);
    }

    @Test
    public void screenFiltersRenamesDeletesAndPlays() {
        addFromMenu(0);
        addFromMenu(1);
        addFromMenu(2);
        openListenLater();
        ((SearchView) activity.findViewById(R.id.listenLaterSearchView)).setQuery("paper", false);
        Device.run(300);
        assertEquals(List.of("Nora Vale - Paper Boats", "Nora Vale - Paper Moon & Stars"), rows());
        ((SearchView) activity.findViewById(R.id.listenLaterSearchView)).setQuery("", false);
        Device.run(300);

        Online.menu(list(), 0, R.id.listenLaterCellOptionLyt, "Rename");
        View dialog = Ui.dialog();
        // Row 0 is renamed to "Boats" and then row 1 is deleted. The rows left show the new name
        // and the remaining entry.
        Ui.type(dialog, R.id.dlgRenameEditText, "Boats");
        dialog.findViewById(R.id.dlgRenameRename).performClick();
        Device.run(500);
        Online.menu(list(), 1, R.id.listenLaterCellOptionLyt, "Delete");
        Device.run(300);
        assertEquals(List.of("Boats", "Nora Vale - Paper Moon & Stars"), rows());

        // Tapping a row plays it. The player's onlineId must then be that entry's id.
        list().getChildAt(1).performClick();
        assertTrue(Device.runUntil(() -> activity.playerFrg.mediaPlayer.isPlaying(), 10000));
        assertEquals("p7JdN2sFh4K", activity.playerFrg.onlineId);
    }

    @Test
    public void playAllOnPlaylistsTabPlaysTheFirst() {
        addFromMenu(2);
        addFromMenu(0);
        Ui.tab(activity, 4);
        // The play button on the playlists tab starts the first entry, which is the one added from
        // row 2.
        activity.findViewById(R.id.playlistsListenLaterPlayLyt).performClick();
        assertTrue(Device.runUntil(() -> activity.playerFrg.mediaPlayer.isPlaying(), 10000));
        assertEquals("p7JdN2sFh4K", activity.playerFrg.onlineId);
    }

    @Test
    public void itemAlreadyInListenLaterIsNotAddedTwice() {
        addFromMenu(0);
        // Adding the same row a second time shows the exists toast, and the stored list stays at
        // one item.
        addFromMenu(0);
        assertEquals(activity.getString(R.string.toast_listen_later_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.modifiers.getListenLater().size());
    }

    @Test
    public void shuffleWithEveryItemListenedPicksOne() {
        addFromMenu(0);
        addFromMenu(1);
        activity.configSettings.setShuffle(true);
        Device.failEndlessShuffle(activity);
        ArrayList<ListenLaterInfo> items = activity.modifiers.getListenLater();
        // Both ids count as listened, so there is nothing unlistened to choose. The assertion
        // accepts either entry being returned.
        ArrayList<String> listened = new ArrayList<>(List.of(items.get(0).id, items.get(1).id));
        ListenLaterInfo next = activity.prepareTrack.getNextListenLaterTrack(items.get(1).id, items, listened);
        assertTrue(next.id.equals(items.get(0).id) || next.id.equals(items.get(1).id));
    }

    private void addFromMenu(int row) {
        Online.menu(Online.resultList(activity), row, R.id.searchCellOptionLyt, "Add to listen later");
    }

    /**
     * Opens tab 4, taps the listen later entry, waits 500 ms and returns the visible titles.
     */
    private List<String> openListenLater() {
        Ui.tab(activity, 4);
        activity.findViewById(R.id.playlistsListenLaterLyt).performClick();
        Device.run(500);
        return rows();
    }

    private RecyclerView list() {
        // The list is looked up inside the screen tagged listen_later, not in the whole activity.
        return Ui.screen(activity, "listen_later").findViewById(R.id.listenLaterRecyclerView);
    }

    private List<String> rows() {
        return Online.rows(list(), R.id.listenLaterCellName);
    }
}
