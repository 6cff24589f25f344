/*
 * Bottom sheet menu of creation channels, shown as a three-column grid in which section headings
 * span a whole row. The list mixes String headings and MyModel entries; the grid's span lookup,
 * the adapter's view types and the holders all dispatch on that type. Tapping an entry needs a
 * logged-in user; the sheet then dismisses and doCreate builds an intent by channel id, aimed at
 * audio recording, speech evaluation or a writing screen with display flags. Optional work, post
 * tag and event extras are added, and the intent goes either to an OnChoseListener or is started
 * directly. The workId constructor loads the work asynchronously, so works can still be null when
 * an entry is tapped.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.SearchBrowseSpeechEvalActivity;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class CreateMenuBottomSheet extends BaseFullBottomSheetFragment {

    private Context context;

    private RecyclerView recyclerView;

    /**
     * Menu contents: a String is a section heading and a MyModel is a selectable channel whose id
     * drives doCreate.
     */
    private List<Object> datas;
    private Works works;
    private PostTag postTag;
    private String workId;
    private LinearLayout more;
    /**
     * When true, the chosen screen is started for result with request code 19 from the context,
     * which must then be an Activity.
     */
    private boolean isActive = false;
    /**
     * Event id and name set through setActivity and copied into the outgoing intent by
     * attachActivity.
     */
    private String activityId;
    private String activityName;

    /**
     * When set, the built intent is handed here instead of being started, and createData leaves
     * out the audio section.
     */
    OnChoseListener onChoseListener;

    /**
     * This constructor leaves datas null, so discardIfUninitialized returns true and an instance
     * restored through it dismisses itself.
     */
    public CreateMenuBottomSheet() {
    }

    public CreateMenuBottomSheet(@NonNull Context context) {
        this(context, null, null);
    }


    public CreateMenuBottomSheet(@NonNull Context context, Works works) {
        this(context, works, null);
    }

    /**
     * getWork returns before the cloud call completes; works is filled in later, only if a
     * non-null work comes back.
     */
    public CreateMenuBottomSheet(@NonNull Context context, String workId) {
        this(context, null, null);
        this.workId = workId;
        getWork();
    }

    public CreateMenuBottomSheet(Context context, boolean isActive) {
        this(context, null, null, isActive);
    }

    public CreateMenuBottomSheet(Context context, Works works, PostTag postTag) {
        this(context, works, postTag, false);
    }

    /**
     * createData runs while onChoseListener is still null, so the audio section is included until
     * setOnChoseListener rebuilds the list.
     */
    public CreateMenuBottomSheet(@NonNull Context context, Works w, PostTag postTag, boolean isActive) {
        this.context = context;
        works = w;
        this.postTag = postTag;
        this.isActive = isActive;
        createData();
    }

    /**
     * Rebuilds the list from scratch: without a listener it holds 22 items ("音" plus 4 entries,
     * "文" plus 9, "图" plus 6); with a listener the audio block is skipped, leaving 17.
     */
    public void createData() {
        datas = new ArrayList<>();
        if (onChoseListener == null) {
            datas.add("音");
            datas.add(new MyModel("56ebd9e57db2a20052ff4c96", "语音", "诗词朗读"));
            datas.add(new MyModel("56ebd9e57db2a20052ff4c96", "背诵", "诗词背诵"));
            // This entry's id is the local key that doCreate routes to speech evaluation, and its
            // labels come from string resources.
            datas.add(new MyModel("work_speech_eval", context.getString(2131953903), context.getString(2131953904)));
            datas.add(new MyModel("58e728258d6d81006174b7f1", "音乐", "把诗唱出来"));
        }
        datas.add("文");
        datas.add(new MyModel("56f5f82a75c4cd4ccfc39ba3", "笔记", "读诗感受"));
        datas.add(new MyModel("56ebdbaf731956005c24be9a", "原创", "古诗词原创"));
        datas.add(new MyModel("5aefccf8fb4ffe0068c149d3", "新诗", "现代诗原创"));
        datas.add(new MyModel("5a25149b0b616000459af427", "随笔", "文化漫谈"));
        datas.add(new MyModel("5b703c4ba22b9d0031849e61", "故事", "写一个故事"));
        datas.add(new MyModel("6525455542d451506afbb97b", "楹联", "楹联创作"));
        datas.add(new MyModel("6528226b44fa007c59686e6e", "作文", "作文写作"));
        datas.add(new MyModel("652536ba44fa007c5966ab51", "点评", "诗词点评"));
        datas.add(new MyModel("64e02aa8c0574c761c5e3cfe", "动态", "生活点滴"));
        datas.add("图");
        datas.add(new MyModel("56ebd9b4816dfa0052dc3618", "写字", "诗文抄录"));
        datas.add(new MyModel("56ebdd3f731956005d0d557f", "绘画", "诗情画意"));
        datas.add(new MyModel("56ebd7ebda2f60004c8218d2", "配图", "诗词配图"));
        datas.add(new MyModel("5ca36f480237d700688ae299", "篆刻", "金石艺术"));
        datas.add(new MyModel("5e5e558c21b47e0081e6c591", "国风", "古风、汉服"));
        datas.add(new MyModel("65281fe044fa007c59686e1a", "古籍", "古籍欣赏"));
    }


    /**
     * datas is null only when the no-argument constructor was used, so only those instances are
     * discarded on restore.
     */
    @Override
    protected boolean discardIfUninitialized() {
        return datas == null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Rebinds context to the host activity, which later inflation, styling and launches all
        // use.
        context = getActivity();
        View view = inflater.inflate(2131559057, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog width is set again on each resume.
        ScreenUtils.setDialogWidth(context, getDialog());
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.create_rv);
        recyclerView.getLayoutParams().width = CommonUtils2.getScreenWidth(context);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
        // Headings return a span of 3 and fill a row; entries take 1, so e.g. the nine "文" entries
        // fill three full rows under their heading.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (datas.get(position) instanceof MyModel) {
                    return 1;
                }
                return 3;
            }
        });
        CreateAdapter adapter = new CreateAdapter();
        recyclerView.setAdapter(adapter);
        more = view.findViewById(R.id.create_more_ll);
        // The footer opens ChannelCircleActivity and closes the sheet.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ChannelCircleActivity.class));
                dismiss();
            }
        });
    }


    private class CreateAdapter extends RecyclerView.Adapter {
        /**
         * View type codes returned by getItemViewType and tested in onCreateViewHolder.
         */
        private final int head = 0;
        private final int item = 1;


        @Override
        public int getItemCount() {
            return datas.size();

        }

        @Override
        public int getItemViewType(int position) {

            if (datas.get(position) instanceof MyModel) {
                return item;
            }
            return head;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder class follows getItemViewType, so a holder that is not a CrHolder is
            // treated as a heading holder.
            if (holder instanceof CrHolder) {
                ((CrHolder) holder).initData(position);
            } else {
                ((CrHeadHolder) holder).initData(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == head) {
                // Headings need no layout; CrHeadHolder styles this bare TextView.
                TextView tv = new TextView(context);
                holder = new CrHeadHolder(tv);
            } else {
                View cView = LayoutInflater.from(context).inflate(2131559056, parent, false);
                holder = new CrHolder(cView);
            }
            return holder;
        }
    }

    private class CrHeadHolder extends RecyclerView.ViewHolder {
        private TextView tag;

        public CrHeadHolder(View parent) {
            super(parent);
            tag = (TextView) parent;
            tag.setTextColor(context.getResources().getColor(2131099695));
            tag.setTextSize(15.0f);
            tag.setPadding(0, 0, 0, CommonUtils2.dpToPx(context, 15.0f));
        }

        public void initData(int position) {
            if (datas.get(position) instanceof String) {
                tag.setText((String) datas.get(position));
            }
        }
    }

    private class CrHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView name;
        private TextView desc;


        public CrHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.create_item_name);
            desc = itemView.findViewById(R.id.create_item_desc);
            this.itemView = itemView;
        }

        public void initData(int position) {
            if (datas.get(position) instanceof MyModel) {
                final MyModel bean = (MyModel) datas.get(position);
                // Text mode "2" passes both labels through ChineseConverter; if conversion throws,
                // the exception is printed and neither label is set in this call.
                if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                    try {
                        name.setText(ChineseConverter.getInstance().convert(bean.getName()));
                        desc.setText(ChineseConverter.getInstance().convert(bean.getTag()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    name.setText(bean.getName());
                    desc.setText(bean.getTag());
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a logged-in user the login screen opens and the sheet stays
                        // open; no intent is built.
                        if (LCUser.getCurrentUser() == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                        // The sheet is dismissed before doCreate runs, including the case where
                        // doCreate returns early with a toast.
                        dismiss();
                        doCreate(bean);
                    }
                });
            }
        }
    }

    /**
     * Calls the getWorkById cloud function with workId; a null result leaves works unchanged.
     */
    private void getWork() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works notice, LCException e) {
                if (notice != null) {
                    works = notice;
                }
            }
        });
    }


    /**
     * 调用创建
     */
    private void doCreate(MyModel model) {
        // Builds one intent from the channel id, then adds post tag and event extras before
        // delivering it.
        Intent intent = null;
        String channelId = model.getId();
        // Speech evaluation needs a work: without one a toast is shown and nothing is launched,
        // e.g. when the workId lookup has not returned yet.
        if ("work_speech_eval".equals(channelId)) {
            if (works == null) {
                ToastUtils.showMessage(context.getString(2131953431));
                return;
            }
            intent = new Intent(context, SearchBrowseSpeechEvalActivity.class);
            intent.putExtra("work", works.toString());
            intent.putExtra("mode", "recite");
        } else if (channelId.equals("56ebd9e57db2a20052ff4c96") || channelId.equals("56ebd9e57db2a20052ff4c96") || channelId.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(context, RecordAudioActivity.class);
            intent.putExtra("channelId", channelId);
            if (works != null) {
                intent.putExtra(Works.class.getSimpleName(), works.toString());
            }
            if (model.getName().equals("背诵")) {
                intent.putExtra("tab", 1);
            }
        } else {
            intent = new Intent(context, NormalWriteActivity.class);
            intent.putExtra("channelId", channelId);
            if (works != null) {
                intent.putExtra("work", works.toString());
            }
            // Writing channels get four flags; e.g. "作文" sends showWork false, showImg false,
            // needImg false and needWork true, while channels without a case, such as "原创" or
            // "新诗", get only showImg true.
            switch (channelId) {
                case "6528226b44fa007c59686e6e":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);
                    break;
                // "写字", "绘画" and "配图" show and require both an image and a work.
                case "56ebd9b4816dfa0052dc3618":
                case "56ebdd3f731956005d0d557f":
                case "56ebd7ebda2f60004c8218d2":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", true);
                    break;
                // "国风" shows both but requires only an image.
                case "5e5e558c21b47e0081e6c591":
                    if (works != null) {
                        intent.putExtra("work", works.toString());
                    }
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                // "点评" and "笔记" show and require a work but no image.
                case "652536ba44fa007c5966ab51":
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);
                    break;
                // "篆刻" shows both but requires only an image, like "国风".
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                default:
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);

            }

        }
        // The tag is passed as its string form, as the work is.
        if (postTag != null) {
            intent.putExtra("postTag", postTag.toString());
        }
        //活动入口
        attachActivity(intent);
        // A listener receives the finished intent, event extras included, and nothing is started
        // here.
        if (onChoseListener != null) {
            onChoseListener.onSelected(intent);
            return;
        }
        if (isActive) {
            ((Activity) context).startActivityForResult(intent, 19);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Must be called before an entry is tapped for the ids to reach the intent.
     */
    public void setActivity(String id, String name) {
        activityId = id;
        activityName = name;
    }

    /**
     * Nothing is added without an event id; the name is added only when it is also non-empty.
     */
    private void attachActivity(Intent intent) {
        if (intent == null || TextUtils.isEmpty(activityId)) {
            return;
        }
        intent.putExtra("activityId", activityId);
        if (!TextUtils.isEmpty(activityName)) {
            intent.putExtra("activityName", activityName);
        }
    }

    /**
     * Setting a listener rebuilds datas, which drops the "音" heading and its four audio entries.
     */
    public void setOnChoseListener(OnChoseListener onChoseListener) {
        this.onChoseListener = onChoseListener;
        createData();
    }

    public interface OnChoseListener {
        void onSelected(Intent intent);
    }

}
