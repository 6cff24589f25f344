/*
 * Shows the app's saved image, turns it into a search term, and lists matching works so the user
 * can pick one and take it to a writing screen. onCreate reads the "checkType" extra and starts
 * one of four recognizers. The plant, animal and general recognizers each run on a new thread, and
 * the text recognizer goes through an OcrService callback. Each recognizer reports through
 * sendResult, which posts a Message to the handler; the handler calls searchWorks on success or
 * shows the empty view on noResultCode. searchWorks fills the shared works and selected lists, the
 * adapter reads them by position, and chooseWork reads the same flags to start the writer.
 */
package com.daltetec.com.xichuangzhu.bdsdk.orc;

import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrcResultActivity extends XCZBaseFragmentActivity {
    private ImageView orcImage;
    private LoadingDialog2 loadingDialog;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ImageView createButton;
    private ResultAdapter adapter;
    private Handler handler;
    /**
     * These values serve both as the "checkType" intent extra and as Message.what codes, so
     * changing one changes both.
     */
    public static final int PLANT = 1;
    public static final int ANIMAL = 2;
    public static final int OCR = 3;
    public static final int GENERAL = 4;
    /**
     * Matches no case in the handler's switch, so it falls into the default branch, which hides
     * the list, shows the empty view and dismisses the dialog.
     */
    private final int noResultCode = -1;
    /**
     * searchWorks replaces this list with the cloud reply, and the adapter indexes into whichever
     * list is current.
     */
    private List<Works> works = new ArrayList<>();
    /**
     * Holds one flag per work at the same index as works; bind calls selected.get(position), so
     * this list must have an entry for every position the adapter shows.
     */
    private List<Boolean> selected = new ArrayList<>();
    /**
     * OCR is also the fallback when the intent carries no "checkType" extra.
     */
    private int checkType = OCR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orc_result);
        checkType = getIntent().getIntExtra("checkType", OCR);
        loadingDialog = new LoadingDialog2(this, "识别中...");
        orcImage = findViewById(R.id.orc_iv);
        createButton = findViewById(R.id.orc_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseWork();
            }
        });

        // The dialog is dismissed only in searchWorks or in the handler's default branch, so every
        // recognizer path has to end in sendResult.
        loadingDialog.show();
        // Each recognizer reads the same file again by its path; none of them uses this bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getImageFile(getApplicationContext()).getAbsolutePath());
        orcImage.setImageBitmap(bitmap);
        // Must run before any result can arrive, because the handler and searchWorks use
        // recyclerView, emptyView and adapter.
        initRecycler();
        // Created in onCreate, so it is tied to the main thread's looper; results posted from
        // worker threads are handled here, where views may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLANT:
                    case ANIMAL:
                    case OCR:
                    case GENERAL:
                        String name = (String) msg.obj;
                        searchWorks(name);
                        break;
                    default:
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                }
            }
        };
        // Any value other than OCR, PLANT or ANIMAL goes to general recognition; for example,
        // checkType 7 runs recognizeGeneral.
        if (checkType == OCR) {
            recognizeText();
        } else if (checkType == PLANT) {
            recognizePlant();
        } else if (checkType == ANIMAL) {
            recognizeAnimal();
        } else {
            recognizeGeneral();
        }
    }

    /**
     * Takes a View so it can act as a click handler.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending result messages so none is handled after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs animal detection off the main thread and keeps only the "name" of the first entry in
     * the "result" array.
     */
    private void recognizeAnimal() {
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("baike_num", "5");
                String imgPath = FileUtils.getImageFile(getApplicationContext()).getAbsolutePath();
                JSONObject response = ImageClassifyClient.getInstance().animalDetect(imgPath, options);
                try {
                    // An empty or missing "result" array throws JSONException here, and that is
                    // reported as noResultCode.
                    JSONObject res = response.getJSONArray("result").getJSONObject(0);
                    String name = res.getString("name");
                    LogUtils.log("res===" + response.toString());
                    sendResult(ANIMAL, name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(noResultCode, "");
                }

            }
        }.start();
    }

    /**
     * Follows the same flow as recognizeAnimal, but calls plantDetect.
     */
    private void recognizePlant() {
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("baike_num", "5");
                String imgPath = FileUtils.getImageFile(getApplicationContext()).getAbsolutePath();
                JSONObject response = ImageClassifyClient.getInstance().plantDetect(imgPath, options);
                try {
                    JSONObject res = response.getJSONArray("result").getJSONObject(0);
                    String name = res.getString("name");
                    LogUtils.log("res===" + response.toString());
                    sendResult(PLANT, name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(noResultCode, "");
                }

            }
        }.start();
    }

    /**
     * Follows the same flow, but reads the first entry's label from "keyword" instead of "name".
     */
    private void recognizeGeneral() {
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("baike_num", "5");
                String imgPath = FileUtils.getImageFile(getApplicationContext()).getAbsolutePath();
                JSONObject response = ImageClassifyClient.getInstance().advancedGeneral(imgPath, options);
                try {
                    JSONObject res = response.getJSONArray("result").getJSONObject(0);
                    String name = res.getString("keyword");
                    LogUtils.log("res===" + response.toString());
                    sendResult(GENERAL, name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(noResultCode, "");
                }

            }
        }.start();
    }

    /**
     * Starts no thread here; OcrService hands the raw JSON string to the listener, which still
     * reports through sendResult.
     */
    private void recognizeText() {
        OcrService.recognizeText(this, FileUtils.getImageFile(getApplicationContext()).getAbsolutePath(), new OcrService.ResultListener() {
            @Override
            public void onResult(String result) {
                LogUtils.log("orc---" + result);
                try {
                    // A missing "words_result" or any other parse failure is caught as Exception
                    // and reported as noResultCode.
                    JSONArray ary = new JSONObject(result).getJSONArray("words_result");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < ary.length(); i++) {
                        // Every line is kept, joined with no separator. For lines "a", "b", "c",
                        // "d", "e" the result is "abcde".
                        buffer.append(ary.getJSONObject(i).getString("words"));
                    }
                    // An empty "words_result" array gives an empty string, which searchWorks
                    // treats as no match without calling the cloud.
                    sendResult(OCR, buffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(noResultCode, "");
                }
            }
        });
    }

    /**
     * Sends the term as "q" to the "searchWorksForOCR" cloud function and shows the works it
     * returns; an empty or null term ends early with the empty view.
     */
    private void searchWorks(String tag) {
        if (TextUtils.isEmpty(tag)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtils.show("未匹配到结果");
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("q", tag);
        CloudApi.callFunction("searchWorksForOCR", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object success, LCException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A Map or null reply counts as no match whatever e holds, and it returns before
                // the error check below.
                if (success instanceof Map || success == null) {
                    ToastUtils.show("未匹配到结果");
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (e != null || success == null) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    ToastUtils.show("未匹配到结果");
                } else {
                    // Only a non-Map, non-null reply without an error reaches this cast, and it is
                    // taken as a list of Works.
                    works = (List<Works>) success;
                    // An empty list leaves the empty view showing but, unlike the other no-match
                    // paths, shows no toast.
                    if (works.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Appends one false flag per returned work so that bind finds a flag for
                        // every row.
                        for (Works temp : works) {
                            selected.add(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The adapter reads works and selected from the activity, so it shows nothing until
     * searchWorks assigns works and calls notifyDataSetChanged.
     */
    private void initRecycler() {
        emptyView = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.orc_rec);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Message.obtain reuses a pooled Message; what carries the kind code, and obj carries the term
     * that the handler casts back to String.
     */
    private void sendResult(int type, String result) {
        Message message = Message.obtain();
        message.what = type;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * Opens the writer for each flagged work. Only the select-icon click sets a flag, and it
     * leaves exactly one true, so at most one screen is started; with no flag set it shows a toast
     * instead.
     */
    private void chooseWork() {
        boolean choose = false;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i)) {
                choose = true;
                Intent intent = new Intent(this, NormalWriteActivity.class);
                // The channel id is a fixed value, and the work is passed as its toString() text.
                intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
                intent.putExtra("work", works.get(i).toString());
                intent.putExtra("showWork", true);//是否显示作品
                // Together these extras ask the writer to show and require a work but no image.
                intent.putExtra("showImg", false);
                intent.putExtra("needImg", false);
                intent.putExtra("needWork", true);
                startActivity(intent);
            }
        }
        if (!choose) {
            ToastUtils.show("请选择一首作品");
        }
    }

    /**
     * Reads works and selected straight from the activity, so the item count follows whichever
     * list searchWorks last assigned.
     */
    private class ResultAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return works.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
            resultViewHolder.bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attach set to false gives the row the parent's layout
            // params, and RecyclerView attaches the view itself.
            View rootView = LayoutInflater.from(OrcResultActivity.this).inflate(R.layout.poetry_item_layout, parent, false);
            return new ResultViewHolder(rootView);
        }

        private class ResultViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView contentView;
            LinearLayout layoutView;
            ImageView selectView;

            public ResultViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.poetry_title);
                contentView = itemView.findViewById(R.id.poetry_content);
                layoutView = itemView.findViewById(R.id.layout_poetry);
                selectView = itemView.findViewById(R.id.orc_sel);
            }

            /**
             * Sets the row text and both click listeners on every bind, because recycled holders
             * move between positions.
             */
            public void bind(int position) {
                final Works work = works.get(position);
                if (work != null) {
                    titleView.setText(work.getTitle());
                    contentView.setText(work.getContent());
                }
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row body opens the work itself, while the select icon
                        // handles choosing.
                        ActivityLauncher.openPoetryWork(OrcResultActivity.this, work, null, -1);
                    }
                });
                if (selected.get(position)) {
                    selectView.setSelected(true);
                } else {
                    selectView.setSelected(false);
                }
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rebuilds the whole flag list so only the tapped row is true; with four
                        // works and a tap on row 2 it becomes false, false, true, false.
                        selected.clear();
                        for (int i = 0; i < works.size(); i++) {
                            if (i == position) {
                                selected.add(true);
                            } else {
                                selected.add(false);
                            }
                        }
                        // Refreshes every row so the previously selected icon is cleared as well.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
