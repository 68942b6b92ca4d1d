/*
 * Lists downloadable decoration entries, showing a thumbnail, name, star rating and either a
 * get/update button or a preview button on each row. At construction and on each updateList it
 * loads all DbTabDeco records stored locally. getView matches each row by server id against those
 * records to decide whether the entry is absent, stored but outdated by version code or online
 * time, or current. Preview clicks go to the handler set with setmHandler as Task.TASK_OK
 * messages, and startDownload creates a StandardModelDownLoad and marks the entry as downloading,
 * so setmHandler must be called before either is used.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.StandardModelDownLoad;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.ProgressButton;
import com.quaranor.db.entity.DbTabDeco;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class DecorationAdapter extends BaseAdapter {
	Bitmap bitmapFail;
	private String TAG = "ModDetailListViewAdapter";
	/**
	 * Row states computed in getView: not downloaded, downloaded and current, or stored but out of
	 * date.
	 */
	private final int MODEL_NO_DOWN = 1;
	private final int MODEL_DOWNED = 2;
	private final int MODEL_NEED_UPDATE = 3;

	private ListItemView listItemView = null;
	private LayoutInflater listContainer;
	
	private Activity activity;
	private ArrayList<DbTabDeco> mModelList;
	int currentDownPosition;
	private ArrayList<Integer> waitDownArray;
	FinalBitmap finalBitmap;
	private int screenWith;
	FinalDb finalDb;
	/**
	 * Snapshot of locally stored decorations, refreshed only by getAllModleFromDB, so records
	 * saved after the last refresh are not seen until the next updateList.
	 */
	List<DbTabDeco> dbDecoList;
	private ListView mListView;
	private TaskService.TaskHandler mHandler;

	public DecorationAdapter(Activity activity, ArrayList<DbTabDeco> modelList) {
		this.activity = activity;
		listContainer = LayoutInflater.from(activity);
		this.mModelList = modelList;
		finalBitmap = FinalBitmap.create(activity);
		screenWith = Common.getScreenWidth(activity);
		finalDb = Common.getFinalDb(activity);
		dbDecoList = finalDb.findAll(DbTabDeco.class);
	}

	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setmHandler(TaskService.TaskHandler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Reloads every stored decoration from the database; getView scans this list for each row it
	 * binds.
	 */
	public void getAllModleFromDB() {
		finalDb = Common.getFinalDb(activity);
		dbDecoList = finalDb.findAll(DbTabDeco.class);
	}

	public void updateList(ArrayList<DbTabDeco> modelList) {
		// A null list is ignored, keeping both the current data and the database snapshot.
		if (modelList != null) {
			this.mModelList = modelList;
			getAllModleFromDB();
			notifyDataSetChanged();
		}
	}

	public final class ListItemView {
		public ImageView image;
		public ProgressButton mBtn_Preview;
		public ProgressButton mBtn_GetAll;
		public RatingBar imageHot;
		public TextView title;
		public LinearLayout linear_Layout;
	}

	public int getCount() {
		// Requires a non-null list from the constructor; updateList never replaces it with null.
		return mModelList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied to a final local so the preview listener and the state checks below can use it.
		final int selectID = position;
		waitDownArray = new ArrayList<Integer>();

		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.act_mod_detail_list_item, null);
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.imageItem);
			ViewGroup.LayoutParams param = listItemView.image
					.getLayoutParams();
			// The thumbnail is square at a quarter of the screen width; 1080 px gives 270 px.
			param.width = (int) (screenWith * 0.25f);
			param.height = (int) (screenWith * 0.25f);
			listItemView.image.setLayoutParams(param);
			listItemView.image.setAdjustViewBounds(true);
			listItemView.title = (TextView) convertView.findViewById(R.id.titleItem);
			listItemView.mBtn_GetAll = (ProgressButton) convertView.findViewById(R.id.mBtn_GetAll);
			listItemView.mBtn_Preview = (ProgressButton) convertView.findViewById(R.id.mBtn_Preview);
			listItemView.imageHot = (RatingBar) convertView.findViewById(R.id.imageHot);
			listItemView.linear_Layout = (LinearLayout) convertView
					.findViewById(R.id.Linear_id);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		finalBitmap.display(listItemView.image, mModelList.get(position)
				.getDeco_nails_url(), null, bitmapFail);
		listItemView.title.setText(mModelList.get(position).getDeco_name());

		// Hot ranks of 3 or below are shown as 4 stars; for example rank 2 shows 4 and rank 5
		// shows 5.
		listItemView.imageHot
				.setRating((mModelList.get(position).getDeco_rank_hot() > 3) ? mModelList
						.get(position).getDeco_rank_hot() : 4f);
		// The label is reset on each bind because a recycled row may still show an update or
		// progress label from another entry.
		listItemView.mBtn_GetAll.setText(activity.getResources().getString(
				R.string.str_NowGet_value));
		listItemView.mBtn_Preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the row position with argument 1 under Task.TASK_OK; the handler must
				// already be set when the button is tapped.
				mHandler.sendObjectMessage(Task.TASK_OK, selectID, 1);
			}
		});

		/**
		 * 如果在数据库中已有该下载项的数据，则需要对数据库中的数据与当前的数据项做比较
		 * */
		int modelState = MODEL_NO_DOWN;
		// Linear scan by server id; the first matching stored record decides the state and the
		// loop stops there.
		for (DbTabDeco m : dbDecoList) {
			if (m.getDeco_server_id() == mModelList.get(selectID)
					.getDeco_server_id()) {
				Utils.LOGD(TAG, "数据库中已经下载了此模型");
				Utils.LOGE(TAG, "m.getDecoVersionOnlineTime()---------============"
						+ m.getDecoVersionOnlineTime());

				// A different version code flags a full re-download, while a matching code with a
				// different online time flags only an update of the stored info; both show the
				// update label.
				if (m.getDecoVersionCode() != mModelList.get(selectID)
						.getDecoVersionCode()) {
					Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要重新下载");
					modelState = MODEL_NEED_UPDATE;
					mModelList.get(selectID).setNeed2Down(true);
					listItemView.mBtn_GetAll.setText(activity.getResources()
							.getString(R.string.str_update_value));
				} else if (m.getDecoVersionOnlineTime() != mModelList.get(
						selectID).getDecoVersionOnlineTime()) {
					Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要更新数据库信息");
					modelState = MODEL_NEED_UPDATE;
					mModelList.get(selectID).setNeed2UpdateInfo(true);
					Utils.LOGE(
							TAG,
							"mModelList.getDecoVersionOnlineTime()---------============"
									+ mModelList.get(selectID)
											.getDecoVersionOnlineTime());
					listItemView.mBtn_GetAll.setText(activity.getResources()
							.getString(R.string.str_update_value));
				} else
					modelState = MODEL_DOWNED;
				break;
			}
		}

		// Absent and outdated entries share the get-button path, and its progress and label then
		// depend on the in-memory download flags.
		switch (modelState) {
		case MODEL_NO_DOWN:
		case MODEL_NEED_UPDATE:
			listItemView.mBtn_GetAll.setProgress(0);
			listItemView.mBtn_GetAll.setVisibility(View.VISIBLE);
			listItemView.mBtn_Preview.setVisibility(View.GONE);

			// While downloading, the button shows the stored percentage, for example progress 42
			// shows "42%", replacing any update label.
			if (mModelList.get(position).isDeco_downind()) {
				listItemView.mBtn_GetAll.setProgress(mModelList
						.get(position).getDeco_down_progress());
				listItemView.mBtn_GetAll.setText(mModelList
						.get(position).getDeco_down_progress()
						+ "%");
				listItemView.mBtn_Preview.setVisibility(View.GONE);
			} else if (mModelList.get(position).isDeco_downed()) {
				listItemView.mBtn_GetAll.setClickable(false);
				listItemView.mBtn_GetAll.setVisibility(View.GONE);
				listItemView.mBtn_Preview.setVisibility(View.VISIBLE);
				listItemView.mBtn_Preview.setTag(selectID);
				listItemView.mBtn_Preview
						.setText(R.string.str_Preview_value);
			}
			break;
		case MODEL_DOWNED:
			Utils.LOGD(this.getClass().getSimpleName(), "模型库中已经有了此模型");
			// Syncs the in-memory flags with the stored record so startDownload later treats this
			// entry as already downloaded.
			mModelList.get(selectID).setDeco_downed(true);
			mModelList.get(selectID).setDeco_downind(false);
			listItemView.mBtn_GetAll.setClickable(false);
			listItemView.mBtn_GetAll.setVisibility(View.GONE);
			listItemView.mBtn_Preview.setVisibility(View.VISIBLE);
			listItemView.mBtn_Preview.setTag(selectID);
			listItemView.mBtn_Preview
					.setText(R.string.str_Preview_value);
			break;
		default:
			break;
		}
		return convertView;
	}

	public void startDownload(int position) {
		// Entries already downloaded or in progress only show a toast, so repeated taps start no
		// second download.
		if (Boolean.valueOf(mModelList.get(position).isDeco_downed())
				|| Boolean.valueOf(mModelList.get(position).isDeco_downind())) {
			ToastUtil.showToast(activity, "已经下载了模型，点击了模型准备使用");
		} else {
			// The StandardModelDownLoad is built with the handler, position and entry and is not
			// kept; the entry is then flagged as downloading so the next getView shows progress.
			new StandardModelDownLoad(activity, mHandler,
					position, mModelList.get(position));
			mModelList.get(position).setDeco_downind(true);
		}
	}
}
