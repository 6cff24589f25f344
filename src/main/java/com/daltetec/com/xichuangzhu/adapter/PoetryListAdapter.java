/*
 * Drives a RecyclerView for one poetry list: item 0 is a header drawn from a PoetryList, and each
 * later item is a Works row. The header shows the work count, name, a collapsible description and
 * the cover. For non-owners it also shows the creator's avatar and name, which open their home
 * page. Outside edit mode, work rows open a pager over all works in the list; in edit mode they
 * show two controls that report drag starts to a DragListener and actions to an
 * ItemActionListener. setEditMode and replaceHeader redraw rows, while hideSubTitle and the
 * listeners are read at bind or event time.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class PoetryListAdapter extends RecyclerView.Adapter {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private List<Object> items;
    private Context context;
    private Boolean owner;
    private Boolean editMode = false;

    ItemActionListener itemActionListener;
    DragListener dragListener;
    private boolean hideSubTitle = false;

    public PoetryListAdapter(Context context, List<Object> items, Boolean owner) {
        this.context = context;
        this.items = items;
        this.owner = owner;
    }

    private void showUser(PoetryList list) {
        IntentRouter.openUserHomePage(context, list.getUser());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on position, so the list must keep its PoetryList at index 0.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Swaps the header object in place and redraws only row 0; an absent or empty list is left
     * unchanged.
     */
    public void replaceHeader(PoetryList list) {
        if (this.items != null && this.items.size() != 0) {
            this.items.remove(0);
            this.items.add(0, list);
            notifyItemChanged(0);
        }
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setHideSubTitle(boolean hideSubTitle) {
        this.hideSubTitle = hideSubTitle;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Every row is rebound so the edit controls appear or hide at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData();
        } else {
            ((WorkViewHolder) holder).bindData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.header_poetry_list_layout, null));
        } else {
            return new WorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_edit_list_layout, null));
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView countView, nameView, usernameView, descView;
        private XCRoundRectImageView coverView;
        private ImageView secretIcon;
        private XCRoundRectImageView avatarView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_item_count);
            nameView = itemView.findViewById(R.id.tv_item_name);
            coverView = itemView.findViewById(R.id.iv_header);
            secretIcon = itemView.findViewById(R.id.iv_secret);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            descView = itemView.findViewById(R.id.desc_tv);
        }

        public void bindData() {
            // If index 0 holds something other than a PoetryList, the header keeps whatever it
            // showed before.
            if (!(items.get(0) instanceof PoetryList)) {
                return;
            }
            PoetryList tag = (PoetryList) items.get(0);
            countView.setText(tag.getWorkCount() + " 首");
            nameView.setText(tag.getName());
            descView.setText(tag.getDesc());
            descView.setVisibility(TextUtils.isEmpty(tag.getDesc()) ? View.GONE : View.VISIBLE);
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (descView.getLayout() == null) {
                        return;
                    }
                    // Toggles between three lines and unlimited lines. A description laid out in
                    // exactly three lines expands; any other count collapses to three lines, which
                    // leaves a one- or two-line text looking the same.
                    if (descView.getLayout().getLineCount() == 3) {
                        descView.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        descView.setMaxLines(3);
                    }
                }
            });
            ImageLoadUtils.loadImageSimple(tag.getCoverimg(), coverView);
            secretIcon.setVisibility(tag.getSecret() ? View.VISIBLE : View.GONE);
            // For the list's owner, the creator's avatar and name are hidden.
            if (owner) {
                avatarView.setVisibility(View.GONE);
                usernameView.setVisibility(View.GONE);
            } else {
                usernameView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                // Any failure while loading the avatar, such as a user without an "avatar" file,
                // is swallowed and the avatar view is left as it was.
                try {
                    ImageLoadUtils.loadImageSimple(tag.getUser().getLCFile("avatar").getUrl(), avatarView);
                } catch (Exception e) {
                }
                usernameView.setText(tag.getUser().getUsername());
                usernameView.setOnClickListener(v -> onUsernameClick(tag, v));
                avatarView.setOnClickListener(v -> onAvatarClick(tag, v));
            }
        }

        private void onUsernameClick(PoetryList tag, View v) {
            showUser(tag);
        }

        private void onAvatarClick(PoetryList tag, View v) {
            showUser(tag);
        }
    }


    public class WorkViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, subtitleView, authorView;
        private ImageView dragHandle, favoriteIcon;
        private RelativeLayout itemContainer;

        public WorkViewHolder(View containerView) {
            super(containerView);
            titleView = itemView.findViewById(R.id.title_tv);
            subtitleView = itemView.findViewById(R.id.subtitle_tv);
            authorView = itemView.findViewById(R.id.author_tv);
            favoriteIcon = itemView.findViewById(R.id.iv_drag_icon);
            itemContainer = itemView.findViewById(R.id.item_container);
            dragHandle = itemView.findViewById(R.id.iv_drag_handle);
        }

        public void bindData(int position) {
            // A non-Works entry leaves the row unbound.
            if (!(items.get(position) instanceof Works)) {
                return;
            }
            Works works = (Works) items.get(position);
            titleView.setText(works.getTitle());
            if (hideSubTitle) {
                // When hideSubTitle is set, every row shows an ellipsis instead of its subtitle.
                subtitleView.setText("……");
            } else {
                subtitleView.setText(works.getSubTitle());
            }
            // For example, dynasty D and author A give the text "[D] A".
            authorView.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode taps do nothing, leaving the row to its edit controls.
                    if (editMode) {
                        return;
                    }
                    // Collects the local ids of all Works in list order, skipping the header, so
                    // the pager can page through the whole list.
                    ArrayList<String> ids = new ArrayList<>();
                    for (Object item : items) {
                        if (item instanceof Works) {
                            ids.add(((Works) item).getLocalWorkId() + "");
                        }
                    }
                    try {
                        // The index is the adapter position minus one for the header, so the row
                        // at adapter position 3 opens ids entry 2. If opening the pager throws,
                        // the detail screen for this single work opens instead.
                        IntentRouter.openPoetryPager(context, ids, getAdapterPosition() - 1, true, false);
                    } catch (Exception e) {
                        IntentRouter.openPoetryDetail(context, works, FragmentLibrary.class.getSimpleName(), -1);
                    }
                }
            });
            itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // For non-owners, long presses are consumed without any effect, so no other
                    // long-click handling runs.
                    if (!owner) {
                        return true;
                    }
                    if (itemActionListener != null) {
                        // This passes the holder's current adapter position, not the position
                        // captured at bind time.
                        itemActionListener.onItemAction(getAdapterPosition(), true);
                    }
                    return true;
                }
            });
            // Both edit controls are visible only in edit mode.
            favoriteIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
            favoriteIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the initial press starts a drag, and returning false lets the rest of
                    // the touch reach other handlers.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (getOuter().dragListener != null) {
                            getOuter().dragListener.onDragStart(WorkViewHolder.this);
                        }
                    }
                    return false;
                }
            });
            dragHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only owners get a non-menu action, reported for the holder's current
                    // position.
                    if (!owner) {
                        return;
                    }
                    if (getOuter().itemActionListener != null) {
                        getOuter().itemActionListener.onItemAction(getAdapterPosition(), false);
                    }
                }
            });
        }

        /**
         * Lets the anonymous listeners reach the adapter's listener fields.
         */
        final PoetryListAdapter getOuter() {
            return PoetryListAdapter.this;
        }

    }

    public interface ItemActionListener {
        /**
         * pos is the adapter position, which counts the header row; shouldShowMenu is true after a
         * long press and false after a tap on the handle.
         */
        void onItemAction(int pos, boolean shouldShowMenu);
    }

    public interface DragListener {
        /**
         * The listener receives the holder so it can start a drag on that row.
         */
        void onDragStart(PoetryListAdapter.WorkViewHolder itemHolder);
    }
}
