/*
 * Hosts two tabs for one game kind, a game list fragment and a my-topics fragment, plus a button
 * that creates a topic. onCreate reads kind and the starting tab from the intent and lets a scheme
 * value override kind. It then removes fragments restored into the container before initView
 * builds everything. initView registers with EventBus, labels the tab, creates both fragments and
 * adds only the starting one. Tab clicks update selection and call switchFragment, which shows one
 * fragment and hides the other, adding the target on first use. EventBus messages of type 600 and
 * 601 trigger taps on the game tab and the create button; onDestroy unregisters.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.GameTabFragment;
import com.daltetec.com.xichuangzhu.fragment.MyTopicTabFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.valdafen.commonlib.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameTabActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Game kind passed to both fragments and to the create screen.
     */
    private int kind;
    private TextView gameTabView, myTopicTabView;
    private int initialTab;
    ImageView createButton;
    private GameTabFragment gameFragment;
    private MyTopicTabFragment myTopicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tab);
        kind = getIntent().getIntExtra("kind", 0);
        initialTab = getIntent().getIntExtra("tab", 0);
        // Only a scheme value above -1 overrides the extra. For example, an extra of 2 with a
        // scheme value of 3 gives kind 3.
        int schemeKind = AppUtils.getSchemeInt(getIntent(), "kind");
        if (schemeKind > -1) {
            kind = schemeKind;
        }
        // Fragments restored after recreation are removed, so the new tab fragments are not laid
        // over them.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container) restored.remove(f);
            }
            restored.commitNow();
        }
        initView();
    }

    private void initView() {
        // The registration check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        gameTabView = findViewById(R.id.game_tab);
        createButton = findViewById(R.id.publish_image);
        gameTabView.setSelected(true);
        // Kinds without a case keep the tab text from the layout.
        switch (kind) {
            case 1:
                gameTabView.setText(getResources().getString(R.string.game_tab_name));
                break;
            case 2:
                gameTabView.setText(getResources().getString(R.string.jielong_tab_name));
                break;
            case 3:
                gameTabView.setText(getResources().getString(2131952271));
                break;
            case 100:
                gameTabView.setText(2131952270);
                break;
        }
        myTopicTabView = findViewById(R.id.my_topic);
        gameTabView.setOnClickListener(this);
        myTopicTabView.setOnClickListener(this);
        gameFragment = new GameTabFragment();
        // One bundle instance is given to both fragments, so both receive kind and innerTab.
        Bundle bundle = new Bundle();
        bundle.putInt("kind", kind);
        bundle.putInt("innerTab", getIntent().getIntExtra("innerTab", 0));
        gameFragment.setArguments(bundle);
        myTopicFragment = new MyTopicTabFragment();
        bundle.putInt("kind", kind);
        myTopicFragment.setArguments(bundle);

        // A starting tab of 1 opens my topics and any other value opens the game tab. The other
        // fragment is added later by switchFragment.
        if (initialTab == 1) {
            gameTabView.setSelected(false);
            myTopicTabView.setSelected(true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, myTopicFragment, "")
                    .commit();
        } else {
            gameTabView.setSelected(true);
            myTopicTabView.setSelected(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, gameFragment, "")
                    .commit();
        }


        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(GameTabActivity.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(GameTabActivity.this, CreateTopicActivity.class);
                intent.putExtra("kind", kind);
                startActivity(intent);
            }
        });


    }

    /**
     * An index of 1 selects my topics and any other value selects the game list. If the target was
     * never added, it is added to the container in the same transaction that hides the other
     * fragment.
     */
    private void switchFragment(int index) {
        if (index == 1) {
            if (myTopicFragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .show(myTopicFragment)
                        .hide(gameFragment)
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, myTopicFragment, "")
                        .hide(gameFragment)
                        .commit();
            }
        } else {
            if (gameFragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .show(gameFragment)
                        .hide(myTopicFragment)
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, gameFragment, "")
                        .hide(myTopicFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_tab:
                // Tapping an already selected tab does nothing, so fragment transactions run only
                // when the tab actually changes.
                if (gameTabView.isSelected()) {
                    break;
                }
                gameTabView.setSelected(true);
                myTopicTabView.setSelected(false);
                switchFragment(0);
                break;
            case R.id.my_topic:
                if (myTopicTabView.isSelected()) {
                    break;
                }
                gameTabView.setSelected(false);
                myTopicTabView.setSelected(true);
                switchFragment(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. The handled flag is checked and then set, so an event that has
     * already been acted on is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventModel eventModel) {
        switch (eventModel.type) {
            case 600:
                if (!eventModel.isHandled()) {
                    // performClick goes through onClick, so nothing changes if the game tab is
                    // already selected.
                    gameTabView.performClick();
                    eventModel.setHandled(true);
                }
                break;
            case 601:
                if (!eventModel.isHandled()) {
                    // performClick runs the create button's listener, including the redirect to
                    // login when no user is signed in.
                    createButton.performClick();
                    eventModel.setHandled(true);
                }
                break;
            default:
                break;
        }
    }

}
