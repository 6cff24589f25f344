/*
 * Gives each RecyclerView item a left gap of hspace and a bottom gap of vSpace. Items whose layout
 * position is a multiple of three get no left gap, which keeps every third item flush with the
 * left edge.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{

    /**
     * hspace is the left gap in pixels and vSpace is the bottom gap.
     */
    private int hspace;
    private  int vSpace;
    public SpaceItemDecoration(int hspace,int vSpace){
        this.vSpace=vSpace;
        this.hspace=hspace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left=hspace;
        outRect.bottom=vSpace;

        // E.g. positions 0, 3 and 6 get left 0, while 1, 2, 4 and 5 get hspace. Only left and
        // bottom are ever set.
        if (parent.getChildLayoutPosition(view) %3 == 0) {
            outRect.left = 0;
        }
    }
}
