/*
 * Lists Memory_Entity rows, each showing a name, a size, a check box mirroring the entity's choose
 * flag, and a thumbnail decoded from a local file. Each row's Holder owns the bitmap it last
 * decoded and recycles it once a new one replaces it. mAllChoose is only stored and returned for
 * callers; the adapter itself never reads it.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Memory_Entity;

import java.io.File;
import java.util.List;

/**
 * 磁盘管理详情列表：每行显示本地模型的预览图、名称、占用大小和是否选中。
 * 选中状态保存在 Memory_Entity 里，由页面切换后 notifyDataSetChanged。
 */
public class MemoryManagerAdapter extends BaseAdapter {
	private static final String TAG = "MemoryManagerAdapter";
	/** 预览图解码时的目标边长(px) */
	private static final int THUMB_SIZE = 200;

	private Context mContext;
	private List<Memory_Entity> mList;
	/** 是否处于全选状态 */
	private boolean mAllChoose = false;

	public MemoryManagerAdapter(Context context, List<Memory_Entity> list) {
		mContext = context;
		mList = list;
	}

	public boolean isAllChoose() {
		return mAllChoose;
	}

	public void setAllChoose(boolean allChoose) {
		mAllChoose = allChoose;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_memory_manager,
					parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_memory_image);
			holder.name = (TextView) convertView.findViewById(R.id.tv_memory_name);
			holder.size = (TextView) convertView.findViewById(R.id.tv_memory_size);
			holder.choose = (CheckBox) convertView.findViewById(R.id.cb_memory_choose);
			// 选中只通过点击整行切换，勾选框本身不接收点击
			holder.choose.setClickable(false);
			holder.choose.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Memory_Entity entity = mList.get(position);
		holder.name.setText(entity.getName());
		holder.size.setText(entity.getSize());
		holder.choose.setChecked(entity.isChoose());

		// The old bitmap is kept until the new image is on the ImageView and only then recycled,
		// so the view never draws a recycled bitmap. Every getView decodes again, even for the
		// same position.
		Bitmap old = holder.bitmap;
		holder.bitmap = loadThumb(entity.getImage());
		if (holder.bitmap != null) {
			holder.image.setImageBitmap(holder.bitmap);
		} else {
			holder.image.setImageResource(R.drawable.default_256_256);
		}
		// The identity check keeps a bitmap that is still shown from being recycled. When the new
		// result is null, the old one is recycled after the default image has replaced it.
		if (old != null && old != holder.bitmap) {
			Utils.recyleBitmap(old);
		}
		return convertView;
	}

	/**
	 * 预览图是本地文件，按缩略图大小采样解码；文件不存在时返回 null
	 */
	private Bitmap loadThumb(String path) {
		if (path == null || !new File(path).isFile()) {
			Utils.LOGD(TAG, "预览图不存在：" + path);
			return null;
		}
		// Decodes at a 200×200 target through safeCreateBitmap, and its return value decides
		// whether the default image shows instead.
		return Utils.safeCreateBitmap(mContext, path, THUMB_SIZE, THUMB_SIZE);
	}

	private static class Holder {
		ImageView image;
		TextView name;
		TextView size;
		CheckBox choose;
		Bitmap bitmap;
	}
}
