/*
 * Shows a bottom sheet with a grid of posting channels grouped under text headers, and sends a
 * tapped channel to the matching compose, recording or speech-evaluation screen. The constructors
 * fill the shared items list with header strings and MyModel entries; initViews then binds that
 * list to a three-column grid in which headers span the whole row. A channel tap needs a signed-in
 * LCUser, closes the dialog and calls openChannel, which picks the target activity and its extras
 * from the channel id and passes along the optional work and postTag. The work comes from a
 * constructor or is fetched later by id.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDialog extends Dialog {
	private Context context;
	private LinearLayout circleButton;
	private RecyclerView recyclerView;
	/**
	 * Id sent to loadWork; only the String constructor sets it.
	 */
	private String workId;
	/**
	 * Optional poem, forwarded to target screens in its toString form; it may be null, and a load
	 * by id fills it in later.
	 */
	private Works work;
	/**
	 * Mixed list: String entries are section headers and MyModel entries are tappable channels.
	 * The adapter, the span lookup and both view holders branch on this type.
	 */
	private List<Object> items;
	private PostTag postTag;
	/**
	 * When true, openChannel uses startActivityForResult, which needs context to be an Activity.
	 */
	private boolean forResult;
	private class ChannelAdapter extends RecyclerView.Adapter {
		/**
		 * getItemViewType returns the literals 1 and 0 directly, and onCreateViewHolder compares
		 * against these constants.
		 */
		private final int modelType = 1;
		private final int textType = 0;

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (items.get(position) instanceof MyModel) {
				return 1;
			}
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder instanceof ModelViewHolder) {
				((ModelViewHolder) viewHolder).initData(position);
			} else {
				((HeaderViewHolder) viewHolder).initData(position);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == textType) {
				// Headers are plain TextViews built in code, with no inflated layout.
				return new HeaderViewHolder(new TextView(context));
			} else {
				return new ModelViewHolder(LayoutInflater.from(context).inflate(R.layout.button_model_layout, parent, false));
			}
		}
	}
	private class HeaderViewHolder extends  RecyclerView.ViewHolder{
		private TextView headerView;
		public HeaderViewHolder(View itemView) {
			super(itemView);
			headerView = (TextView)itemView;
			// Header styling is fixed here once per holder: gray text, size 15, and 15 dp of
			// bottom padding to separate the header from its cells.
			headerView.setTextColor(context.getResources().getColor(R.color.light_gray));
			headerView.setTextSize(15);
			headerView.setPadding(0,0,0,
					CommonUtils2.dpToPx(context,15));

		}
		public void initData(int position) {
			if(items.get(position) instanceof String){
				headerView.setText((String)items.get(position));
			}

		}


	}
	private class ModelViewHolder extends RecyclerView.ViewHolder {

		private TextView nameView;
		private TextView tagView;
		private View rootView;

		public ModelViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.model_name);
			tagView = itemView.findViewById(R.id.model_tag);
			rootView = itemView;
		}

		public void initData(int position) {

			if (items.get(position) instanceof MyModel) {
				final MyModel model = (MyModel) items.get(position);
				// text mode "2" shows converted labels
				if(XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
					// A conversion failure is only logged, and the labels are not set for this
					// bind.
					try {
						nameView.setText(ChineseConverter.getInstance().convert(model.getName()));
						tagView.setText(ChineseConverter.getInstance().convert(model.getTag()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					nameView.setText(model.getName());
					tagView.setText(model.getTag());
				}
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A signed-out user is sent to login and the dialog stays open; a
						// signed-in user sees it close before the target screen starts.
						if (LCUser.getCurrentUser() == null) {
							context.startActivity(new Intent(context, LoginActivity.class));
							return;
						}
						dismiss();
						openChannel(model);
					}
				});

			}
		}
	}

	/**
	 * Picks the target in three steps: the speech-eval id, then the audio channel ids, then every
	 * other id goes to NormalWriteActivity, where the switch sets the showWork, showImg, needImg
	 * and needWork flags for each channel.
	 */
	private void openChannel(MyModel model) {
		String modelId = model.getId();
		Intent writeIntent;
		if ("work_speech_eval".equals(modelId)) {
			// Speech evaluation cannot start without a poem, so a tip is shown and nothing
			// launches. This also happens when a load by id has not finished or returned nothing.
			if (work == null) {
				ToastUtils.showMessage(context.getString(R.string.recite_err_tip));
				return;
			}
			writeIntent = new Intent(context, SearchBrowseSpeechEvalActivity.class);
			writeIntent.putExtra("work", work.toString());
			writeIntent.putExtra("mode", "recite");
		}

		else if (modelId.equals("56ebd9e57db2a20052ff4c96") || modelId.equals("56ebd9e57db2a20052ff4c96") || modelId.equals("58e728258d6d81006174b7f1")) {
			// Audio channels open the recorder with the channel id; the work is optional here.
			writeIntent = new Intent(context, RecordAudioActivity.class);
			writeIntent.putExtra("channelId", modelId);
			if (work != null) {
				writeIntent.putExtra(Works.class.getSimpleName(), work.toString());
			}
			// Two entries share one audio channel id, so the label is the only thing that marks
			// the recitation entry and selects tab 1.
			if(model.getName().equals("背诵")){
				writeIntent.putExtra("tab", 1);
			}
		} else {
			writeIntent = new Intent(context, NormalWriteActivity.class);
			writeIntent.putExtra("channelId", modelId);
			// For example, 5ca36f480237d700688ae299 gets showWork, showImg and needImg true and
			// needWork false, with no work extra, while any id not listed falls to default with
			// only showImg true.
			switch (modelId) {

				case "6528226b44fa007c59686e6e":
				case "652536ba44fa007c5966ab51":
				case "56f5f82a75c4cd4ccfc39ba3":
				{
					if (work != null) {
						writeIntent.putExtra("work", work.toString());
					}
					if (postTag != null) {
						writeIntent.putExtra("postTag", postTag.toString());
					}
					writeIntent.putExtra("showWork", true);
					writeIntent.putExtra("showImg", false);
					writeIntent.putExtra("needImg", false);
					writeIntent.putExtra("needWork", true);
					break;
				}

				case "56ebd9b4816dfa0052dc3618":
				case "56ebdd3f731956005d0d557f":
				case "56ebd7ebda2f60004c8218d2":
				{
					if (work != null) {
						writeIntent.putExtra("work", work.toString());
					}
					if (postTag != null) {
						writeIntent.putExtra("postTag", postTag.toString());
					}
					writeIntent.putExtra("showWork", true);
					writeIntent.putExtra("showImg", true);
					writeIntent.putExtra("needImg", true);
					writeIntent.putExtra("needWork", true);
					break;
				}
				case "5ca36f480237d700688ae299": {
					writeIntent.putExtra("showWork", true);
					writeIntent.putExtra("showImg", true);
					writeIntent.putExtra("needImg", true);
					writeIntent.putExtra("needWork", false);
					break;
				}
				case "5e5e558c21b47e0081e6c591": {
					if (work != null) {
						writeIntent.putExtra("work", work.toString());
					}
					writeIntent.putExtra("showWork", true);
					writeIntent.putExtra("showImg", true);
					writeIntent.putExtra("needImg", true);
					writeIntent.putExtra("needWork", false);
					break;
				}
				default:
					writeIntent.putExtra("showWork", false);
					writeIntent.putExtra("showImg", true);
					writeIntent.putExtra("needImg", false);
					writeIntent.putExtra("needWork", false);
			}

		}
		// This runs after every branch that launches, so postTag also reaches the recorder and
		// speech-eval screens.
		if(postTag != null){
			writeIntent.putExtra("postTag", postTag.toString());
		}
		// Request code 19 identifies the result in the host Activity's onActivityResult; the cast
		// throws if the dialog was built with a non-Activity context.
		if(forResult){
			((Activity)context).startActivityForResult(writeIntent, 19);
		}else {
			context.startActivity(writeIntent);
		}
	}

	public ChannelDialog(@NonNull Context context) {
		this(context, null, null);
	}
	public ChannelDialog(@NonNull Context context, Works work) {
		this(context, work, null);
	}

	/**
	 * Starts with no work and fetches it by id in the background; work stays null until the
	 * callback succeeds.
	 */
	public ChannelDialog( @NonNull  Context context, String workId) {
		this(context, null, null);
		this.workId = workId;
		loadWork();
	}

	public ChannelDialog( Context context,boolean forResult) {
		this(context, null, null, forResult);
	}

	public ChannelDialog(Context context, Works work, PostTag postTag) {
		this(context,work,postTag,false);
	}

	/**
	 * Every other constructor ends up here. It builds the fixed channel list in display order
	 * before initViews, because the adapter and span lookup read items as soon as they are bound.
	 */
	public ChannelDialog(@NonNull Context context, Works work,PostTag postTag,boolean forResult) {
		super(context, R.style.Dialog);
		this.context = context;
		this.work = work;
		this.postTag = postTag;
		this.forResult = forResult;
		items = new ArrayList<>();
		// Each String begins a full-width group header, and the MyModel entries after it are that
		// group's cells, three to a row.
		items.add("音");
		items.add(new MyModel("56ebd9e57db2a20052ff4c96","语音", "诗词朗读"));
		items.add(new MyModel("56ebd9e57db2a20052ff4c96","背诵", "诗词背诵"));
		// This entry's id is not a hex id; openChannel matches it first to route to speech
		// evaluation, and the labels come from string resources.
		items.add(new MyModel("work_speech_eval",context.getString(R.string.eval_recite_title), context.getString(R.string.eval_recite_subtitle)));
		items.add(new MyModel("58e728258d6d81006174b7f1","音乐", "把诗唱出来"));
		items.add("文");
		items.add(new MyModel("56f5f82a75c4cd4ccfc39ba3","笔记", "读诗感受"));
		items.add(new MyModel("56ebdbaf731956005c24be9a","原创", "古诗词原创"));
		items.add(new MyModel("5aefccf8fb4ffe0068c149d3","新诗", "现代诗原创"));
		items.add(new MyModel("5a25149b0b616000459af427","随笔", "文化漫谈"));
		items.add(new MyModel("5b703c4ba22b9d0031849e61","故事", "写一个故事"));
		items.add(new MyModel("6525455542d451506afbb97b","楹联", "楹联创作"));
		items.add(new MyModel("6528226b44fa007c59686e6e","作文", "作文写作"));
		items.add(new MyModel("652536ba44fa007c5966ab51","点评", "诗词点评"));
		items.add(new MyModel("64e02aa8c0574c761c5e3cfe","动态", "生活点滴"));
		items.add("图");
		items.add(new MyModel("56ebd9b4816dfa0052dc3618","写字", "诗文抄录"));
		items.add(new MyModel("56ebdd3f731956005d0d557f","绘画", "诗情画意"));
		items.add(new MyModel("56ebd7ebda2f60004c8218d2","配图", "诗词配图"));
		items.add(new MyModel("5ca36f480237d700688ae299","篆刻", "金石艺术"));
		items.add(new MyModel("5e5e558c21b47e0081e6c591","国风", "古风、汉服"));
		items.add(new MyModel("65281fe044fa007c59686e1a","古籍", "古籍欣赏"));
		initViews();

	}
	private void loadWork() {
		Map<String, Object> map = new HashMap<>();
		map.put("workId", workId);
		// The result is stored only when non-null. On an error the work stays unset, and the grid
		// is not refreshed because the work is only read when a channel is opened.
		CloudApi.callFunction("getWorkById", map, new FunctionCallback<Works>() {
			@Override
			public void done(Works object, LCException e) {
				if (object != null) {
					work = object;
				}
			}
		});
	}
	private void initViews(){
		setContentView(R.layout.content_channel_dialog);
		recyclerView = findViewById(R.id.content);
		// Forces the list to the full screen width, whatever width the layout declares.
		recyclerView.getLayoutParams().width = CommonUtils2.getScreenWidth(context);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
		recyclerView.setLayoutManager(layoutManager);
		// On the three-column grid, a channel fills one cell and a header spans all three, so each
		// group starts on a new row.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if(items.get(position)instanceof MyModel){
					return 1;
				}else {
					return 3;
				}
			}
		});
		recyclerView.setAdapter(new ChannelAdapter());
		circleButton = findViewById(R.id.circle_button);
		circleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the channel overview screen with no login check, unlike the channel cells.
				context.startActivity(new Intent(context, ChannelCircleActivity.class));
				dismiss();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Uses the full screen width, matching the list width set in initViews, with the window
		// anchored to the bottom edge.
		lp.width = CommonUtils2.getScreenWidth(context);
		lp.gravity = Gravity.BOTTOM;
		lp.y = 0;
		window.setAttributes(lp);

	}
}
