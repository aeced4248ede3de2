/*
 * Builds a fresh fragment each time ViewPager2 asks for a page. FragmentStateAdapter keeps and
 * restores the pages it has created, so the count of 2 is what limits the positions to 0 and 1.
 */
package com.torroro.shadow.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.torroro.shadow.view.home.HomeFragment;
import com.torroro.shadow.view.user.UserFragment;

/**
 * Pages of MainActivity: 0 the home page, 1 the user page.
 */
public class MainFragmentAdapter extends FragmentStateAdapter {

    public MainFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) return new HomeFragment();
        // Any position other than 0 falls through to the user page.
        return new UserFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
