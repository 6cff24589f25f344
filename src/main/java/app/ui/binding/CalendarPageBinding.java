/*
 * Holds typed references to a calendar page layout: a CalendarView and year, month and week text
 * views under a LinearLayout root. Callers either call inflate, which builds the view tree and
 * passes it to bind, or call bind on a tree they already have. bind looks up each child in a fixed
 * order and either returns a fully populated binding or throws. Once construction succeeds, every
 * public field is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.daltetec.com.xichuangzhu.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CalendarPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final CalendarView calendar;

  @NonNull
  public final TextView yearText;

  @NonNull
  public final TextView monthText;

  @NonNull
  public final TextView weekText;

  private CalendarPageBinding(@NonNull LinearLayout rootView, @NonNull CalendarView calendar,
      @NonNull TextView yearText, @NonNull TextView monthText, @NonNull TextView weekText) {
    this.root = rootView;
    this.calendar = calendar;
    this.yearText = yearText;
    this.monthText = monthText;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CalendarPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attachToRoot is false so the inflater can take layout params from
    // it without adding the view. The addView below attaches the view only when asked. When
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(2131558478, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarPageBinding bind(@NonNull View rootView) {
    // Throws naming the first required child view that is missing.
    int id;
    // Each step stores the ID it is about to search for in id before the lookup, so after a break
    // id still names the view that was not found. For example, if year_text is absent, id equals
    // R.id.year_text and the exception names that resource.
    missingId: {
      id = R.id.calendar_view;
      CalendarView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.year_text;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      id = R.id.month_text;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      id = R.id.week_text;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the given tree's root is not a LinearLayout.
      return new CalendarPageBinding((LinearLayout) rootView, calendar, yearText, monthText,
          weekText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
