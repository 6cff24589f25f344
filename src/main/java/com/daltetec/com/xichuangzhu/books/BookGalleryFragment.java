/*
 * Lists book collections as cards, each with its name, press, book count and a row of up to four
 * cover thumbnails. A single cloud call when the view is created returns a list of maps. Each map
 * holds a "bookCollection" and its preview "books", which are attached to the collection's
 * bookList before the list refreshes. Tapping a card opens BookCollectionActivity with only the
 * collection id, and tapping a cover opens BookIntroActivity with the book id.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.GridSpacingItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookGalleryFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private CollectionListAdapter adapter;
    private List<BookCollection> collections = new ArrayList<>();
    /**
     * Needs rootView to be inflated; it starts loading as soon as the list is set up.
     */
    private void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new CollectionListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(0, ScreenUtils.dpToPx(getContext(), 20.0F)));
        recyclerView.setAdapter(adapter);
        loadCollections();
    }

    /**
     * Sends no parameters. A null result or an error returns silently and leaves the list empty.
     */
    private void loadCollections(){
        Map<String, Object> params = new HashMap<>();
        CloudApi.callRpcFunction("getAllBookCollectionsWithSomeBooks", params, new FunctionCallback<List<HashMap>>() {
            @Override
            public void done(List<HashMap> hashMaps, LCException e) {
                if(hashMaps == null || e != null){
                    return;
                }
                // A bad entry, such as a missing collection or a value of the wrong type, jumps to
                // the catch. Collections added before it stay, but the adapter is not notified.
                try {
                    for (HashMap hashMap :
                            hashMaps) {
                        BookCollection bookCollection = (BookCollection) hashMap.get("bookCollection");
                        // Storing the preview books on the collection lets bindData draw covers
                        // with no further request.
                        bookCollection.bookList = (List<Book>) hashMap.get("books");
                        collections.add(bookCollection);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The container only supplies layout params; the fragment framework attaches the view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_book_gallery, container, false);
        initView();
        return rootView;
    }


    class CollectionListAdapter extends RecyclerView.Adapter<CollectionViewHolder>{

        @Override
        public void onBindViewHolder(@NonNull CollectionViewHolder viewHolder, int position) {
            viewHolder.bindData(position);
        }

        @NonNull
        @Override
        public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CollectionViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_collection, parent, false));
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }
    }

   class CollectionViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        TextView pressView;
        LinearLayout coversLayout;
        TextView countView;


    public CollectionViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        pressView = itemView.findViewById(R.id.press);
        coversLayout = itemView.findViewById(R.id.covers_layout);
        countView = itemView.findViewById(R.id.counts);

        // The listener is set once per holder and reads the position at click time, so a recycled
        // holder opens the collection it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookCollection bookCollection = collections.get(getAdapterPosition());
                Intent intent = new Intent(getActivity(),BookCollectionActivity.class);
                // Only the id is passed, so BookCollectionActivity finds no "collection" extra and
                // fetches the collection by id.
                intent.putExtra("collectionId", bookCollection.getObjectId());
                startActivity(intent);
            }
        });
    }


        /**
         * Holders are reused, so the old cover views are removed first; otherwise each bind would
         * add four more.
         */
        public void bindData(int position) {
            if(coversLayout.getChildCount() > 0){
                coversLayout.removeAllViews();
            }
            BookCollection bookCollection = collections.get(position);
            nameView.setText(bookCollection.getName());
            pressView.setText(bookCollection.getPressName());
            countView.setText("查看书单 • " + bookCollection.getCounts() + "本书");
            List<Book> books = bookCollection.bookList;

            if(books == null || books.isEmpty()){
                return;
            }

            // Four covers share the width left after 110dp; for example, a 1080px screen at
            // density 3 gives (1080 - 330) / 4 = 187px per cover.
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int itemPadding = ScreenUtils.dpToPx(getContext(), 110.0F);
            int itemWidth = (screenWidth - itemPadding) / 4;

            // Always four weighted slots, with a 10dp gap after each of the first three. Slots
            // past the end of bookList stay blank, so a 2-book collection shows two covers and two
            // empty cells.
            for(int i = 0; i < 4; i ++){
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                if(i < 3){
                    layoutParams.rightMargin =  ScreenUtils.dpToPx(getContext(), 10.0F);
                }
                coversLayout.addView(imageView, layoutParams);

                // covers are shown at a 70:105 width-to-height ratio
                coversLayout.getLayoutParams().height = (int)((itemWidth * 105) / 70f);

                if(i < bookCollection.bookList.size()) {
                    final Book book = bookCollection.bookList.get(i);
                    // Covers here are requested at a fixed 250 rather than a size derived from the
                    // slot width.
                    ImageLoadUtils.loadImage(CommonUtils2.getResizedImageUrl(book.getCover(), 250), imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), BookIntroActivity.class);
                            intent.putExtra("bookId", book.getObjectId());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
