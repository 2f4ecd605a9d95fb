/*
 * Runs a swipeable onboarding sequence: loadData builds five items, each with a title, a
 * description and a timed frame sequence, and the ViewPager shows them through OnBoard_Adapter
 * while a row of indicator dots tracks the current page. When a page is selected, the page-change
 * listener recolours the dots, relabels the button and restarts that page's animation. The button
 * moves forward one page. On the last page it marks onboarding as shown, fades the container out
 * and opens MainActivity. The adapter must exist before setUiPageViewController reads its count,
 * and the dots must exist before any page change fires.
 */
package com.evtetix.proshot2.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.OnBoardItem;
import com.evtetix.proshot2.OnBoard_Adapter;
import com.evtetix.proshot2.R;

import java.util.ArrayList;
import java.util.Arrays;

public class OnBoardingActivity extends AppCompatActivity {
    private RelativeLayout onBoardingContainer;
    private OnBoard_Adapter mAdapter;
    private Button doneButton;
    private LinearLayout pager_indicator;
    private ImageView[] dots;
    private int dotsCount;

    /**
     * Holds the 1-based number of the previously selected page, since it is stored after
     * onPageSelected increments position; compared with dotsCount to detect moves onto or off the
     * last page.
     */
    int previousPos = 0;

    ArrayList<OnBoardItem> onBoardItems = new ArrayList<>();

    /**
     * Set once the last-page tap starts the exit fade, so further taps during the animation return
     * early instead of starting MainActivity again.
     */
    boolean isFinishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        onBoardingContainer = findViewById(R.id.onBoardingContainer);
        doneButton = findViewById(R.id.onBoardingDoneButton);
        ViewPager viewPager = findViewById(R.id.onBoardingPager);
        pager_indicator = findViewById(R.id.onBoardingCountDots);

        doneButton.setTypeface(Typeface.MONOSPACE);

        // Must fill onBoardItems before the adapter is built from that list.
        loadData();
        mAdapter = new OnBoard_Adapter(this, onBoardItems);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to unselected before the chosen one is marked, so exactly one
                // dot shows as selected.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.non_selected_item_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.selected_item_dot));

                // Converts the index to a 1-based page number for comparison with dotsCount; with
                // five dots, selecting index 4 gives 5, so the button reads done.
                position++;

                // Fires show_animation only when moving from the second-to-last to the last page
                // (previousPos 4, position 5 with five dots), and hide_animation only for the
                // reverse move.
                if (position == dotsCount && previousPos == dotsCount - 1)
                    show_animation();
                else if (position == dotsCount - 1 && previousPos == dotsCount)
                    hide_animation();

                if (position == dotsCount)
                    doneButton.setText(getString(R.string.done));

                else doneButton.setText(getString(R.string.next));

                // Animate
                if (onBoardItems.get(position - 1).getAnimationDrawable().isRunning())
                    onBoardItems.get(position - 1).getAnimationDrawable().stop();

                // position - 1 turns the page number back into the list index; stopping a running
                // drawable first makes start replay it rather than ignore the call.
                onBoardItems.get(position - 1).getAnimationDrawable().start();

                previousPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        doneButton.setOnClickListener(v -> {
            if (isFinishing) return;
            // getCurrentItem is 0-based, so the last page is dotsCount - 1.
            if (viewPager.getCurrentItem() == dotsCount - 1) {
                isFinishing = true;

                boolean needToShowIntro = !Globals.userPrefs.getUserPrefsBoolean("SHOWN_USER_ONBOARDING");

                // The seen flag is stored before the fade begins, not when MainActivity opens.
                Globals.userPrefs.setUserPrefsBoolean("SHOWN_USER_ONBOARDING", true);
                // MainActivity starts and this activity finishes only in the end action, after the
                // container has faded to zero alpha while scaling up by 10 percent.
                onBoardingContainer.animate().alpha(0f).scaleX(1.1f).scaleY(1.1f).setDuration(Globals.fastAnimationSpeed).setInterpolator(new DecelerateInterpolator(2f)).withEndAction(() -> {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                });
            } else {
                // Smooth scrolling to the next page triggers onPageSelected, which updates the
                // dots and the button label.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        // The colour string is ARGB with alpha 01, giving an almost fully transparent black
        // navigation bar.
        getWindow().setNavigationBarColor(Color.parseColor("#01000000"));

        // Runs after the adapter is set because dotsCount comes from mAdapter.getCount().
        setUiPageViewController();
    }

    public void show_animation() {
    }

    public void hide_animation() {
    }

    /**
     * Headers and descriptions list page2 before page1, and allAnims lists anim2IDs before
     * anim1IDs, so the first page shown pairs the page2 strings with the ob_2 frames; entries are
     * matched purely by array index.
     */
    public void loadData() {
        String[] headers = new String[] {
                getResources().getString(R.string.onboarding_header_page2),
                getResources().getString(R.string.onboarding_header_page1),
                getResources().getString(R.string.onboarding_header_page3),
                getResources().getString(R.string.onboarding_header_page4),
                getResources().getString(R.string.onboarding_header_page5)
        };

        String[] descriptions = new String[] {
                getResources().getString(R.string.onboarding_desc_page2),
                getResources().getString(R.string.onboarding_desc_page1),
                getResources().getString(R.string.onboarding_desc_page3),
                getResources().getString(R.string.onboarding_desc_page4),
                getResources().getString(R.string.onboarding_desc_page5)
        };

        int[] anim1IDs = new int[] {
                R.drawable.ob_1_1,
                R.drawable.ob_1_2,
                R.drawable.ob_1_3,
                R.drawable.ob_1_4,
                R.drawable.ob_1_5,
                R.drawable.ob_1_6
        };

        int[] anim2IDs = new int[] {
                R.drawable.ob_2_1,
                R.drawable.ob_2_2,
                R.drawable.ob_2_3,
                R.drawable.ob_2_4,
                R.drawable.ob_2_5,
                R.drawable.ob_2_6
        };

        int[] anim3IDs = new int[] {
                R.drawable.ob_3_1,
                R.drawable.ob_3_2,
                R.drawable.ob_3_3,
                R.drawable.ob_3_4,
        };

        // Some frame ids repeat later in the list, so this sequence runs forward and then partly
        // back.
        int[] anim4IDs = new int[] {
                R.drawable.ob_4_1,
                R.drawable.ob_4_2,
                R.drawable.ob_4_3,
                R.drawable.ob_4_4,
                R.drawable.ob_4_5,
                R.drawable.ob_4_6,
                R.drawable.ob_4_7,
                R.drawable.ob_4_6,
                R.drawable.ob_4_5,
                R.drawable.ob_4_8,
                R.drawable.ob_4_3,
                R.drawable.ob_4_2
        };

        int[] anim5IDs = new int[] {
                R.drawable.ob_5_1,
                R.drawable.ob_5_2,
                R.drawable.ob_5_3,
                R.drawable.ob_5_4,
                R.drawable.ob_5_5,
                R.drawable.ob_5_6,
                R.drawable.ob_5_7,
                R.drawable.ob_5_8,
                R.drawable.ob_5_9,
                R.drawable.ob_5_10,
                R.drawable.ob_5_11,
                R.drawable.ob_5_12,
                R.drawable.ob_5_11,
                R.drawable.ob_5_10,
                R.drawable.ob_5_9,
                R.drawable.ob_5_13
        };

        // Frame durations in milliseconds, one array per animation
        ArrayList<int[]> allAnims = new ArrayList<>(Arrays.asList(anim2IDs, anim1IDs, anim3IDs, anim4IDs, anim5IDs));
        // Each duration array lines up by position with the frame array at the same index of
        // allAnims, giving six, six, four, twelve and sixteen entries.
        ArrayList<int[]> animDurations = new ArrayList<>(Arrays.asList(
                new int[]{1000, 150, 150, 1500, 1500, 1500},
                new int[]{1000, 150, 150, 1500, 1500, 1500},
                new int[]{1000, 1500, 1500, 1500},
                new int[]{1500, 150, 150, 2000, 150, 150, 2000, 150, 150, 2000, 150, 150},
                new int[]{500, 150, 150, 1500, 500, 150, 150, 2000, 100, 100, 100, 2000, 100, 100, 100, 1500}
        ));

        // The loop is bounded by allAnims.size(), so headers, descriptions and animDurations each
        // need at least that many entries.
        for (int i = 0; i < allAnims.size(); i++) {
            OnBoardItem onBoardItem = new OnBoardItem();

            onBoardItem.setImageIDs(allAnims.get(i));
            onBoardItem.setImageTimes(animDurations.get(i));
            onBoardItem.setTitle(headers[i]);
            onBoardItem.setDescription(descriptions[i]);

            onBoardItems.add(onBoardItem);
        }
    }

    /**
     * Creates one unselected dot per adapter page, then marks dot 0 to match the pager's starting
     * item; needs at least one page, since dots[0] is read without a check.
     */
    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 7-pixel gap on each side of a dot does not scale
            // with screen density.
            params.setMargins(7, 0, 7, 0);
            pager_indicator.addView(dots[i], params);
        }
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));
    }
}
