/*
 * Shows or hides, using GONE, a guide badge found by ID under a root view, and does nothing when
 * the root or the badge is absent.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.view.View;

import com.daltetec.com.xichuangzhu.R;

public final class ViewVisibilityUtils {
	private ViewVisibilityUtils() {
		// 私有构造函数，防止实例化
	}

	public static void setBadgeVisibility(View root, boolean visible) {
		if (root != null) {
			View badge = root.findViewById(R.id.view_guide_badge);

			if (badge != null) {
				badge.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
}
