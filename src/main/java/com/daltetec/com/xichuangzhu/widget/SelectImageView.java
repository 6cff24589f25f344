/*
 * Image tile with two ways to show selection. When a second drawable is given it swaps to that
 * drawable; otherwise it center-crops the image and overlays a mark on it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;

public class SelectImageView extends RelativeLayout {
    private ImageView imageView;
    private View selectedMark;

    private int normalImageRes;
    private int selectedImageRes;
    public SelectImageView(Context context, int normalRes, int selectRes) {
        super(context);
        this.normalImageRes = normalRes;
        this.selectedImageRes = selectRes;
        View.inflate(getContext(), R.layout.select_image_layout, this);
        imageView = findViewById(R.id.imageView);
        selectedMark = findViewById(R.id.selectedMark);
        imageView.setImageResource(normalImageRes);
        if (selectRes == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    /**
     * The null guard makes setSelected do nothing until the constructor has inflated the layout.
     * Deselecting always restores the normal image and hides the mark, in either mode.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(imageView == null || selectedMark == null) return;
        if (selected) {
            if (selectedImageRes != 0) {
                imageView.setImageResource(selectedImageRes);
            } else {
                selectedMark.setVisibility(VISIBLE);
            }
        } else {
            imageView.setImageResource(normalImageRes);
            selectedMark.setVisibility(GONE);
        }
    }
}
