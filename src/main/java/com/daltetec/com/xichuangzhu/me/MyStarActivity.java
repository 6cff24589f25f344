/*
 * Hosts two fragment pages in a ViewPager, LikeWorksFragment at position 0 and LikeQuoteFragment
 * at 1, with a pair of segment buttons above it. Tapping a button and swiping the pager both
 * restyle the pair, so the active button shows white text on its selected background. The action
 * text toggles a mode kept in its own tag. After each toggle the pager rebuilds its fragments,
 * passing isDelMode as true when the tag is set.
 */
package com.daltetec.com.xichuangzhu.me;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class MyStarActivity extends MyBaseActivity {
    private ViewPager mViewPager;
    private Button worksBtn;
    private Button quoteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_star);
        initViews();
    }

    /**
     * Picks the page from the tapped view's id, restyles both buttons and moves the pager. Any
     * other id does nothing.
     */
    public void clickView(View view){
        switch (view.getId()){
            case R.id.switch_works_btn:
                worksBtn.setTextColor(Color.WHITE);
                worksBtn.setBackgroundResource(R.drawable.round_menu_left_selected);
                quoteBtn.setTextColor(getResources().getColor(R.color.c_046aae));
                quoteBtn.setBackgroundResource(R.drawable.round_menu_right);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.switch_quote_btn:
                quoteBtn.setTextColor(Color.WHITE);
                quoteBtn.setBackgroundResource(R.drawable.round_menu_right_selected);
                worksBtn.setTextColor(getResources().getColor(R.color.c_046aae));
                worksBtn.setBackgroundResource(R.drawable.round_menu_left);
                mViewPager.setCurrentItem(1);
                break;
        }
    }
    private void  initViews(){
        final TextView actionText = findViewById(R.id.tv_action_txt);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means normal mode and a non-null tag (1) means delete mode. The label
                // switches between two strings to match.
                if(actionText.getTag() == null){
                    actionText.setText("完成");
                    actionText.setTag(1);
                }else{
                    actionText.setText("管理");
                    actionText.setTag(null);
                }
                // Together with getItemPosition returning POSITION_NONE, this makes the pager
                // recreate its fragments, so getItem reads the new tag state.
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        });
        worksBtn = findViewById(R.id.switch_works_btn);
        quoteBtn = findViewById(R.id.switch_quote_btn);
        mViewPager = findViewById(R.id.view_pager_like);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount limits positions to 0 and 1, and each of them assigns a fragment before
                // setArguments is called.
                Fragment fragment = null;
                switch (position){
                    case 0:
                        fragment = new LikeWorksFragment();
                        break;
                    case 1:
                        fragment = new LikeQuoteFragment();
                        break;
                }
                Bundle bundle = new Bundle();
                // Each fragment receives the mode that was current when it was created, so the
                // mode only reaches a fragment through this rebuild.
                bundle.putBoolean("isDelMode", actionText.getTag() != null);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone forces the pager to drop and recreate all pages
                // whenever the adapter is notified.
                return POSITION_NONE;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the button styling in step when the page is changed by swiping instead of
                // by tapping a button.
                switch (position){
                    case 0:
                        worksBtn.setTextColor(Color.WHITE);
                        worksBtn.setBackgroundResource(R.drawable.round_menu_left_selected);
                        quoteBtn.setTextColor(getResources().getColor(R.color.c_046aae));
                        quoteBtn.setBackgroundResource(R.drawable.round_menu_right);
                        break;
                    case 1:
                        quoteBtn.setTextColor(Color.WHITE);
                        quoteBtn.setBackgroundResource(R.drawable.round_menu_right_selected);
                        worksBtn.setTextColor(getResources().getColor(R.color.c_046aae));
                        worksBtn.setBackgroundResource(R.drawable.round_menu_left);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
