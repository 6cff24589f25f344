/*
 * Shows either albums or images in a two-column RecyclerView, and swaps in a text view when there
 * is nothing to show. showItems either replaces the list behind a fade or appends a page with a
 * range insert. The adapter and its holders all read the shared items list, which is changed only
 * inside runSuppressed. A tap on an album opens a list screen, and a tap on an image opens a
 * full-screen preview. The child views are found in onFinishInflate, so showItems and showEmpty
 * need that to have run first.
 */
package com.daltetec.com.xichuangzhu.pictures;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class PictureGridView extends FrameLayout
{


    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Reads items directly; there is no copy of the data inside the adapter.
     */
    private final GridAdapter adapter = new GridAdapter();

    /**
     * Taken from the type of the first element of the last list shown; it decides what a tap
     * opens.
     */
    private boolean showingAlbums = false;

    /**
     * Holds ShareImageAlbum or ShareImage objects; holders and startPreview read them by adapter
     * position.
     */
    private List<LCObject> items = new ArrayList<>();

    /**
     * The only constructor takes XML attributes; children are looked up later, in onFinishInflate.
     */
    public PictureGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private class GridAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).bindItem(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_grid_wallpaper, parent, false));
        }
    }

    /**
     * One holder type serves both albums and images; bindItem sets title and badge visibility for
     * each kind.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView badgeView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
            badgeView = itemView.findViewById(R.id.badge);
            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, itemView.getWidth(), itemView.getHeight(),
                            DensityUtils.dpToPx(getContext(), 10));

                }
            });

            // Height is (screen width − 60dp) × 5/6, where 60dp is 20dp padding per side plus the
            // 10dp offsets on each side of the column gap. At density 3 on a 1080px screen, (1080
            // − 180) × 5/6 = 750px for a 450px column.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    (int) ((CommonUtils2.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(itemView.getContext(), 60)) * 5f / 6));
            imageView.setLayoutParams(params);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Albums open PictureListActivity with type 31 and the album's toString;
                    // images go through startPreview.
                    if (showingAlbums) {
                        getContext().startActivity(new Intent(getContext(), PictureListActivity.class)
                                .putExtra("type", 31).putExtra("album",
                                        items.get(getBindingAdapterPosition()).toString()));
                    } else {
                        startPreview(getBindingAdapterPosition());
                    }
                }
            });
        }

        /**
         * Positions outside items are ignored. With the 900px width from the example above, images
         * are requested at 450 × 750; Math.max keeps both sizes at least 1.
         */
        public void bindItem(int pos) {
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            LCObject info = items.get(pos);
            int availableWidth = CommonUtils2.getScreenWidth(itemView.getContext())
                    - DensityUtils.dpToPx(itemView.getContext(), 60);
            int targetWidth = Math.max(1, availableWidth / 2);
            int targetHeight = Math.max(1, (int) (availableWidth * 5f / 6));
            if (info instanceof ShareImageAlbum) {
                titleView.setVisibility(View.VISIBLE);
                badgeView.setVisibility(View.GONE);
                titleView.setText(((ShareImageAlbum) info).getName());
                ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(((ShareImageAlbum) info).getCover(),
                        targetWidth), imageView, targetWidth, targetHeight);
            } else if (info instanceof ShareImage) {
                titleView.setVisibility(View.GONE);
                ShareImage image = (ShareImage) info;
                ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(image.getImage(),
                        targetWidth), imageView, targetWidth, targetHeight);
                // isVipKind is checked first, so an image that is both kinds gets the first label.
                if (image.isVipKind()) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText("普通会员");
                } else if (image.isSuperKind()) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText("高级会员");
                } else {
                    // Visibility is set on every branch because holders are reused for other
                    // items.
                    badgeView.setVisibility(View.GONE);
                }


            }

        }
    }

    /**
     * 20dp side padding with clipToPadding off lets items scroll under the padding.
     */
    private void setupRecycler() {
        recyclerView.setPadding(DensityUtils.dpToPx(getContext(), 20), 0, DensityUtils.dpToPx(getContext(), 20),
                0);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new SafeGridLayoutManager(getContext(), 2));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 20dp above it. Even positions get 10dp on the right and odd
                // positions 10dp on the left, which gives a 20dp gap between two single-span
                // columns.
                outRect.top = DensityUtils.dpToPx(view.getContext(), 20);
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.right = DensityUtils.dpToPx(view.getContext(), 10);
                }
                if (parent.getChildLayoutPosition(view) % 2 == 1) {
                    outRect.left = DensityUtils.dpToPx(view.getContext(), 10);
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Catches IndexOutOfBoundsException from the grid layout pass and requests another layout
     * instead of letting it propagate.
     */
    private static final class SafeGridLayoutManager extends GridLayoutManager {
        SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // inconsistent adapter data during layout: retry on the next pass
                requestLayout();
            }
        }
    }

    /**
     * Null or empty lists are ignored, and showEmpty covers that case. more=false fades to 0.1
     * over 200ms, swaps the whole list at the end of the fade, then fades back over 300ms.
     * more=true appends at once.
     */
    public void showItems(List list, boolean more) {
        if (list == null || list.isEmpty()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Only the first element decides whether the list is treated as albums.
        final boolean albums = list.get(0) instanceof ShareImageAlbum;
        if (!more) {
            // fade out, swap the data, then fade back in
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.1f);
            animator.removeAllListeners();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runSuppressed(() -> {
                        showingAlbums = albums;
                        items.clear();
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    });
                    ObjectAnimator disAnimator = ObjectAnimator.ofFloat(PictureGridView.this, "alpha", 0.1f, 1f);
                    disAnimator.setDuration(300);
                    disAnimator.start();
                }
            });
            animator.setDuration(200);
            animator.start();

        } else {
            // Taken before the append, so with 20 shown and 20 new the adapter hears of an insert
            // at 20 with count 20.
            final int start = items.size();
            final int count = list.size();
            showingAlbums = albums;
            runSuppressed(() -> insertItems(list, start, count));
        }
    }
    private void insertItems(List list, int start, int count) {
        items.addAll(list);
        adapter.notifyItemRangeInserted(start, count);
    }

    private void startPreview(int pos) {
        // Reached only for image taps, so the cast holds. Nothing opens unless picVipAuth returns
        // true.
        ShareImage cur = (ShareImage) items.get(pos);
        if (cur.picVipAuth(getContext())) {
            // pass a window of up to 50 images on each side of the tapped one
            ArrayList<String> images = new ArrayList<>();
            // The window runs from pos − 50 up to but not including pos + 50, which is up to 50
            // before and 49 after. For pos 120 of 200, it covers indices 70–169 and pos becomes
            // 50.
            int start = Math.max(0, pos - 50);
            int end = Math.min(pos + 50, items.size());

            for (int i = start; i < end; i++) {
                // Re-finds the tapped image inside the window by objectId; if an id repeats, the
                // last match sets pos.
                if (cur.getObjectId().equals(items.get(i).getObjectId())) {
                    pos = i - start;
                }
                images.add(items.get(i).toString());
            }
            LogUtils.e("auth==" + start + "," + end + "," + pos);
            getContext().startActivity(new Intent(getContext(),
                    PictureScreenActivity.class)
                    .putStringArrayListExtra("images", images)
                    .putExtra("pos", pos));
        }
    }

    /**
     * Suppresses layout while items changes and re-enables it in finally, even if the change
     * throws.
     */
    private void runSuppressed(Runnable r) {
        recyclerView.suppressLayout(true);
        try {
            r.run();
        } finally {
            recyclerView.suppressLayout(false);
        }
    }


    /**
     * Only swaps visibility; items keeps its old contents for the next showItems.
     */
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the children once XML inflation has added them, then configures the recycler.
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        setupRecycler();
    }
}
