/*
 * Renders downloadable models as list rows and drives their downloads from the row buttons. Each
 * bind compares the row's DbTabModel with a snapshot of locally stored models (mDbModelList) to
 * pick the preview button or the get/update button. Download state lives in flags on the shared
 * DbTabModel objects: startDownload sets them, getView reads them, and the page writes progress
 * back and calls updateList. Clicks reach the page through mHandler as MSG_PREVIEW, carrying the
 * row's model, or MSG_REFRESH, with no object; without a handler, refresh falls back to
 * notifyDataSetChanged.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.DownloadModelTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.ProgressButton;
import com.quaranor.db.entity.DbTabModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 模型库中模型列表（全部模型页、主题详情页）。每行显示缩略图、名称、热度，
 * 以及“立即获取”（下载进度）或“预览”按钮。
 * 行里的事件通过 mHandler 交给页面：10002 打开大图预览（msg.obj 为该行的 DbTabModel），
 * 4660 请页面刷新列表。下载进度由页面收到下载广播后写回列表再 updateList。
 */
public class ModLibModelListviewAdapter extends BaseAdapter {
	private static final String TAG = "ModLibModelListviewAdapter";
	/** 打开模型大图预览 */
	public static final int MSG_PREVIEW = 10002;
	/** 请页面刷新列表 */
	public static final int MSG_REFRESH = 4660;

	/**
	 * Row states returned by getModelState; getView draws MODEL_NO_DOWN and MODEL_NEED_UPDATE the
	 * same way, by the model's own flags.
	 */
	private static final int MODEL_NO_DOWN = 1;
	private static final int MODEL_DOWNED = 2;
	private static final int MODEL_NEED_UPDATE = 3;

	private Context mContext;
	/**
	 * Rows shown, held by reference; null until the first non-null updateList, and getCount
	 * reports 0 until then. getView and startDownload change these DbTabModel objects in place.
	 */
	private List<DbTabModel> mModelList;
	/**
	 * Local models read from the database in the constructor and again on every updateList;
	 * getModelState matches rows against this list by server id.
	 */
	private List<DbTabModel> mDbModelList;
	/**
	 * Optional; without it preview clicks do nothing, and sendRefresh redraws the list directly
	 * instead of asking the page.
	 */
	private TaskService.TaskHandler mHandler;
	private FinalBitmap mFinalBitmap;
	private Bitmap mFailBitmap;
	/** 缩略图边长：全部模型页列表占满屏宽，主题页列表只占屏宽的 83.3% */
	private int mImageSize;

	public ModLibModelListviewAdapter(Context context) {
		this(context, false);
	}

	/**
	 * @param isAllModel 是否为全部模型页（列表占满屏宽）
	 */
	public ModLibModelListviewAdapter(Context context, boolean isAllModel) {
		mContext = context;
		mFinalBitmap = FinalBitmap.create(context);
		mFailBitmap = Utils.decodeResource(context, R.drawable.default_256_256);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// With a 1080-pixel-wide screen: all-models page 1080 * 0.25 = 270; theme page 1080 *
		// 0.833 * 0.25 = 224.9, cast down to 224.
		mImageSize = (int) (screenWidth * (isAllModel ? 0.25f : 0.833f * 0.25f));
		// The local list is loaded up front, so the first getView already knows which models are
		// stored.
		getAllModelFromDB();
	}

	public void setmHandler(TaskService.TaskHandler handler) {
		mHandler = handler;
	}

	/**
	 * 读取本地已下载的模型，用来判断每行的下载状态
	 */
	private void getAllModelFromDB() {
		// A full table read on the calling thread, repeated on every updateList.
		mDbModelList = Common.getFinalDb(mContext).findAll(DbTabModel.class);
	}

	public void updateList(List<DbTabModel> modelList) {
		// A null list is ignored, so the current rows and the local list stay as they were.
		if (modelList != null) {
			mModelList = modelList;
			// Rereading the database lets rows whose download finished since the last call switch
			// to the preview button.
			getAllModelFromDB();
			notifyDataSetChanged();
		}
	}

	/**
	 * 下载列表中所有还没下载、也没在下载的模型
	 */
	public void downloadAll() {
		if (mModelList == null) {
			return;
		}
		for (int i = 0; i < mModelList.size(); i++) {
			// startDownload skips rows that are downloaded or already downloading, so repeated
			// calls start nothing twice; a single refresh follows the whole loop rather than one
			// per row.
			startDownload(i);
		}
		sendRefresh();
	}

	@Override
	public int getCount() {
		return mModelList == null ? 0 : mModelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Only called for positions below getCount, which is 0 while mModelList is null.
		return mModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_mod_detail_list_item,
					parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageItem);
			ViewGroup.LayoutParams param = holder.image.getLayoutParams();
			// Both sides are set to mImageSize, so every thumbnail is a square sized to the list
			// width.
			param.width = mImageSize;
			param.height = mImageSize;
			holder.image.setLayoutParams(param);
			holder.image.setAdjustViewBounds(true);
			holder.title = (TextView) convertView.findViewById(R.id.titleItem);
			holder.imageHot = (RatingBar) convertView.findViewById(R.id.imageHot);
			holder.btnGetAll = (ProgressButton) convertView.findViewById(R.id.mBtn_GetAll);
			holder.btnPreview = (ProgressButton) convertView.findViewById(R.id.mBtn_Preview);
			// 行内按钮不抢焦点，整行仍可点击打开详情
			holder.btnGetAll.setFocusable(false);
			holder.btnPreview.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final DbTabModel model = mModelList.get(position);
		// FinalBitmap loads the thumbnail by URL and shows mFailBitmap if loading fails.
		mFinalBitmap.display(holder.image, model.getModel_Nails_url(), null, mFailBitmap);
		holder.title.setText(model.getModel_name());
		holder.imageHot.setRating(model.getModHotRank());

