package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class PostImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Paint paint;
    private boolean showGif=false;

    public void setGifShow(boolean showGif){
    }

    public PostImageView(Context context) {
        super(context);
        init();
    }

    private void init(){
        paint=new Paint();
    }

    /**
     * Any Throwable thrown while drawing is printed and swallowed, so a failing image leaves the
     * view undrawn instead of ending the app.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try{
            super.onDraw(canvas);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public PostImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
