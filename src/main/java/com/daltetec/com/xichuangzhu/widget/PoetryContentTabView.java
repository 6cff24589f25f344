/*
 * Builds the ordered tab list for one work and recolours tab titles as the selection changes.
 * `buildTabs` clears the inherited `tabs` list and refills it from the inherited `works`. The
 * order is foreword, then the tabs that `WorkBodyAiClient` appends, then intro, annotation,
 * translation and master comment. The selection listener then maps a tab's position straight into
 * that list to show its content.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;

public class PoetryContentTabView extends PoetryContentTabBase {
    public PoetryContentTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    int getLayoutId() {
        return R.layout.poetry_layout_main_content_no_tab_1;
    }

    @Override
    public TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return tabSelectedListener;
    }

    /**
     * Colours the selected tab's custom `TextView` and shows the matching entry of `tabs`.
     * Unselected tabs get the darker yellow back.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView textView = (TextView) tab.getCustomView();
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.line_title));
            }
            int position = tab.getPosition();
            // Ignores a position outside the list (for example 5 when only 3 tabs were built), so
            // `showTabContent` only ever gets a valid index.
            if (position >= 0 && position < tabs.size()) {
                showTabContent(position);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView textView = (TextView) tab.getCustomView();
            textView.setTextColor(getResources().getColor(R.color.colorYellowDark1));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    boolean shouldHideContentTab() {
        return false;
    }

    @Override
    public void buildTabs() {
        // Clearing first lets `buildTabs` run again without duplicating tabs.
        tabs.clear();
        // `TextUtils.isEmpty` treats both null and "" as empty, so a work with no foreword simply
        // gets no foreword tab.
        if (!TextUtils.isEmpty(works.getForeword())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getContext().getString(R.string.tab_foreword);
            tab.localContent = works.getForeword();
            // `localKey` tags a tab whose text comes from the work itself rather than from a
            // client call.
            tab.localKey = "foreword";
            tabs.add(tab);
        }
        // `WorkBodyAiClient` appends straight into the same list, so its tabs land after the
        // foreword and before the intro.
        WorkBodyAiClient.addAppreciationTabs(getContext(), tabs, works);
        if (!TextUtils.isEmpty(works.getIntro())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getContext().getString(R.string.tab_intro);
            tab.localContent = works.getIntro();
            tab.localKey = "intro";
            tabs.add(tab);
        }

        // A null result means no annotation tab is added; the same holds for the translation tab
        // below.
        AppreciationTab annotationTab = WorkBodyAiClient.buildAnnotationTab(getContext(), works);
        if (annotationTab != null) {
            tabs.add(annotationTab);
        }
        AppreciationTab translationTab = WorkBodyAiClient.buildTranslationTab(getContext(), works);
        if (translationTab != null) {
            tabs.add(translationTab);
        }

        if (!TextUtils.isEmpty(works.getMasterComment())) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = getContext().getString(R.string.tab_master_comment);
            tab.localContent = works.getMasterComment();
            tab.localKey = "masterComment";
            tabs.add(tab);
        }
    }
}