		// Listeners are rebound on every bind because a recycled row may now stand for another
		// position; each listener captures this bind's position and model.
		holder.btnGetAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(position);
				sendRefresh();
			}
		});
		holder.btnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.sendObjectMessage(model, MSG_PREVIEW);
				}
			}
		});

		// getModelState also sets isNeed2Down or isNeed2UpdateInfo on the model when the local
		// copy differs, which the label choice below relies on.
		switch (getModelState(model)) {
		case MODEL_DOWNED:
			// 与数据库一致：已下载，只显示预览按钮
			model.setModel_Downed(true);
			model.setModel_Downind(false);
			showPreview(holder);
			break;
		case MODEL_NO_DOWN:
		case MODEL_NEED_UPDATE:
		default:
			// In-progress rows show a percentage whatever their state, so a model being updated
			// shows progress instead of the update label.
			if (model.isModel_Downind()) {
				int progress = 0;
				if (model.getModTotalSize() > 0) {
					// Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, shown as "25%".
					// Multiplying by 100L does the arithmetic in long so large sizes do not
					// overflow before the division; a zero or unknown total leaves progress at 0.
					progress = (int) (model.getModel_Down_Progress() * 100L / model.getModTotalSize());
				}
				showGetButton(holder, progress + "%", progress);
			} else if (model.isModel_Downed()) {
				showPreview(holder);
			} else {
				// getModelState has just set one of these flags on rows whose local copy differs,
				// so those rows read as update; rows with no local copy read as get-now.
				showGetButton(holder, mContext.getString(model.isNeed2Down()
						|| model.isNeed2UpdateInfo() ? R.string.str_update_value
						: R.string.str_NowGet_value), 0);
			}
			break;
		}
		return convertView;
	}

	/**
	 * 按服务器ID与本地数据库比较：版本号不同需要重新下载，上线时间不同只需更新信息
	 */
	private int getModelState(DbTabModel model) {
		// With no local list, every row counts as not downloaded.
		if (mDbModelList == null) {
			return MODEL_NO_DOWN;
		}
		// Linear scan for each row; the first local entry with the same server id decides the
		// state.
		for (DbTabModel m : mDbModelList) {
			if (m.getModel_server_id() == model.getModel_server_id()) {
				// A version change wins over an online-time change. Example: local version 3
				// against server version 4 sets need2Down, and startDownload will then download it
				// again even though it is marked downloaded.
				if (m.getModVersionCode() != model.getModVersionCode()) {
					model.setNeed2Down(true);
					return MODEL_NEED_UPDATE;
				} else if (m.getModVersionOnlineTime() != model.getModVersionOnlineTime()) {
					model.setNeed2UpdateInfo(true);
					return MODEL_NEED_UPDATE;
				}
				return MODEL_DOWNED;
			}
		}
		return MODEL_NO_DOWN;
	}

	/**
	 * Used both for idle rows and for rows in progress, so a click during a download still reaches
	 * startDownload, which ignores it. The preview button is hidden so a recycled row never shows
	 * both buttons.
	 */
	private void showGetButton(Holder holder, String text, int progress) {
		holder.btnGetAll.setVisibility(View.VISIBLE);
		holder.btnGetAll.setClickable(true);
		holder.btnGetAll.setProgress(progress);
		holder.btnGetAll.setText(text);
		holder.btnGetAll.invalidate();
		holder.btnPreview.setVisibility(View.GONE);
	}

	private void showPreview(Holder holder) {
		holder.btnGetAll.setVisibility(View.GONE);
		holder.btnPreview.setVisibility(View.VISIBLE);
		holder.btnPreview.setText(mContext.getString(R.string.str_Preview_value));
		holder.btnPreview.invalidate();
	}

	/**
	 * 开始下载某一行的模型；已下载或正在下载的不再重复下载
	 */
	private void startDownload(int position) {
		DbTabModel model = mModelList.get(position);
		// Example: a downloaded model with isNeed2Down set passes, because it needs a new
		// download; any model already marked downloading stops here.
		if ((model.isModel_Downed() && !model.isNeed2Down()) || model.isModel_Downind()) {
			Utils.LOGD(TAG, "模型已下载或正在下载：" + model.getModel_server_id());
			return;
		}
		// With no network the download is not started, and isNetworkConnected shows a toast each
		// time.
		if (!Common.isNetworkConnected(mContext)) {
			return;
		}
		Utils.LOGD(TAG, "开始下载模型：" + model.getModel_server_id() + " position = " + position);
		// The flags are set before the task is queued, so the next bind already shows "0%" and a
		// second click is ignored.
		model.setModel_Downind(true);
		model.setModel_Down_Progress(0);
		TaskService.newTask(new DownloadModelTask(mContext, mHandler, model.getModel_server_id(),
				position));
	}

	/**
	 * MSG_REFRESH lets the page decide how to reload; the direct redraw covers adapters that have
	 * no handler.
	 */
	private void sendRefresh() {
		if (mHandler != null) {
			mHandler.sendObjectMessage(null, MSG_REFRESH);
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Row views found once per inflated row and kept in the row's tag.
	 */
	private static class Holder {
		ImageView image;
		TextView title;
		RatingBar imageHot;
		ProgressButton btnGetAll;
		ProgressButton btnPreview;
	}
}
