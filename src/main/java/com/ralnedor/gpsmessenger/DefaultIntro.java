/*
 * The intro shown once on first run (OtpActivity starts it on MIUI): pages of LayoutFragment, then
 * back to the app.
 */
package com.ralnedor.gpsmessenger;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class DefaultIntro extends AppCompatActivity {
    /**
     * Both the page order and the page count come from this array, so adding a layout adds a page
     * and moves the point at which nextPage finishes.
     */
    private static final int[] PAGES = {R.layout.intro_page_1, R.layout.intro_page_2};
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_intro);
        pager = findViewById(R.id.intro_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return LayoutFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
    }

    /**
     * Public with a View parameter so a layout's onClick can call it; with two pages, a tap on
     * page 0 moves to page 1 and a tap on page 1 closes the intro.
     */
    public void nextPage(View v) {
        if (pager.getCurrentItem() < PAGES.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }
}
