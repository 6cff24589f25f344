/*
 * Shows a dialog pinned to the bottom of the screen with primary, secondary and cancel buttons,
 * and passes taps on the first two to an ActionListener given through setListener. The constructor
 * wires the click handlers, and onCreate then sizes the window to the screen width and anchors it
 * to the bottom edge.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class BottomActionDialog extends Dialog {

	private List<String> items = new ArrayList<>();
	private Context context;
	public interface  ActionListener{
		public void onSecondAction();
		public void onPrimaryAction();
	}
	ActionListener listener;

	public BottomActionDialog(@NonNull Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		initViews();
	}
	private void initViews(){
		setContentView(R.layout.dialog_bottom_action);
		findViewById(R.id.action_primary).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, the primary and secondary buttons do nothing and do not
				// even close the dialog; only cancel always dismisses.
				if(listener != null ){
					// The listener runs before dismiss, so its code still sees the dialog open.
					listener.onPrimaryAction();
					dismiss();
				}
			}
		});
		findViewById(R.id.action_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null ){
					listener.onSecondAction();
					dismiss();
				}
			}
		});
		findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});


	}



	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		int margin = CommonUtils2.dpToPx(context,0);

		// The width is the screen width minus the margin on each side, and a y of 0 with BOTTOM
		// gravity puts the window flush with the bottom edge.
		lp.width = CommonUtils2.getScreenWidth(context) - margin * 2;
		lp.gravity = Gravity.BOTTOM;
		lp.y = 0;
		window.setAttributes(lp);

	}

}
