/*
 * Supplies the seven intro pages to a FragmentPagerAdapter-driven pager, creating a new fragment
 * for each requested position. Positions 1 through 6 map to sleep timer, ringtone cutter,
 * favorites, playlist, online and download. Position 0 falls to the welcome page.
 */
package am.itsoft.youtomp3.intro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroAdapter
        extends FragmentPagerAdapter
{

    public IntroAdapter(@NonNull FragmentManager fm)
    {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        Fragment frg;
        switch (position)
        {
            case 1:
                frg = new IntroSleepTimerFrg();
                break;

            case 2:
                frg = new IntroRingtoneCutterFrg();
                break;

            case 3:
                frg = new IntroFavoriteFrg();
                break;

            case 4:
                frg = new IntroPlayListFrg();
                break;

            case 5:
                frg = new IntroOnlineFrg();
                break;

            case 6:
                frg = new IntroDownloadFrg();
                break;

            // Handles position 0 and also any position outside 1–6, so an out-of-range request
            // still gets a page.
            default:
                frg = new IntroWelcomeFrg();
                break;
        }
        return frg;
    }

    @Override
    public int getCount()
    {
        // Must match the switch cases: 0 through 6 gives seven pages.
        return 7;
    }

}
