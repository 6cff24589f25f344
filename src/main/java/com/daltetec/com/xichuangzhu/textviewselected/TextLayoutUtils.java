package com.daltetec.com.xichuangzhu.textviewselected;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

/**
 * 文本框逻辑布局工具类
 */
public class TextLayoutUtils {

  /**
   * dp转px
   */
  public static int dpToPx(Context context, float px) {
    final float scaleFactor = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to nearest instead of truncating. For example, 10.4 at
    // density 1.5 gives 15.6 + 0.5, so 16 rather than 15.
    return (int) (px * scaleFactor + 0.5f);
  }

  /**
   * 根据坐标获取字符位置
   */
  public static int getOffsetAtPoint(TextView textView, int x, int y, int spanEnd) {
    final Layout layout = textView.getLayout();
    if (layout == null) {
      // Returns -1 while the TextView has no Layout, so callers must check for it.
      return -1;
    }
    // 获取行数 不存在行数溢出问题
    int line = layout.getLineForVertical(y);
    //如果最后一个字符如果是换行符的话，并且点击位置是换行符的右半部分，修正偏移值，防止超过最后一个字符，影响选取最后一个字符串的操作。
    if (isLineBoundary(layout, spanEnd)) {
      // Compares x with the midpoint between the left edge of the last character and the right
      // edge of the line. A tap past that midpoint steps spanEnd back one character.
      if (x > ((int) layout.getLineRight(line)) - (((int) layout.getLineRight(line)) - ((int) layout.getPrimaryHorizontal(spanEnd - 1))) / 2) {
        spanEnd = spanEnd - 1;
      }
    }

    //预先获取 spanEnd 所在的行
    final int preLine = layout.getLineForOffset(spanEnd);
    final int top = layout.getLineTop(preLine);
    final int bottom = layout.getLineBottom(preLine);
    // Half the height of the line that holds spanEnd, used as the snap distance below.
    final int second = (bottom - top) / 2;
    //获取点击坐标的行属于 当前实际选中那一行的上半行还是下半行，如果属于下半行而且也离着边界小于半行的距离，也不舍弃行数，因为 getOffsetForHorizontal 获取的是此行的第一个字符
    if (line == preLine + 1 && y - bottom < second || line == preLine - 1 && top - y < second) {
      line = preLine;
    }
    spanEnd = layout.getOffsetForHorizontal(line, x);

    //如果下一个字符位于新一行的行首，并且点击坐标位于当前字符的右半部分，字符偏移量取下一个字符
    if (spanEnd < textView.getText().length() - 1 && isLineBoundary(layout, spanEnd + 1)) {
      if (x > ((int) layout.getLineRight(line)) - (((int) layout.getLineRight(line)) - ((int) layout.getPrimaryHorizontal(spanEnd))) / 2) {
        return spanEnd + 1;
      }
    }

    return spanEnd;
  }

  /**
   * 左半边实际字符
   */
  public static int getLeftOffsetAtPoint(TextView textView, int x, int y) {
    final Layout layout = textView.getLayout();
    if (layout == null) {
      return -1;
    }
    // 获取行数 不存在行数溢出问题
    final int line = layout.getLineForVertical(y);
    final int offset = layout.getOffsetForHorizontal(line, x);
    float offsetX = layout.getPrimaryHorizontal(offset);
    // If the caret for the hit offset lies right of x, the touch was on the preceding character,
    // so that one is returned.
    if ((int) offsetX > x) {
      return layout.getOffsetToLeftOf(offset);
    }
    return offset;
  }

  /**
   * 当前屏幕宽度
   */
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  //Whether the character at the given offset is the start of a line. Since the line would be broke just after the newline character,
  // it would start a new line.
  private static boolean isLineBoundary(Layout layout, int offset) {
    // Offset 0 has no previous character, so it is never reported as a boundary.
    if (offset <= 0) {
      return false;
    } else {
      //Line number of the line that contains the character at the given offset.
      return layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1;
    }
  }
}
