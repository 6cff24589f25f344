/*
 * Shows books and user-owned books in a RecyclerView, with every row inflated from one cell layout
 * and bound by an inner holder. Each item is a LeanCloud object, either a Book or a UserBook whose
 * getBook() supplies the book shown. A UserBook row also gets an expired badge and a status line
 * built from its purchase and expiry dates or from the current user's membership. Whether that
 * status line is visible decides how adjustLayout sizes the title and press rows, and tapping a
 * row opens BookIntroActivity with the book as a string extra.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BookListAdapter2 extends RecyclerView.Adapter {
    /**
     * The constructor stores the caller's list reference, so later changes to that list show up
     * once the adapter is notified; each entry is cast to LCObject on bind and on click.
     */
    private List<Object> items;
    private Context context;

    // 构造函数只需要Context和数据列表
    public BookListAdapter2(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data exists.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only builds BookViewHolder, so this
        // check just guards the cast.
        if (holder instanceof BookViewHolder) {
            ((BookViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the cell's layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.booklist_cell3, parent, false);
        return new BookViewHolder(view);
    }

    /**
     * Non-static so the holder can read the adapter's items and context; views are looked up once
     * here and reused for every bind.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView pressText;
        TextView statusText;
        TextView expiredText;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);

            this.titleText = itemView.findViewById(R.id.booklist2_title);
            this.pressText = itemView.findViewById(R.id.booklist2_press);
            this.statusText = itemView.findViewById(R.id.booklist2_status);
            this.coverImage = itemView.findViewById(R.id.booklist2_image);
            this.expiredText = itemView.findViewById(R.id.booklist2_expired);

            // 点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the item opened matches the
                    // current list even after inserts or removals since the last bind.
                    LCObject object = (LCObject) items.get(getAdapterPosition());
                    Book book = null;
                    if (object instanceof Book) {
                        book = (Book) object;
                    } else if (object instanceof UserBook) {
                        UserBook userBook = (UserBook) object;
                        book = userBook.getBook();
                    }
                    // An item that is neither type, or a UserBook with no linked book, is ignored
                    // on tap.
                    if (book == null) {
                        return;
                    }
                    // The book travels as its toString() text under the "book" key; the receiving
                    // activity has to rebuild it from that string.
                    context.startActivity(new Intent(context, BookIntroActivity.class)
                            .putExtra("book", book.toString()));
                }
            });
        }

        public void bind(int position) {
            LCObject object = (LCObject) items.get(position);
            Book book = null;
            
            // 重置显示
            expiredText.setVisibility(View.GONE);
            // Both views are hidden before each bind because holders are recycled; without this
            // reset a plain Book row could keep the badge or status of a UserBook bound there
            // earlier.
            statusText.setVisibility(View.GONE);
            
            // 处理Book和UserBook
            if (object instanceof Book) {
                book = (Book) object;
            } else if (object instanceof UserBook) {
                UserBook userBook = (UserBook) object;
                book = userBook.getBook();
                
                // 显示过期状态
                if (userBook.isExpired()) {
                    expiredText.setVisibility(View.VISIBLE);
                }
                
                // 显示购买状态/到期时间
                String status = buildStatusText(userBook);
                // A null status, meaning no dates or no membership text, leaves the status line
                // hidden.
                if (status != null) {
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                }
            }

            // Runs after the status is settled: a visible status gives both text rows natural
            // height, a hidden one makes them split the cell and center.
            adjustLayout(statusText.getVisibility() == View.VISIBLE);
            
            // 加载图片和设置文本
            if (book != null) {
                // The cover URL is resized for a 60dp cover converted to pixels before it is
                // loaded into the image view.
                ImageLoadUtils.loadImageSimple(
                    CommonUtils2.resizeImageUrl(book.getCover(), 
                        ScreenUtils.dpToPx(context, 60)), 
                    coverImage);
                titleText.setText(book.getTitle());
                pressText.setText(book.getPressName());
            }
        }

        /**
         * Rewrites height, weight, top margin and gravity for both views on every call, so a
         * recycled row never keeps the other mode's values; nothing changes unless both views
         * already sit in LinearLayout-style params.
         */
        private void adjustLayout(boolean showStatus) {
            // 取title和press的布局参数
            ViewGroup.LayoutParams titleContainer = titleText.getLayoutParams();
            ViewGroup.LayoutParams pressContainer = pressText.getLayoutParams();
            
            if (titleContainer instanceof ViewGroup.MarginLayoutParams && 
                pressContainer instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams titleParams = 
                    (LinearLayout.LayoutParams) titleContainer;
                LinearLayout.LayoutParams pressParams = 
                    (LinearLayout.LayoutParams) pressContainer;
                
                if (showStatus) {

                    // 如果有状态信息，使用自适应高度
                    titleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    titleParams.weight = 0;
                    pressParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    pressParams.weight = 0;
                    // 6dp converted with the display density and rounded, for example density 2.75
                    // gives 16.5, which rounds to 17 px.
                    pressParams.topMargin = Math.round(6 * context.getResources().getDisplayMetrics().density);
                    titleText.setGravity(Gravity.NO_GRAVITY);
                    pressText.setGravity(Gravity.NO_GRAVITY);
                } else {
                    // 如果没有状态信息，使用居中布局
                    titleParams.height = 0;
                    // Height 0 with weight 1 on both views makes the LinearLayout share its
                    // leftover space equally between title and press.
                    titleParams.weight = 1;
                    pressParams.height = 0;
                    pressParams.weight = 1;
                    pressParams.topMargin = 0;
                    titleText.setGravity(Gravity.CENTER_VERTICAL);
                    pressText.setGravity(Gravity.CENTER_VERTICAL);
                }
                
                // Re-applying the params makes each view re-measure with the changed values.
                titleText.setLayoutParams(titleParams);
                pressText.setLayoutParams(pressParams);
            }
        }
    }

    /**
     * Returns a membership line for members who have not bought this book. Otherwise it joins the
     * purchase date (the UserBook's createdAt) and the expiry date with a newline: both present
     * gives two lines, only an expiry gives one, and neither gives null.
     */
    private String buildStatusText(UserBook userBook) {

        // The membership text can itself be null, and in that case the row shows no status at all
        // rather than falling back to dates.
        if (!userBook.isPurchased() && isMember()) {
            return getMembershipText();
        }

        StringBuilder builder = new StringBuilder();

        Date purchasedAt = userBook.getCreatedAt();
        if (purchasedAt != null) {
            builder.append(context.getString(R.string.purchaed_date, formatDate(purchasedAt)));
        }

        Date expiredAt = userBook.getExpiredAt();
        if (expiredAt != null) {
            // The newline goes only between two parts, so an expiry line on its own has no leading
            // break.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(context.getString(R.string.date_expired, formatDate(expiredAt)));
        }

        if (builder.length() == 0) {
            return null;
        }
        return builder.toString();
    }

    /**
     * A fresh formatter is built per call because SimpleDateFormat is not thread-safe; the fixed
     * Shanghai zone keeps the printed day stable across devices, so an instant at 20:00 UTC prints
     * as the next day.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(date);
    }

    /**
     * Reads LeanCloud's current user; holding either a premium or a lifetime membership counts.
     */
    private static boolean isMember() {
         LCUser user = LCUser.getCurrentUser();
         return CommonUtils2.isPremiumMember(user)||CommonUtils2.isLifetimeMember(user);
    }

    /**
     * Lifetime is checked first, so a lifetime member never sees an expiry date. For premium,
     * membershipVersion 2 or higher reads premiumMembershipExpiredAt and lower versions read
     * membershipExpiredAt. Returns null when there is no current user, no membership, or no expiry
     * date.
     */
    private String getMembershipText() {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            return null;
        }
        if (CommonUtils2.isLifetimeMember(user)) {
            return context.getString(R.string.membership_lifetime);
        }
        if(CommonUtils2.isPremiumMember(user)){
            Date expiredAt;
            if (user.getInt("membershipVersion") >= 2) {
                expiredAt = user.getDate("premiumMembershipExpiredAt");
            } else {
                expiredAt = user.getDate("membershipExpiredAt");
            }
            if (expiredAt == null) {
                return null;
            }
            return context.getString(R.string.membership_expired, formatDate(expiredAt));
        }
    else{
            return null;
        }

    }
}
