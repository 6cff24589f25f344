/*
 * Shows a horizontally swiping gallery of player styles, each drawn as a live preview card built
 * from the work that SpeechPlayer is currently playing, and lets the user save one. onCreate
 * copies the playing content into the title, dynastyLine, author, excerpt, centered and coverUrl
 * fields before the pager gets its adapter, and every StyleViewHolder.bind renders from those
 * fields plus bgColor. Selecting a page refreshes the header and button layout. Applying a style
 * saves it through PlayerStyleUtils and posts a TYPE_PLAYER_STYLE event, while premium styles are
 * gated behind membership. Incoming background events rebind the card-image pages, and holders
 * stop their animations before each rebind and on recycling.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.leancloud.LCUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptStyleBottomSheet;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerStylePreviewActivity extends XCZBaseFragmentActivity {

    private ViewPager2 pager;
    private TextView titleView;
    private TextView subtitleView;
    private TextView customizeButton;
    private TextView applyButton;
    /**
     * Fallback preview content used when nothing is playing; loadSpeech replaces title only with
     * non-empty values, so title never becomes empty.
     */
    private String title = "西窗烛";
    private String dynastyLine = "";
    private String author = "";
    private String excerpt = "关关雎鸠，在河之洲。\n窈窕淑女，君子好逑。";
    /**
     * True shows the excerpt centered in text-only styles; false left-aligns it and indents each
     * line through buildIndentedText.
     */
    private boolean centered = true;
    /**
     * An empty value makes every cover fall back to a bitmap generated by createStyleBitmap
     * instead of loading an image.
     */
    private String coverUrl = "";
    /**
     * Replaced in onCreate by the cached voice color; PlayerStyleUtils.getCardColor uses it to
     * derive each card's color.
     */
    private int bgColor = 0xFF333333;

    public static void start(Context context) {
        Intent intent = new Intent(context, PlayerStylePreviewActivity.class);
        // Starting an activity from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_style_preview);
        // Status bar icons are left light in night mode and made dark otherwise, so they stay
        // readable against the screen background.
        if (NightModeUtils.isSystemNightOn(this)) {
            StatusBarDarkMode.clearDarkStatusBar(this);
        } else {
            StatusBarDarkMode.setDarkStatusBar(this);
        }
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs before the pager has an adapter, so every card bound later already sees the playing
        // work rather than the defaults.
        loadSpeech();
        bgColor = VoiceColorUtils.getCachedBgColor(this);
        // Warms the random background that bindPosterCard asks for, so poster cards are more
        // likely to have a bitmap on their first bind.
        ExcerptBackgroundManager2.preloadRandomBackground();

        findViewById(R.id.close_view).setOnClickListener(v -> finish());
        titleView = findViewById(R.id.title_view);
        subtitleView = findViewById(R.id.subtitle_view);
        if (NightModeUtils.isSystemNightOn(this)) {
            titleView.setTextColor(0xfff2f2f2);
            subtitleView.setTextColor(0xffb0b0b0);
        }
        customizeButton = findViewById(R.id.customize_button);
        applyButton = findViewById(R.id.apply_button);
        pager = findViewById(R.id.style_pager);
        pager.setAdapter(new StyleAdapter());
        pager.setOffscreenPageLimit(1);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Deferred to the message queue, so the padding and page transformer are applied after
        // onCreate returns.
        pager.post(this::setupPager);
        // The callback is registered before setCurrentItem, so jumping to the saved style also
        // refreshes the header when the position actually changes.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateHeader(position);
            }
        });

        // Apply saves the style and closes the screen; customize saves it and, for the two style
        // ids handled in applyStyle, opens a bottom sheet instead of closing.
        applyButton.setOnClickListener(v -> applyStyle(true));
        customizeButton.setOnClickListener(v -> applyStyle(false));
        // Maps the saved style id to its pager position, which is the index that styleIdAt
        // reverses.
        int current = PlayerStyleUtils.indexOfStyle(PlayerStyleUtils.getSavedStyle(this));
        pager.setCurrentItem(current, false);
        // Called explicitly because setCurrentItem fires no page callback when the position does
        // not change. For example, a saved style at index 0 would otherwise leave the header
        // empty.
        updateHeader(current);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. It ignores every event type other than the excerpt background,
     * and events that arrive before the pager has an adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        if (eventModel == null || eventModel.type != EventModel.TYPE_PLAYER_EXCERPT_BACKGROUND || pager == null || pager.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        // Loops over the same range that getItemCount reports, so each index is a valid adapter
        // position. Only card-image pages are rebound, so their poster picks up the new
        // background.
        for (int index = 0; index < PlayerStyleUtils.STYLE_IDS.length; index++) {
            if (PlayerStyleUtils.isCardImageStyle(PlayerStyleUtils.styleIdAt(index))) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Fills the header for the style at a pager position. The customize button shows only for
     * styles where hasLabel is true.
     */
    private void updateHeader(int position) {
        int styleId = PlayerStyleUtils.styleIdAt(position);
        titleView.setText(buildStyleTitle(styleId));
        subtitleView.setText(PlayerStyleUtils.getStyleDesc(styleId));
        boolean hasCustomize = PlayerStyleUtils.hasLabel(styleId);
        customizeButton.setVisibility(hasCustomize ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) applyButton.getLayoutParams();
        // With customize visible, the apply button gets a 10dp start gap from it; when apply
        // stands alone, the gap is 0.
        params.setMarginStart(hasCustomize ? ScreenUtils.dpToPx(this, 10) : 0);
        applyButton.setLayoutParams(params);
    }

    /**
     * Non-premium styles return the plain name. Premium styles get a suffix whose spans start at
     * the old length, so only the suffix is styled. For a name of 4 characters, the 6-character
     * suffix spans [4, 10) at 13sp, normal weight and gold color.
     */
    private CharSequence buildStyleTitle(int styleId) {
        String name = PlayerStyleUtils.getStyleName(styleId);
        if (!PlayerStyleUtils.isPremiumStyle(styleId)) {
            return name;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        int start = builder.length();
        builder.append("（高级会员）");
        builder.setSpan(new AbsoluteSizeSpan(13, true), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.NORMAL), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.premium_vip_gold)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * A premium style picked by a non-member is never saved. When the login check passes, the
     * upgrade prompt shows; otherwise checkLoginOrRedirect handles the redirect, and the method
     * returns in both cases.
     */
    private void applyStyle(boolean applyOnly) {
        int styleId = PlayerStyleUtils.styleIdAt(pager.getCurrentItem());
        if (PlayerStyleUtils.isPremiumStyle(styleId) && !CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            if (CommonUtils2.checkLoginOrRedirect(this)) {
                IntentRouter.promptVipUpgrade(this, true, 1);
            }
            return;
        }
        PlayerStyleUtils.saveStyle(this, styleId);
        // The style is saved and broadcast before any bottom sheet opens, so subscribers switch to
        // it even when the user goes on to customize.
        EventBus.getDefault().post(new EventModel(EventModel.TYPE_PLAYER_STYLE, styleId));
        // Style ids 4 and 3 open different bottom sheet variants when customize is tapped, and the
        // screen stays open. For every other style, customize saves without closing.
        if (!applyOnly && styleId == 4) {
            ExcerptStyleBottomSheet.newPlayerInstance().show(getSupportFragmentManager(), "PlayerExcerptStyleBottomSheet");
            return;
        }
        if (!applyOnly && styleId == 3) {
            ExcerptStyleBottomSheet.newInstance().show(getSupportFragmentManager(), "PlayerPosterStyleBottomSheet");
            return;
        }
        if (applyOnly) {
            finish();
        }
    }

    /**
     * Reads the current content of SpeechPlayer into the preview fields and returns early, keeping
     * every default, when no player or content exists.
     */
    private void loadSpeech() {
        SpeechPlayer player = SpeechPlayer.getCurrent();
        SpeechContent speech = player == null ? null : player.getCurrentContent();
        if (speech == null) {
            return;
        }
        Works works = speech.getWorks();
        if (works != null) {
            if (!TextUtils.isEmpty(works.getTitle())) title = works.getTitle();
            // Assigned even when empty, so a work with neither dynasty nor author shows a blank
            // subtitle rather than the default.
            dynastyLine = dynastyAuthorLine(works);
            author = works.getAuthor() == null ? "" : works.getAuthor().trim();
            String text = works.getContent();
            // When playback progress exists, ParsedWorks supplies the text, which replaces the raw
            // work content if it is non-empty.
            if (speech.getProgress() != null) {
                ParsedWorks parsed = ParsedWorks.parse(works, speech.getProgress());
                if (parsed != null && !TextUtils.isEmpty(parsed.content)) {
                    text = parsed.content.toString();
                }
            }
            // Empty text keeps the default excerpt instead of blanking the text-only cards.
            if (!TextUtils.isEmpty(text)) {
                excerpt = normalizeText(text);
            }
            // Only a Works result changes centering. The resolveTitle/resolveAuthor branch keeps
            // the default of true.
            centered = isPoetryWork(works);
        } else {
            // Without a Works object, title and subtitle come from the resolve methods, and each
            // is replaced only when non-empty.
            if (!TextUtils.isEmpty(speech.resolveTitle())) title = speech.resolveTitle();
            if (!TextUtils.isEmpty(speech.resolveAuthor())) dynastyLine = speech.resolveAuthor();
            author = authorOf(speech);
        }
        // The album cover is read from progress whether or not a Works object exists, so either
        // branch can set coverUrl.
        if (speech.getProgress() != null && speech.getProgress().getAlbum() != null) {
            String cover = speech.getProgress().getAlbum().getCover();
            if (!TextUtils.isEmpty(cover)) {
                coverUrl = cover;
            }
        }
    }

    /**
     * This trims the author and never returns null. Works' author is preferred over resolveAuthor.
     */
    private static String authorOf(SpeechContent speech) {
        if (speech == null) {
            return "";
        }
        Works works = speech.getWorks();
        // A Works author made only of spaces is non-empty to TextUtils.isEmpty, so it still wins
        // over resolveAuthor and trims to "".
        if (works != null && !TextUtils.isEmpty(works.getAuthor())) {
            return works.getAuthor().trim();
        }
        String author = speech.resolveAuthor();
        return author == null ? "" : author.trim();
    }

    /**
     * Collapses the excerpt into single-spaced lines. For example, "A\r\n\r\nB\tC" becomes
     * "A\n\n\n\nB\tC" after the carriage-return step. The tab then turns into a space, and the
     * newline run collapses, giving "A\nB C".
     */
    private static String normalizeText(String text) {
        String normalized = text.replace('\r', '\n').trim();
        normalized = normalized.replaceAll("[\\t\\u00A0\\u3000]+", " ");
        // Strips spaces around each newline, so no line keeps leading or trailing spaces before
        // runs of blank lines are merged.
        normalized = normalized.replaceAll(" *\\n *", "\n");
        normalized = normalized.replaceAll("\\n{2,}", "\n");
        return normalized;
    }

    /**
     * Builds the subtitle from dynasty D and author A: "[D] A" when both exist, "[D]" for dynasty
     * only, "A" for author only, and "" for neither. Unlike the author field, the author is not
     * trimmed here.
     */
    private static String dynastyAuthorLine(Works works) {
        String dynasty = works.getDynasty();
        String author = works.getAuthor();
        if (TextUtils.isEmpty(dynasty) && TextUtils.isEmpty(author)) {
            return "";
        }
        if (TextUtils.isEmpty(dynasty)) {
            return author;
        }
        if (TextUtils.isEmpty(author)) {
            return "[" + dynasty + "]";
        }
        return "[" + dynasty + "] " + author;
    }

    /**
     * Picks the name shown on stage views and generated covers in the order author, dynastyLine,
     * title. Because title is never empty, the result is never empty either.
     */
    private String displayName() {
        if (!TextUtils.isEmpty(author)) {
            return author;
        }
        if (!TextUtils.isEmpty(dynastyLine)) {
            return dynastyLine;
        }
        return title;
    }

    /**
     * Decides whether the excerpt is centered. A null work counts as poetry, and a match on either
     * the kind code or the kind label decides. The shi test runs first, so a work with kind "shi"
     * and label "词" is still centered. Unknown kinds are centered unless the layout is "indent".
     */
    private static boolean isPoetryWork(Works works) {
        if (works == null) {
            return true;
        }
        String kind = works.getKind();
        String kindCn = works.getKind_cn();
        if ("shi".equals(kind) || "诗".equals(kindCn)) {
            return true;
        }
        if ("ci".equals(kind) || "词".equals(kindCn)) {
            return false;
        }
        if ("wen".equals(kind) || "文".equals(kindCn)) {
            return false;
        }
        if ("qu".equals(kind) || "曲".equals(kindCn)) {
            return false;
        }
        if ("fu".equals(kind) || "赋".equals(kindCn)) {
            return false;
        }
        return !"indent".equals(works.getLayout());
    }

    /**
     * The 32dp side padding, with clipping turned off, lets neighbouring cards show at the edges.
     * The transformer then moves each page toward the centre by 10dp per page of distance.
     */
    private void setupPager() {
        int pageMargin = ScreenUtils.dpToPx(this, 32);
        int offset = ScreenUtils.dpToPx(this, 10);
        // ViewPager2 keeps its RecyclerView as its first child; the null check skips the padding
        // when no child is present.
        RecyclerView recyclerView = (RecyclerView) pager.getChildAt(0);
        if (recyclerView != null) {
            recyclerView.setPadding(pageMargin, 0, pageMargin, 0);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
        // Neighbouring pages peek in and shrink slightly as they move away from the centre.
        pager.setPageTransformer((page, position) -> {
            page.setTranslationX(-position * offset);
            // Scale runs from 1.0 at the centre to 0.92 at one page away or more. For example, a
            // page at position 0.5 gets 0.92 + 0.5 × 0.08 = 0.96.
            float scale = 0.92f + (1f - Math.min(1f, Math.abs(position))) * 0.08f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
    }

    /**
     * One page per entry in STYLE_IDS, with the position turned into a style id on every bind.
     */
    private class StyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {
        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_player_style_preview, parent, false);
            return new StyleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            holder.bind(PlayerStyleUtils.styleIdAt(position));
        }

        @Override
        public void onViewRecycled(@NonNull StyleViewHolder holder) {
            // Stops the rotation animators and custom-view spinning when a holder leaves the
            // screen.
            holder.stopSpin();
        }

        @Override
        public int getItemCount() {
            return PlayerStyleUtils.STYLE_IDS.length;
        }
    }

    /**
     * Each page inflates one layout that holds every style's views; bind hides them all and
     * reveals the group that matches the style.
     */
    private class StyleViewHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final View plainPanel;
        private final View textPanel;
        private final TextView titleText;
        private final TextView subtitleText;
        private final TextView excerptText;
        private final View discView;
        private final View discRing;
        private final CircleImageView discCover;
        private final View recordGroup;
        private final View recordView;
        private final CircleImageView recordCover;
        private final View stageGroup;
        private final ChineseStageView stageView;
        private final CassetteTapeView cassetteView;
        private final UprightPlayerView uprightView;
        private final RetroRecordView retroView;
        private final LuxuryTurntableView turntableView;
        private final ImageView posterImage;
        private final TextView titleLabel;
        private final TextView subtitleLabel;
        private final View topDivider;
        private final View bottomDivider;
        /**
         * The five control icons that bind tints with the style's control color.
         */
        private final ImageView[] tintTargets;
        /**
         * Created lazily by startSpin and reused across binds of the same holder.
         */
        private ObjectAnimator discAnimator;
        private ObjectAnimator recordAnimator;

        StyleViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.style_card);
            plainPanel = itemView.findViewById(R.id.plain_panel);
            textPanel = itemView.findViewById(R.id.text_panel);
            titleText = itemView.findViewById(R.id.text_title);
            subtitleText = itemView.findViewById(R.id.text_subtitle);
            excerptText = itemView.findViewById(R.id.text_excerpt);
            discView = itemView.findViewById(R.id.disc_view);
            discRing = itemView.findViewById(R.id.disc_ring);
            discCover = itemView.findViewById(R.id.disc_cover);
            recordGroup = itemView.findViewById(R.id.record_group);
            recordView = itemView.findViewById(R.id.record_view);
            recordCover = itemView.findViewById(R.id.record_cover);
            stageGroup = itemView.findViewById(R.id.stage_group);
            stageView = itemView.findViewById(R.id.stage_view);
            cassetteView = itemView.findViewById(R.id.cassette_view);
            uprightView = itemView.findViewById(R.id.upright_view);
            retroView = itemView.findViewById(R.id.retro_view);
            turntableView = itemView.findViewById(R.id.turntable_view);
            posterImage = itemView.findViewById(R.id.poster_image);
            titleLabel = itemView.findViewById(R.id.title_label);
            subtitleLabel = itemView.findViewById(R.id.subtitle_label);
            topDivider = itemView.findViewById(R.id.top_divider);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
            tintTargets = new ImageView[]{
                    itemView.findViewById(R.id.back_icon_view),
                    itemView.findViewById(R.id.play_icon_view),
                    itemView.findViewById(R.id.next_icon_view),
                    itemView.findViewById(R.id.more_view),
                    itemView.findViewById(R.id.quality_icon_view)
            };
        }

        void bind(int styleId) {
            // A holder can be rebound to a different style, so the previous style's animations are
            // stopped and rotations reset first.
            stopSpin();
            int cardColor = PlayerStyleUtils.getCardColor(styleId, bgColor);
            card.setCardBackgroundColor(cardColor);
            // When isDarkCard is true, dark text and control colors are chosen; otherwise white
            // ones are.
            boolean darkCard = PlayerStyleUtils.isDarkCard(styleId, cardColor);
            int titleColor = darkCard ? 0xff222222 : 0xffffffff;
            int subtitleColor = darkCard ? 0xff888888 : 0xccffffff;
            int controlColor = darkCard ? 0xff333333 : 0xffffffff;
            int dividerTop = darkCard ? 0x33222222 : 0x40ffffff;
            int dividerBottom = darkCard ? 0xff333333 : 0xffffffff;
            // The overrides apply in order, so a style matching a later check (turntable, then
            // spin cover) keeps that check's colors over earlier ones.
            if (PlayerStyleUtils.hasCustomTint(styleId)) {
                controlColor = PlayerStyleUtils.getCustomTint(styleId);
                titleColor = darkCard ? 0xff222222 : 0xfff6f0e4;
                subtitleColor = darkCard ? 0xff888888 : 0xcce8d8c0;
                dividerBottom = controlColor;
            }
            // Turntable and spinning-cover styles use fixed warm palettes.
            if (PlayerStyleUtils.isTurntableStyle(styleId)) {
                controlColor = 0xFFE8C878;
                titleColor = 0xFFF0E6D2;
                subtitleColor = 0xB3D4C48A;
                dividerTop = 0x33E8C878;
                dividerBottom = 0xFFC9A227;
            }
            if (PlayerStyleUtils.isSpinCoverStyle(styleId)) {
                titleColor = 0xFFF0E6D2;
                subtitleColor = 0xB3D4C48A;
                controlColor = 0xFFF0E6D2;
                dividerTop = 0x33C9A46A;
                dividerBottom = 0xFFC9A46A;
            }
            boolean textOnly = PlayerStyleUtils.isTextOnlyStyle(styleId);
            // Text-only styles hide these labels because bindTextOnly shows its own title and
            // subtitle inside the plain panel.
            titleLabel.setVisibility(textOnly ? View.GONE : View.VISIBLE);
            subtitleLabel.setVisibility(textOnly ? View.GONE : View.VISIBLE);
            titleLabel.setText(title);
            subtitleLabel.setText(dynastyLine);
            titleLabel.setTextColor(titleColor);
            subtitleLabel.setTextColor(subtitleColor);
            topDivider.setBackgroundColor(dividerTop);
            bottomDivider.setBackgroundColor(dividerBottom);
            ColorStateList tint = ColorStateList.valueOf(controlColor);
            for (ImageView imageView : tintTargets) {
                ImageViewCompat.setImageTintList(imageView, tint);
            }
            // Every style group is hidden first, so views from the style this holder showed before
            // cannot remain visible.
            plainPanel.setVisibility(View.GONE);
            discView.setVisibility(View.GONE);
            recordGroup.setVisibility(View.GONE);
            stageGroup.setVisibility(View.GONE);
            stageView.setVisibility(View.GONE);
            cassetteView.setVisibility(View.GONE);
            uprightView.setVisibility(View.GONE);
            retroView.setVisibility(View.GONE);
            turntableView.setVisibility(View.GONE);
            posterImage.setVisibility(View.GONE);
            // The first matching check wins and returns. A style matching none of them shows only
            // the labels, dividers and tinted controls.
            if (PlayerStyleUtils.isTextOnlyStyle(styleId)) {
                bindTextOnly(styleId, titleColor, subtitleColor);
                return;
            }
            if (PlayerStyleUtils.isSpinCoverStyle(styleId)) {
                discView.setVisibility(View.VISIBLE);
                bindCircleCover(discCover, styleId);
                // Only the disc animator starts here; the record group uses the other animator in
                // the next branch.
                startSpin(true, false);
                return;
            }
            if (PlayerStyleUtils.isRecordStyle(styleId)) {
                recordGroup.setVisibility(View.VISIBLE);
                bindCircleCover(recordCover, styleId);
                startSpin(false, true);
                return;
            }
            if (PlayerStyleUtils.isCardImageStyle(styleId)) {
                posterImage.setVisibility(View.VISIBLE);
                bindPosterCard(styleId);
                return;
            }
            if (PlayerStyleUtils.isChineseStageStyle(styleId)) {
                stageGroup.setVisibility(View.VISIBLE);
                stageView.setVisibility(View.VISIBLE);
                stageView.setKind(PlayerStyleUtils.getStageKind(styleId));
                stageView.setTitle(title);
                stageView.setSpinning(true);
                // Stage styles with a custom tint get no name and no cover; the others show
                // displayName and a cover loaded at 140dp.
                if (PlayerStyleUtils.hasCustomTint(styleId)) {
                    stageView.setName("");
                    stageView.setCover(null);
                } else {
                    stageView.setName(displayName());
                    loadCoverBitmap(styleId, this::setStageCover, 140);
                }
                return;
            }
            if (PlayerStyleUtils.isCassetteStyle(styleId)) {
                stageGroup.setVisibility(View.VISIBLE);
                cassetteView.setVisibility(View.VISIBLE);
                cassetteView.setBlackGold(PlayerStyleUtils.isBlackGold(styleId));
                cassetteView.setSpinning(true);
                loadCoverBitmap(styleId, this::setCassetteCover, 80);
                return;
            }
            if (PlayerStyleUtils.isUprightStyle(styleId)) {
                stageGroup.setVisibility(View.VISIBLE);
                uprightView.setVisibility(View.VISIBLE);
                uprightView.setRetro(PlayerStyleUtils.isRetro(styleId));
                uprightView.setSpinning(true);
                loadCoverBitmap(styleId, this::setUprightCover, 160);
                return;
            }
            if (PlayerStyleUtils.isRetroRecordStyle(styleId)) {
                stageGroup.setVisibility(View.VISIBLE);
                retroView.setVisibility(View.VISIBLE);
                retroView.setSpinning(true);
                loadCoverBitmap(styleId, this::setRetroCover, 140);
                return;
            }
            if (PlayerStyleUtils.isTurntableStyle(styleId)) {
                stageGroup.setVisibility(View.VISIBLE);
                turntableView.setVisibility(View.VISIBLE);
                turntableView.setKind(PlayerStyleUtils.getTurntableKind(styleId));
                turntableView.setTitle(title);
                turntableView.setSubtitle(dynastyLine);
                turntableView.setSpinning(true);
            }
        }

        /**
         * Style id 2 gets a bordered panel with 16dp padding on every side and tighter 4dp and 8dp
         * top margins. The other text-only styles use 4dp side and 8dp vertical padding with 12dp
         * and 16dp margins.
         */
        private void bindTextOnly(int styleId, int titleColor, int subtitleColor) {
            plainPanel.setVisibility(View.VISIBLE);
            titleText.setText(title);
            subtitleText.setText(dynastyLine);
            titleText.setTextColor(titleColor);
            subtitleText.setTextColor(subtitleColor);
            excerptText.setTextColor(titleColor);
            titleText.setGravity(Gravity.CENTER);
            subtitleText.setGravity(Gravity.CENTER);
            boolean textDetail = styleId == 2;
            if (centered) {
                excerptText.setGravity(Gravity.CENTER);
                excerptText.setText(excerpt);
            } else {
                excerptText.setGravity(Gravity.START);
                // The indent is computed from the current text size, so it matches the width of
                // two characters at the size in use.
                excerptText.setText(buildIndentedText(excerpt, excerptText.getTextSize()));
            }
            int paddingSide = ScreenUtils.dpToPx(itemView.getContext(), textDetail ? 16 : 4);
            int paddingVertical = ScreenUtils.dpToPx(itemView.getContext(), textDetail ? 16 : 8);
            plainPanel.setPadding(0, 0, 0, 0);
            textPanel.setPadding(paddingSide, paddingVertical, paddingSide, paddingVertical);
            ViewGroup.MarginLayoutParams subtitleParams = (ViewGroup.MarginLayoutParams) subtitleText.getLayoutParams();
            ViewGroup.MarginLayoutParams excerptParams = (ViewGroup.MarginLayoutParams) excerptText.getLayoutParams();
            subtitleParams.topMargin = ScreenUtils.dpToPx(itemView.getContext(), textDetail ? 4 : 12);
            excerptParams.topMargin = ScreenUtils.dpToPx(itemView.getContext(), textDetail ? 8 : 16);
            // The margin objects are edited in place and then set back, so the views lay out again
            // with the new margins.
            subtitleText.setLayoutParams(subtitleParams);
            excerptText.setLayoutParams(excerptParams);
            if (textDetail) {
                textPanel.setBackgroundResource(R.drawable.bg_story_with_border);
            } else {
                textPanel.setBackground(null);
            }
        }

        /**
         * Style id 3 shows a centered 160 by 218dp poster, and the others fill the card; both clip
         * to the rounded background outline.
         */
        private void bindPosterCard(int styleId) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterImage.getLayoutParams();
            boolean modern = styleId == 3;
            if (modern) {
                params.width = ScreenUtils.dpToPx(itemView.getContext(), 160);
                params.height = ScreenUtils.dpToPx(itemView.getContext(), 218);
                params.gravity = Gravity.CENTER;
                posterImage.setBackgroundResource(R.drawable.radius_5_solid_dc_2);
                posterImage.setClipToOutline(true);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.FILL;
                posterImage.setBackgroundResource(R.drawable.radius_5_solid_dc_2);
                posterImage.setClipToOutline(true);
            }
            posterImage.setLayoutParams(params);
            // Image sources in order: the random background, a second try after preloading,
            // coverUrl through ImageLoader2, and finally a generated 220dp bitmap.
            Bitmap bitmap = ExcerptBackgroundManager2.getRandomBitmap();
            if (bitmap == null) {
                ExcerptBackgroundManager2.preloadRandomBackground();
                bitmap = ExcerptBackgroundManager2.getRandomBitmap();
            }
            if (bitmap != null) {
                // Skips resetting the same bitmap when onEvent rebinds a page whose poster already
                // shows it.
                if (posterImage.getDrawable() != null && posterImage.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) posterImage.getDrawable()).getBitmap() == bitmap) {
                    return;
                }
                posterImage.setImageBitmap(bitmap);
                return;
            }
            if (!TextUtils.isEmpty(coverUrl)) {
                ImageLoader2.loadUrlImage(itemView.getContext(), coverUrl, posterImage);
                return;
            }
            posterImage.setImageBitmap(createStyleBitmap(styleId, 220));
        }

        /**
         * With no cover URL, the callback gets a generated bitmap right away. Otherwise Glide
         * decodes the image into a square target of sizeDp converted to pixels and passes the
         * bitmap to the callback once it is ready.
         */
        private void loadCoverBitmap(int styleId, CoverCallback callback, int sizeDp) {
            if (TextUtils.isEmpty(coverUrl)) {
                callback.accept(createStyleBitmap(styleId, sizeDp));
                return;
            }
            int size = ScreenUtils.dpToPx(itemView.getContext(), sizeDp);
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(size, size) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            callback.accept(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        /**
         * Loads the cover URL into the circular view when one exists, or else a generated 160dp
         * bitmap.
         */
        private void bindCircleCover(CircleImageView imageView, int styleId) {
            if (!TextUtils.isEmpty(coverUrl)) {
                ImageLoader2.loadUrlImage(itemView.getContext(), coverUrl, imageView);
                return;
            }
            imageView.setImageBitmap(createStyleBitmap(styleId, 160));
        }

        /**
         * Makes a square placeholder cover in the card color of the style, labeled with
         * displayName.
         */
        private Bitmap createStyleBitmap(int styleId, int sizeDp) {
            int size = ScreenUtils.dpToPx(itemView.getContext(), sizeDp);
            int color = PlayerStyleUtils.getCardColor(styleId, bgColor);
            return CoverBitmaps.createCover(displayName(), size, size, color);
        }

        // Indents every non-empty line by the width of two characters.
        private static CharSequence buildIndentedText(String text, float textSize) {
            String content = text == null ? "" : text;
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // For example, "ab\n\ncd" at a 42px text size gives an 84px indent on [0, 2) and [4,
            // 6). The empty line between them gets no span, and LeadingMarginSpan.Standard indents
            // only the first visual line of each paragraph.
            int indent = Math.round(textSize * 2f);
            int length = builder.length();
            int lineStart = 0;
            while (lineStart < length) {
                int lineEnd = TextUtils.indexOf(builder, '\n', lineStart);
                if (lineEnd < 0) {
                    lineEnd = length;
                }
                if (lineEnd > lineStart) {
                    builder.setSpan(new LeadingMarginSpan.Standard(indent, 0), lineStart, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Stepping past the newline makes the loop end once the final line, which has no
                // trailing newline, has been processed.
                lineStart = lineEnd + 1;
            }
            return builder;
        }

        private void setStageCover(Bitmap bitmap) {
            stageView.setCover(bitmap);
        }

        private void setCassetteCover(Bitmap bitmap) {
            cassetteView.setCover(bitmap);
        }

        private void setUprightCover(Bitmap bitmap) {
            uprightView.setCover(bitmap);
        }

        private void setRetroCover(Bitmap bitmap) {
            retroView.setCover(bitmap);
        }

        /**
         * Cancels both animators and tells every custom view to stop. The rotation reset targets
         * the same view startSpin animates (discRing when present, else discView), so the next
         * style starts upright.
         */
        void stopSpin() {
            if (discAnimator != null) {
                discAnimator.cancel();
            }
            if (recordAnimator != null) {
                recordAnimator.cancel();
            }
            if (stageView != null) {
                stageView.setSpinning(false);
            }
            if (cassetteView != null) {
                cassetteView.setSpinning(false);
            }
            if (uprightView != null) {
                uprightView.setSpinning(false);
            }
            if (retroView != null) {
                retroView.setSpinning(false);
            }
            if (turntableView != null) {
                turntableView.setSpinning(false);
            }
            if (discRing != null) {
                discRing.setRotation(0f);
            } else if (discView != null) {
                discView.setRotation(0f);
            }
            if (recordView != null) {
                recordView.setRotation(0f);
            }
        }

        /**
         * Each animator is built once per holder and bound to its target at that moment. The disc
         * turns 360° every 16 s (22.5° per second) and the record every 20 s (18° per second),
         * both linearly and without end.
         */
        private void startSpin(boolean disc, boolean record) {
            if (disc) {
                View target = discRing != null ? discRing : discView;
                if (discAnimator == null) {
                    discAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 360f);
                    discAnimator.setDuration(16000L);
                    discAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    discAnimator.setInterpolator(new LinearInterpolator());
                }
                discAnimator.start();
            }
            if (record) {
                if (recordAnimator == null) {
                    recordAnimator = ObjectAnimator.ofFloat(recordView, View.ROTATION, 0f, 360f);
                    recordAnimator.setDuration(20000L);
                    recordAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    recordAnimator.setInterpolator(new LinearInterpolator());
                }
                recordAnimator.start();
            }
        }
    }

    /**
     * Receives a cover bitmap, either directly from createStyleBitmap or later from Glide; the
     * four set*Cover methods are passed as method references.
     */
    private interface CoverCallback {
        void accept(Bitmap bitmap);
    }
}
