/*
 * Shows the other member of a chat conversation on a settings screen, with their profile, a
 * do-not-disturb toggle, a block toggle and a report entry. onCreate reads the conversation id
 * from the intent, picks the member who is not the current user, binds the views and loads that
 * user's profile. onResume then reads the conversation's muted flag and the block relation from
 * the server. Each toggle gets its change listener only after its state has been loaded, so the
 * initial setChecked sends no mute or block request. Blocking and reporting go through named cloud
 * functions, while muting calls the conversation directly.
 */
package cn.leancloud.chatkit.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMConversationsQuery;
import cn.leancloud.im.v2.LCIMException;
import cn.leancloud.im.v2.callback.LCIMConversationCallback;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;

import com.squareup.picasso.Picasso;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class LCIMSettingActivity extends AppCompatActivity implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  /**
   * Id of the other conversation member, chosen in onCreate; it is the target of the profile query
   * and of the relation and block cloud calls.
   */
  private String userId;
  private String fromConversationId;
  /**
   * Muted state read from the conversation in checkMuted; mute and unmute do not update it.
   */
  private boolean isMuted = false;
  /**
   * Last confirmed block state; it changes only when a cloud call succeeds, and restoreBlackToggle
   * rolls the toggle back to it.
   */
  private boolean isBlack = false;
  /**
   * Profile loaded in initData; it stays null until that query succeeds, and both click actions do
   * nothing while it is null.
   */
  private LCUser lcUser;
  private ImageView userAvatar;
  private TextView userName;
  private TextView userProfile;
  private ToggleButton notifyToggle;
  private ToggleButton blackToggle;
  private LCIMConversation conv;

  /**
   * Sends blockUser when b is true and unblockUser when false, with the same current-user and
   * target ids; on success isBlack follows the toggle, and on failure the toggle is put back.
   */
  private void addBlack(boolean b) {
    if (!b) {
      // 取消恶意用户
      Map<String, Object> params = new HashMap<>();
      params.put("userId", LCUser.getCurrentUser().getObjectId());
      params.put("targetUserId", userId);
      CloudApi.call("unblockUser", params, new FunctionCallback<Object>() {
        @Override
        public void done(Object o, LCException e) {
          if (e == null) {
            isBlack = false;
          } else {
            restoreBlackToggle(e);
          }
        }
      });
    } else {
      Map<String, Object> params = new HashMap<>();
      params.put("userId", LCUser.getCurrentUser().getObjectId());
      params.put("targetUserId", userId);
      CloudApi.call("blockUser", params, new FunctionCallback<Object>() {
        @Override
        public void done(Object o, LCException e) {
          if (e == null) {
            isBlack = true;
          } else {
            restoreBlackToggle(e);
          }
        }
      });
    }
  }

  private void restoreBlackToggle(LCException e) {
    // Detaching the listener first keeps the rollback setChecked from reaching onCheckedChanged,
    // which would send another cloud request in the opposite direction.
    blackToggle.setOnCheckedChangeListener(null);
    blackToggle.setChecked(isBlack);
    blackToggle.setOnCheckedChangeListener(this);
    shortShowToast(e.getMessage());
  }

  private void checkMuted() {
    LCIMConversationsQuery query = LCIMClient.getInstance(LCUser.getCurrentUser()).getConversationsQuery();

    // Looks the conversation up by its id; NETWORK_ELSE_CACHE asks the server first and uses a
    // cached copy if that request fails.
    query.whereEqualTo("objectId", fromConversationId);
    query.setQueryPolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE);

    query.findInBackground(new LCIMConversationQueryCallback() {
      @Override
      public void done(List<LCIMConversation> avims, LCIMException e) {
        // When the query fails or finds nothing, this returns before the notify listener is
        // attached.
        if (null == avims || avims.isEmpty()) {
          return;
        }
        Object confs = avims.get(0).get("muted");
        Log.i("ismu--", confs + "");
        // Only a Boolean muted attribute changes the toggle; a missing or differently typed value
        // leaves it as it is.
        if (confs != null && confs instanceof Boolean) {
          isMuted = (Boolean) confs;
          notifyToggle.setChecked(isMuted);
        }
        // Attached after setChecked, so loading the stored state does not call mute or unmute.
        notifyToggle.setOnCheckedChangeListener(LCIMSettingActivity.this);
      }
    });
  }

  private void checkStatus() {
    //获取与对方用户的关系
    if (LCUser.getCurrentUser() == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("userId", LCUser.getCurrentUser().getObjectId());
    params.put("targetUserId", userId);
    CloudApi.call("getUserRelationData", params, new FunctionCallback<Object>() {
      @Override
      public void done(Object o, LCException e) {
        if (e == null) {
          if (o != null) {
            try {
              // A result that is not a map, or that lacks a Boolean blocked entry, throws here and
              // is swallowed, leaving isBlack and the toggle unchanged.
              Map<String, Object> res = (Map<String, Object>) o;
              isBlack = (Boolean) res.get("blocked");
              blackToggle.setChecked(isBlack);
            } catch (Exception ex) {
            }
          }
        }
        // Attached after success or error alike, and after setChecked, so loading the relation
        // does not send a block request.
        blackToggle.setOnCheckedChangeListener(LCIMSettingActivity.this);
      }
    });
  }

  private void initData() {
    LCQuery<LCUser> query = LCQuery.getQuery(LCUser.class);
    // Fetches the user by userId in the background and adapts the result to a GetCallback; on
    // error or a null user the header keeps its layout defaults.
    query.getInBackground(this.userId).subscribe(
        cn.leancloud.convertor.ObserverBuilder.buildSingleObserver(
            new GetCallback<LCUser>() {
              @Override
              public void done(LCUser user, LCException e) {
                if (e == null && user != null) {
                  lcUser = user;
                  // Any exception while building the avatar request is ignored, so the name and
                  // description below are still filled in.
                  try {
                    Picasso.get().load(user.getLCFile("avatar").getUrl())
                        .placeholder(R.drawable.lcim_default_avatar_icon).into(userAvatar);
                  } catch (Exception ignore) {

                  }
                  userName.setText(user.getUsername());
                  // An empty or missing desc keeps the profile text from the layout.
                  if (!TextUtils.isEmpty(user.getString("desc"))) {
                    userProfile.setText(user.getString("desc"));
                  }
                }
              }
            }
        )
    );
  }

  private void initView() {
    View btn_back = findViewById(R.id.lcim_back);
    btn_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    userAvatar = findViewById(R.id.user_avatar);
    userName = findViewById(R.id.user_name);
    userProfile = findViewById(R.id.user_profile);
    LinearLayout report = findViewById(R.id.lcim_report);

    // Toggle listeners are not set here; the callbacks in checkMuted and checkStatus attach them.
    notifyToggle = findViewById(R.id.notify_togg);
    blackToggle = findViewById(R.id.black_togg);

    report.setOnClickListener(this);
    findViewById(R.id.lcim_page_info).setOnClickListener(this);
  }

  private void mute() {
    // The result is only logged; on failure neither isMuted nor the toggle is changed.
    conv.mute(new LCIMConversationCallback() {
      @Override
      public void done(LCIMException e) {
        if (e == null) {
          Log.i("mute==", "chenggong");
        } else {
          Log.i("mute==", e.getMessage());
        }
      }
    });

  }

  private void shortShowToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  private void unmute() {
    // As with mute, a failure is only logged and the toggle stays checked as the user left it.
    conv.unmute(new LCIMConversationCallback() {
      @Override
      public void done(LCIMException e) {
        if (e == null) {

        } else {
          Log.i("unmute==", e.getMessage());
        }
      }
    });

  }

  @Override
  protected void attachBaseContext(android.content.Context base) {
    // Wraps the base context through LocaleHelper so the activity is built with the app's chosen
    // locale.
    super.attachBaseContext(LocaleHelper.wrapContext(base));
  }

  @Override
  public android.content.res.Resources getResources() {
    // Every resource lookup reapplies LocaleHelper to the returned Resources.
    android.content.res.Resources resources = super.getResources();
    LocaleHelper.updateResources(resources);
    return resources;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView,
                               boolean isChecked) {
    int vid = buttonView.getId();
    // Routes by view id: the notify toggle mutes when checked and unmutes when unchecked, and the
    // black toggle blocks or unblocks.
    if (vid == R.id.notify_togg) {
      if (isChecked) {
        mute();
      } else {
        unmute();
      }
    } else if (vid == R.id.black_togg) {
      addBlack(isChecked);
    }
  }

  @Override
  public void onClick(View v) {
    int vid = v.getId();
    if (vid == R.id.lcim_page_info) {
      // Needs the profile from initData; taps before it arrives do nothing.
      if (lcUser == null) {
        return;
      }
      LCObject lcObject = LCUser.getCurrentUser();
      // Falls back to an empty string so the equals call below never runs on null.
      String userId = "";
      if (lcObject != null) {
        userId = lcObject.getObjectId();
      }
      String targetId = this.fromConversationId;
      Intent intent = new Intent();
      // The target class is named from the app package, so for a package a.b it is
      // a.b.me.MyHomePageActivity.
      intent.setClassName(getPackageName(), getPackageName() + ".me.MyHomePageActivity");
      intent.putExtra("user", lcUser.toString());
      intent.putExtra("flag", userId.equals(targetId));
      startActivity(intent);
    } else if (vid == R.id.lcim_report) {
      if (lcUser == null) {
        return;
      }
      Map<String, Object> params = new HashMap<>();
      // Only the target id is sent; the reporting user is not among the params.
      params.put("targetUserId", lcUser.getObjectId());
      CloudApi.call("reportUser", params, new FunctionCallback<Object>() {
        @Override
        public void done(Object o, LCException e) {
          if (e == null) {
            Toast.makeText(LCIMSettingActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
          } else {
            shortShowToast(e.getMessage());
          }
        }
      });
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Applies the new configuration through LocaleHelper before the superclass handles it, then
    // refreshes the superclass resources afterwards.
    LocaleHelper.applyConfiguration(newConfig);
    super.onConfigurationChanged(newConfig);
    LocaleHelper.updateResources(super.getResources());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lcim_setting_activity);
    ThemeHelper.setupWindow(this, false, false);
    // Converts 56 dp to pixels; for example, density 2.75 gives round(154.0) = 154 px of top
    // padding for the header.
    int headerHeight = Math.round(56 * getResources().getDisplayMetrics().density);
    ThemeHelper.setTopPadding(findViewById(R.id.lcim_setting_header), headerHeight);
    ThemeHelper.applyRootInsets(findViewById(R.id.lcim_setting_root));
    // Detect dark mode and set the system bar appearance accordingly
    int nightModeFlags = getResources().getConfiguration().uiMode &
        android.content.res.Configuration.UI_MODE_NIGHT_MASK;
    boolean isDarkMode = (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES);
    WindowInsetsControllerCompat insetsController =
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    // Dark status bar icons on the light theme, light icons in dark mode.
    insetsController.setAppearanceLightStatusBars(!isDarkMode);
    fromConversationId = getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID);
    Log.i("id===", fromConversationId);
    conv = LCIMClient.getInstance(LCUser.getCurrentUser()).getConversation(fromConversationId);
    // The last member who is not the current user wins; for example, members [me, B] give userId
    // B, and if the current user is the only member, userId stays null.
    for (String member : conv.getMembers()) {
      Log.i("id===aaaa", member);
      if (!member.equals(LCUser.getCurrentUser().getObjectId())) {
        userId = member;
      }
    }
    // Views must exist before initData, because its callback writes into them.
    initView();
    initData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 免打扰
    checkMuted();
    // 恶意用户
    checkStatus();
  }
}
