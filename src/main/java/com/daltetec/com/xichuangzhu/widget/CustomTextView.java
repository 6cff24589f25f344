/*
 * Each of the three constructors first runs the matching TextView constructor, then reads the font
 * style from the application singleton and applies one of two typefaces. The choice is made once
 * at construction, so changing the setting only affects views created afterward; existing views
 * keep their typeface until they are rebuilt.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * TextView that uses the Huawen typeface picked by the font style setting.
 */
public class CustomTextView extends TextView{

    public CustomTextView(Context context){
        super(context);
        // Style 0 selects the FangSong typeface; every other value, not just 1, falls through to
        // the Wyue typeface.
        if(XichuangzhuApplication.getInstance().getFontStyle()==0){
            this.setTypeface(XichuangzhuApplication.getInstance().getTypefaceHuaWenFangSong());
        }else{
            this.setTypeface(XichuangzhuApplication.getInstance().getTypefaceHuaWenWyue());
        }
    }

    public CustomTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        if(XichuangzhuApplication.getInstance().getFontStyle()==0){
            this.setTypeface(XichuangzhuApplication.getInstance().getTypefaceHuaWenFangSong());
        }else{
            this.setTypeface(XichuangzhuApplication.getInstance().getTypefaceHuaWenWyue());
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        if(XichuangzhuApplication.getInstance().getFontStyle()==0){
            this.setTypeface(XichuangzhuApplication.getInstance().getTypefaceHuaWenFangSong());
        }else{
            this.setTypeface(XichuangzhuApplication.getInstance().getTypefaceHuaWenWyue());
        }
    }
}
