/*
 * Hosts two swipeable pages, the user's own plans and the plan square, kept in step with a
 * radio-button tab bar. Toolbar actions open a sheet of plans to replenish or a "more" menu for
 * creating a plan or reordering. Reordering puts myPlanFragment into edit mode. Edit mode ends
 * through the cancel text or the back key, and both go through resetToMain, which saves the order.
 * Results from the create screen are passed to the fragment, and a global pendingSync flag makes
 * the fragment clear its plans on resume.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.plan.fragment.MyPlanFrament;
import com.daltetec.com.xichuangzhu.plan.fragment.PlanSquareFragment;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private MyPlanFrament myPlanFragment;
    private PlanSquareFragment planSquareFragment;
    private ImageView createPlanButton;
    private ImageView replenishButton;
    private ImageView moreButton;
    private TextView cancelText;
    private ArrayList<Fragment> fragments;

    private void initView() {
        replenishButton = findViewById(R.id.iv_menu_replenish);
        createPlanButton = findViewById(R.id.iv_menu_create);
        // The create button stays hidden; plan creation is reached through the "more" menu.
        createPlanButton.setVisibility(View.GONE);
        moreButton = findViewById(R.id.iv_menu_more);
        moreButton.setVisibility(View.VISIBLE);
        cancelText = findViewById(R.id.tv_plan_cancel);
        createPlanButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        replenishButton.setOnClickListener(this);
        tabGroup = findViewById(R.id.rg_top_menu);
        viewPager = findViewById(R.id.vp_plan);
        // Page order must match the tab order: index 0 is my plans and index 1 is the square, as
        // onPageSelected relies on getChildAt(position).
        fragments = new ArrayList<>();
        myPlanFragment = new MyPlanFrament();
        fragments.add(myPlanFragment);
        planSquareFragment = new PlanSquareFragment();
        fragments.add(planSquareFragment);
        viewPager.setAdapter(new TabPagerAdapter2(getSupportFragmentManager(), fragments));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the my-plans tab selects page 1; the more button shows
                // only on the my-plans tab.
                if (checkedId == R.id.rb_tab_my) {
                    viewPager.setCurrentItem(0);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(1);
                    moreButton.setVisibility(View.GONE);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which points the pager at the page
                // already shown and updates the more button's visibility.
                RadioButton button = (RadioButton) tabGroup.getChildAt(position);
                button.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void openCreatePlan() {
        // Request code 104 is matched again in onActivityResult.
        startActivityForResult(new Intent(this, CreatePlanActivity.class), 104);
    }

    private void resetToMain() {
        cancelText.setVisibility(View.GONE);
        replenishButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        // Leaving edit mode and then saving keeps the reordered list.
        myPlanFragment.setEditMode(false);
        myPlanFragment.saveOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is forwarded as long as data came back.
        if (requestCode == 104 && data != null) {
            myPlanFragment.onPlanAdded(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_replenish:
                ReplenishPlansSheet sheet = new ReplenishPlansSheet();
                // The sheet gets a copy of the plan list.
                sheet.setPlans(myPlanFragment.getPlansCopy());
                sheet.show(getSupportFragmentManager(), "replenish_plans");
                break;
            case R.id.iv_menu_create:
                openCreatePlan();
                break;
            case R.id.tv_plan_cancel:
                resetToMain();
                break;
            case R.id.iv_menu_more:
                List<String> moreItemList = new ArrayList<>();
                moreItemList.add("新建计划");
                // "管理排序" appears only when plans exist, so position 1 below exists only then.
                if (myPlanFragment.hasPlans()) {
                    moreItemList.add("管理排序");
                }
                PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
                builder.showItems(moreItemList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the order items were added to moreItemList.
                        switch (position) {
                            case 0:
                                openCreatePlan();
                                break;
                            case 1:
                                myPlanFragment.setEditMode(true);
                                moreButton.setVisibility(View.GONE);
                                replenishButton.setVisibility(View.GONE);
                                // The cancel text's visibility serves as the edit-mode flag that
                                // onKeyDown checks.
                                cancelText.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        // The sheet closes after any item, including the default case.
                        builder.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login, the activity finishes before any view or fragment is set up.
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_plan_square);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves edit mode if it is active, otherwise it closes the activity; either way
            // the key is consumed.
            if (cancelText.getVisibility() == View.VISIBLE) {
                resetToMain();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConstants.pendingSync) {
            // The flag is cleared first, so each time it is set causes only one clear.
            AppConstants.pendingSync = false;
            myPlanFragment.clearPlans();
        }
    }
}
