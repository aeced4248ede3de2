package com.torroro.shadow.view.user;

import androidx.fragment.app.Fragment;

public class VipFragmentBag extends Fragment {
    /**
     * Index of the selected plan, written by the adapter.
     */
    public static int selectIndex = 0;
}
