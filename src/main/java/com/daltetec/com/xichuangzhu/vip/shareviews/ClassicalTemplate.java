/*
 * A BaseTemplateQuoteWithoutImg subclass that only sets flags: saving is allowed, the author is
 * not placed above the logo, and the template type is 8. The review is reassigned after the base
 * constructor runs.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;

public class ClassicalTemplate extends BaseTemplateQuoteWithoutImg {
    public ClassicalTemplate(Context context, Review data) {
        super(context, data);
        review = data;
        initViews();
    }

    private void initViews() {

    }


    @Override
    public boolean isSaveAllowed() {
        return true;
    }

    @Override
    protected int getTemplateType() {
        return 8;
    }

    @Override
    public boolean isAuthorAboveLogo() {

        return false;
    }

}
