/*
 * Rejects GIF items whose pixel width or height falls below the configured bounds, or whose byte
 * size exceeds the limit. The inherited needFiltering check runs first, and only then are
 * dimensions read from the item's content URI. A null result means the item is accepted.
 */
package com.zhihu.matisse;

import android.content.Context;
import android.graphics.Point;

import com.daltetec.com.xichuangzhu.R;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {
    private int maxWidth;
    private int maxHeight;
    private int maxSize;
    public GifSizeFilter(int maxWidth, int maxHeight, int maxSizeInBytes) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSizeInBytes;
    }
    @Override
    public Set<MimeType> constraintTypes() {
        // The double-brace initializer builds an anonymous HashSet holding only GIF.
        return new HashSet<MimeType>() {
            {
                add(MimeType.GIF);
            }
        };
    }
    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }

        // Reject when below the width/height bounds or above the size limit
        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // With bounds 100x100, a 120x80 GIF fails on height alone; equal values pass.
        if (size.x < maxWidth || size.y < maxHeight || item.size > maxSize) {
            // The message is filled with the width bound and the size limit from getSizeInMB; the
            // height bound is not shown.
            return new IncapableCause(IncapableCause.DIALOG, context.getString(R.string.error_gif, maxWidth, String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
        }
        return null;
    }
}
