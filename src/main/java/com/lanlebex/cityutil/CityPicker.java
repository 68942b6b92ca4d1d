/*
 * Province/city/district selector made of three NumberPickers. Its data is read once in the
 * constructor from a comma-separated asset into a nested map that keeps insertion order. Changing
 * the province rebuilds the city column, which in turn rebuilds the district column, and each
 * rebuilt column resets to its first entry; changing the city rebuilds only the districts. Every
 * value change also calls the listener with true. getCity_string reads the three shown strings and
 * joins them with spaces, skipping empty parts and a city equal to its province.
 */
package com.lanlebex.cityutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lanlebex.dollprint.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省/市/区三级地址选择器：三个联动的滚轮，选中项变化时通知 OnSelectingListener。
 * 数据来自 assets/city_data.txt，每行一个城市：省,市,区,区,...（# 开头为注释）。
 */
public class CityPicker extends LinearLayout {
	private static final String TAG = "CityPicker";
	private static final String CITY_ASSET = "city_data.txt";

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	/** 省 -> (市 -> 区) ，保持文件中的顺序 */
	private final Map<String, Map<String, String[]>> mData = new LinkedHashMap<String, Map<String, String[]>>();
	private final NumberPicker mProvincePicker;
	private final NumberPicker mCityPicker;
	private final NumberPicker mDistrictPicker;
	private String[] mProvinces;
	private String[] mCities = new String[0];
	private String[] mDistricts = new String[0];
	private OnSelectingListener mListener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// loadData must run before the pickers are filled, because mProvinces is taken from
		// mData's keys. If the asset fails to load, the map stays empty and all three columns show
		// a single blank entry.
		loadData(context);
		mProvincePicker = addPicker(context);
		mCityPicker = addPicker(context);
		mDistrictPicker = addPicker(context);
		mProvinces = mData.keySet().toArray(new String[0]);
		setValues(mProvincePicker, mProvinces);
		// updateCities also calls updateDistricts, so this one call fills both dependent columns
		// for the first province.
		updateCities();

		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == mProvincePicker) {
					updateCities();
				} else if (picker == mCityPicker) {
					updateDistricts();
				}
				if (mListener != null) {
					mListener.selected(true);
				}
			}
		};
		mProvincePicker.setOnValueChangedListener(change);
		mCityPicker.setOnValueChangedListener(change);
		mDistrictPicker.setOnValueChangedListener(change);
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		mListener = listener;
	}

	/** 当前选中的地址，如 "广东省 广州市 天河区"；直辖市不重复写市名 */
	public String getCity_string() {
		StringBuilder sb = new StringBuilder();
		String province = pick(mProvinces, mProvincePicker);
		String city = pick(mCities, mCityPicker);
		String district = pick(mDistricts, mDistrictPicker);
		sb.append(province);
		// For example, province "X", city "X" and district "Y" give "X Y". When the district is
		// empty, only the province and city are joined.
		if (city.length() > 0 && !city.equals(province)) {
			sb.append(' ').append(city);
		}
		if (district.length() > 0) {
			sb.append(' ').append(district);
		}
		// trim removes the leading space left when the province is "" but a later part is not.
		return sb.toString().trim();
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void updateCities() {
		// The selected province is looked up by picker index in mProvinces, so that array and the
		// province picker must stay in step.
		Map<String, String[]> cities = mData.get(pick(mProvinces, mProvincePicker));
		mCities = cities == null ? new String[0] : cities.keySet().toArray(new String[0]);
		setValues(mCityPicker, mCities);
		updateDistricts();
	}

	private void updateDistricts() {
		Map<String, String[]> cities = mData.get(pick(mProvinces, mProvincePicker));
		String[] districts = cities == null ? null : cities.get(pick(mCities, mCityPicker));
		mDistricts = districts == null ? new String[0] : districts;
		setValues(mDistrictPicker, mDistricts);
	}

	private static String pick(String[] values, NumberPicker picker) {
		int i = picker.getValue();
		// An empty column still has one blank slot at value 0, so an index past the end yields ""
		// instead of throwing.
		return i < values.length ? values[i] : "";
	}

	private static void setValues(NumberPicker picker, String[] values) {
		// Displayed values are cleared before the range changes and set again after it, so the
		// picker never pairs an old array with a range sized for the new one when a column's
		// length changes.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// An empty array still gets max 0, which keeps a valid single-slot range for the blank
		// entry set below.
		picker.setMaxValue(Math.max(values.length - 1, 0));
		picker.setDisplayedValues(values.length > 0 ? values : new String[] { "" });
		picker.setValue(0);
	}

	private void loadData(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(CITY_ASSET), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// parts[0] is the province, parts[1] the city and the rest are districts; for
				// example "P,C,D1,,D2" gives P -> C -> [D1, D2] because blank fields are dropped.
				// A repeated province reuses its city map, and a repeated city replaces its
				// earlier districts.
				String[] parts = line.split(",");
				if (parts.length < 2) {
					continue;
				}
				Map<String, String[]> cities = mData.get(parts[0].trim());
				if (cities == null) {
					cities = new LinkedHashMap<String, String[]>();
					mData.put(parts[0].trim(), cities);
				}
				List<String> districts = new ArrayList<String>();
				for (int i = 2; i < parts.length; i++) {
					if (parts[i].trim().length() > 0) {
						districts.add(parts[i].trim());
					}
				}
				cities.put(parts[1].trim(), districts.toArray(new String[0]));
			}
		} catch (IOException e) {
			// Read errors are only logged; any cities parsed before the failure stay in mData.
			Utils.LOGE(TAG, "读取城市数据失败：" + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
