/*
 * Renders a chat with a bot as a list of three row kinds: question bubbles, answer cards and an
 * intro header. getItemViewType maps each item to a kind, createItemView inflates the matching
 * holder, and bindItem fills it. Answers are rendered as Markdown, follow-up suggestions appear on
 * the last answer only, and each message carries an audio state. That state is shared across
 * items: a tap or playAudio first clears every message to 0, marks one as 1, redraws the list and
 * only then calls the audio listener. The three listeners are optional, and without one the
 * matching tap does nothing.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.MarkdownCompleter;
import com.daltetec.com.xichuangzhu.model.CozeMessage;
import com.daltetec.com.xichuangzhu.model.Coze_online_info;
import com.daltetec.com.xichuangzhu.model.Prologue;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.viewholder.FeedViewHolder;
import com.daltetec.com.xichuangzhu.viewholder.SingleTextViewHolder;
import com.daltetec.com.xichuangzhu.viewholder.TwoTextViewHolder;

import java.util.List;

import io.noties.markwon.Markwon;
import view.listener.OnItemClickListener;

public class CozeChatAdapter extends LoadingListAdapter {

    public interface OnAudioClickListener {
        void onAudioClick(CozeMessage coze_message, int position);
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String text);
    }

    public interface OnMessageLongClickListener {
        void onMessageLongClick(View view, CozeMessage coze_message, int position, int rawX, int rawY);
    }

    /**
     * TYPE_PROLOGUE is also the fallback in createItemView for any view type other than answer or
     * question.
     */
    public static final int TYPE_PROLOGUE = 0;
    public static final int TYPE_ANSWER = 1;
    public static final int TYPE_QUESTION = 2;

    OnAudioClickListener audioListener;
    OnSuggestionClickListener suggestionListener;
    OnMessageLongClickListener longClickListener;
    /**
     * Created on first use and reused for every later render.
     */
    private Markwon markdown;

    public CozeChatAdapter(Context context) {
        super(context);
    }

    public CozeChatAdapter(Context context, List items) {
        super(context, items);
    }

    /**
     * appending is true while the answer is still incomplete. It is passed on to MarkdownCompleter
     * together with the text before Markwon renders the result.
     */
    private void renderMarkdown(TextView textView, String markdownText, boolean appending) {
        if (textView == null) {
            return;
        }
        // 最大宽度为屏幕宽度减去 72dp
        int maxAvailableWidth = context.getResources().getDisplayMetrics().widthPixels
                - DensityUtils.dp2px(context, 72f);
        // The width cap is applied before the empty check, so even an empty row keeps it. For
        // example, a 1080px screen where 72dp is 216px gives a cap of 864px.
        textView.setMaxWidth(maxAvailableWidth);

        if (TextUtils.isEmpty(markdownText)) {
            textView.setText("");
            return;
        }
        // Without a context no renderer is made, and the raw text is shown as is.
        if (markdown == null && context != null) {
            markdown = Markwon.create(context);
        }
        if (markdown != null) {
            markdown.setMarkdown(textView, MarkdownCompleter.completeMarkdown(markdownText, appending));
        } else {
            textView.setText(markdownText);
        }
    }

    private void bindLongPress(TextView textView, CozeMessage message, int position) {
        // The array holds the last touch point so the long-click callback, which gets no event,
        // can report where the finger was. It stays at -1, -1 if no down or move event was seen.
        final int[] rawXY = new int[]{-1, -1};
        textView.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                rawXY[0] = (int) event.getRawX();
                rawXY[1] = (int) event.getRawY();
            }
            // Returning false leaves the touch to the view, so normal long-click detection still
            // fires.
            return false;
        });
        textView.setOnLongClickListener(v -> dispatchLongClick(message, position, rawXY, v));
    }

    private boolean dispatchLongClick(CozeMessage message, int position, int[] rawXY, View view) {
        if (longClickListener != null) {
            longClickListener.onMessageLongClick(view, message, position, rawXY[0], rawXY[1]);
        }
        // The long press is always consumed, even when no listener is set.
        return true;
    }

    /**
     * Sets every message's audio status back to 0, so after one message is marked, only that
     * message shows the loading or playing state.
     */
    private void resetAudioLoading() {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof CozeMessage) {
                ((CozeMessage) item).setAudioLoadingStatus(0);
            }
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        super.bindItem(holder, position);
        if (holder instanceof SingleTextViewHolder) {
            // Question rows cast the item without a type check, so this relies on getItemViewType
            // giving this holder only to CozeMessage items.
            final CozeMessage message = (CozeMessage) items.get(position);
            SingleTextViewHolder singleTextViewHolder = (SingleTextViewHolder) holder;
            singleTextViewHolder.getTitleView().setText(message.getContent());
            bindLongPress(singleTextViewHolder.getTitleView(), message, position);
        } else if (holder instanceof FeedViewHolder) {
            final CozeMessage message = (CozeMessage) items.get(position);
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            String content = message.getContent();
            // An empty answer shows the like animation view instead. Otherwise the subtitle shows
            // the content length divided by 5 with integer division, plus two quote marks; for
            // example, 23 characters give 4''.
            if (TextUtils.isEmpty(content)) {
                feedViewHolder.getLikeAnimView().setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.getSubtitleView().setText((content.length() / 5) + "''");
                feedViewHolder.getLikeAnimView().setVisibility(View.GONE);
            }
            // The audio control appears only when the answer is complete, so an incomplete answer
            // cannot be tapped for audio.
            if (message.isAnswerCompleted()) {
                feedViewHolder.getContainerLayout().setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.getContainerLayout().setVisibility(View.GONE);
            }
            feedViewHolder.getContainerLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioListener != null) {
                        // Only one message is marked 1 at a time. The list is redrawn before the
                        // listener runs, so the loading animation shows at once.
                        resetAudioLoading();
                        message.setAudioLoadingStatus(1);
                        notifyDataSetChanged();
                        audioListener.onAudioClick(message, position);
                    }
                }
            });
            // Status 0 shows the static icon, 1 plays the loading animation and 2 plays the play
            // animation. Any other value leaves these views as the recycled holder had them.
            if (message.getAudioLoadingStatus() == 0) {
                feedViewHolder.getPlayAnimView().setVisibility(View.GONE);
                feedViewHolder.getImageView().setVisibility(View.VISIBLE);
            } else if (message.getAudioLoadingStatus() == 1) {
                feedViewHolder.getPlayAnimView().setAnimation("audio_text_loading.json");
                feedViewHolder.getPlayAnimView().playAnimation();
                feedViewHolder.getPlayAnimView().setVisibility(View.VISIBLE);
                feedViewHolder.getImageView().setVisibility(View.GONE);
            } else if (message.getAudioLoadingStatus() == 2) {
                feedViewHolder.getPlayAnimView().setAnimation("audio_play.json");
                feedViewHolder.getPlayAnimView().playAnimation();
                feedViewHolder.getPlayAnimView().setVisibility(View.VISIBLE);
                feedViewHolder.getImageView().setVisibility(View.GONE);
            }
            renderMarkdown(feedViewHolder.getTitleView(), content, !message.isAnswerCompleted());
            RecyclerView recyclerView = feedViewHolder.getRecyclerView();
            // Suggestions show only on the last item, so an older answer hides its suggestions
            // once a newer row is added and the older row is rebound.
            if (message.getFollow_up() != null && message.getFollow_up().size() > 0 && position == items.size() - 1) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // A new TextListAdapter is made on every bind, and each tapped suggestion is
                // passed to the listener as a String.
                TextListAdapter adapter = new TextListAdapter(context, message.getFollow_up());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object object, int position1) {
                        if (suggestionListener != null) {
                            suggestionListener.onSuggestionClick((String) object);
                        }
                    }
                });
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            // Auto-play runs once: the flag is cleared so later rebinds do not start it again,
            // and the click that starts audio runs after the current layout pass.
            if (message.isStartPlay() && message.isAnswerCompleted()) {
                message.setStartPlay(false);
                feedViewHolder.getContainerLayout().post(() -> {
                    feedViewHolder.getContainerLayout().performClick();
                    notifyDataSetChanged();
                });
            }
            // Long press on the answer text goes through the same path as question rows and
            // reports this message and its position.
            bindLongPress(feedViewHolder.getTitleView(), message, position);
        } else if (holder instanceof TwoTextViewHolder) {
            // Prologue items also get this holder, but only Coze_online_info items are filled
            // here.
            if (items.get(position) instanceof Coze_online_info) {
                Coze_online_info info = (Coze_online_info) items.get(position);
                TwoTextViewHolder twoTextViewHolder = (TwoTextViewHolder) holder;
                if (!TextUtils.isEmpty(info.getDescription())) {
                    twoTextViewHolder.getSecondTextView().setText("简介：" + info.getDescription());
                    twoTextViewHolder.getSecondTextView().setVisibility(View.VISIBLE);
                    twoTextViewHolder.getSecondTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap switches between 3 lines and 999 lines; any limit other
                            // than 3 goes back to 3.
                            int maxLines = twoTextViewHolder.getSecondTextView().getMaxLines();
                            if (maxLines == 3) {
                                int newMaxLines = 999;
                                twoTextViewHolder.getSecondTextView().setMaxLines(newMaxLines);
                            } else {
                                twoTextViewHolder.getSecondTextView().setMaxLines(3);
                            }
                        }
                    });
                } else {
                    twoTextViewHolder.getSecondTextView().setVisibility(View.GONE);
                }
                // The prologue text comes from the onboarding info, which must be present here.
                if (!TextUtils.isEmpty(info.getOnboarding_info().getPrologue())) {
                    twoTextViewHolder.getFirstTextView().setText(info.getOnboarding_info().getPrologue());
                    twoTextViewHolder.getFirstTextView().setVisibility(View.VISIBLE);
                } else {
                    twoTextViewHolder.getFirstTextView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ANSWER) {
            return new FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false));

        }else if (viewType == TYPE_QUESTION) {
            return new SingleTextViewHolder(LayoutInflater.from(context).inflate(R.layout.single_text_item, parent, false));

        }else {
            return new TwoTextViewHolder(LayoutInflater.from(context).inflate(R.layout.two_text_right_line_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof CozeMessage) {
            // Only a type of "question" makes a question row; any other CozeMessage, including one
            // with a null type, becomes an answer.
            if ("question".equals(((CozeMessage) object).getType())) {
                return TYPE_QUESTION;
            }
            return TYPE_ANSWER;
        }else if (object instanceof Prologue || object instanceof Coze_online_info) {
            return TYPE_PROLOGUE;
        }
        // Items of other classes fall through to the base class's own type.
        return super.getItemViewType(position);
    }



    public void setAudioListener(OnAudioClickListener audioListener) {
        this.audioListener = audioListener;
    }

    public void setSuggestionListener(OnSuggestionClickListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    public void setLongClickListener(OnMessageLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Reports the last position in the list, whatever index the message has. It does nothing when
     * there is no listener, the list is empty or the message is null.
     */
    public void playAudio(CozeMessage message) {
        if (audioListener != null && items.size() > 0 && message != null) {
            resetAudioLoading();
            message.setAudioLoadingStatus(1);
            notifyDataSetChanged();
            audioListener.onAudioClick(message, items.size() - 1);
        }
    }

}
