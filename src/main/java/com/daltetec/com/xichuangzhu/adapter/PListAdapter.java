/*
 * Drives a RecyclerView that shows one poem list. Position 0 is a header bound from a PoetryList,
 * and each later position is a row bound from a Works object in the same list. The caller's list
 * is stored, not copied, and read on every bind; notifyhead replaces only its first element.
 * Tapping a row opens a paging reader over the ids of all Works in the list, or a single-poem
 * detail screen if that launch throws, with the screen in either case chosen by the stored
 * TRANS_LAYOUT value. Long-press deletion and drag start are passed to listeners the caller sets,
 * and showButn toggles the drag handles on every row.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class PListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> lists;
    /**
     * When true, the header hides the owner's avatar and name, and long presses may request
     * deletion; it is unboxed in if tests, so it must not be null.
     */
    private Boolean isMe;
    private final int HEAD = 0;
    private final int ITEM = 1;
    /**
     * Whether rows show their drag handle; it changes only through showButn, which rebinds every
     * row.
     */
    private Boolean flag = false;

    public PListAdapter(Context context, List<Object> lists, Boolean isMe) {
        this.context = context;
        this.lists = lists;
        this.isMe = isMe;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position, so the header model must sit at index 0: a list
        // of three entries gives one header and two rows.
        return position == 0 ? HEAD : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class created here is what onBindViewHolder tests with instanceof to pick the
        // bind path.
        return viewType == HEAD ? new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_head, null)) : new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).BindData();
        } else {
            ((ViewHolder) holder).bindDa(position);
        }
    }

    @Override
    public int getItemCount() {
        // The header entry is counted too, so a list holding only the PoetryList shows just the
        // header; a null list shows nothing.
        return lists == null ? 0 : lists.size();
    }

    /**
     * Swaps the header model in place and redraws only position 0; it does nothing on a null or
     * empty list, so the header must already be present.
     */
    public void notifyhead(PoetryList poetryList) {
        if (lists != null && lists.size() != 0) {
            lists.remove(0);
            lists.add(0, poetryList);
            notifyItemChanged(0);
        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView plCount;
        private TextView plNmae, desc;
        private XCRoundRectImageView poIv;
        private ImageView poetry_secret;
        private XCRoundRectImageView useriv;
        private TextView username;

        public HeadViewHolder(View itemView) {
            super(itemView);
            plCount = itemView.findViewById(R.id.pl_count);
            plNmae = itemView.findViewById(R.id.pl_name);
            poIv = itemView.findViewById(R.id.poetry_img);
            poetry_secret = itemView.findViewById(R.id.poetry_secret);
            useriv = itemView.findViewById(R.id.pl_usiv);
            username = itemView.findViewById(R.id.pl_usname);
            desc = itemView.findViewById(R.id.pl_desc);
        }

        public void BindData() {
            // If index 0 holds another type, nothing is bound and the view keeps whatever it
            // showed before.
            if (lists.get(0) instanceof PoetryList) {
                final PoetryList poetryList = (PoetryList) lists.get(0);
                plCount.setText(poetryList.getWorkCount() + " 首");
                plNmae.setText(poetryList.getName());
                desc.setText(poetryList.getDesc());
                // TextUtils.isEmpty treats null and "" alike, so a missing description collapses
                // the row instead of leaving a blank line.
                desc.setVisibility(TextUtils.isEmpty(poetryList.getDesc()) ? View.GONE : View.VISIBLE);
                ImageLoadUtils.loadImage(poetryList.getCoverimg(), poIv);
                poetry_secret.setVisibility(poetryList.getSecret() ? View.VISIBLE : View.GONE);
                // The user's own lists omit the owner block; anyone else's list shows the owner's
                // avatar and name, and tapping the avatar opens that owner's home page.
                if (isMe) {
                    useriv.setVisibility(View.GONE);
                    username.setVisibility(View.GONE);
                } else {
                    username.setVisibility(View.VISIBLE);
                    useriv.setVisibility(View.VISIBLE);
                    // Any exception while resolving the avatar file or its URL only skips the
                    // avatar image; the name and click handler below are still set.
                    try {
                        ImageLoadUtils.loadImage(poetryList.getUser().getLCFile("avatar").getUrl(), useriv);
                    } catch (Exception e) {

                    }
                    username.setText(poetryList.getUser().getUsername());
                    useriv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MyHomePageActivity.class);
                            intent.putExtra("back", "返回");
                            // The owner is passed as its toString form, so the extra stays a plain
                            // string.
                            intent.putExtra("user", poetryList.getUser().toString());
                            intent.putExtra("flag", false);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView worksTitle;
        private TextView worksDesc;
        private TextView worksAuthor;
        private ImageView drag;
        private RelativeLayout root;

        public ViewHolder(View itemView) {
            super(itemView);
            worksTitle = itemView.findViewById(R.id.tv_title);
            worksDesc = itemView.findViewById(R.id.tv_desc);
            worksAuthor = itemView.findViewById(R.id.author_and_title);
            drag = itemView.findViewById(R.id.chan_drag);
            root = itemView.findViewById(R.id.pl_root);
        }

        public void bindDa(final int position) {
            // Only Works entries are bound; any other type leaves the recycled row as it was.
            if (lists.get(position) instanceof Works) {
                final Works works = (Works) lists.get(position);
                worksTitle.setText(works.getTitle());
                worksDesc.setText(works.getContent());
                // Dynasty in brackets, then the author: dynasty X and author Y give "[X] Y".
                worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the local id of every Works in list order, skipping the header,
                        // so the reader can page through the whole list rather than only the
                        // tapped poem.
                        ArrayList<String> idList = new ArrayList<String>();
                        for (Object object : lists) {
                            if (object instanceof Works) {
                                idList.add("" + ((Works) object).getLocalWorkId());
                            }
                        }
                        try {
                            Intent intent;
                            // A TRANS_LAYOUT value of 2 picks the second reader variant; any other
                            // value picks the first.
                            if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                                intent = new Intent(context, PoetryVpSecActivity.class);
                            } else {
                                intent = new Intent(context, PoetryVpActivity.class);
                            }
                            intent.putExtra("workList", idList);
                            // The position is read at click time, so it reflects moves made after
                            // binding; subtracting one drops the header, so tapping adapter row 3
                            // opens idList index 2 when every entry after the header is a Works.
                            intent.putExtra("position", getAdapterPosition() - 1);
                            intent.putExtra("fromCollect", true);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Intent detailIntent;
                            if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                                detailIntent = new Intent(context, PoetryDetSecActivity.class);
                            } else {
                                detailIntent = new Intent(context, PoetryDetailAct.class);
                            }
                            detailIntent.putExtra("from", FragmentLibrary.class.getSimpleName());
                            // The poem is passed as its toString form, keyed by the simple name of
                            // the Works class.
                            detailIntent.putExtra(Works.class.getSimpleName(), works.toString());
                            context.startActivity(detailIntent);
                        }

                    }
                });
                root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The position is read at press time and skipped when it is NO_POSITION.
                        // Deletion is requested only on the user's own lists and only when a
                        // delete listener is set, and the index passed includes the header offset.
                        int current = getAdapterPosition();
                        if (isMe && delListener != null && current != RecyclerView.NO_POSITION) {
                            delListener.del(current);
                        }
                        // Returning true consumes the long press, so releasing the finger does not
                        // also fire the row's click.
                        return true;
                    }
                });
                drag.setVisibility(flag ? View.VISIBLE : View.GONE);
                drag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The drag starts as soon as the finger goes down on the handle, by
                        // handing this holder to the toggle listener; returning false lets the
                        // event keep going to other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (toggleListener != null) {
                                toggleListener.drag(ViewHolder.this);

                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 拖动视图
     */
    public interface ToggleListener {
        void drag(ViewHolder viewHolder);
    }

    /**
     * Receives the holder whose drag handle was touched; while it is null, touches on the handle
     * do nothing.
     */
    ToggleListener toggleListener;

    public void setListener(ToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Receives the adapter position of a long-pressed row, where 0 is the header; while it is
     * null, long presses do nothing.
     */
    DeleteListener delListener;

    public interface DeleteListener {
        void del(int position);
    }

    public void setDelListener(DeleteListener delListener) {
        this.delListener = delListener;
    }

    /**
     * Every row reads flag only while it is bound, so the whole data set is rebound to show or
     * hide the handles.
     */
    public void showButn(boolean is) {
        this.flag = is;
        notifyDataSetChanged();
    }
}
