// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary, not served here): the settings of one browser.
package com.maning.imagebrowserlibrary.model;

import android.view.View;

import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.listeners.OnImageClickListener;
import com.maning.imagebrowserlibrary.listeners.OnImageLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;

import java.util.ArrayList;

public class ImageBrowserConfig {
    public enum TransformType {
        Transform_Default, Transform_DepthPage, Transform_RotateDown, Transform_RotateUp, Transform_ZoomIn,
        Transform_ZoomOutSlide, Transform_ZoomOut
    }

    public enum IndicatorType {
        Indicator_Circle, Indicator_Number
    }

    public enum ScreenOrientationType {
        Screenorientation_Default, ScreenOrientation_Portrait, Screenorientation_Landscape
    }

    public ArrayList<String> imageList = new ArrayList<>();
    public int position;
    public TransformType transformType = TransformType.Transform_Default;
    public IndicatorType indicatorType = IndicatorType.Indicator_Number;
    public ScreenOrientationType screenOrientationType = ScreenOrientationType.Screenorientation_Default;
    public ImageEngine imageEngine;
    public OnImageClickListener onClickListener;
    public OnImageLongClickListener onLongClickListener;
    public OnPageChangeListener onPageChangeListener;
    public boolean indicatorHide;
    public View customShadeView;
    public int customProgressViewLayoutID;
    public boolean fullScreenMode;
    public int activityOpenAnime;
    public int activityExitAnime;
}
