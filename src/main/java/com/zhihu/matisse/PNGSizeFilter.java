/*
 * Rejects PNG and JPEG items larger than a width, height or byte-size limit, using a dialog cause
 * with a fixed message. Items the inherited needFiltering check skips, and items within all three
 * limits, return null and are accepted.
 */
package com.zhihu.matisse;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class PNGSizeFilter extends Filter{
    private int maxWidth;
    private int maxHeight;
    private int maxSize;

    public PNGSizeFilter(int maxWidth,int maxHeight, int maxSizeInBytes) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        // JPEG is included here, so JPEG files share the same limits.
        return new HashSet<MimeType>() {{
            add(MimeType.PNG);
            add(MimeType.JPEG);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }

        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // Any single limit exceeded rejects: with a 1000x1000 bound, a 1200x800 image fails on
        // width alone.
        if (size.x > maxWidth || size.y > maxHeight || item.size > maxSize) {
            return new IncapableCause(IncapableCause.DIALOG, "图片过大，请重新选择");
        }
        return null;
    }
}
