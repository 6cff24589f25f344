/*
 * Gives typed access to twenty-two required children of a LinearLayout-rooted layout: image, text,
 * edit, layout, button and tab views. The inflate overloads create the view tree and hand it to
 * bind, and callers holding an existing tree can call bind directly. bind looks up every child in
 * a fixed order and builds the object only when all of them are present. The first absent child
 * stops the search, and its resource name goes into the thrown NullPointerException, so a partly
 * filled binding is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class SearchPanelBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addAuthorButton;

  @NonNull
  public final TextView addAuthorText;

  @NonNull
  public final EditText authorNameEditText;

  @NonNull
  public final RelativeLayout buttonRelativeLayout;

  /**
   * The three MaterialButton fields come from three consecutive IDs in bind, and each of them must
   * exist in the layout or bind throws.
   */
  @NonNull
  public final MaterialButton commentSendButton;

  @NonNull
  public final MaterialButton commentSendButton2;

  @NonNull
  public final MaterialButton commentSendButton3;

  /**
   * The five ImageView fields after this TabLayout are found by their own IDs under the root, not
   * through any call on this TabLayout.
   */
  @NonNull
  public final TabLayout doubanTab;

  @NonNull
  public final ImageView doubanTabImage0;

  @NonNull
  public final ImageView doubanTabImage1;

  @NonNull
  public final ImageView doubanTabImage2;

  @NonNull
  public final ImageView doubanTabImage3;

  @NonNull
  public final ImageView doubanTabImage4;

  @NonNull
  public final TextView doubanTabText0;

  @NonNull
  public final LinearLayout doubanWorkInfo;

  @NonNull
  public final TextView doubanWorkName;

  @NonNull
  public final EditText doubanWorkNameEditText;

  @NonNull
  public final EditText doubanWorkNameEditText2;

  @NonNull
  public final TextView doubanWorkName2;

  @NonNull
  public final RelativeLayout douban_search_relateLay;

  @NonNull
  public final TextView douban_tab_navigation1;

  @NonNull
  public final ImageView douban_tab_navigation1_img;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the body only stores the references.
   */
  private SearchPanelBinding2(@NonNull LinearLayout rootView, @NonNull ImageView addAuthorButton,
      @NonNull TextView addAuthorText, @NonNull EditText authorNameEditText,
      @NonNull RelativeLayout buttonRelativeLayout, @NonNull MaterialButton commentSendButton,
      @NonNull MaterialButton commentSendButton2, @NonNull MaterialButton commentSendButton3,
      @NonNull TabLayout doubanTab, @NonNull ImageView doubanTabImage0,
      @NonNull ImageView doubanTabImage1, @NonNull ImageView doubanTabImage2,
      @NonNull ImageView doubanTabImage3, @NonNull ImageView doubanTabImage4,
      @NonNull TextView doubanTabText0, @NonNull LinearLayout doubanWorkInfo,
      @NonNull TextView doubanWorkName, @NonNull EditText doubanWorkNameEditText,
      @NonNull EditText doubanWorkNameEditText2, @NonNull TextView doubanWorkName2,
      @NonNull RelativeLayout douban_search_relateLay, @NonNull TextView douban_tab_navigation1,
      @NonNull ImageView douban_tab_navigation1_img) {
    this.rootView = rootView;
    this.addAuthorButton = addAuthorButton;
    this.addAuthorText = addAuthorText;
    this.authorNameEditText = authorNameEditText;
    this.buttonRelativeLayout = buttonRelativeLayout;
    this.commentSendButton = commentSendButton;
    this.commentSendButton2 = commentSendButton2;
    this.commentSendButton3 = commentSendButton3;
    this.doubanTab = doubanTab;
    this.doubanTabImage0 = doubanTabImage0;
    this.doubanTabImage1 = doubanTabImage1;
    this.doubanTabImage2 = doubanTabImage2;
    this.doubanTabImage3 = doubanTabImage3;
    this.doubanTabImage4 = doubanTabImage4;
    this.doubanTabText0 = doubanTabText0;
    this.doubanWorkInfo = doubanWorkInfo;
    this.doubanWorkName = doubanWorkName;
    this.doubanWorkNameEditText = doubanWorkNameEditText;
    this.doubanWorkNameEditText2 = doubanWorkNameEditText2;
    this.doubanWorkName2 = doubanWorkName2;
    this.douban_search_relateLay = douban_search_relateLay;
    this.douban_tab_navigation1 = douban_tab_navigation1;
    this.douban_tab_navigation1_img = douban_tab_navigation1_img;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the returned root stands alone until the caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchPanelBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left to the addView below.
    View root = inflater.inflate(2131558547, parent, false);
    // Passing true with a null parent fails at addView, so attaching requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPanelBinding2 bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Every break leaves this block with id set to the ID whose lookup just returned null, which
    // is what the exception after the block reports.
    missingId: {
      // The lookups run in the same order as the fields are declared. For example, if the first
      // three views exist but buttonRelativeLayout does not, id is 2131363621 at the break, and
      // only that resource is named, even if later views are missing too.
      id = 2131362519;
      ImageView addAuthorButton = ViewBindings.findChildViewById(rootView, id);
      if (addAuthorButton == null) {
        break missingId;
      }

      id = 2131363315;
      TextView addAuthorText = ViewBindings.findChildViewById(rootView, id);
      if (addAuthorText == null) {
        break missingId;
      }

      id = 2131363617;
      EditText authorNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (authorNameEditText == null) {
        break missingId;
      }

      id = 2131363621;
      RelativeLayout buttonRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonRelativeLayout == null) {
        break missingId;
      }

      id = 2131364036;
      MaterialButton commentSendButton = ViewBindings.findChildViewById(rootView, id);
      if (commentSendButton == null) {
        break missingId;
      }

      id = 2131364037;
      MaterialButton commentSendButton2 = ViewBindings.findChildViewById(rootView, id);
      if (commentSendButton2 == null) {
        break missingId;
      }

      id = 2131364038;
      MaterialButton commentSendButton3 = ViewBindings.findChildViewById(rootView, id);
      if (commentSendButton3 == null) {
        break missingId;
      }

      id = 2131364040;
      // findChildViewById is generic, so if a view with this ID exists but is not a TabLayout, the
      // assignment throws a ClassCastException instead of the missing-view exception.
      TabLayout doubanTab = ViewBindings.findChildViewById(rootView, id);
      if (doubanTab == null) {
        break missingId;
      }

      id = 2131364041;
      ImageView doubanTabImage0 = ViewBindings.findChildViewById(rootView, id);
      if (doubanTabImage0 == null) {
        break missingId;
      }

      id = 2131364042;
      ImageView doubanTabImage1 = ViewBindings.findChildViewById(rootView, id);
      if (doubanTabImage1 == null) {
        break missingId;
      }

      id = 2131364043;
      ImageView doubanTabImage2 = ViewBindings.findChildViewById(rootView, id);
      if (doubanTabImage2 == null) {
        break missingId;
      }

      id = 2131364044;
      ImageView doubanTabImage3 = ViewBindings.findChildViewById(rootView, id);
      if (doubanTabImage3 == null) {
        break missingId;
      }

      id = 2131364045;
      ImageView doubanTabImage4 = ViewBindings.findChildViewById(rootView, id);
      if (doubanTabImage4 == null) {
        break missingId;
      }

      id = 2131364324;
      TextView doubanTabText0 = ViewBindings.findChildViewById(rootView, id);
      if (doubanTabText0 == null) {
        break missingId;
      }

      id = 2131364325;
      LinearLayout doubanWorkInfo = ViewBindings.findChildViewById(rootView, id);
      if (doubanWorkInfo == null) {
        break missingId;
      }

      id = 2131364326;
      TextView doubanWorkName = ViewBindings.findChildViewById(rootView, id);
      if (doubanWorkName == null) {
        break missingId;
      }

      id = 2131364448;
      EditText doubanWorkNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (doubanWorkNameEditText == null) {
        break missingId;
      }

      id = 2131364509;
      EditText doubanWorkNameEditText2 = ViewBindings.findChildViewById(rootView, id);
      if (doubanWorkNameEditText2 == null) {
        break missingId;
      }

      id = 2131364511;
      TextView doubanWorkName2 = ViewBindings.findChildViewById(rootView, id);
      if (doubanWorkName2 == null) {
        break missingId;
      }

      id = 2131364756;
      RelativeLayout douban_search_relateLay = ViewBindings.findChildViewById(rootView, id);
      if (douban_search_relateLay == null) {
        break missingId;
      }

      id = 2131365251;
      TextView douban_tab_navigation1 = ViewBindings.findChildViewById(rootView, id);
      if (douban_tab_navigation1 == null) {
        break missingId;
      }

      id = 2131365341;
      ImageView douban_tab_navigation1_img = ViewBindings.findChildViewById(rootView, id);
      if (douban_tab_navigation1_img == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null; the LinearLayout cast on the
      // root is the last check that can fail.
      return new SearchPanelBinding2((LinearLayout) rootView, addAuthorButton, addAuthorText,
          authorNameEditText, buttonRelativeLayout, commentSendButton, commentSendButton2,
          commentSendButton3, doubanTab, doubanTabImage0, doubanTabImage1, doubanTabImage2,
          doubanTabImage3, doubanTabImage4, doubanTabText0, doubanWorkInfo, doubanWorkName,
          doubanWorkNameEditText, doubanWorkNameEditText2, doubanWorkName2, douban_search_relateLay,
          douban_tab_navigation1, douban_tab_navigation1_img);
    }
    // getResourceName turns the numeric id into the resource's full name, so the message names the
    // view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
