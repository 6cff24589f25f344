/*
 * Lets the user preview a poem over each built-in background and save one. The poem comes as JSON
 * in the "works" extra; when that does not parse to a Works, a random one is read from the
 * database off the main thread before the views are set up. The chosen index lives in
 * selectedBgIndex and is written to preferences only when confirm is tapped.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryBgView;
import com.valdafen.commonlib.api.CloudApi;

public class PoetryBgActivity extends XCZBaseFragmentActivity {
    /**
     * Background resources by index, paired with BACKGROUND_NAMES at the same index; entry 0 holds
     * no resource id and carries the default name, and both arrays must keep the same length.
     */
    public static final int[] BACKGROUND_IMAGES={0,
            R.drawable.fns_bg,
            R.drawable.xjy_bg,
            R.drawable.jral_bg,
            R.drawable.ltq_bg,
            R.drawable.zhy_bg
            };
    public static final  String[] BACKGROUND_NAMES={"默认背景","鸟鸣涧","西江月","鹧鸪天","柳梢青","醉花阴"};
    private Works works;
    private FontTextView titleView, dynastyView, authorView, contentView;
    private ImageView bgImageView;
    /**
     * Index into both arrays, loaded from the "POETRYBG" preference and written back on confirm.
     */
    private int selectedBgIndex;
    private PoetryBgView selectedBgView;
    private TextView bgNameView;
    private TextView confirmButton;
    private LinearLayout bgContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_bg);
        String json=getIntent().getStringExtra("works");
        works=(Works) CloudApi.parseObject(json);
        selectedBgIndex= AppPrefs.getInt(this,"POETRYBG");
        if (works==null){
            // doInBackground does the database read off the main thread; onPostExecute then calls
            // initView on the main thread, where views may be touched.
            new AsyncTask<String,String,String>(){

                @Override
                protected void onPostExecute(String s) {
                    initView();
                }

                @Override
                protected String doInBackground(String... strings) {
                    WorksDao worksDao=new WorksDao(PoetryBgActivity.this);
                    works=worksDao.getRandomShiCi();
                    return null;
                }
            }.execute();
        }else{
            initView();
        }

    }
    private void initData(){
        // A work without an "author" object leaves the text views blank while the background
        // picker still works.
        if (works==null||works.getLCObject("author")==null) return;
        titleView.setText(works.getTitle());
        dynastyView.setText("["+works.getDynasty()+"]");
        authorView.setText(works.getAuthor());
        String content=works.getContent();
        contentView.setText(content);
        if (works!=null&&"indent".equals(works.getLayout())){
            SpannableStringBuilder ssb=new SpannableStringBuilder(content);
            // LeadingMarginSpan.Standard(90, 0) indents the first line of each paragraph by 90 px
            // and the other lines by none, across the whole content.
            ssb.setSpan(new LeadingMarginSpan.Standard(90,0),0,ssb.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            contentView.setText(ssb);
        }
        else if(works!=null&&"center".equals(works.getLayout())){
            contentView.setGravity(Gravity.CENTER);
        }
        titleView.setPoetryTypeface();
        dynastyView.setPoetryTypeface();
        authorView.setPoetryTypeface();
        contentView.setPoetryTypeface();
    }
    private void initView(){
        bgNameView=findViewById(R.id.tv_bg_name);
        confirmButton=findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.putInt(PoetryBgActivity.this,"POETRYBG",selectedBgIndex);
                // Confirming also sets TRANS_LAYOUT to 2 along with the background.
                AppPrefs.putInt(PoetryBgActivity.this,"TRANS_LAYOUT",2);
                PoetryBgActivity.this.finish();
            }
        });
        titleView= findViewById(R.id.tv_title);
        dynastyView= findViewById(R.id.tv_dynasty);
        authorView= findViewById(R.id.tv_author);
        contentView=findViewById(R.id.tv_content);
        bgImageView=findViewById(R.id.iv_bg);
        bgContainer=findViewById(R.id.bg_option_container);
        // Only an index past the end is skipped; the preview and name then stay as the layout
        // defines them.
        if (selectedBgIndex<BACKGROUND_IMAGES.length){
            bgImageView.setImageResource(BACKGROUND_IMAGES[selectedBgIndex]);
            bgNameView.setText(BACKGROUND_NAMES[selectedBgIndex]);
        }
        initData();
        buildBgOptions();
    }
    /**
     * Adds one preview per background, tagged with its index and given 10 dp margins on each side,
     * and marks the saved one as selected.
     */
    private void buildBgOptions() {
        for (int i=0;i<BACKGROUND_IMAGES.length;i++){
            PoetryBgView bgView=new PoetryBgView(this,BACKGROUND_IMAGES[i]);
            bgView.setTag(i);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin= CommonUtils2.dpToPx(this,10.0F);
            params.rightMargin= CommonUtils2.dpToPx(this,10.0F);
            bgContainer.addView(bgView,params);
            if (i==selectedBgIndex){
                bgView.setPoSelect(true);
                selectedBgView=bgView;
            }
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected preview does nothing; otherwise the selection moves,
                    // and the large preview and name follow the tapped view's own image and index.
                    // Nothing is saved until confirm.
                    if (selectedBgView==bgView) return;
                    bgView.setPoSelect(true);
                    if (selectedBgView!=null) selectedBgView.setPoSelect(false);
                    selectedBgView=bgView;
                    selectedBgIndex=(Integer) bgView.getTag();
                    bgImageView.setImageResource(bgView.getBgSrc());
                    bgNameView.setText(BACKGROUND_NAMES[selectedBgIndex]);
                }
            });
        }
    }
}
