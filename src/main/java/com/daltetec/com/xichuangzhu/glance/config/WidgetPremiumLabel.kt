/*
 * Styles the PREMIUM_SUFFIX marker in widget labels: the suffix gets the orange_yellow color and a
 * 12dp size, while the text before it stays plain. Every public helper goes through
 * styleTrailingPremiumSuffix. They differ only in what they accept: single labels, arrays, lists,
 * or a name joined to the suffix.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.utils.DensityUtils

object WidgetPremiumLabel {

    const val PREMIUM_SUFFIX = "（高级会员）"
    private const val SEPARATOR = " "
    private const val LABEL_TEXT_SIZE_DP = 12f

    @JvmStatic
    fun getPremiumLabel(context: Context): CharSequence =
        styleTrailingPremiumSuffix(context, PREMIUM_SUFFIX)

    @JvmStatic
    fun styleTrailingPremiumSuffix(context: Context, text: String): CharSequence {
        val suffixIndex = text.indexOf(PREMIUM_SUFFIX)
        // Text without the suffix is returned unchanged, as the plain String.
        if (suffixIndex < 0) return text

        // Only the text before the first occurrence, plus the suffix itself, is kept. Anything
        // after the suffix is not in the result.
        val prefix = text.substring(0, suffixIndex)
        val builder = SpannableStringBuilder(prefix)
        val start = builder.length
        builder.append(PREMIUM_SUFFIX)
        val end = builder.length
        // Both spans cover exactly the suffix: for "Name " plus the six-character suffix, start is
        // 5 and end is 11.
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_yellow)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(AbsoluteSizeSpan(DensityUtils.dp2px(context, LABEL_TEXT_SIZE_DP)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    @JvmStatic
    fun styleLabels(context: Context, labels: Array<String>): Array<CharSequence> =
        labels.map { styleTrailingPremiumSuffix(context, it) }.toTypedArray()

    @JvmStatic
    fun styleNameWithPremium(context: Context, name: String): CharSequence =
        styleTrailingPremiumSuffix(context, "$name${SEPARATOR}$PREMIUM_SUFFIX")

    fun styleLabelList(context: Context, labels: List<String>): Array<CharSequence> =
        labels.map { styleTrailingPremiumSuffix(context, it) }.toTypedArray()
}
