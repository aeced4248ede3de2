/*
 * Shows the user's downloads as two swipeable tabs over a ViewPager2 whose pages come from
 * DownFragmentAdapter. A TabLayoutMediator keeps the tab strip and the pager in step, and the back
 * button closes the screen.
 */
package com.torroro.shadow.view.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.DownFragmentAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

//图片视频下载列表
public class DownActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down);

        TabLayout tabLayout = findViewById(R.id.myDown_tabLayout);
        ViewPager2 viewPager2 = findViewById(R.id.myDown_viewPager2);
        viewPager2.setAdapter(new DownFragmentAdapter(this));

        // The mediator asks for a label for each pager position: position 0 gets the pictures
        // title and 1 gets the videos title. Any other position gets no text.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
            if (position == 0) {
                tab.setText("图片");
            } else if (position == 1) {
                tab.setText("视频");
            }
        });
        // attach() needs the adapter set first, because the mediator builds its tabs from the
        // adapter's item count.
        mediator.attach();

        findViewById(R.id.down_ib_back).setOnClickListener(v -> finish());

    }
}
