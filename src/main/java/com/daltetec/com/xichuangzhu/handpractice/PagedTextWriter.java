/*
 * Splits a text into single characters and appends them, fifty per page, to two lists owned by the
 * caller, tracking the loaded pages in pageIndex. It also builds the pen and canvas colour
 * swatches and animates panels in and out. loadFirstPage must run first, because it fills in and
 * strips the text that loadNextPage then pages through. Swatch clicks and each appended character
 * are reported through the WriteCallback given to the constructor.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分页加载内容
 *
 */

public class PagedTextWriter {
    private String text;
    /**
     * Counts the pages loaded so far, starting at 1; page n covers characters (n-1)*pageSize up to
     * n*pageSize.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    private WriteCallback listener;
    public PagedTextWriter(WriteCallback listener, String text){
       this.listener = listener;
        this.text = text;
    }

    /**
     * Appends characters 0 to pageSize*pageIndex, clamped to the text length. Each character
     * normally becomes one entry in both lists, but a character that AppUtils.containsSpecialChars
     * flags is merged into the last words entry and kept out of participants. For "ab!?" with "!"
     * and "?" flagged, words ends as ["a", "b-!?"] and participants as ["a", "b"]. A flagged
     * character that arrives while words is still empty is added to both lists like any other.
     */
    public void loadFirstPage(List<String> participants, List<String> words){
        // A null or empty text is replaced by a fixed default before paging.
        if (TextUtils.isEmpty(text)) {
            text = "西窗烛";
        }
        try{

            // Strips every whitespace character, line breaks included, so pages count visible
            // characters only.
            Matcher m = Pattern.compile("\\s*|\t|\r|\n").matcher(text);
            text = m.replaceAll("");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(text!=null&&text.length()>0){
            int end = pageSize * pageIndex;
            if(end >=text.length()){
                end = text.length();
            }
            for(int i = 0;i<end;i++){
                String s = text.substring(i,i+1);
                if(AppUtils.containsSpecialChars(s)&&words.size()>0){
                    String lastSpe = words.get( words.size()- 1);
                    // A dash means the entry already holds merged characters, so later ones are
                    // appended without another dash.
                    if(lastSpe.contains("-")){
                        lastSpe += s;
                        words.set(words.size()-1,lastSpe);
                    }else{
                        lastSpe += "-" + s;
                        words.set(words.size()-1,lastSpe);
                    }
                }else{
                    words.add(s);
                    participants.add(s);
                }

            }

        }
    }

    /**
     * Slides the view up 100 pixels at half alpha over 100 ms, then sets it GONE.
     */
    public void slideOutAndHide(final View view){
        final  ViewPropertyAnimatorCompat v = ViewCompat.animate(view);
        v.setDuration(100L).translationYBy(-100).alpha(0.5f)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        view.setVisibility(View.GONE);
                        // ViewCompat.animate returns the same animator for this view, so the
                        // listener is cleared; otherwise a later slideIn would end by hiding the
                        // view again.
                        v.setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();
    }
    public void slideOut(View view){
        ViewCompat.animate(view).setDuration(100L).translationYBy(-100).start();
    }
    /**
     * Translation is relative, so this puts the view back only after a matching 100-pixel slide
     * up. The view is shown at once so the slide can be seen.
     */
    public void slideIn(View view){
        ViewCompat.animate(view).setDuration(100L).translationYBy(100).alpha(1.0f).start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the next page with the same merging as loadFirstPage, and returns once the loaded
     * pages reach the end. With 120 characters, successive calls cover 50–99, then 100–119, and a
     * third call stops because 3*50 >= 120.
     */
    public void loadNextPage(List<String> participants, List<String> words){
        LogUtils.log("more----"+pageIndex);
        if(pageIndex *pageSize>=text.length()){
            return;
        }
        pageIndex++;
        int end = pageSize * pageIndex;
        if(text!=null&&text.length()>0){
            if(end >=text.length()){
                end = text.length();
            }
            for(int i = (pageIndex - 1)*pageSize;i<end;i++){
                String s = text.substring(i,i+1);
                if(AppUtils.containsSpecialChars(s)&&words.size()>0){
                    String lastSpe = words.get( words.size()- 1);
                    if(lastSpe.contains("-")){
                        lastSpe += s;
                        words.set(words.size()-1,lastSpe);
                    }else{
                        lastSpe += "-" + s;
                        words.set(words.size()-1,lastSpe);
                    }
                }else{
                    words.add(s);
                    participants.add(s);
                }
                // Fired once per character, not once per page.
                if(listener!=null){
                    listener.onPageAppended();
                }
            }

        }
    }
    /**
     * Fades the view out over 100 ms, sets it GONE, and clears the listener as slideOutAndHide
     * does.
     */
    public void fadeOutAndHide(final View view){
        final  ViewPropertyAnimatorCompat v = ViewCompat.animate(view);
        v.setDuration(100L).alpha(0.0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                v.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        }).start();
    }
    /**
     * The view becomes VISIBLE only when the fade ends.
     */
    public void fadeInAndShow(final View view){
        final  ViewPropertyAnimatorCompat v = ViewCompat.animate(view);
        v.setDuration(100L).alpha(1.0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.VISIBLE);
                v.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        }).start();
    }

    /**
     * The list index is passed to addItemView, so a click index i picks the same PenColor from the
     * captured list.
     */
    public void populateColorMenus(Context context, FlowLayout penColorsLy, FlowLayout canvasColorsLy) {
        final List<PenColor> menuColors = PenColor.getMenuColors();
        for(int i = 0;i<menuColors.size();i++){

            PenColor pc = menuColors.get(i);
            View v = LayoutInflater.from(context).inflate(R.layout.color_menu_view, penColorsLy,false);
            FrameLayout outer = v.findViewById(R.id.outer);
            ImageView innerImg = v.findViewById(R.id.inner_iv);
            // Color.WHITE is -1, so a white swatch gets a grey ring and a white inner image
            // instead of a plain fill.
            if (pc.getColor() == -1) {

                // mutate() gives this view its own drawable, so the recolouring leaves other views
                // sharing that background unchanged.
                GradientDrawable bgShape = (GradientDrawable)outer.getBackground().mutate();
                bgShape.setColor(context.getResources().getColor(R.color.c_d6d6d6));
                innerImg.setImageResource(R.color.color_white);
            } else {
                GradientDrawable bgShape = (GradientDrawable)outer.getBackground().mutate();
                bgShape.setColor(pc.getColor());
                innerImg.setVisibility(View.GONE);
            }
            penColorsLy.addItemView(v,i);
        }
        penColorsLy.setOnItemClick(new FlowLayout.CategoryClickListener() {
            @Override
            public void onItemClick(int i) {
                if(listener!=null){
                    listener.onPenColorSelected(menuColors.get(i));
                }
            }
        });
        final List<PenColor> canvasColors = PenColor.getCanvasColors();
        for(int i = 0;i<canvasColors.size();i++){

            PenColor pc = canvasColors.get(i);
            View v = LayoutInflater.from(context).inflate(R.layout.color_canvas_view, canvasColorsLy,false);
            FrameLayout outer = v.findViewById(R.id.outer);
            ImageView innerImg = v.findViewById(R.id.inner_iv);
            if (pc.getColor() == -1) {
                outer.setBackgroundColor(context.getResources().getColor(R.color.c_d6d6d6));
                innerImg.setImageResource(R.color.color_white);
            } else {
                outer.setBackgroundColor(pc.getColor());
                innerImg.setVisibility(View.GONE);
            }
            canvasColorsLy.addItemView(v,i);
        }
        canvasColorsLy.setOnItemClick(new FlowLayout.CategoryClickListener() {
            @Override
            public void onItemClick(int i) {
                if(listener!=null){
                    listener.onCanvasColorSelected(canvasColors.get(i));
                }
            }
        });
    }

    /**
     * Closes an open target; otherwise it hides whichever of brushLy and canvasLy is open before
     * sliding the target in.
     */
    public void switchPanel(View targetView,
                            View brushLy,
                            View canvasLy){

        if (targetView.getVisibility() == View.VISIBLE) {

            slideOutAndHide(targetView);

        } else {
            if (brushLy.getVisibility() == View.VISIBLE) {
                slideOutAndHide(brushLy);
            }
            if (canvasLy.getVisibility() == View.VISIBLE) {
                slideOutAndHide(canvasLy);
            }
            slideIn(targetView);
        }
    }

}
