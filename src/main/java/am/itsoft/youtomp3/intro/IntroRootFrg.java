/*
 * Runs the intro as a swipeable pager with skip and next buttons and a row of seven dot images
 * that mark the current page. IntroAdapter, built on the child fragment manager, supplies the
 * pages. A page-change listener swaps the next arrow for a check mark on the last page and
 * repaints the dots. Skip, or next on the last page, asks the hosting PrepareActivity to show the
 * "themes" fragment. Every step catches its own exceptions, records them to Crashlytics and
 * schedules a toast with a numeric code through the activity, so a failure never propagates out of
 * a lifecycle or click callback.
 */
package am.itsoft.youtomp3.intro;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

public class IntroRootFrg extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host, so this fragment must live inside a PrepareActivity;
     * used for navigation and error toasts.
     */
    private PrepareActivity context;
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout skipLyt;
    private LinearLayout nextLyt;
    private IntroAdapter adapter;
    /**
     * Picasso's shared instance, fetched once when the fragment object is created and reused for
     * every dot repaint.
     */
    private Picasso picasso = Picasso.get();
    private TextView skipTxt;
    private ImageView nextImg;
    private ImageView checkedImg;

    /**
     * Seven dot indicators, one per page position 0 to 6 handled in updateSelectedLytImg; the
     * white drawable marks the selected page and gray the others.
     */
    private ImageView firstLytImg;
    private ImageView secondLytImg;
    private ImageView thirdLytImg;
    private ImageView fourthLytImg;
    private ImageView fifthLytImg;
    private ImageView sixthLytImg;
    private ImageView seventhLytImg;

    @Override
    public void onAttach(@NonNull Context activity) {
        try {
            super.onAttach(activity);
            // A ClassCastException here lands in the catch below with context still unassigned.
            context = (PrepareActivity) activity;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "106");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so if the fragment's view is created again the
        // same hierarchy, listener and adapter are returned instead of being rebuilt.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_intro_root, container, false);
                firstLytImg = rootView.findViewById(R.id.introRootFirstLytImg);
                secondLytImg = rootView.findViewById(R.id.introRootSecondLytImg);
                thirdLytImg = rootView.findViewById(R.id.introRootThirdLytImg);
                fourthLytImg = rootView.findViewById(R.id.introRootFourthLytImg);
                fifthLytImg = rootView.findViewById(R.id.introRootFifthLytImg);
                sixthLytImg = rootView.findViewById(R.id.introRootSixthLytImg);
                seventhLytImg = rootView.findViewById(R.id.introRootSeventhLytImg);
                nextImg = rootView.findViewById(R.id.introRootNextImg);
                checkedImg = rootView.findViewById(R.id.introRootCheckedImg);
                skipTxt = rootView.findViewById(R.id.introRootSkipTxt);
                skipLyt = rootView.findViewById(R.id.introRootSkipLyt);
                nextLyt = rootView.findViewById(R.id.introRootNextLyt);

                // Selecting the skip label lets a TextView set to marquee scroll its text.
                skipTxt.setSelected(true);
                skipLyt.setOnClickListener(this);
                nextLyt.setOnClickListener(this);
                // The pager starts on page 0 and onPageSelected is not called for that initial
                // item, so the first dot is painted white by hand.
                picasso.load(R.drawable.circle_white).into(firstLytImg);

                viewPager = rootView.findViewById(R.id.introRootViewPager);
                adapter = new IntroAdapter(getChildFragmentManager());
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The last index is getCount() - 1; with seven pages, position 6 shows the
                        // check mark and positions 0 to 5 show the arrow.
                        if (i == adapter.getCount() - 1) {
                            // The visibility is only written when it differs, so scrolling between
                            // middle pages doesn't reset views that are already in the right
                            // state.
                            if (nextImg.getVisibility() != View.GONE) nextImg.setVisibility(View.GONE);
                            if (checkedImg.getVisibility() != View.VISIBLE) checkedImg.setVisibility(View.VISIBLE);
                        } else {
                            if (nextImg.getVisibility() != View.VISIBLE) nextImg.setVisibility(View.VISIBLE);
                            if (checkedImg.getVisibility() != View.GONE) checkedImg.setVisibility(View.GONE);
                        }
                        updateSelectedLytImg(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
                // The listener is registered before the adapter is set, so it is in place before
                // any page can be selected.
                viewPager.setAdapter(adapter);
            } catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "107");
            }
        }
        return rootView;
    }

    /**
     * Only the selected dot and its two neighbours are repainted, so the dots stay correct only
     * while the selection moves one page at a time. For example, going from position 2 to 3 paints
     * the third dot gray, the fourth white and the fifth gray. A position outside 0 to 6 matches
     * no case and changes nothing.
     */
    private void updateSelectedLytImg(int position) {
        switch (position) {
            case 0:
                try {
                    picasso.load(R.drawable.circle_white).into(firstLytImg);
                    picasso.load(R.drawable.circle_gray).into(secondLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                    break;
                }
            case 1:
                try {
                    picasso.load(R.drawable.circle_gray).into(firstLytImg);
                    picasso.load(R.drawable.circle_white).into(secondLytImg);
                    picasso.load(R.drawable.circle_gray).into(thirdLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                    break;
                }
            case 2:
                try {
                    picasso.load(R.drawable.circle_gray).into(secondLytImg);
                    picasso.load(R.drawable.circle_white).into(thirdLytImg);
                    picasso.load(R.drawable.circle_gray).into(fourthLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                    break;
                }
            case 3:
                try {
                    picasso.load(R.drawable.circle_gray).into(thirdLytImg);
                    picasso.load(R.drawable.circle_white).into(fourthLytImg);
                    picasso.load(R.drawable.circle_gray).into(fifthLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                    break;
                }
            case 4:
                try {
                    picasso.load(R.drawable.circle_gray).into(fourthLytImg);
                    picasso.load(R.drawable.circle_white).into(fifthLytImg);
                    picasso.load(R.drawable.circle_gray).into(sixthLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                    break;
                }
            case 5:
                try {
                    picasso.load(R.drawable.circle_gray).into(fifthLytImg);
                    picasso.load(R.drawable.circle_white).into(sixthLytImg);
                    picasso.load(R.drawable.circle_gray).into(seventhLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                    break;
                }
            // The last case has no break in its catch, but it is the end of the switch, so control
            // leaves either way.
            case 6:
                try {
                    picasso.load(R.drawable.circle_gray).into(sixthLytImg);
                    picasso.load(R.drawable.circle_white).into(seventhLytImg);
                    break;
                } catch (Exception e) {
                    EcoApplication.firebaseCrashlytics.recordException(e);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, "108");
                }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tapped view stays disabled while the action runs, and the finally block turns it
            // back on even if the action throws.
            v.setEnabled(false);

            switch (v.getId()) {
                case R.id.introRootSkipLyt:
                    // Skip goes straight to the themes screen from any page, without visiting the
                    // remaining pages.
                    context.commitFragment("themes");
                    break;
                case R.id.introRootNextLyt:
                    nextClicked();
                    break;
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "109");
        } finally {
            // re-enable after a short delay to ignore double clicks
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 200L);
        }
    }

    /**
     * On the last page this navigates to "themes", the same target as skip. Otherwise it moves one
     * page forward, which fires onPageSelected and updates the icons and dots. Example: with seven
     * pages, a tap on position 5 moves to 6, and the next tap commits.
     */
    private void nextClicked() {
        try {
            int currentPos = viewPager.getCurrentItem();
            if (currentPos == adapter.getCount() - 1) {
                context.commitFragment("themes");
            } else {
                viewPager.setCurrentItem(currentPos + 1);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "110");
        }
    }

}
