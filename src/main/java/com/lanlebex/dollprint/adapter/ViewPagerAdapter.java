/*
 * Paging adapter that passes a list of ready-made views straight to DialogUtil.MyPagerAdapter.
 */
package com.lanlebex.dollprint.adapter;

import android.view.View;

import com.lanlebex.dollprint.utils.DialogUtil;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器：每页一个现成的 View。
 */
public class ViewPagerAdapter extends DialogUtil.MyPagerAdapter {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
