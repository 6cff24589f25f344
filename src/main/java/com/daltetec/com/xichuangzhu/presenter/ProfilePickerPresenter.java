/*
 * Builds and shows three bottom-sheet pickers, for a date, for a three-level province/city/area
 * address and for a gender, and reports confirmed choices to a PickerListener. The constructor
 * builds the gender and date pickers directly. The address data is parsed from an asset on a new
 * thread, and the address picker is built on the main thread only once that parse finishes, so
 * addressPicker stays null until then. Each public show method presets the selection and calls
 * showPickerView, which moves the picker's view into a fresh BottomSheetDialog. bottomSheet tracks
 * the one open sheet, and release drops the listener and closes that sheet.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.bean.JsonBean;
import com.bigkoo.pickerview.bean.JsonBean.CityBean;
import com.bigkoo.pickerview.TimePickerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时间、城市、性别选择弹层管理
 */
public class ProfilePickerPresenter {

    /**
     * The sheet currently hosting a picker, or null. showPickerView sets it; it is cleared on
     * dismiss or by dismissCurrentDialog.
     */
    private BottomSheetDialog bottomSheet;
    private Context context;
    private PickerListener listener;

    private TimePickerView datePicker;
    private OptionsPickerView addressPicker;
    private OptionsPickerView genderPicker;

    /**
     * Parallel option lists indexed by province, then city, then area. cities.get(p) holds the
     * city names of provinces.get(p), and areas.get(p).get(c) holds the areas of that city.
     * parseAddressData fills all three.
     */
    private ArrayList<JsonBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();

    public ProfilePickerPresenter(Context context, PickerListener pickerListener) {
        this.context = context;
        this.listener = pickerListener;
        // Starts the asynchronous address parse. The two calls after it run synchronously, so the
        // gender and date pickers exist as soon as the constructor returns.
        loadAddressData();
        initGenderPicker();
        initDatePicker();
    }

    // 供同包的监听类访问时间选择器
    static TimePickerView getDatePicker(ProfilePickerPresenter presenter) {
        return presenter.datePicker;
    }

