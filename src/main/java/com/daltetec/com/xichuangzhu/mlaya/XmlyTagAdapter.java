/*
 * Binds the flat list of tag headers and albums built by XmlyRecommendFragment to a RecyclerView.
 * Each row's view type comes from the object's class: an XTAlbum is an album row and anything else
 * is a section header. onCreateViewHolder inflates a matching layout, and onBindViewHolder fills
 * that holder from the list by position. Header and tag-cell clicks open AlbumMoreActivity with a
 * tag, while album clicks go through IntentRouter. A third holder builds a two-page pager of fixed
 * tag shortcuts with a sliding indicator dot.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.List;

public class XmlyTagAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes; onCreateViewHolder maps HEAD and ITEM to their layouts and any other value
     * to the pager of tag shortcuts.
     */
    private final int TOP = 2;
    private final int HEAD = 0;
    private final int ITEM = 1;
    private Context context;
    /**
     * Held by reference, not copied, so changes the fragment makes to its list are seen here after
     * a notify call.
     */
    private List<Object> tagAlbums;

    public XmlyTagAdapter(Context context, List<Object> tagAlbums) {
        this.context = context;
        this.tagAlbums = tagAlbums;
    }

    @Override
    public int getItemCount() {
        if (tagAlbums == null) {
            return 0;
        }
        return tagAlbums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Albums are told apart by class alone, so headers may be any object; in this list they
        // are LCObject tags.
        if (tagAlbums.get(position) instanceof XTAlbum) {
            return ITEM;
        }
        return HEAD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class, which onCreateViewHolder chose from the view type of this
        // same position.
        if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).bindData(position);
        } else if (holder instanceof AlbumHeadHolder) {
            ((AlbumHeadHolder) holder).initData(position);
        } else {
            ((AlbumTopHolder) holder).initData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_album_head, parent, false);
            return new AlbumHeadHolder(view);
        } else  if (viewType == ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_album_tab_item, parent, false);
            return new AlbumHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.top_album_tags,parent,false);
            return new AlbumTopHolder(view);
        }
    }

    /**
     * Section header row showing the tag name; tapping it opens AlbumMoreActivity for that tag.
     */
    class AlbumHeadHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView name;

        public AlbumHeadHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.album_name);
            this.root = itemView;
        }

        public void initData(final int position) {
            // The header is read back as an LCObject, which covers both the plain tag made for the
            // recommended section and the XTAlbumTag objects from the server.
            final LCObject tag= (LCObject) tagAlbums.get(position);
            name.setText(tag.getString("name"));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The tag is passed to AlbumMoreActivity in its string form under the
                        // "tag" extra.
                        context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag",tag.toString()));
                }
            });
        }
    }

    class AlbumTopHolder extends RecyclerView.ViewHolder{
        private ViewPager viewPager;
        private View tagDot;
        private View tagDot0;
        private View tagDot1;
        /**
         * Parallel arrays: tags[i] is used as the object id and names[i] as the label of the same
         * shortcut, so both must keep twelve entries in the same order.
         */
        final String [] tags = {"",  "5b1b429dfb4ffe0031345778", "5b1b441f67f356003191f352", "5b1b4424a22b9d0034acff35", "5b1b46acd50eee0031e9af9d", "5b1a62df9f5454003b06faba", "5b1b431d9f5454003d83356c", "5b1b448e17d009005ba0272d", "5b1dde5917d009003b14b61f","5b1b42e0fe88c200367d108d","5b1b446ba22b9d0034ad012e","5b1b45099f54540035fe9bd0"};
        final String [] names = {"精品",  "诗歌", "国学", "文学", "教育", "语文", "儿童", "文化", "戏曲", "音乐", "生活", "佛学"};

        public AlbumTopHolder(View itemView) {
            super(itemView);
             tagDot = itemView.findViewById(R.id.tag_dot);
             tagDot0 = itemView.findViewById(R.id.tag_dot0);
             tagDot1 = itemView.findViewById(R.id.tag_dot1);
             viewPager = itemView.findViewById(R.id.top_viewpager);
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    // Two pages: the first holds ten shortcuts in two rows, the second the last
                    // two in one row.
                    return 2;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view==object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                    // Each page is inflated afresh and added to the container by hand, which is
                    // why destroyItem removes the view and isViewFromObject compares identity.
                    View page = LayoutInflater.from(context).inflate(R.layout.item_top_vp, null);
                    final LinearLayout topRow = page.findViewById(R.id.linear_tab);
                    LinearLayout bottomRow = page.findViewById(R.id.linear_bottom);
                    if (position==0){
                        for (int i = 0; i < 5; i++) {
                            // A tag object is built locally from the id and name, without fetching
                            // it, so the click can hand it to AlbumMoreActivity.
                            final LCObject xtAlbumTag = LCObject.createWithoutData("XTAlbumTag", tags[i]);
                            xtAlbumTag.put("name",names[i]);
                            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_tag,null);
                            ImageView icon = view.findViewById(R.id.tag_icon);
                            TextView tag_name = view.findViewById(R.id.tag_name);
                            icon.setImageResource(XTAlbumTag.getTagIcon(tags[i]));
                            tag_name.setText(names[i]);
                            // Each cell takes a fifth of the screen width so five fill a row; on a
                            // 1080 px screen each is 216 px wide.
                            topRow.addView(view,new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)/5,LinearLayout.LayoutParams.WRAP_CONTENT));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag",xtAlbumTag.toString()));
                                }
                            });
                        }

                        // Indices 5 to 9 fill the second row of the first page.
                        for (int i = 5; i < 10; i++) {
                            final LCObject xtAlbumTag = LCObject.createWithoutData("XTAlbumTag", tags[i]);
                            xtAlbumTag.put("name",names[i]);
                            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_tag,null);
                            ImageView icon = view.findViewById(R.id.tag_icon);
                            TextView tag_name = view.findViewById(R.id.tag_name);
                            icon.setImageResource(XTAlbumTag.getTagIcon(tags[i]));
                            tag_name.setText(names[i]);
                            bottomRow.addView(view,new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)/5,LinearLayout.LayoutParams.WRAP_CONTENT));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag",xtAlbumTag.toString()));
                                }
                            });
                        }

                    // Posted so it runs after layout, when the row has a real height; the pager is
                    // then sized to two rows, e.g. a 90 px row gives a 180 px pager.
                    topRow.post(new Runnable() {
                        @Override
                        public void run() {
                            topRow.measure(0,0);
                            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                            layoutParams.height=  topRow.getHeight()*2;
                            viewPager.requestLayout();
                        }
                    });

                }else {
                        // The second page shows only indices 10 and 11, in its top row.
                        for (int i = 10; i < 12; i++) {
                            final LCObject xtAlbumTag = LCObject.createWithoutData("XTAlbumTag", tags[i]);
                            xtAlbumTag.put("name",names[i]);
                            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_tag,null);
                            ImageView icon = view.findViewById(R.id.tag_icon);
                            TextView tag_name = view.findViewById(R.id.tag_name);
                            icon.setImageResource(XTAlbumTag.getTagIcon(tags[i]));
                            tag_name.setText(names[i]);
                            topRow.addView(view,new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)/5,LinearLayout.LayoutParams.WRAP_CONTENT));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag",xtAlbumTag.toString()));
                                }
                            });
                        }
                    }
                    container.addView(page);
                    return page;
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    LogUtils.log( "off--"+positionOffset+"=="+positionOffsetPixels);
                    // The dot moves 15 dp across one page: at rest it sits at 0 on page 0 or at 15
                    // dp on page 1, and mid-swipe it follows the offset, e.g. an offset of 0.5
                    // places it at 7.5 dp.
                    if (positionOffset==0&&positionOffsetPixels==0){
                        if (position==0){
                            tagDot.setTranslationX(0);
                        }else {
                            tagDot.setTranslationX(CommonUtils2.dpToPx(context,15));
                        }
                    }else {
                        tagDot.setTranslationX(positionOffset*CommonUtils2.dpToPx(context,15));
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        /**
         * Nothing to bind per position; the pager content is fixed and built in the constructor.
         */
        public void initData(final int position) {

        }
    }

    /**
     * Album row showing cover, title, description, track count and a paid badge, with a click that
     * routes by album kind.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView albumIv;
        private TextView title;
        private TextView desc;
        private TextView ab_paid;
        private TextView count;

        public AlbumHolder(View itemView) {
            super(itemView);
            this.albumIv = itemView.findViewById(R.id.album_iv);
            this.title = itemView.findViewById(R.id.title_tv);
            this.desc = itemView.findViewById(R.id.desc_tv);
            this.count = itemView.findViewById(R.id.count_tv);
            this.ab_paid = itemView.findViewById(R.id.ab_paid);
            this.root = itemView;
        }

        public void bindData(int position) {
            Object o = tagAlbums.get(position);
            if (o instanceof XTAlbum) {
                final XTAlbum album=(XTAlbum) o;
                // Holders are recycled, so the background is set in both branches; the anchor
                // background marks the last album of a section.
                if (album.isBottom()){
                    root.setBackgroundResource(R.drawable.new_anchor_item);
                }else {
                    root.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                ImageLoadUtils.loadImageSimple(album.getCoverUrl(), albumIv);
                title.setText(album.getTitle());
                // An empty description falls back to the title so the second line is not left
                // blank.
                if (TextUtils.isEmpty(album.getDesc())){
                    desc.setText(album.getTitle());
                }else {
                    desc.setText(album.getDesc());
                }
                count.setText(album.getTrackCount() + " " + context.getString(R.string.xmly_title));
                // Badge priority is bought first, then paid (XMPaid or pay kind 2), then VIP for
                // pay kind 1; otherwise the badge is hidden so a recycled row does not keep an old
                // badge.
                if (album.isBought()) {
                    ab_paid.setText(context.getString(R.string.xmly_have_purchased));
                    ab_paid.setVisibility(View.VISIBLE);
                } else if (album.isXMPaid() || album.getPayKind() == 2) {
                    ab_paid.setVisibility(View.VISIBLE);
                    ab_paid.setText(context.getString(R.string.xmly_paid));
                } else if (album.getPayKind() == 1) {
                    ab_paid.setVisibility(View.VISIBLE);
                    ab_paid.setText(context.getString(R.string.xmly_vip));
                } else {
                    ab_paid.setVisibility(View.GONE);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int kind = album.getKind();
                        // Only kinds 0 and 1 open the album's track list; any other kind just
                        // shows a toast.
                        if (kind == 0 || kind == 1) {
                            IntentRouter.openAlbumTrack(context, album);
                        }else {
                            ToastUtils.showMessage("敬请期待");
                        }
                    }
                });
            }
        }
    }

}
