/*
 * Shows the signed-in user's membership for either the basic or the premium tier: plan name,
 * expiry, auto-renew state, next renewal date and a status line. onCreate renders at once from the
 * cached current user. It then refreshes the user's membership columns from the server and calls a
 * cloud function for renewal details, and each callback re-renders through renderDetail. The
 * fields signed, planType, expiresAt and nextRenewAt keep the last cloud-function result, so a tab
 * switch can re-render without another request. The shown tier follows the user's premium status
 * until a tab is clicked; after that, tabOverridden keeps the user's choice.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MembershipSubscribeManageActivity extends XCZBaseFragmentActivity {

    /**
     * Comma-separated column list given to fetchObject; bindUser and the tier checks read these
     * keys, so a new user column read there belongs here too.
     */
    private static final String membershipKeys =
            "membership,lifetimeMembership,premiumMembership,membershipExpiredAt"
                    + ",membershipProductIdentifier,basicMembershipExpiredAt,premiumMembershipExpiredAt"
                    + ",basicLifetimeMembership,premiumLifetimeMembership,membershipVersion"
                    + ",hadV1PremiumMembershipTrack,username,avatar";

    /**
     * Replaced in the fetch callback; null means a guest, which renderDetail and loadMembership
     * treat as nothing to show.
     */
    private LCUser currentUser;
    /**
     * Three states: null when the cloud result failed or had no "signed" key, TRUE forces
     * auto-renew on, FALSE limits auto-renew to ".sub" products (see shouldShowAutoRenew).
     */
    private Boolean signed;
    private String planType;
    private Date expiresAt;
    private Date nextRenewAt;
    private boolean premium;
    /**
     * Once set by a tab click, renderDetail stops resetting premium from the user's actual tier.
     */
    private boolean tabOverridden;
    private TextView basicTab;
    private TextView premiumTab;
    private View tabIndicator;

    private TextView planNameView;
    private TextView expiryView;
    private TextView renewToggleView;
    private TextView nextRenewView;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_subscribe_manage);

        planNameView = findViewById(R.id.member_manage_plan_name);
        expiryView = findViewById(R.id.member_manage_expiry);
        renewToggleView = findViewById(R.id.member_manage_renew_toggle);
        nextRenewView = findViewById(R.id.member_manage_next_renew);
        statusView = findViewById(R.id.member_manage_status);
        basicTab = findViewById(R.id.member_plan_tab_basic);
        premiumTab = findViewById(R.id.member_plan_tab_premium);
        tabIndicator = findViewById(R.id.member_plan_tab_indicator);

        basicTab.setOnClickListener(v -> switchPlanTab(false));
        premiumTab.setOnClickListener(v -> switchPlanTab(true));

        findViewById(R.id.member_manage_cancel_guide).setOnClickListener(v ->
                IntentRouter.openWebPage(this, "https://www.site.example/membership/faq/", "取消订阅"));
        findViewById(R.id.member_manage_contact_support).setOnClickListener(v -> IntentRouter.showFeedbackDialog(this));

        // Paints the tabs before any data arrives, with premium still false so the basic tab is
        // selected.
        updateTabState();
        currentUser = LCUser.getCurrentUser();
        bindUser(currentUser);
        // Renders cached data immediately with no server renewal info; the two loads then run in
        // parallel, and loadCurrentUser's callback calls loadMembership again, so the cloud
        // function can run twice.
        renderMembership(currentUser, null);
        loadCurrentUser();
        loadMembership();
    }

    /**
     * Fills the header; statusView set here for guests is later overwritten by renderDetail with
     * the same label.
     */
    private void bindUser(LCUser user) {
        CircleImageView avatarView = findViewById(R.id.member_manage_avatar);
        TextView nameView = findViewById(R.id.member_manage_name);

        if (user == null) {
            nameView.setText("游客");
            statusView.setText("未开通");
            ImageLoadUtils.loadImageSimple("http://files.example/default-avatar.png", avatarView);
            return;
        }

        String username = user.getUsername();
        nameView.setText(TextUtils.isEmpty(username) ? "游客" : username);
        // Any failure, including a null avatar file making getUrl throw, falls back to the default
        // image.
        try {
            LCFile avatar = user.getLCFile("avatar");
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(avatar.getUrl(), 200), avatarView);
        } catch (Exception e) {
            ImageLoadUtils.loadImageSimple("http://files.example/default-avatar.png", avatarView);
        }
    }

    /**
     * Passes nulls for the server fields, so stored cloud-function values are ignored until
     * loadMembership renders again.
     */
    private void renderMembership(LCUser user, Boolean signed) {
        renderDetail(user, signed, null, null, null);
    }

    /**
     * Example: version 2 user, premiumMembership true with a future premium expiry, product
     * "com.x.premium.sub.1m", signed null. Premium is selected, not lifetime, active; productTier
     * is 1 so the subscription matches; ".sub" makes autoRenew true; renewalLabel hits "1m" giving
     * the monthly-continuous label, prefixed as premium; next renewal is the day before the
     * premium expiry.
     */
    private void renderDetail(LCUser user, Boolean signed, String planType, Date expiresAt, Date nextRenewAt) {
        if (user == null) {
            planNameView.setText("未开通");
            expiryView.setText("—");
            renewToggleView.setText("关闭");
            nextRenewView.setText("—");
            statusView.setText("未开通");
            return;
        }

        // Until the user picks a tab, show the tier the user actually holds
        if (!tabOverridden) {
            premium = isPremiumActive(user);
            updateTabState();
        }
        boolean lifetime = isLifetimeTier(user, premium);
        boolean active = premium ? isPremiumActive(user) : isBasicActive(user);
        Date tierExpiry = expiryOf(user, premium);
        String productIdentifier = user.getString("membershipProductIdentifier");
        boolean matchingSubscription = isSubscribedTo(user, productIdentifier, premium);
        boolean autoRenew = matchingSubscription && shouldShowAutoRenew(user, productIdentifier, active, lifetime, signed);
        // Server plan text wins only when the purchased product belongs to the shown tab;
        // otherwise the label is derived locally.
        String displayPlan = matchingSubscription && !TextUtils.isEmpty(planType)
                ? planType : planLabel(matchingSubscription ? productIdentifier : null, premium, lifetime, active);
        // Plain tier labels come from planLabel when the product id gave no period; with
        // auto-renew on they become the continuous-subscription label.
        if (autoRenew && ("普通会员".equals(displayPlan) || "高级会员".equals(displayPlan))) {
            displayPlan = premium ? "高级连续订阅" : "连续订阅";
        }

        Date displayExpiry = matchingSubscription && expiresAt != null ? expiresAt : tierExpiry;
        // Inactive tiers show a dash even when a past expiry date exists; lifetime tiers show the
        // permanent label instead of a date.
        String displayExpiry2 = active ? (lifetime ? "永久" : displayExpiry != null ? formatDate(displayExpiry) : "—") : "—";
        String displayNextRenew = "—";
        if (autoRenew) {
            if (matchingSubscription && nextRenewAt != null) {
                displayNextRenew = formatDate(nextRenewAt);
            } else if (tierExpiry != null) {
                // Fallback next renewal is one day before the tier expiry, e.g. expiry on day 10
                // gives day 9.
                displayNextRenew = formatDate(previousDay(tierExpiry));
            }
        }

        planNameView.setText(displayPlan);
        expiryView.setText(displayExpiry2);
        renewToggleView.setText(autoRenew ? "开启" : "关闭");
        nextRenewView.setText(displayNextRenew);
        statusView.setText(statusLabel(user, premium, active));
    }

    /**
     * Order matters: inactive or lifetime always false; signed TRUE always true; otherwise the
     * product id decides. With signed FALSE the result equals isSubscriptionProduct, since a
     * ".sub" id also passes isAutoRenewProduct; with signed null the broader isAutoRenewProduct
     * applies.
     */
    private boolean shouldShowAutoRenew(LCUser user, String productIdentifier, boolean active, boolean lifetime, Boolean signed) {
        if (!active || lifetime) return false;
        if (Boolean.TRUE.equals(signed)) return true;
        if (Boolean.FALSE.equals(signed) && !isSubscriptionProduct(productIdentifier)) return false;
        return isAutoRenewProduct(productIdentifier);
    }

    /**
     * From version 2 only the explicit per-tier flag marks basic lifetime; older records split the
     * single lifetimeMembership flag by premiumMembership.
     */
    private boolean isLifetimeTier(LCUser user, boolean premium) {
        if (premium) {
            return user.getBoolean("premiumLifetimeMembership")
                    || (user.getBoolean("lifetimeMembership") && user.getBoolean("premiumMembership"));
        }
        if (user.getBoolean("basicLifetimeMembership")) return true;
        if (user.getInt("membershipVersion") >= 2) return false;
        return user.getBoolean("lifetimeMembership") && !user.getBoolean("premiumMembership");
    }

    /**
     * Older records: a premium member is never basic-active, and lifetimeMembership alone counts
     * as active.
     */
    private boolean isBasicActive(LCUser user) {
        if (user.getBoolean("basicLifetimeMembership")) return true;
        if (user.getInt("membershipVersion") >= 2) {
            return user.getBoolean("membership") && isNotExpired(user.getDate("basicMembershipExpiredAt"));
        }
        if (user.getBoolean("premiumMembership")) return false;
        if (user.getBoolean("lifetimeMembership")) return true;
        return CommonUtils2.isMember(user) && isNotExpired(user.getDate("membershipExpiredAt"));
    }

    /**
     * Lifetime premium counts as active regardless of version or expiry date.
     */
    private boolean isPremiumActive(LCUser user) {
        if (user.getBoolean("premiumLifetimeMembership")
                || (user.getBoolean("lifetimeMembership") && user.getBoolean("premiumMembership"))) {
            return true;
        }
        if (user.getInt("membershipVersion") >= 2) {
            return user.getBoolean("premiumMembership") && isNotExpired(user.getDate("premiumMembershipExpiredAt"));
        }
        return user.getBoolean("premiumMembership") && isNotExpired(user.getDate("membershipExpiredAt"));
    }

    private Date expiryOf(LCUser user, boolean premium) {
        if (user.getInt("membershipVersion") >= 2) {
            return premium ? user.getDate("premiumMembershipExpiredAt") : user.getDate("basicMembershipExpiredAt");
        }
        return user.getDate("membershipExpiredAt");
    }

    /**
     * A missing date counts as not expired, so a membership flag without any expiry is treated as
     * active.
     */
    private boolean isNotExpired(Date date) {
        return date == null || date.after(new Date());
    }

    /**
     * Non-lifetime premium labels get the premium prefix unless renewalLabel already returned one.
     */
    private String planLabel(String productIdentifier, boolean premium, boolean lifetime, boolean active) {
        if (!active) return "未开通";
        if (lifetime) return "永久会员";
        String auto = renewalLabel(productIdentifier);
        if (auto == null) return premium ? "高级会员" : "普通会员";
        if (premium && !auto.startsWith("高级")) return "高级" + auto;
        return auto;
    }

    /**
     * First match wins, so "week" beats "year" and "year" beats "month" in an id containing both;
     * an unrecognised non-renewing id returns null so planLabel falls back to the plain tier
     * label.
     */
    private String renewalLabel(String productIdentifier) {
        if (TextUtils.isEmpty(productIdentifier)) return null;
        String code = productIdentifier.toLowerCase(Locale.US);
        boolean autoRenew = isAutoRenewProduct(code);
        if (code.contains("1w") || code.contains("week")) return autoRenew ? "连续包周" : "7天";
        if (code.contains("1y") || code.contains("12m") || code.contains("year")) return autoRenew ? "连续包年" : "12个月";
        if (code.contains("6m") || code.contains("half")) return autoRenew ? "连续包半年" : "6个月";
        if (code.contains("3m") || code.contains("quarter")) return autoRenew ? "连续包季" : "3个月";
        if (code.contains("1m") || code.contains("month")) return autoRenew ? "连续包月" : "1个月";
        return autoRenew ? "连续订阅" : null;
    }
    /**
     * Substring checks on the lowercased id; broader than isSubscriptionProduct, which only
     * accepts ".sub".
     */
    private boolean isAutoRenewProduct(String productIdentifier) {
        if (TextUtils.isEmpty(productIdentifier)) return false;
        String code = productIdentifier.toLowerCase(Locale.US);
        return code.contains(".sub")
                || code.contains("subscription")
                || code.contains("autorenew")
                || code.contains("auto_renew")
                || code.contains("cycle");
    }

    private boolean isSubscriptionProduct(String productIdentifier) {
        return !TextUtils.isEmpty(productIdentifier) && productIdentifier.toLowerCase(Locale.US).contains(".sub");
    }

    // Whether the purchased product belongs to the tier shown on the selected tab
    private boolean isSubscribedTo(LCUser user, String productIdentifier, boolean premiumTab) {
        // Known tiers decide directly; an empty id (-1) falls back to which tier is active, and if
        // both or neither is active no subscription is matched.
        int productTier = productTier(productIdentifier);
        if (productTier == 0 || productTier == 1) {
            return productTier == (premiumTab ? 1 : 0);
        }
        boolean premiumActive = isPremiumActive(user);
        boolean basicActive = isBasicActive(user);
        if (premiumActive && !basicActive) return premiumTab;
        if (basicActive && !premiumActive) return !premiumTab;
        return false;
    }

    // -1 unknown, 0 basic, 1 premium
    private int productTier(String productIdentifier) {
        if (TextUtils.isEmpty(productIdentifier)) return -1;
        String code = productIdentifier.toLowerCase(Locale.US);
        // Any non-empty id lacking "premium" or ".pre" counts as basic.
        return code.contains("premium") || code.contains(".pre") ? 1 : 0;
    }

    /**
     * Reuses the stored server results, so switching tabs makes no request.
     */
    private void switchPlanTab(boolean premium) {
        tabOverridden = true;
        this.premium = premium;
        updateTabState();
        renderDetail(currentUser, signed, planType, expiresAt, nextRenewAt);
    }

    private void updateTabState() {
        if (basicTab == null || premiumTab == null || tabIndicator == null) return;
        int selectedColor = getResources().getColor(R.color.black680);
        int unselectedColor = getResources().getColor(R.color.primary_red);
        basicTab.setTextColor(premium ? unselectedColor : selectedColor);
        premiumTab.setTextColor(premium ? selectedColor : unselectedColor);
        TextView selected = premium ? premiumTab : basicTab;
        // Posted so the selected tab has been laid out and its width and left edge are known.
        selected.post(() -> alignIndicator(selected));
    }

    private void alignIndicator(TextView selected) {
        // Width is set only with FrameLayout params; the horizontal translation is applied either
        // way.
        if (tabIndicator.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
            params.width = selected.getWidth();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            tabIndicator.setLayoutParams(params);
        }
        tabIndicator.setTranslationX(selected.getLeft());
    }

    private String statusLabel(LCUser user, boolean premium, boolean active) {
        if (user == null || !active) return "未开通";
        return premium ? "已加入西窗高级会员" : "已加入西窗普通会员";
    }

    private String formatDate(Date date) {
        if (date == null) return "—";
        // A new formatter per call, in the default time zone, e.g. "2024-03-09" becomes the
        // Chinese year-month-day form without leading zeros.
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
    }
    private Date previousDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls across month and year boundaries, so the first day of a month yields
        // the last day of the previous month.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * Accepts a Date, a map holding an "iso" string, or a plain string; anything else, including
     * an empty string, gives null.
     */
    private Date parseDateValue(Object value) {
        if (value instanceof Date) return (Date) value;
        if (value instanceof Map) {
            Object iso = ((Map<?, ?>) value).get("iso");
            return iso == null ? null : parseIsoDate(String.valueOf(iso));
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) return parseIsoDate((String) value);
        return null;
    }

    private Date parseIsoDate(String value) {
        String[] patterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"
        };
        // Patterns are tried in order with strict parsing; the first that parses wins, and null
        // means none matched.
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Keys are fallbacks in priority order; the first parseable date wins.
     */
    private Date firstDateIn(Map<?, ?> data, String... keys) {
        for (String key : keys) {
            Date date = parseDateValue(data.get(key));
            if (date != null) return date;
        }
        return null;
    }

    private String firstStringIn(Map<?, ?> data, String... keys) {
        for (String key : keys) {
            Object value = data.get(key);
            // Skips null values, empty text, and the literal text "null".
            if (value != null && !TextUtils.isEmpty(String.valueOf(value)) && !"null".equals(String.valueOf(value))) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    private void loadCurrentUser() {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) return;
        CloudApi.fetchObject(user, membershipKeys, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                // On error the cached render stays; on success the user is re-read, then
                // re-rendered without server renewal info until loadMembership answers.
                if (isFinishing() || e != null) return;
                currentUser = LCUser.getCurrentUser();
                bindUser(currentUser);
                renderMembership(currentUser, null);
                loadMembership();
            }
        });
    }

    private void loadMembership() {
        Map<String, Object> params = new HashMap<>();
        params.put("returnUrl", "exampleapp://app.example/vip");
        CloudApi.callFunction("getMembershipAliCyclePayManageUrlForClient", params, new FunctionCallback() {
            @Override
            public void done(Object data, LCException e) {
                // Guests return before the reset, so nothing is rendered from this response.
                if (isFinishing() || currentUser == null) return;
                // Cleared first so a failed or partial response cannot leave values from an
                // earlier one.
                signed = null;
                planType = null;
                expiresAt = null;
                nextRenewAt = null;
                if (e == null && data instanceof Map) {
                    Map<?, ?> result = (Map<?, ?>) data;
                    if (result.containsKey("signed")) {
                        // Only a real Boolean true counts; a present key with any other value,
                        // such as the string "true", becomes FALSE.
                        signed = Boolean.TRUE.equals(result.get("signed"));
                    }
                    // Fallback keys are tried in order; a missing key leaves null, and
                    // renderDetail then derives the value locally.
                    planType = firstStringIn(result, "membershipType", "productName", "type", "title");
                    expiresAt = firstDateIn(result, "expiredAt", "validUntil", "membershipExpiredAt");
                    nextRenewAt = firstDateIn(result, "nextRenewAt", "renewAt", "deductAt");
                }
                renderDetail(currentUser, signed, planType, expiresAt, nextRenewAt);
            }
        });
    }
}
