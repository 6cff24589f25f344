/*
 * Builds the spring festival page: onCreateView inflates the layout, fills three sections with
 * topic rows taken from SpringTxt.springItem, adds up to five related works from collection 16,
 * and writes today's date with a countdown to the lunar new year. Tapping a topic row looks up its
 * texts in the bundled JSON and opens SpringDetailActivity with them. Tapping a work opens one of
 * two poem detail screens, chosen by a stored preference. The more button opens the full
 * collection list.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import com.daltetec.com.xichuangzhu.AppPrefs;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.utils.AssetsFileUtils;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpringChunFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout sayLine, poemLine, historyLine, csutomLine, poemMore;
    private FontTextView say, poem, history, custom, origin, chun;
    /**
     * Null until the first topic tap; getJsonObject fills it then, and every later tap on this
     * fragment reuses it.
     */
    private JSONObject jsonObject;
    private TextView today;

    /**
     * Adds one clickable row per string in SpringTxt.springItem[index] to parent. On click the
     * JSON key is index followed by the row position, so index 1, row 3 reads the array under "13"
     * and index 0, row 12 reads "012".
     */
    private void addInfo(final int index, ViewGroup parent) {
        for (int i = 0; i < SpringTxt.springItem[index].length; i++) {
            final String item = SpringTxt.springItem[index][i];
            final View chunView = LayoutInflater.from(getActivity()).inflate(R.layout.childitem_three, null);
            // The loop counter is not effectively final, so the row position reaches the listener
            // through the view tag instead of a captured variable.
            chunView.setTag(i);
            TextView title = chunView.findViewById(R.id.item0);
            title.setText(item);
            chunView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing key or an unreadable file throws JSONException, which is only
                    // printed, so the tap then opens nothing.
                    try {
                        JSONArray array = getJsonObject(SpringChunFragment.this).getJSONArray("" + index + chunView.getTag());
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            if (array.get(i) != null) {
                                list.add((String) array.get(i));
                            }
                        }
                        LogUtils.e("list--" + list);
                        Intent intent = new Intent(getActivity(), SpringDetailActivity.class);
                        intent.putExtra("title", item);
                        // The cast holds because list was created as an ArrayList a few lines
                        // above.
                        intent.putStringArrayListExtra("info", (ArrayList<String>) list);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
            parent.addView(chunView);
        }
    }

    //添加关联作品
    private void addWorks() {
        CollectionDao poetryDao = new CollectionDao(getActivity());
        final List<CollectionWorks> list = poetryDao.getWorksByCollectionId("16");
        if (list != null) {
            // At most the first five works are shown, since the break fires once i reaches 5; a
            // null list adds nothing and leaves poemLine as inflated.
            for (int i = 0; i < list.size(); i++) {
                if (i > 4) break;
                final CollectionWorks collectionWorks = list.get(i);
                final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.childitem_springworks, null);
                TextView title = itemView.findViewById(2131362628);
                TextView author = itemView.findViewById(2131362622);
                title.setText(collectionWorks.getWork_title());
                author.setText(collectionWorks.getWork_author());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // A TRANS_LAYOUT value of 2 selects PoetryDetSecActivity; any other value
                        // opens PoetryDetailAct.
                        if (AppPrefs.getInt(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryDetailAct.class);
                        }
                        // The DAO holds the id as a string, while both detail screens receive it
                        // as an int extra.
                        intent.putExtra("workId",  Integer.parseInt(collectionWorks.getWork_id()));
                        startActivity(intent);
                    }
                });
                poemLine.addView(itemView);
            }
        }
    }


    //计算距离春节有多少天
    private void getNow() {
        // Compares the current moment with the first lunar day of the current Gregorian year and
        // writes the result into today.
        Calendar now = Calendar.getInstance();
        final int nowMonth = (now.get(Calendar.MONTH) + 1);
        final int nowDay = now.get(Calendar.DAY_OF_MONTH);

        // The first day of the lunar year that begins in the current year; the time of day stays
        // that of the current moment, so the gap below is whole days.
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(
                android.icu.util.TimeZone.getTimeZone(now.getTimeZone().getID()));
        lunar.setTime(now.getTime());
        lunar.set(android.icu.util.ChineseCalendar.EXTENDED_YEAR, now.get(Calendar.YEAR) + 2637);
        lunar.set(android.icu.util.ChineseCalendar.MONTH, 0);
        lunar.set(android.icu.util.ChineseCalendar.IS_LEAP_MONTH, 0);
        lunar.set(android.icu.util.ChineseCalendar.DATE, 1);
        // Cloning now keeps its time zone and settings, so only the instant is replaced by the
        // lunar new year.
        Calendar sping = (Calendar) now.clone();
        sping.setTimeInMillis(lunar.getTimeInMillis());
        // Integer division truncates toward zero. Example: with new year 3 days ahead startday is
        // 3 and the countdown reads 3 days; with it 1 day ahead the eve label is shown instead.
        int startday = (int) ((sping.getTimeInMillis() - now
                .getTimeInMillis()) / (1000 * 3600 * 24));

        // The eve and the first five days get fixed labels and skip the countdown below.
        if (startday == 1)
            today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，除夕。");
        else if (startday == 0)
            today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，正月初一。");
        else if (startday == -1)
            today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，正月初二。");
        else if (startday == -2)
            today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，正月初三。");
        else if (startday == -3)
            today.setText("今天是 " + nowMonth + " 月" + nowDay + " 日，正月初四。");
        else if (startday == -4)
            today.setText("今天是 " + nowMonth + " 月" + nowDay + " 日，正月初五。");
        else {
            // Once the first day of the current year has passed, the count is negative and only
            // the date is shown; it never counts toward the next year.
            if (startday <= 0) {
                // Reached from startday -5 downward, that is from the sixth day of the lunar year
                // to the end of the Gregorian year.
                today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日。");
            } else {
                today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，距离春节还有 " + startday + " 天。");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup must come before addInfo, addWorks and getNow, because those write
        // into sayLine, historyLine, csutomLine, poemLine and today and would hit null fields
        // otherwise.
        view = inflater.inflate(R.layout.fragment_spring_chun, container, false);
        sayLine = view.findViewById(R.id.say_line);
        historyLine = view.findViewById(R.id.history_line);
        csutomLine = view.findViewById(R.id.custom_line);
        poemLine = view.findViewById(R.id.poem_line);
        poemMore = view.findViewById(R.id.poem_more);
        say = view.findViewById(R.id.tv_say);
        history = view.findViewById(R.id.tv_history);
        custom = view.findViewById(R.id.tv_custom);
        poem = view.findViewById(R.id.tv_poem);
        origin = view.findViewById(R.id.tv_origin);
        chun = view.findViewById(R.id.tv_chun_title);
        today = view.findViewById(R.id.tv_today);
        poemMore.setOnClickListener(this);
        addInfo(0, sayLine);
        addInfo(1, historyLine);
        addInfo(2, csutomLine);
        addWorks();
        getNow();
        return view;
    }

    /** "更多" under the works opens the spring festival collection (id 16, the one addWorks reads). */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.poem_more) {
            Intent intent = new Intent(getActivity(), CatagoryListAct.class);
            intent.putExtra("collectionId", 16);
            startActivity(intent);
        }
    }

    /** The topic texts (assets/spring_festival.json), read once per fragment. */
    private static JSONObject getJsonObject(SpringChunFragment fragment) throws JSONException {
        // Its one caller is a row click listener set up in addInfo, so getActivity() is used while
        // that row is on screen.
        if (fragment.jsonObject == null) {
            fragment.jsonObject = new JSONObject(
                    AssetsFileUtils.getJsonFromAssets(fragment.getActivity(), "spring_festival.json"));
        }
        return fragment.jsonObject;
    }
}
