/*
 * Hosts one personal list, picked by the "type" extra, in a single fragment container and sets the
 * matching title. Types 0 to 4 show liked quotes, collected posts, liked works, liked authors (the
 * same LikeWorksFragment with a different "type" argument) and the user's own posts. On a fresh
 * start the chosen fragment is added; after recreation the fragment restored into the container is
 * used instead. updateCount shows a count only for type 4.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.CollectPostFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListOtherFragment;
import com.daltetec.com.xichuangzhu.me.LikeQuoteFragment;
import com.daltetec.com.xichuangzhu.me.LikeWorksFragment;

public class CollectReviewActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private FrameLayout container;
    private TextView countView;

    private Fragment currentFragment = null;
    /**
     * Kept after onCreate so updateCount can ignore calls for other screens.
     */
    private int type;

    /**
     * Public; it writes the count into countView through WorksCountLoader and ignores calls for
     * any type other than 4.
     */
    public void updateCount(int count) {
        if (type == 4) {
            WorksCountLoader.setCountText(countView, count);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_review);
        titleView = findViewById(R.id.collect_title);
        countView = findViewById(R.id.count_textview);
        type = getIntent().getIntExtra("type",0);
        switch (type) {
            case 0:
                titleView.setText(getResources().getString(R.string.info_user_quote_like));
                currentFragment = new LikeQuoteFragment();
                break;
            case 1:
                titleView.setText(getResources().getString(R.string.post_collection));
                currentFragment = new CollectPostFragment();
                Bundle postBundle = new Bundle();
                // Arguments are an empty bundle for the collected-posts fragment.
                currentFragment.setArguments(postBundle);
                break;
            case 2:
                titleView.setText("作品");
                currentFragment = new LikeWorksFragment();
                Bundle bundle = new Bundle();
                // LikeWorksFragment gets "type" 0 here and 1 in the authors case.
                bundle.putInt("type",0);
                currentFragment.setArguments(bundle);
                break;
            case 3:
                titleView.setText("作者");
                currentFragment = new LikeWorksFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type",1);
                currentFragment.setArguments(bundle3);
                break;
            case 4:
                titleView.setText(R.string.info_post_mine);
                currentFragment = new PoetryListOtherFragment();
                Bundle bundle2 = new Bundle();
                // Only the own-posts fragment receives showEmpty set to true.
                bundle2.putBoolean("showEmpty",true);
                currentFragment.setArguments(bundle2);
                break;
            // Any other type leaves the title unchanged and currentFragment null.
            default:
                break;
        }
        // Added only on a fresh start; after recreation the fragment manager has already restored
        // the fragment, so the new instance built above is dropped and the restored one is looked
        // up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame,
                    currentFragment, "").commit();
        } else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onClick(View view) {
    }
}
