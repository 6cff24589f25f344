/*
 * Provides a touch-drawing View that keeps an off-screen ARGB bitmap with its own Canvas, and
 * passes each touch event to the current pen tracker (penTool) along with that canvas. onDraw
 * copies the bitmap to the screen and then lets the tracker draw on the view's canvas. Finished
 * stroke groups sit in penTool.mPdList and undone groups in penTool.undoList; undo, redo and
 * redrawAll wipe the bitmap and replay the remaining groups. initBitmap must run before any
 * drawing or touch handling, because bitmap and canvas stay null until it does. canvasCode is
 * static, so every instance shares one mode.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import com.daltetec.com.xichuangzhu.utils.GlMaxTextureSize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;

public class NewDrawPenView extends View {
	private final static String TAG = "DrawPenView";
	private Context context;
	private Canvas canvas;
	private Bitmap bitmap;

	private Paint paint;

	public static final int clearCode = 0;
	public static final int pen_pencil = 1;
	public static final int pen_brush = 2;

	/**
	 * Shared by every instance, since it is static. onDraw branches on it, and clearCode makes the
	 * next onDraw wipe the bitmap.
	 */
	public static int canvasCode = pen_pencil;
	/**
	 * The pen mode that clearCanvas puts back into canvasCode after a wipe.
	 */
	private int penConfig = pen_pencil;
	/**
	 * Set on any touch and reset by clearCanvas.
	 */
	private boolean hasDrawn;



	private CollectAction penTool;// 当前笔信息

	private int paintColor;
	private int strokeWidth = 40;
	private int bckColor = Color.TRANSPARENT;
	public NewDrawPenView(Context context) {
		super(context);
		init(context);
	}

	public NewDrawPenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewDrawPenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int maxBitmapSize;
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		this.context = context;
		// Raises the reported texture limit to at least 8000, and initBitmap clamps both bitmap
		// dimensions to it.
		maxBitmapSize = GlMaxTextureSize.getMaxTextureSize();
		if (maxBitmapSize < 8000) {
			maxBitmapSize = 8000;
		}
		paintColor = context.getResources().getColor(R.color.color_black);//默认
		// Starts with SwipeTracker, which is the tracker setCanvasCode uses for the default
		// pen_pencil mode.
		penTool = new SwipeTracker(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAlpha(0xff);
		paint.setAntiAlias(true);
		paint.setStrokeMiter(1);
	}



	/**
	 * Clamps each side separately, so with a limit of 8000 a request of 9000x500 becomes 8000x500.
	 * On OutOfMemoryError, bitmap and canvas keep their previous values, which are null on the
	 * first call.
	 */
	public void initBitmap(int w, int h) {
		try {
			if (w > maxBitmapSize) {
				w = maxBitmapSize;
			}
			if (h > maxBitmapSize) {
				h = maxBitmapSize;
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			// bckColor is transparent, and cropBitmap uses this exact value to tell ink from
			// background.
			canvas.drawColor(bckColor);
		} catch (OutOfMemoryError localOutOfMemoryError) {
			localOutOfMemoryError.printStackTrace();
		}
	}



	public boolean canRedo() {
		return (penTool.undoList != null) && (penTool.undoList.size() > 0);
	}

	public boolean canUndo() {
		return (penTool.mPdList != null) && (penTool.mPdList.size() > 0);
	}

	public void clearPenData(){
		penTool.clearData();
	}

	/**
	 * Replays each stored group in order by copying it into pathList and drawing it onto the
	 * bitmap canvas. Afterwards pathList still holds the last group's strokes.
	 */
	public void redrawAll() {
		//清空原来画布
		bitmap.eraseColor(bckColor);
		for (int i = 0; i < penTool.mPdList.size(); i++) {
			ArrayList<DrawStroke> list = penTool.mPdList.get(i);
			penTool.pathList = new ArrayList<>();
			penTool.pathList.addAll(list);
			penTool.draw(canvas);
		}
		invalidate();
	}
	public void redo() {
		if (!canRedo())
			return;
		bitmap.eraseColor(bckColor);
		// Moves the most recently undone group back to the end of the drawn list. redrawAll erases
		// the bitmap again and repaints everything.
		ArrayList<DrawStroke> pd = penTool.undoList.remove(penTool.undoList.size() - 1);
		penTool.mPdList.add(pd);
		redrawAll();
	}
	/**
	 * 清空画布
	 */
	public void clearCanvas() {

		LogUtils.log("af222----" + canvasCode);
		// CLEAR mode turns every pixel fully transparent, whatever bckColor is.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		// 这里要将其模式重设回去，不然擦除后，不能正常画画
		paint.setXfermode(null);
		hasDrawn = false;
		penTool.reset();
		// Without this reset, canvasCode would stay clearCode and every later onDraw would wipe
		// the bitmap again.
		canvasCode = this.penConfig;//清空画布后，进入画画状态
		LogUtils.log("af333----" + canvasCode);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getCanvasCode() {
		return canvasCode;
	}

    public ArrayList<ArrayList<DrawStroke>> getDrawList() {
        return penTool.mPdList;
    }

    public int getFactor(){
        return penTool.getFactor();
    }
	public boolean getHasDraw() {
		return hasDrawn;
	}

	public int getStrokeWidth() {
		return this.strokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogUtils.log("af000----" + canvasCode);
		// The finished strokes stored in the bitmap go down first, so the tracker's drawing below
		// appears on top of them.
		canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
		switch (canvasCode) {
			case clearCode:
				// Runs only once per clear request, because clearCanvas switches canvasCode back
				// to penConfig.
				this.clearCanvas();
				break;
			case pen_pencil:
				penTool.draw(canvas);
				break;
			case pen_brush:
				penTool.draw(canvas);
				break;
			default:
				Log.e(TAG, "onDraw" + Integer.toString(canvasCode));
				break;
		}

		super.onDraw(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hasDrawn = true;
		MotionEvent copyEvent = MotionEvent.obtain(event);
		// The tracker gets a copy of the event plus the bitmap canvas, so strokes can be committed
		// straight to the bitmap.
		penTool.onTouch(copyEvent, canvas, this);

		switch (copyEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (this.timeListener != null)
					this.timeListener.onTouch();
				break;
			case MotionEvent.ACTION_MOVE://滑动
				if (this.timeListener != null)
					this.timeListener.onTouch();
				break;
			case MotionEvent.ACTION_UP:

				// The release time goes to the listener so it can record when the last stroke
				// ended.
				long currentTime = System.currentTimeMillis();
				if (this.timeListener != null) {
					this.timeListener.onTouchUp(currentTime);
				}
				break;
		}
		invalidate();
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}

	/**
	 * The pen modes assign a new tracker object. clearCode keeps the current tracker and only
	 * changes the mode.
	 */
	public void setCanvasCode(int canvasCode) {
		NewDrawPenView.canvasCode = canvasCode;
		switch (canvasCode) {
			case pen_pencil:
				penTool = new SwipeTracker(context);
				break;
			case pen_brush:
				penTool = new PenTracker(context);
				break;
		}
		if (penTool.hasPaint())
			penTool.setPaint(paint);

		invalidate();
		LogUtils.log("af111----" + canvasCode);
	}

	/** 铅笔与毛笔之间切换。 */
	public void switchBrush() {
		// Any mode other than pen_brush switches to pen_brush; for example, clearCode (0) becomes
		// pen_brush (2).
		int code = canvasCode == pen_brush ? pen_pencil : pen_brush;
		setPenconfig(code);
		setCanvasCode(code);
	}

	public void setFactor(float velCalFactor ) {
		penTool.setFactor(velCalFactor);
	}


	public TouchListener timeListener;

	public void setGetTimeListener(TouchListener mListener) {
		this.timeListener = mListener;
	}

	public void setPaintColor(int color) {
		this.paintColor = color;
		this.paint.setColor(color);
		// PenTracker is given the colour directly as well as through the shared paint.
		if (penTool instanceof PenTracker)
			((PenTracker) penTool).setPenColor(paintColor);
		penTool.setPaint(paint);
	}


	public void setPenconfig(int pen_code) {
		this.penConfig = pen_code;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.paint.setStrokeWidth(strokeWidth);
		penTool.setPaint(paint);
	}

	public interface TouchListener {
		void onTouch();
		void onTouchUp(long lastCharTime);
	}

	public void setDrawList(ArrayList<ArrayList<DrawStroke>> list){
        // Stores the caller's list object itself. No redraw happens until redrawAll, undo or redo
        // runs.
        penTool.mPdList = list;
    }

    public void configure(int color, int strokeWidth, float ratio) {
        this.paintColor = color;
        this.strokeWidth = strokeWidth;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        penTool.setFactor(ratio);
        penTool.setPaint(paint);
    }

	/**
	 * With one group left, the group moves to undoList, the bitmap is erased and the mode switches
	 * to clearCode, so the next onDraw calls clearCanvas. With more groups, the last one moves to
	 * undoList and the rest are replayed.
	 */
	public void undo() {
		if (!canUndo())
			return;
		if (penTool.mPdList.size() == 1) {//只有一张图片,如果再点击，则清空画布
			// 先把lastPd 存起来
			ArrayList<DrawStroke> pd = penTool.mPdList.remove(penTool.mPdList.size() - 1);
			penTool.undoList.add(pd);
			//清空画布
			bitmap.eraseColor(bckColor);
			setCanvasCode(clearCode);
			return;

		}
		bitmap.eraseColor(bckColor);
		ArrayList<DrawStroke> pd = penTool.mPdList.remove(penTool.mPdList.size() - 1);
		penTool.undoList.add(pd);
		redrawAll();
	}

	/**
	 * 裁剪Bitmap,指定留白
	 *
	 * @param whiteSpace 留白尺寸
	 * @return 裁剪后的图像
	 */

	public Bitmap cropBitmap(int whiteSpace) {
		// Finds the first row from the top and from the bottom, and the first column from the left
		// and from the right, that holds a pixel different from bckColor. On a blank bitmap all
		// four bounds stay 0.
		if(bitmap != null) {
			int bitmapHeight = bitmap.getHeight();
			int bitmapwidth = bitmap.getWidth();
			int []pixels = new int[bitmapwidth];
			int top = 0;
			boolean flag=false;
			for (int h = 0; h < bitmapHeight; h++) {
				// Reads one full row into pixels.
				bitmap.getPixels(pixels, 0, bitmapwidth, 0, h, bitmapwidth, 1);
				for (int w = 0; w < pixels.length; w++) {
					if (pixels[w] != bckColor) {
						top = h;
						flag=true;
						break;
					}
				}
				if (flag) {
					break;
				}
			}
			int bottom = 0;
			flag = false;
			for (int h = bitmapHeight - 1; h >= 0; h--) {
				bitmap.getPixels(pixels, 0, bitmapwidth, 0, h, bitmapwidth, 1);
				for (int w = 0; w < pixels.length; w++) {
					if (pixels[w] != bckColor) {
						bottom = h;
						flag=true;
						break;
					}
				}
				if (flag) {
					break;
				}
			}
			int[] pixl = new int[bitmapHeight];
			int left = 0;
			flag = false;
			for (int w = 0; w < bitmapwidth; w++) {
				// Reads one full column, using a stride of 1.
				bitmap.getPixels(pixl, 0, 1, w, 0, 1, bitmapHeight);
				for (int h = 0; h < pixl.length; h++) {
					if (pixl[h] != bckColor) {
						flag = true;
						left = w;
						break;
					}
				}
				if (flag) {
					break;
				}
			}
			int right = 0;
			flag = false;
			for (int w = bitmapwidth-1; w >0 ; w--) {
				bitmap.getPixels(pixl, 0, 1, w, 0, 1, bitmapHeight);
				for (int h = 0; h < pixl.length; h++) {
					if (pixl[h] != bckColor) {
						flag = true;
						right = w;
						break;
					}
				}
				if (flag) {
					break;
				}
			}


			// A negative margin is treated as zero.
			if (whiteSpace < 0) {
				whiteSpace = 0;
			}
			// Example: on a 100x100 bitmap with ink in rows 20–30 and columns 40–50, a whiteSpace
			// of 5 gives left 35, top 15, right 55 and bottom 35, so the crop is 20x20 at (35,15).
			left -= whiteSpace;
			if (left <= 0) {
				left = 0;
			}
			top -= whiteSpace;
			if (top <= 0) {
				top = 0;
			}
			right += whiteSpace;
			// Clamps the edge to the last valid pixel index.
			right=right>bitmapwidth-1?bitmapwidth-1:right;
			bottom += whiteSpace;
			bottom=bottom>bitmapHeight-1?bitmapHeight-1:bottom;
			return Bitmap
					.createBitmap(bitmap, left, top, right - left, bottom - top);
		}
		return null;
	}
}
