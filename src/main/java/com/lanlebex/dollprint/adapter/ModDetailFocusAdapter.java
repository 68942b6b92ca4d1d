/*
 * Gallery adapter that cycles through a list of image maps. updateList swaps in a new list,
 * getCount reports Integer.MAX_VALUE whenever the list is non-empty, and getItem maps any position
 * back into the list with a modulo. Each item is an ImageView, reused when possible and loaded
 * through FinalBitmap, with a fallback bitmap decoded once in the constructor.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Utils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 模型详情/大图页的截图 Gallery Adapter。每项是一个 map，"focusImage" 为图片地址（网址或本地路径）。
 * 图片无限循环：条目数取很大的值，第 position 项显示第 position % 图片个数 张。
 */
@SuppressWarnings("deprecation")
public class ModDetailFocusAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private FinalBitmap mFb;
	private Bitmap mFailBitmap;

	public ModDetailFocusAdapter(Context context) {
		mContext = context;
		mFb = FinalBitmap.create(context);
		mFailBitmap = Utils.decodeResource(context, R.drawable.default_256_256);
	}

	public void updateList(List<Map<String, Object>> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list reports 0, so getItem, which takes the modulo of the size, is never
		// asked for an item. With 3 images, positions 0, 1, 2, 3, 4 show images 0, 1, 2, 0, 1.
		return (mList == null || mList.isEmpty()) ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused; any other convertView is replaced by a new view that fills
		// the Gallery cell.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Object path = ((Map<String, Object>) getItem(position)).get("focusImage");
		// A map without "focusImage" shows the fallback at once, without starting a load.
		if (path == null) {
			imageView.setImageBitmap(mFailBitmap);
		} else {
			mFb.display(imageView, path.toString(), null, mFailBitmap);
		}
		return imageView;
	}
}