    private void initDatePicker() {
        // The initial selection is the current date and time. The type flags enable only the year,
        // month and day columns. PickerViewBinder wires the custom layout's confirm button, cancel
        // button and checkbox.
        Calendar selectedDate = Calendar.getInstance();

        // 默认只显示年月日
        datePicker = new TimePickerView
                .Builder(context, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The second argument is the lunar-calendar flag at confirm time, which
                        // WeightToggleListener flips.
                        listener.onDateSelected(date, datePicker.isLunarCalendar());
                    }
                })
                .setContentSize(16)
                .setDate(selectedDate)
                .setLayoutRes(R.layout.date_picker, new PickerViewBinder(this))
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(context.getResources().getColor(R.color.divider))
                .setTextColorOut(context.getResources().getColor(R.color.lineColor))
                .setCancelColor(context.getResources().getColor(R.color.picker_cancel_text_color))
                .setSubmitColor(context.getResources().getColor(R.color.picker_ok_text_color))
                .build();
    }

    private void loadAddressData() {

        // Emits one value after parseAddressData runs on a new thread. observeOn delivers that
        // value on the main thread, so the picker, which inflates views, is built there.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                parseAddressData(emitter);
            }
        })
                .subscribeOn(Schedulers.newThread()) //在新线程中执行解析JSON的工作
                .observeOn(AndroidSchedulers.mainThread())//安排在UI线程执行观察者
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Builds addressPicker and binds the parsed lists to it; the picker is
                        // displayed later by selectAddress.
                        showAddressPicker();
                    }
                });
    }

    /**
     * Gives each level of the address tree a placeholder at index 0: a placeholder province first,
     * a placeholder city first in every province, and a placeholder area first in every city. For
     * example, a parsed province with one city whose areas are [a1, a2] ends up with cities
     * [placeholder, city], and that city's areas become [placeholder, a1, a2]. The flat lists are
     * then built from the tree, and one value is emitted to signal completion.
     */
    private void parseAddressData(ObservableEmitter<Integer> emitter) {

        String JSON = new AssetFileReader().readAsset(context, "province.json");
        ArrayList<JsonBean> provinceList = parseJsonList(JsonBean.class, JSON);

        //占位
        List<String> noareaList = new ArrayList<>();
        // One placeholder area list, one placeholder city and one placeholder city list are shared
        // by every province, so these same instances appear many times in the tree.
        noareaList.add("未知");

        CityBean noCity = new CityBean();
        noCity.setArea(noareaList);
        noCity.setName("未知");

        List<CityBean> noCityList = new ArrayList<>();
        noCityList.add(noCity);

        JsonBean noProvince = new JsonBean();
        noProvince.setCityList(noCityList);
        noProvince.setName("未知");

        // provinces and provinceList are the same list object, so the placeholder inserted here is
        // also the first element the loops below visit.
        provinces = provinceList;
        provinces.add(0, noProvince);

        //补占位
        for (JsonBean oneProvince : provinceList) {
            List<CityBean> ls = oneProvince.getCityList();
            // A province whose name equals the placeholder's, including the inserted one, gets the
            // shared placeholder city list instead of a prepended placeholder city.
            if (!oneProvince.getName().equals("未知"))
                ls.add(0, noCity);
            else {
                oneProvince.setCityList(noCityList);
            }

            for (CityBean city : ls) {
                List<String> la = city.getArea();

                // Every real city gains the placeholder area at index 0. The shared placeholder
                // city is reset to the one-entry placeholder area list each time it is met.
                if (!city.getName().equals("未知"))
                    la.add(0, "未知");
                else
                    city.setArea(noareaList);

            }
        }

        //组装三级选项数据
        for (int i = 0; i < provinceList.size(); i++) {// 遍历省份
            ArrayList<String> cityList = new ArrayList<>();// 该省的城市列表（第二级）
            ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();// 该省的所有地区列表（第三极）

            // The loop walks provinceList, which is provinces, so index i here matches
            // provinces.get(i), and the lists appended at the end of each pass stay aligned with
            // it.
            for (int c = 0; c < provinceList.get(i).getCityList().size(); c++) {// 遍历该省份的所有城市
                String cityName = provinceList.get(i).getCityList().get(c).getName();
                cityList.add(cityName);// 添加城市

                ArrayList<String> cityAreaList = new ArrayList<>();// 该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止三个选项长度不匹配
                if (provinceList.get(i).getCityList().get(c).getArea() == null
                        || provinceList.get(i).getCityList().get(c).getArea().size() == 0) {
                    // The empty string keeps at least one third-level entry per city, so every
                    // city index has an area list to select from.
                    cityAreaList.add("");
                } else {

                    for (int d = 0; d < provinceList.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        cityAreaList.add(provinceList.get(i).getCityList().get(c).getArea().get(d));
                    }
                }
                provinceAreaList.add(cityAreaList);//添加该省所有地区数据
            }
            // cities and areas are only appended to, so they end up with one entry per province,
            // including the placeholder at index 0.
            cities.add(cityList);//添加城市数据
            areas.add(provinceAreaList);//添加地区数据
        }

        // The subscriber ignores the value; only the emission matters.
        emitter.onNext(0);
    }

    private void showAddressPicker() {

        // Maps the three selected indices back to names through the parallel lists. The province
        // name comes from the bean's getPickerViewText.
        OptionsPickerView.OnOptionsSelectListener optionsListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                listener.onAddressSelected(
                        provinces.get(options1).getPickerViewText(),
                        cities.get(options1).get(options2),
                        areas.get(options1).get(options2).get(options3));
            }
        };

        CustomListener layoutListener = new CustomListener() {
            @Override
            public void customLayout(View v) {
                final View confirmTv = (TextView) v.findViewById(R.id.confirm);
                TextView cancelTv = v.findViewById(R.id.cancel);

                // returnData runs before dismiss so the selection reaches optionsListener and then
                // PickerListener.onAddressSelected. Cancel only dismisses and reports nothing.
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addressPicker.returnData();
                        addressPicker.dismiss();
                    }
                });
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addressPicker.dismiss();
                    }
                });
            }
        };

        addressPicker = new OptionsPickerView
                .Builder(context, optionsListener)
                .setLayoutRes(R.layout.picker_view, layoutListener)
                .setTitleSize(16)
                .setTitleColor(context.getResources().getColor(R.color.title_text_color))
                .setTextColorCenter(context.getResources().getColor(R.color.timePickerOptionColor))
                .setDividerColor(context.getResources().getColor(R.color.divider))
                .setTextColorOut(context.getResources().getColor(R.color.lineColor))
                .setCancelColor(context.getResources().getColor(R.color.picker_cancel_text_color))
                .setSubmitColor(context.getResources().getColor(R.color.picker_ok_text_color))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.6f)
                .build();

         // Binds the three linked levels; the nested lists supply the city column for the chosen
         // province and the area column for the chosen city.
         addressPicker.setPicker(provinces, cities, areas);
    }

    /**
     * Builds a single-column picker over three fixed labels. The selected index maps straight back
     * into genders, and selectGender takes the same index.
     */
    private void initGenderPicker() {

        final ArrayList<String> genders = new ArrayList<>();
        genders.add("保密");
        genders.add("男");
        genders.add("女");

        OptionsPickerView.OnOptionsSelectListener optionsListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                listener.onSexSelected(genders.get(options1));
            }
        };

        CustomListener layoutListener = new CustomListener() {
            @Override
            public void customLayout(View v) {
                final View confirmTv = (TextView) v.findViewById(R.id.confirm);
                TextView cancelTv = v.findViewById(R.id.cancel);

                // Same confirm and cancel handling as the address picker, but the choice is
                // reported through onSexSelected.
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        genderPicker.returnData();
                        genderPicker.dismiss();
                    }
                });
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        genderPicker.dismiss();
                    }
                });
            }
        };

        genderPicker =
                new OptionsPickerView
                        .Builder(context, optionsListener)
                        .setLayoutRes(R.layout.gender_picker_view, layoutListener)
                        .setDividerColor(context.getResources().getColor(R.color.divider))
                        .setTextColorOut(context.getResources().getColor(R.color.lineColor))
                        .setCancelColor(context.getResources().getColor(R.color.picker_cancel_text_color))
                        .setSubmitColor(context.getResources().getColor(R.color.picker_ok_text_color))
                        .setLineSpacingMultiplier(1.3f)
                        .setContentTextSize(22)
                        .build();

        genderPicker.setPicker(genders);
    }

    // 关闭并清理当前弹层
    private void dismissCurrentDialog() {
        // Dismissing also triggers the sheet's own dismiss listener, which is set in
        // showPickerView. The reference is cleared here in every case, so a sheet that is hidden
        // or already dismissed is dropped as well.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        bottomSheet = null;
    }

    // 将 JSON 数组解析为对象列表
    private <E> ArrayList<E> parseJsonList(Class<E> cls, String json) {
        // Parses each array element separately with Gson. Any exception is caught and ends
        // parsing, so the caller gets the elements parsed before it, possibly none.
        ArrayList<E> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                E bean = gson.fromJson(jsonObject.toString(), cls);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Moves the picker's container view out of wherever it sits and into a new bottom sheet. The
     * previous sheet is closed first, and a view may have only one parent, so the container is
     * detached before it is added again.
     */
    private void showPickerView(com.bigkoo.pickerview.view.BasePickerView pickerView) {
        ViewGroup sheetRoot = pickerView.getDialogContainerLayout();
        // Returns without showing anything if the picker has no container view.
        if (sheetRoot == null) {
            return;
        }
        dismissCurrentDialog();
        // The old sheet's dismiss listener may not have run yet, so the view can still be inside
        // that sheet's contentRoot. Removing it here lets the addView below succeed.
        if (sheetRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheetRoot.getParent()).removeView(sheetRoot);
        }
        LinearLayout contentRoot = new LinearLayout(context);
        contentRoot.setOrientation(LinearLayout.VERTICAL);
        contentRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        contentRoot.addView(sheetRoot, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        BottomSheetDialog currentSheet = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        currentSheet.setContentView(contentRoot);
        // Once the sheet is on screen, the show listener hands it to
        // BottomSheetUtils.setupFixedBottomSheet.
        currentSheet.setOnShowListener(dialog -> BottomSheetUtils.setupFixedBottomSheet(currentSheet));
        currentSheet.setOnDismissListener(dialog -> {
            // Only detach while the view still belongs to this sheet; a newer sheet may own it now.
            if (sheetRoot.getParent() == contentRoot) {
                // Clearing the picker's dismiss listener stops a later dismiss of the picker from
                // dismissing this finished sheet again.
                pickerView.setOnDismissListener(null);
                contentRoot.removeView(sheetRoot);
            }
            // bottomSheet is cleared only while it still points to this sheet, so a late dismiss
            // of an old sheet does not forget a newer one.
            if (bottomSheet == currentSheet) {
                bottomSheet = null;
            }
        });
        // picker 的关闭操作改为关闭当前弹层
        pickerView.setOnDismissListener(o -> currentSheet.dismiss());
        // Routing the picker's own dismiss to the sheet means the confirm and cancel handlers,
        // which call the picker's dismiss, close the sheet too.
        bottomSheet = currentSheet;
        currentSheet.show();
    }

    /**
     * Drops the listener reference and closes any open sheet; the pickers themselves are kept.
     */
    public void release() {
        listener = null;
        dismissCurrentDialog();
    }

    /**
     * A null date keeps whatever date the picker already holds, which at first is the construction
     * time.
     */
    public void showDatePicker(Date date) {
        if (datePicker == null) {
            return;
        }
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            datePicker.setDate(calendar);
        }
        showPickerView(datePicker);
    }

    /**
     * Looks up each name by exact match at its level and falls back to index 0, the placeholder,
     * when a name is missing. For example, an unknown province selects index 0, whose only city
     * and area are placeholders. Does nothing until the background parse has built addressPicker.
     */
    public void selectAddress(String provinceName, String cityName, String areaName) {
        if (addressPicker == null) {
            return;
        }
        int provinceIndex = 0;
        // The first province with an equal name wins; provinceIndex stays 0 when none matches.
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getName().equals(provinceName)) {
                provinceIndex = i;
                break;
            }
        }
        if (provinceIndex == -1) {
            provinceIndex = 0;
        }
        // indexOf compares city names with equals and returns -1 when the name is absent; -1 is
        // mapped to the placeholder at 0.
        int cityIndex = cities.get(provinceIndex).indexOf(cityName);
        if (cityIndex == -1) {
            cityIndex = 0;
        }
        int areaIndex = areas.get(provinceIndex).get(cityIndex).indexOf(areaName);
        if (areaIndex == -1) {
            areaIndex = 0;
        }
        addressPicker.setSelectOptions(provinceIndex, cityIndex, areaIndex);
        showPickerView(addressPicker);
    }

    /**
     * position indexes the genders list: 0, 1 or 2 for the three labels in their listed order.
     */
    public void selectGender(int position) {
        if (genderPicker == null) {
            return;
        }
        genderPicker.setSelectOptions(position);
        showPickerView(genderPicker);
    }
}
