/*
 * An activity that reads a "workId" extra, looks up the matching Works through CollectionDao and
 * passes control to showData only when one is returned. The theme is set before the base onCreate.
 * The base context is wrapped by LocaleHelper, and the locale is applied again to the resources on
 * every getResources call and after each configuration change.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class SpringPoemActivity extends Activity {
    private String workId;
    private Works works;

    private void getWorks() {
        CollectionDao dao = new CollectionDao(this);
        works = dao.getWorkById(workId);
        // When the DAO returns null, the method returns early, so showData never runs without a
        // work.
        if (works == null) {
            return;
        }
        showData();
    }

    private void showData() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        LocaleHelper.applyResources(res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is adjusted before the base class sees it, and the resources are
        // updated again afterwards.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the window is
        // built with it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_poem);
        workId = getIntent().getStringExtra("workId");
        getWorks();
    }
}
