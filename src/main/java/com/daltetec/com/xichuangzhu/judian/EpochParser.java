/*
 * Turns dictionary lookup responses into small HTML snippets: formatEpochs renders reign-era
 * entries, formatPlaceNames renders historical place names, and parseWordXml converts word-entry
 * XML through DictionaryTextUtils. Both JSON formatters expect an outer object whose "data" field
 * is itself a JSON object held as a string. Both return "未找到相关释义" when their array is absent or
 * empty. Each bullet line starts with "&bull; " and ends in "<br/>". The language field, set
 * through setLanguage, is the only state and only steers parseWordXml; the shared getInstance
 * object carries it across callers.
 */
package com.daltetec.com.xichuangzhu.judian;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpochParser {

    /**
     * Created lazily by getInstance without synchronization; the constructor is public too, so
     * callers may hold their own instances with separate language values.
     */
    private static EpochParser instance;
    /**
     * Starts empty, so parseWordXml takes the English path only after setLanguage("ENGLISH") or
     * when the XML carries certain tags.
     */
    private String language;

    public static EpochParser getInstance() {
        if (instance == null) {
            instance = new EpochParser();
        }
        return instance;
    }

    public EpochParser() {
        language = "";
    }

    /**
     * Picks a heading field that every epoch fills, checks whether headings repeat and whether
     * years differ, and groups and sorts when both hold. It then either lists each epoch on its
     * own line or prints one start–end year range per heading group. word is consulted only when
     * headings are all distinct. A JSONException can only come from parsing the outer object or
     * its data field, before anything is appended, so that case prints the trace and returns the
     * empty string.
     */
    public String formatEpochs(String json, String word) {
        String htmlStr = "";
       try {
           JSONObject jsonObject = new JSONObject(json);
           // data is parsed a second time from its string form; a missing data field yields an
           // empty string, which fails to parse and lands in the catch.
           String data = jsonObject.optString("data");
           JSONObject dataJson = new JSONObject(data);

           JSONArray epochs = dataJson.optJSONArray("epochs");
           if (epochs != null && epochs.length() > 0) {
               //创建存放Epoch的集合
               ArrayList<JSONObject> epochList = new ArrayList<>();
               for (int i = 0; i < epochs.length(); i++) {
                   JSONObject epoch = epochs.optJSONObject(i);
                   epochList.add(epoch);
               }
               /*首先判断一级大科的数据是否为空或者为null
               * 一级大标题有三种情况
               * 1.emperorName 帝名
               * 2.regime 朝代
               * 3.emperor 帝王
               * 当三种大标题都为空或者为null的时候不进行排序，只显示年份
               * */
               //一级大标题排序的方式
               String first_sort = "";
               //所有epoch该字段都有值（不为空且不为"null"）的标识
               boolean isEmperorName = true;
               boolean isRegime = true;
               boolean isEmperor = true;
               for (int i = 0; i < epochList.size(); i++) {
                   JSONObject epoch = epochList.get(i);
                   if (TextUtils.isEmpty(epoch.optString("emperorName")) || epoch.optString("emperorName").equals("null")) {
                       isEmperorName = false;
                   }
                   if (TextUtils.isEmpty(epoch.optString("regime")) || epoch.optString("regime").equals("null")) {
                       isRegime = false;
                   }
                   if (TextUtils.isEmpty(epoch.optString("emperor")) || epoch.optString("emperor").equals("null")) {
                       isEmperor = false;
                   }
                   if (TextUtils.isEmpty(epoch.optString("period")) || epoch.optString("period").equals("null")) {
                       //period是否赋值
                   }
                   if (TextUtils.isEmpty(epoch.optString("adLunarYear")) || epoch.optString("adLunarYear").equals("null")) {
                       //adLunarYear是否赋值
                   }
               }

               // Priority is emperorName, then regime, then emperor; if none is filled in every
               // epoch, first_sort stays empty and later lookups all use that empty key.
               if (isEmperorName) {
                   first_sort = "emperorName";
               } else if (isRegime) {
                   first_sort = "regime";
               } else if (isEmperor) {
                   first_sort = "emperor";
               }

               //取出first_sort相关的数据，放入一个List集合中
               List<String> first_data = new ArrayList<>();
               for (JSONObject epoch : epochList) {
                   first_data.add(epoch.optString(first_sort));
               }

               /*//将一科的数据List集合的数据赋给Set集合，去重
               * 如果List集合和Set集合的长度一致说明没有数据重复，反之重复
               * */
               Set<String> set = new LinkedHashSet<>(first_data);
               // LinkedHashSet keeps first-occurrence order, so distinctList ranks each heading by
               // where it first appears: headings [A, B, A] give distinctList [A, B], and since 3
               // ≠ 2, isDistinct is false.
               List<String> distinctList = new ArrayList<>(set);//去重后的一级大科的List数据
               boolean isDistinct = first_data.size() == set.size();
               //创建存放生效时间的集合
               List<String> first_adLunarYear_data = new ArrayList<>();
               for (JSONObject epoch : epochList) {
                   first_adLunarYear_data.add(epoch.optString("adLunarYear"));
               }
               //将一科时间的数据List集合的数据赋给Set集合，去重
               Set<String> adLunarYearSet = new LinkedHashSet<>(first_adLunarYear_data);
               //所有生效时间都相同的标识
               boolean isAppkunarYearSort = 1 == adLunarYearSet.size();

               /*一级数据有重复且生效时间不全相同时进行排序
                * 否则保持原始顺序
               * */
               final String key = first_sort;
               // Grouping happens only when a heading repeats and the years are not all equal; key
               // is a final copy so the anonymous comparator can read first_sort.
               if (!isDistinct && !isAppkunarYearSort) {
                   //按一级大标题分组排序
                   Collections.sort(epochList, new Comparator<JSONObject>() {
                       @Override
                       public int compare(JSONObject o1, JSONObject o2) {
                           // Order depends only on each heading's index in distinctList, with
                           // equal headings comparing as 0. Because Collections.sort is stable,
                           // epochs under one heading keep their input order, e.g. [A1, B1, A2]
                           // becomes [A1, A2, B1].
                           String compareStr1 = o1.optString(key);
                           String compareStr2 = o2.optString(key);
                           //生效时间须为数字，否则抛出异常
                           String year1 = o1.optString("adLunarYear");
                           String year2 = o2.optString("adLunarYear");
                           year1 = year1.replace("年","");
                           year2 = year2.replace("年","");
                           if (year1.contains("前")) {
                               year1 = year1.replace("前","");
                           }
                           if (year2.contains("前")) {
                               year2 = year2.replace("前","");
                           }
                           // The parsed values do not take part in ordering; a year that is still
                           // non-numeric after dropping 年 and 前 raises NumberFormatException,
                           // which the JSONException handler does not catch, so it leaves
                           // formatEpochs.
                           Integer.parseInt(year1);
                           Integer.parseInt(year2);
                           //根据它们在一级排序中首次出现的位置由小到大进行排序
                           if (compareStr1.equals(compareStr2)) {
                               return 0;
                           } else if (distinctList.indexOf(compareStr1) < distinctList.indexOf(compareStr2)) {
                               return -1;
                           } else {
                               return 1;
                           }
                       }
                   });
               }

               // In the grouped case this holds the last sorted index of each heading group, with
               // a leading 0 as the start of the first group.
               ArrayList<Integer> counterList = new ArrayList<>();

               if (isDistinct || isAppkunarYearSort) {
                   for (int i = 0; i < epochList.size(); i++) {
                       counterList.add(i);
                   }
               }else {
                   //计算每个一级大标题的下标
                   counterList.add(0);//第一个默认加上保证算法的完整
                   // Index i is added whenever epochs i and i+1 have different headings, then the
                   // final index is appended unless already present. Trace: headings [A, B, B]
                   // give [0, 0, 2], and the rendering loop reads range 0..0 for A and 1..2 for B,
                   // since the first range always starts at 0 and each later one starts one past
                   // the previous end.
                   for (int i = 0; i < epochList.size() - 1; i++) {//epochList的长度可能为1
                       JSONObject epoch = epochList.get(i);
                       JSONObject next = epochList.get(i + 1);
                       if (!epoch.optString(first_sort).equals(next.optString(first_sort))) {
                           counterList.add(i);
                       }
                   }
                   if (counterList.get(counterList.size() - 1) != epochList.size() - 1) {
                       counterList.add(epochList.size() - 1);
                   }
               }


               /*一级标题有数据重复且生效时间不同时按一级标题分段显示起止时间
                * 如果一级数据没有重复或者生效时间相同那么则按照原始数据进行展示*/
               if (isDistinct || isAppkunarYearSort) {
                   // Reads the original epochs array; nothing was sorted on this path, so the
                   // order matches epochList.
                   for (int i = 0; i < epochs.length(); i++) {
                       JSONObject epoch = epochs.optJSONObject(i);
                       // Headings repeat here but every year is equal, so each epoch shows its
                       // reign title followed by years as a Chinese numeral plus 年 when present; a
                       // non-numeric years value throws NumberFormatException.
                       if (!isDistinct) {
                           if (!TextUtils.isEmpty(epoch.optString("years")) && !epoch.optString("years").equals("null") ) {
                               String first = epoch.optString("reignTitle");
                               int second = Integer.parseInt(epoch.optString("years"));
                               htmlStr += "&bull; " + first + DictionaryTextUtils.toChineseNumber(second) + "年<br/>";
                           } else {
                               htmlStr += "&bull; " + epoch.optString("reignTitle") + "<br/>";
                           }

                       } else {//一级标题无重复
                           // For a lone epoch whose reign title plus years, in Chinese numerals or
                           // digits, equals word, all output is replaced by its adLunarYear and
                           // the loop stops.
                           if (epochs.length() == 1 &&  !TextUtils.isEmpty(epoch.optString("years")) && !epoch.optString("years").equals("null")) {
                               String exactly1 = epoch.optString("reignTitle") + DictionaryTextUtils.toChineseNumber(Integer.parseInt(epoch.optString("years"))) + "年";
                               String exactly2 = epoch.optString("reignTitle") + epoch.optString("years") + "年";
                               if (exactly1.equals(word) || exactly2.equals(word)) {
                                   htmlStr = "&bull; " + epoch.optString("adLunarYear") + "<br/>";
                                   break;
                               }
                           }
                           // A set reignTitleYear1 is shown, unless word matches it or
                           // reignTitleYear, in which case adLunarYear is shown instead.
                           if (!TextUtils.isEmpty(epoch.optString("reignTitleYear1")) && !epoch.optString("reignTitleYear1").equals("null")) {
                               if (word.equals(epoch.optString("reignTitleYear1")) || word.equals(epoch.optString("reignTitleYear"))) {
                                   htmlStr += "&bull; " + epoch.optString("adLunarYear") + "<br/>";
                               } else {
                                   htmlStr += "&bull; " + epoch.optString("reignTitleYear1") + "<br/>";
                               }
                           } else {//一个一个拼接
                               // Otherwise the line is built from period, regime, emperor (falling
                               // back to emperorName, then to empty) and years, joined by single
                               // spaces, so missing parts leave extra spaces.
                               String emperor = epoch.optString("emperor");
                               if (emperor.equals("null") || TextUtils.isEmpty(emperor)) {
                                   emperor = epoch.optString("emperorName");
                               }
                               if (emperor.equals("null") || TextUtils.isEmpty(emperor)) {
                                   emperor = "";
                               }
                               String years = epoch.optString("years");
                               if (years.equals("null") || TextUtils.isEmpty(years)) {
                                   years = "";
                               } else {
                                   int yearsNum = Integer.parseInt(years);
                                   years = DictionaryTextUtils.toChineseNumber(yearsNum) +"年";
                               }
                               htmlStr += "&bull; " + epoch.optString("period") + " " + epoch.optString("regime")
                                       + " " + emperor + " " + years + "<br/>";
                           }
                       }
                   }
               } else {
                   //一级标题有重复且生效时间不同，按一级标题分段显示起止时间

                   for (int i = 0; i < counterList.size() - 1; i++) {
                       // Range i covers sorted indices start..counterList[i+1]; only the group's
                       // first epoch supplies the label, and its first and last epochs supply the
                       // two years.
                       int start = i == 0 ? 0 : counterList.get(i) + 1;
                       int interval_start = start;
                       int interval_end = counterList.get(i + 1);
                       JSONObject epoch = epochList.get(interval_start);
                       JSONObject next = epochList.get(interval_end);
                       // Label priority: with neither emperor nor emperorName only the year range
                       // is shown; with emperor, dynasty plus diHao is used when both are set,
                       // otherwise the emperor itself; failing that, emperorName is used.
                       if ((TextUtils.isEmpty(epoch.optString("emperor")) || epoch.optString("emperor").equals("null"))
                               && (TextUtils.isEmpty(epoch.optString("emperorName")) || epoch.optString("emperorName").equals("null"))) {
                           //帝王与帝名都为空时只显示起止年份
                           htmlStr += "&bull; " + epoch.optString("adLunarYear") + " - " + next.optString("adLunarYear") + "<br/>";
                       } else if (!(TextUtils.isEmpty(epoch.optString("emperor"))) && !(epoch.optString("emperor").equals("null"))) {

                           if ((!(TextUtils.isEmpty(epoch.optString("dynasty"))) && !(epoch.optString("dynasty").equals("null")))
                                   && (!(TextUtils.isEmpty(epoch.optString("diHao"))) && !(epoch.optString("diHao").equals("null")))) {
                               // When period and dynasty hold the same text, dynasty is left out
                               // so it is not printed twice.
                               if (epoch.optString("period").equals(epoch.optString("dynasty"))) {
                                   htmlStr += "&bull; " + epoch.optString("period") + epoch.optString("diHao") + "  年号，"
                                           + epoch.optString("adLunarYear") + " - " + next.optString("adLunarYear") + "<br/>";
                               } else {
                                   htmlStr += "&bull; " + epoch.optString("period") + epoch.optString("dynasty") + epoch.optString("diHao") + "  年号，"
                                           + epoch.optString("adLunarYear") + " - " + next.optString("adLunarYear") + "<br/>";
                               }
                           } else {
                               htmlStr += "&bull; " + epoch.optString("period") + epoch.optString("emperor") + "  年号，"
                                   + epoch.optString("adLunarYear") + " - " + next.optString("adLunarYear") + "<br/>";

                           }
                       } else if (!(TextUtils.isEmpty(epoch.optString("emperorName"))) && !(epoch.optString("emperorName").equals("null"))) {
                           htmlStr += "&bull; " + epoch.optString("period") + epoch.optString("emperorName") + "  年号，"
                               + epoch.optString("adLunarYear") + " - " + next.optString("adLunarYear") + "<br/>";

                       }


                   }



               }


           } else {
               htmlStr = "未找到相关释义";
           }


       } catch (JSONException e) {
            e.printStackTrace();
       }
        return htmlStr;
    }

    /**
     * Each place adds an optional 今地名 line and an optional 沿革变迁 text in which every literal
     * occurrence of word is highlighted. Entries are separated by two <br/> that are not added
     * after the last one. A JSONException can only arise while parsing, so that case returns the
     * empty string.
     */
    public String formatPlaceNames(String res, String word) {
        String placeStr = "";
        try {
            JSONObject jsonObject = new JSONObject(res);
            String data = jsonObject.optString("data");
            JSONObject dataObject = new JSONObject(data);
            JSONArray placeNames = dataObject.optJSONArray("placeNames");

            if (placeNames != null && placeNames.length() > 0) {
                for (int i = 0; i < placeNames.length(); i++) {
                    JSONObject place = placeNames.optJSONObject(i);
                    if (!TextUtils.isEmpty(place.optString("todayName"))) {
                        placeStr += "&bull; 今地名：" + place.optString("todayName") + "<br/>";//今地名
                    }

                    if (!TextUtils.isEmpty(place.optString("evolutionChange"))) {//沿革变迁
                        String string = place.optString("evolutionChange");
                        // word is matched and inserted literally, so characters such as . ( or $
                        // in it keep no regex meaning. Matches are wrapped in a colored font tag.
                        String changeStr = string.replaceAll(Pattern.quote(word), Matcher.quoteReplacement("<font color=\"#fbda37\">" + word + "</font>"));
                        // No <br/> follows the evolution text itself; the separator below, or the
                        // end of the string, closes it.
                        placeStr += "沿革变迁：" + changeStr;
                    }

                    if (i != placeNames.length() - 1) {
                        placeStr += "<br/><br/>";
                    }
                }

            } else {
                placeStr = "未找到相关释义";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return placeStr;
    }

    /**
     * Changes which branch parseWordXml takes; on the getInstance object this affects every later
     * caller.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Strips line breaks and tabs, then hands the entry to DictionaryTextUtils: parseEntryXml for
     * English or when <pr, <infg or <posg tags appear, otherwise parseWordEntries after removing
     * <italic> tags, with isTranslation passed through. Both paths then drop empty "()" pairs.
     */
    public String parseWordXml(String str, String word, boolean isTranslation) {
        Log.d("setWordXmlContent", "xml解析 Start ############################");
        String wordStr = str.replace("\n", "");
        wordStr = wordStr.replaceAll("[\\r\\n\\t]", "");
        String finalStr;
        if (language.equals("ENGLISH") || wordStr.contains("<pr") || wordStr.contains("<infg") || wordStr.contains("<posg")) {//英/美音标记以及词性
            wordStr = DictionaryTextUtils.parseEntryXml(wordStr);
            finalStr = wordStr.replaceAll("\\(\\)", "");
        } else {
            wordStr = wordStr.replaceAll("<italic>","");
            wordStr = wordStr.replaceAll("</italic>","");
            wordStr = DictionaryTextUtils.parseWordEntries(wordStr, isTranslation);
            finalStr = wordStr.replaceAll("\\(\\)", "");
        }
        Log.d("finalStr ==", finalStr);
        Log.d("setWordXmlContent", "xml解析 end ############################");
        return finalStr;
    }
}
