/*
 * Builds a fresh fragment each time ViewPager2 asks for a page. FragmentStateAdapter keeps and
 * restores the pages it has created, so the count of 2 is what limits the positions to 0 and 1.
 */
package com.torroro.shadow.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.torroro.shadow.view.user.DownPicFragment;
import com.torroro.shadow.view.user.DownVideoFragment;

/**
 * Pages of DownActivity: 0 picture records, 1 video records.
 */
public class DownFragmentAdapter extends FragmentStateAdapter {

    public DownFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) return new DownPicFragment();
        // Any position other than 0 falls through to the video page.
        return new DownVideoFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
