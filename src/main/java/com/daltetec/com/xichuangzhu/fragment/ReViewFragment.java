/*
 * Shows a quote card in a FlyBackground with a heart button that adds or removes a "LikeQuote"
 * record for the current user. onCreateView sets up the header from the optional "from" argument.
 * Opening from the free-creation or creation-record screens hides the heart and add buttons, shows
 * share, and sets noLiked. Any other caller shows the add button, and having no arguments hides
 * the back bar. The LikeQuote object for the shown quote is kept as the tag of
 * rlytHeadCollectionBg, or null when none is known. onReviewChanged fills that tag from a server
 * query, and the heart click reads it to decide between saving a new record and deleting the
 * existing one. Share and menu actions go through the host XCZBaseFragmentActivity.
 */
package com.daltetec.com.xichuangzhu.fragment;

import com.valdafen.commonlib.api.CloudApi;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.me.CustomQuoteListActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 详情Fragment
 */
public class ReViewFragment extends Fragment implements View.OnClickListener,
        FlyBackground.CollectionListener {

    /**
     * Heart icon; its drawable shows pressed or default to match whether a LikeQuote record was
     * found.
     */
    private ImageView imagviewConnection = null;
    private RelativeLayout rlytHeadCollectionBg = null;
    private ImageButton imgAddQuote, imgShare;

    /**
     * Holds the quote cards; the card on top supplies the quote id used for likes and the view
     * used for sharing.
     */
    private FlyBackground flybg_layout = null;
    private TextView tv_back;
    private RelativeLayout rlytBackBg;

    /**
     * Set when opened from a creation screen. It drops "分享" from the more menu and makes
     * onReviewChanged query the user's records without a quote filter.
     */
    private boolean noLiked = false;

    private ImageView imageMore;//更多


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        initViews(view);

        // Arguments mean another screen opened this fragment, so a back bar is shown; no arguments
        // means the fragment is hosted without a caller and the back bar stays hidden.
        if (getArguments() != null) {
            tv_back.setVisibility(View.VISIBLE);
            String from = getArguments().getString("from");
            if (AddQuoteActivity.class.getSimpleName().equals(from)) {
                imagviewConnection.setVisibility(View.GONE);
                imgAddQuote.setVisibility(View.GONE);
                imgShare.setVisibility(View.VISIBLE);
                rlytBackBg.setVisibility(View.VISIBLE);
                tv_back.setText("自由创作");
                noLiked = true;
            } else if (CustomQuoteListActivity.class.getSimpleName()
                    .equals(from)) {
                imagviewConnection.setVisibility(View.GONE);
                imgAddQuote.setVisibility(View.GONE);
                imgShare.setVisibility(View.VISIBLE);
                rlytBackBg.setVisibility(View.VISIBLE);
                tv_back.setText("创作记录");
                noLiked = true;
            } else {
                imgAddQuote.setVisibility(View.VISIBLE);
                imgShare.setVisibility(View.GONE);
                rlytBackBg.setVisibility(View.VISIBLE);
                tv_back.setText("返回");
            }
            // The quote to show is passed as a Serializable Review under the simple name of
            // QuotesAct.
            flybg_layout
                    .setReViewQuotes((Review) getArguments()
                            .getSerializable(QuotesAct.class.getSimpleName()));
        } else {
            imgAddQuote.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            rlytBackBg.setVisibility(View.GONE);
        }
        return view;
    }

    private LinearLayout llytBg = null;


    private void initViews(View view) {
        llytBg = view.findViewById(R.id.llytBg);
        flybg_layout = view.findViewById(R.id.flybg_layout);
        rlytHeadCollectionBg = view.findViewById(R.id.rlytHeadCollectionBg);
        // A null tag means no like record is known yet, so the first heart tap will try to save
        // one.
        rlytHeadCollectionBg.setTag(null);
        rlytHeadCollectionBg.setOnClickListener(this);
        imagviewConnection = (ImageView) view
                .findViewById(R.id.imagviewConnection);
        imagviewConnection.setOnClickListener(this);
        imgAddQuote = view.findViewById(R.id.imgAddQuote);
        imgAddQuote.setOnClickListener(this);
        imgShare = view.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
        rlytBackBg = view.findViewById(R.id.rlytBackBg);

        imageMore = view.findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);

        tv_back = view.findViewById(R.id.tv_back);
        rlytBackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back bar closes the whole host activity rather than popping the fragment.
                getActivity().finish();
            }
        });

        // Registers this fragment as the CollectionListener, whose onReviewChanged refreshes the
        // heart state.
        flybg_layout.setOnLoadColection(this);
    }

    @Override
    public void onClick(View v) {
        // The host activity must be an XCZBaseFragmentActivity, or this cast throws
        // ClassCastException.
        final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) getActivity();
        switch (v.getId()) {
            case R.id.imagviewConnection:// 心形
                {
                    LCObject avc = (LCObject) rlytHeadCollectionBg.getTag();
                    // Login is checked before the tag is used; a logged-out tap opens
                    // LoginActivity and changes nothing.
                    if (LCUser.getCurrentUser() == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        break;
                    }
                    if (avc == null) {
                        // The new record links the current user to the id of the quote on top of
                        // the card stack.
                        LCObject collectAVObject = new LCObject("LikeQuote");
                        collectAVObject.put("user", LCUser.getCurrentUser());
                        collectAVObject.put("quoteId", flybg_layout.getTopReview().getId());
                        CloudApi.saveInBackground(collectAVObject, new SaveCallback() {
                            @Override
                            public void done(LCException e) {
                                if (e == null) {
                                    // After a successful save, the lookup runs again with a Review
                                    // holding only the id. This stores the saved record in the tag
                                    // and turns the heart to pressed.
                                    Review review = new Review();
                                    review.setId(flybg_layout.getTopReview().getId());
                                    onReviewChanged(review);
                                }

                            }
                        });
                    } else {

                        CloudApi.deleteInBackground(avc, new DeleteCallback() {
                            @Override
                            public void done(LCException e) {
                                if (e == null) {
                                    // Clearing the tag after deletion makes the next tap save a
                                    // fresh record.
                                    rlytHeadCollectionBg.setTag(null);
                                    imagviewConnection.setImageDrawable(getResources().getDrawable(R.mipmap.frag_review_head_collection_default));
                                }
                            }
                        });

                    }
                    break;
                }
            case R.id.imgAddQuote://我的创作
                Intent intent = new Intent(getActivity(), AddQuoteActivity.class);
                // The "from" extra tells AddQuoteActivity which screen opened it.
                intent.putExtra("from", ReViewFragment.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.imgShare:// 分享
                // Only the top card is captured for sharing, unlike the menu path below, which
                // uses the whole FlyBackground.
                mainAct.screenShotView = flybg_layout.getTopView();
                mainAct.initSharePopupWindow();
                mainAct.showSharePopWindow();
                break;

            case R.id.img_more://更多菜单
                //弹出更多
                List<String> menus = new ArrayList<>();
                // The menu has one entry when noLiked is set and two otherwise. For example, with
                // noLiked false, index 1 is save as image.
                if (!noLiked) {
                    menus.add("分享");
                }
                menus.add(getString(R.string.baocunweitupian));

                mainAct.initSharePopupWindow();
                mainAct.showSharePopupWindow(menus, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // 无"分享"项时，唯一的菜单项即为保存为图片
                        switch (noLiked ? 1 : i) {
                            case 0://分享
                                // The share path captures the whole card container and sets isAdd
                                // to 0 on the host before showing the share window.
                                mainAct.screenShotView = flybg_layout;
                                mainAct.isAdd = 0;
                                mainAct.showSharePopupWindow();
                                break;

                            case 1://保存为图片
                                // Saves a bitmap of the whole card container, then calls hideAlert
                                // on the host.
                                ScreenshotUtil.saveBitmapView(getContext(), flybg_layout, 0);
                                mainAct.hideAlert();
                                break;

                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void onReviewChanged(Review review) {
        // With no logged-in user, nothing is queried and the heart and tag keep their current
        // state.
        if (LCUser.getCurrentUser() != null) {
            // createWithoutData builds a _User pointer holding only the object id, which is enough
            // for the equality condition on "user".
            LCObject user = LCObject.createWithoutData("_User",
                    LCUser.getCurrentUser().getObjectId());
            LCQuery<LCObject> query = new LCQuery<>("LikeQuote");
            query.whereEqualTo("user", user);

            if (noLiked) {
                CloudApi.findInBackground(query, new FindCallback<LCObject>() {
                    @Override
                    public void done(List<LCObject> list, LCException e) {
                        // Only the first matching record is kept as the tag, even if several
                        // match.
                        if (list != null && !list.isEmpty()) {
                            rlytHeadCollectionBg.setTag(list.get(0));
                            // isAdded guards getResources, because the callback can arrive after
                            // the fragment has left its activity.
                            if (isAdded()) {
                                imagviewConnection.setImageDrawable(getResources()
                                        .getDrawable(R.mipmap.frag_review_head_collection_pressed));
                            }

                        } else {
                            if (isAdded()) {
                                imagviewConnection.setImageDrawable(getResources()
                                        .getDrawable(R.mipmap.frag_review_head_collection_default));
                                rlytHeadCollectionBg.setTag(null);
                            }
                        }
                    }
                });
                return;
            }

            LCQuery<LCObject> quoteQuery = new LCQuery<>("LikeQuote");
            quoteQuery.whereEqualTo("quoteId", review.getId());
            // LCQuery.and requires both conditions, so only a record for this user and this quote
            // id counts as a like.
            LCQuery<LCObject> userAndQuoteQuery = LCQuery.and(Arrays.asList(query, quoteQuery));

            CloudApi.findInBackground(userAndQuoteQuery, new FindCallback<LCObject>() {
                @Override
                public void done(List<LCObject> list, LCException e) {
                    if (list != null && !list.isEmpty()) {
                        // The tag is set before the isAdded check, so it is updated even when the
                        // icon cannot be redrawn.
                        rlytHeadCollectionBg.setTag(list.get(0));
                        if (isAdded()) {
                            imagviewConnection.setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.frag_review_head_collection_pressed));
                        }

                    } else {
                        // In the not-found branch, the tag is cleared only while the fragment is
                        // still added.
                        if (isAdded()) {
                            imagviewConnection.setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.frag_review_head_collection_default));
                            rlytHeadCollectionBg.setTag(null);
                        }
                    }
                }
            });


        }
    }


}
