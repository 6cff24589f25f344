/*
 * Gives typed references to the views of the pen_test_layout_change layout. Both inflate overloads
 * inflate that layout and pass its root to bind. bind looks up 41 views by resource id in a fixed
 * order, stops at the first one it cannot find and throws, and otherwise hands all of them with
 * the root to the private constructor. The resulting object holds only final references set once
 * at construction, and getRoot returns the view that callers place in a window or parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.handpractice.TabletFieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

public final class BrushPracticeBinding implements ViewBinding {
    /**
     * The view bind received, cast to RelativeLayout; every public field below was found by
     * searching under this view, so they all belong to one inflated tree.
     */
    @NonNull
    private final RelativeLayout root;
    /**
     * Looked up by R.id.base_view and typed only as View, so callers must cast it to reach
     * anything beyond the View API.
     */
    @NonNull
    public final View baseView;
    /**
     * Looked up by R.id.flow_toolbar; the type FlowLayout must match what the layout declares
     * under that id, or the assignment in bind fails at runtime.
     */
    @NonNull
    public final FlowLayout flowToolbar;
    /**
     * Looked up by R.id.layout_toolbar.
     */
    @NonNull
    public final RelativeLayout toolbarLayout;
    /**
     * Looked up by R.id.left_layout, so renaming that id in the layout breaks bind even though the
     * field name does not mention it.
     */
    @NonNull
    public final RelativeLayout penLayout;
    /**
     * Looked up by R.id.pen_size.
     */
    @NonNull
    public final SeekBar sizeSeekBar;
    /**
     * Looked up by R.id.stroke_count_title.
     */
    @NonNull
    public final TextView titleText;
    /**
     * Looked up by R.id.stroke_count_subtitle.
     */
    @NonNull
    public final TextView subtitleText;
    /**
     * Looked up by R.id.stroke_count_info.
     */
    @NonNull
    public final TextView infoText;
    /**
     * Looked up by R.id.tablet_field; the layout must declare a TabletFieldView there.
     */
    @NonNull
    public final TabletFieldView fieldView;
    /**
     * Looked up by R.id.toggle_one.
     */
    @NonNull
    public final ToggleButton toggleOne;
    /**
     * Looked up by R.id.panel_left; the three panel fields are checked in left, middle, right
     * order in bind.
     */
    @NonNull
    public final LinearLayout panelLeft;
    @NonNull
    public final LinearLayout panelMiddle;
    @NonNull
    public final LinearLayout panelRight;
    /**
     * Looked up by R.id.card_count_view, not by an id that matches the field name.
     */
    @NonNull
    public final TextView counterText;
    /**
     * Looked up by R.id.layout_overlay.
     */
    @NonNull
    public final RelativeLayout overlayLayout;
    /**
     * Looked up by R.id.base_trace_icon and typed as ImageView.
     */
    @NonNull
    public final ImageView imageButton;
    /**
     * Looked up by R.id.draw_view; the layout must declare a NewDrawPenView there.
     */
    @NonNull
    public final NewDrawPenView penView;
    /**
     * Looked up by R.id.pen_colors.
     */
    @NonNull
    public final LinearLayout colorPanel;
    /**
     * Looked up by R.id.stroke_list, a LinearLayout rather than a list widget.
     */
    @NonNull
    public final LinearLayout sizePanel;
    /**
     * Looked up by R.id.word_list.
     */
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Looked up by R.id.eye_icon.
     */
    @NonNull
    public final ImageView imageIcon;
    /**
     * Looked up by R.id.limit_block.
     */
    @NonNull
    public final LinearLayout bottomPanel;
    /**
     * Looked up by R.id.toggle_two.
     */
    @NonNull
    public final ToggleButton toggleTwo;
    /**
     * Looked up by R.id.repeat_icon, so layout edits must keep that id for this field.
     */
    @NonNull
    public final ImageView eraserIcon;
    /**
     * Looked up by R.id.reset_btn and typed as TextView.
     */
    @NonNull
    public final TextView hintText;
    /**
     * Looked up by R.id.undo_btn and typed as ImageView.
     */
    @NonNull
    public final ImageView undoIcon;
    /**
     * Looked up by R.id.erase_label.
     */
    @NonNull
    public final TextView labelOne;
    /**
     * Looked up by R.id.slow_label.
     */
    @NonNull
    public final TextView labelTwo;
    /**
     * Looked up by R.id.tags_layout; it shares the FlowLayout type with flowToolbar but comes from
     * a different id.
     */
    @NonNull
    public final FlowLayout flowPalette;
    /**
     * Looked up by R.id.frame_layout.
     */
    @NonNull
    public final FrameLayout frameContainer;
    /**
     * Looked up by R.id.bottom_a.
     */
    @NonNull
    public final LinearLayout lowerPanel;
    /**
     * Looked up by R.id.seek_duration, so layout edits must keep that id for this field.
     */
    @NonNull
    public final SeekBar opacitySeekBar;
    /**
     * Looked up by R.id.duration_text.
     */
    @NonNull
    public final TextView valueText;
    /**
     * Looked up by R.id.stroke_hint_text.
     */
    @NonNull
    public final TextView valueTwoText;
    /**
     * Looked up by R.id.brush_width_text.
     */
    @NonNull
    public final TextView valueThreeText;
    /**
     * Looked up by R.id.toggle_three.
     */
    @NonNull
    public final ToggleButton toggleThree;
    /**
     * Looked up by R.id.slow_speed_box.
     */
    @NonNull
    public final LinearLayout extraPanelOne;
    /**
     * Looked up by R.id.stroke_hint_box.
     */
    @NonNull
    public final LinearLayout extraPanelTwo;
    /**
     * Looked up by R.id.single_card_time and typed as RelativeLayout.
     */
    @NonNull
    public final RelativeLayout footerLayout;
    /**
     * Looked up by R.id.touch_view; the layout must declare a TouchBar there.
     */
    @NonNull
    public final TouchBar touchBarOne;
    /**
     * Looked up by R.id.touch_view_2, the last id bind checks.
     */
    @NonNull
    public final TouchBar touchBarTwo;

    /**
     * Private, so every instance comes from bind, which calls it only after all 41 lookups have
     * succeeded; the argument order must match the call in bind exactly, because several
     * parameters share a type and a swap would still compile.
     */
    private BrushPracticeBinding(@NonNull RelativeLayout root, @NonNull View baseView, @NonNull FlowLayout flowToolbar, @NonNull RelativeLayout toolbarLayout, @NonNull RelativeLayout penLayout, @NonNull SeekBar sizeSeekBar, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView infoText, @NonNull TabletFieldView fieldView, @NonNull ToggleButton toggleOne, @NonNull LinearLayout panelLeft, @NonNull LinearLayout panelMiddle, @NonNull LinearLayout panelRight, @NonNull TextView counterText, @NonNull RelativeLayout overlayLayout, @NonNull ImageView imageButton, @NonNull NewDrawPenView penView, @NonNull LinearLayout colorPanel, @NonNull LinearLayout sizePanel, @NonNull RecyclerView recyclerView, @NonNull ImageView imageIcon, @NonNull LinearLayout bottomPanel, @NonNull ToggleButton toggleTwo, @NonNull ImageView eraserIcon, @NonNull TextView hintText, @NonNull ImageView undoIcon, @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull FlowLayout flowPalette, @NonNull FrameLayout frameContainer, @NonNull LinearLayout lowerPanel, @NonNull SeekBar opacitySeekBar, @NonNull TextView valueText, @NonNull TextView valueTwoText, @NonNull TextView valueThreeText, @NonNull ToggleButton toggleThree, @NonNull LinearLayout extraPanelOne, @NonNull LinearLayout extraPanelTwo, @NonNull RelativeLayout footerLayout, @NonNull TouchBar touchBarOne, @NonNull TouchBar touchBarTwo) {
        this.root = root;
        this.baseView = baseView;
        this.flowToolbar = flowToolbar;
        this.toolbarLayout = toolbarLayout;
        this.penLayout = penLayout;
        this.sizeSeekBar = sizeSeekBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.infoText = infoText;
        this.fieldView = fieldView;
        this.toggleOne = toggleOne;
        this.panelLeft = panelLeft;
        this.panelMiddle = panelMiddle;
        this.panelRight = panelRight;
        this.counterText = counterText;
        this.overlayLayout = overlayLayout;
        this.imageButton = imageButton;
        this.penView = penView;
        this.colorPanel = colorPanel;
        this.sizePanel = sizePanel;
        this.recyclerView = recyclerView;
        this.imageIcon = imageIcon;
        this.bottomPanel = bottomPanel;
        this.toggleTwo = toggleTwo;
        this.eraserIcon = eraserIcon;
        this.hintText = hintText;
        this.undoIcon = undoIcon;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.flowPalette = flowPalette;
        this.frameContainer = frameContainer;
        this.lowerPanel = lowerPanel;
        this.opacitySeekBar = opacitySeekBar;
        this.valueText = valueText;
        this.valueTwoText = valueTwoText;
        this.valueThreeText = valueThreeText;
        this.toggleThree = toggleThree;
        this.extraPanelOne = extraPanelOne;
        this.extraPanelTwo = extraPanelTwo;
        this.footerLayout = footerLayout;
        this.touchBarOne = touchBarOne;
        this.touchBarTwo = touchBarTwo;
    }

    /**
     * Needs a rootView whose layout contains every id below and whose own type is RelativeLayout;
     * the lookups search under rootView, not rootView itself.
     */
    @NonNull
    public static BrushPracticeBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so when a lookup fails the code after the nested
        // checks can still name the failing view.
        int id = R.id.base_view;
        // The first of 41 lookups in a fixed order; a null result skips every later lookup and
        // falls through to the throw.
        View baseView = ViewBindings.findChildViewById(rootView, R.id.base_view);
        // Each nested check continues only on success. For example, if base_view, flow_toolbar and
        // layout_toolbar exist but left_layout does not, id is R.id.left_layout when control
        // leaves the nesting.
        if (baseView != null) {
            id = R.id.flow_toolbar;
            // The result is assigned straight to a FlowLayout variable, so a view of another class
            // under this id fails at runtime instead of returning null.
            FlowLayout flowToolbar = ViewBindings.findChildViewById(rootView, R.id.flow_toolbar);
            if (flowToolbar != null) {
                id = R.id.layout_toolbar;
                RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, R.id.layout_toolbar);
                if (toolbarLayout != null) {
                    id = R.id.left_layout;
                    RelativeLayout penLayout = ViewBindings.findChildViewById(rootView, R.id.left_layout);
                    if (penLayout != null) {
                        id = R.id.pen_size;
                        SeekBar sizeSeekBar = ViewBindings.findChildViewById(rootView, R.id.pen_size);
                        if (sizeSeekBar != null) {
                            id = R.id.stroke_count_title;
                            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.stroke_count_title);
                            if (titleText != null) {
                                id = R.id.stroke_count_subtitle;
                                TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.stroke_count_subtitle);
                                if (subtitleText != null) {
                                    id = R.id.stroke_count_info;
                                    TextView infoText = ViewBindings.findChildViewById(rootView, R.id.stroke_count_info);
                                    if (infoText != null) {
                                        id = R.id.tablet_field;
                                        TabletFieldView fieldView = ViewBindings.findChildViewById(rootView, R.id.tablet_field);
                                        if (fieldView != null) {
                                            id = R.id.toggle_one;
                                            ToggleButton toggleOne = ViewBindings.findChildViewById(rootView, R.id.toggle_one);
                                            if (toggleOne != null) {
                                                id = R.id.panel_left;
                                                LinearLayout panelLeft = ViewBindings.findChildViewById(rootView, R.id.panel_left);
                                                if (panelLeft != null) {
                                                    id = R.id.panel_middle;
                                                    LinearLayout panelMiddle = ViewBindings.findChildViewById(rootView, R.id.panel_middle);
                                                    if (panelMiddle != null) {
                                                        id = R.id.panel_right;
                                                        LinearLayout panelRight = ViewBindings.findChildViewById(rootView, R.id.panel_right);
                                                        if (panelRight != null) {
                                                            id = R.id.card_count_view;
                                                            TextView counterText = ViewBindings.findChildViewById(rootView, R.id.card_count_view);
                                                            if (counterText != null) {
                                                                id = R.id.layout_overlay;
                                                                RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, R.id.layout_overlay);
                                                                if (overlayLayout != null) {
                                                                    id = R.id.base_trace_icon;
                                                                    ImageView imageButton = ViewBindings.findChildViewById(rootView, R.id.base_trace_icon);
                                                                    if (imageButton != null) {
                                                                        id = R.id.draw_view;
                                                                        // Only reached when all earlier lookups succeeded;
                                                                        // the order of these checks decides which id is
                                                                        // reported when several views are missing at once.
                                                                        NewDrawPenView penView = ViewBindings.findChildViewById(rootView, R.id.draw_view);
                                                                        if (penView != null) {
                                                                            id = R.id.pen_colors;
                                                                            LinearLayout colorPanel = ViewBindings.findChildViewById(rootView, R.id.pen_colors);
                                                                            if (colorPanel != null) {
                                                                                id = R.id.stroke_list;
                                                                                LinearLayout sizePanel = ViewBindings.findChildViewById(rootView, R.id.stroke_list);
                                                                                if (sizePanel != null) {
                                                                                    id = R.id.word_list;
                                                                                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.word_list);
                                                                                    if (recyclerView != null) {
                                                                                        id = R.id.eye_icon;
                                                                                        ImageView imageIcon = ViewBindings.findChildViewById(rootView, R.id.eye_icon);
                                                                                        if (imageIcon != null) {
                                                                                            id = R.id.limit_block;
                                                                                            LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, R.id.limit_block);
                                                                                            if (bottomPanel != null) {
                                                                                                id = R.id.toggle_two;
                                                                                                ToggleButton toggleTwo = ViewBindings.findChildViewById(rootView, R.id.toggle_two);
                                                                                                if (toggleTwo != null) {
                                                                                                    id = R.id.repeat_icon;
                                                                                                    ImageView eraserIcon = ViewBindings.findChildViewById(rootView, R.id.repeat_icon);
                                                                                                    if (eraserIcon != null) {
                                                                                                        id = R.id.reset_btn;
                                                                                                        // The variable is named hintText but the id is
                                                                                                        // R.id.reset_btn; callers see only the field name,
                                                                                                        // so keep the two in step when editing the layout.
                                                                                                        TextView hintText = ViewBindings.findChildViewById(rootView, R.id.reset_btn);
                                                                                                        if (hintText != null) {
                                                                                                            id = R.id.undo_btn;
                                                                                                            ImageView undoIcon = ViewBindings.findChildViewById(rootView, R.id.undo_btn);
                                                                                                            if (undoIcon != null) {
                                                                                                                id = R.id.erase_label;
                                                                                                                TextView labelOne = ViewBindings.findChildViewById(rootView, R.id.erase_label);
                                                                                                                if (labelOne != null) {
                                                                                                                    id = R.id.slow_label;
                                                                                                                    TextView labelTwo = ViewBindings.findChildViewById(rootView, R.id.slow_label);
                                                                                                                    if (labelTwo != null) {
                                                                                                                        id = R.id.tags_layout;
                                                                                                                        FlowLayout flowPalette = ViewBindings.findChildViewById(rootView, R.id.tags_layout);
                                                                                                                        if (flowPalette != null) {
                                                                                                                            id = R.id.frame_layout;
                                                                                                                            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, R.id.frame_layout);
                                                                                                                            if (frameContainer != null) {
                                                                                                                                id = R.id.bottom_a;
                                                                                                                                LinearLayout lowerPanel = ViewBindings.findChildViewById(rootView, R.id.bottom_a);
                                                                                                                                if (lowerPanel != null) {
                                                                                                                                    id = R.id.seek_duration;
                                                                                                                                    SeekBar opacitySeekBar = ViewBindings.findChildViewById(rootView, R.id.seek_duration);
                                                                                                                                    if (opacitySeekBar != null) {
                                                                                                                                        id = R.id.duration_text;
                                                                                                                                        TextView valueText = ViewBindings.findChildViewById(rootView, R.id.duration_text);
                                                                                                                                        if (valueText != null) {
                                                                                                                                            id = R.id.stroke_hint_text;
                                                                                                                                            TextView valueTwoText = ViewBindings.findChildViewById(rootView, R.id.stroke_hint_text);
                                                                                                                                            if (valueTwoText != null) {
                                                                                                                                                id = R.id.brush_width_text;
                                                                                                                                                TextView valueThreeText = ViewBindings.findChildViewById(rootView, R.id.brush_width_text);
                                                                                                                                                if (valueThreeText != null) {
                                                                                                                                                    id = R.id.toggle_three;
                                                                                                                                                    ToggleButton toggleThree = ViewBindings.findChildViewById(rootView, R.id.toggle_three);
                                                                                                                                                    if (toggleThree != null) {
                                                                                                                                                        id = R.id.slow_speed_box;
                                                                                                                                                        LinearLayout extraPanelOne = ViewBindings.findChildViewById(rootView, R.id.slow_speed_box);
                                                                                                                                                        if (extraPanelOne != null) {
                                                                                                                                                            id = R.id.stroke_hint_box;
                                                                                                                                                            LinearLayout extraPanelTwo = ViewBindings.findChildViewById(rootView, R.id.stroke_hint_box);
                                                                                                                                                            if (extraPanelTwo != null) {
                                                                                                                                                                id = R.id.single_card_time;
                                                                                                                                                                RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.single_card_time);
                                                                                                                                                                if (footerLayout != null) {
                                                                                                                                                                    id = R.id.touch_view;
                                                                                                                                                                    TouchBar touchBarOne = ViewBindings.findChildViewById(rootView, R.id.touch_view);
                                                                                                                                                                    if (touchBarOne != null) {
                                                                                                                                                                        id = R.id.touch_view_2;
                                                                                                                                                                        TouchBar touchBarTwo = ViewBindings.findChildViewById(rootView, R.id.touch_view_2);
                                                                                                                                                                        if (touchBarTwo != null) {
                                                                                                                                                                            // Reached only when every lookup is non-null; the
                                                                                                                                                                            // cast to RelativeLayout throws ClassCastException
                                                                                                                                                                            // if the layout's root is any other type, even
                                                                                                                                                                            // though all children were found.
                                                                                                                                                                            return new BrushPracticeBinding((RelativeLayout) rootView, baseView, flowToolbar, toolbarLayout, penLayout, sizeSeekBar, titleText, subtitleText, infoText, fieldView, toggleOne, panelLeft, panelMiddle, panelRight, counterText, overlayLayout, imageButton, penView, colorPanel, sizePanel, recyclerView, imageIcon, bottomPanel, toggleTwo, eraserIcon, hintText, undoIcon, labelOne, labelTwo, flowPalette, frameContainer, lowerPanel, opacitySeekBar, valueText, valueTwoText, valueThreeText, toggleThree, extraPanelOne, extraPanelTwo, footerLayout, touchBarOne, touchBarTwo);
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Resources.getResourceName gives the full package:type/entry name of the first missing
        // id, which the message below includes.
        String resourceName = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException with the missing view's name, so an incomplete layout
        // fails here rather than leaving a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Passes no parent, so the inflated root gets no layout parameters from a parent container and
     * is not attached to anything.
     */
    @NonNull
    public static BrushPracticeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because the root is added to it with
     * addView.
     */
    @NonNull
    public static BrushPracticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attaching, so inflate returns the
        // layout's own root rather than the parent, and bind receives the right view; a non-null
        // parent still supplies layout parameters for that root.
        View root = inflater.inflate(R.layout.pen_test_layout_change, parent, false);
        if (attachToParent) {
            // Attaches only after a successful inflate and before bind, so the view is already in
            // the parent if bind later throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same RelativeLayout that bind received, so callers can pass it to setContentView
     * or add it to a parent.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
