/*
 * Shows the model folders of one storage category, chosen by the static TYPE, and lets the user
 * delete them. Each folder found on disk is matched to its database row by path. Matched folders
 * become list rows with size, name and picture, while folders with no row are deleted from disk
 * during the scan. listItems is built from four parallel lists in the same order, so a list
 * position also indexes the folder path used for deletion. Deleting removes both the row and the
 * folder, then initDate rescans; onResume runs the same rescan.
 */
package com.lanlebex.dollprint.activity;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.galdarix.dollprint.listview.animation.SwingLeftInAnimationAdapter;
import com.lanlebex.dollprint.adapter.MemoryManagerAdapter;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.Memory_Entity;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ManagerSpaceDetailActivity extends BaseActivity {

	/**
	 * Opened in onCreate; initDate uses it to match folders to rows, and btClick uses it to delete
	 * rows.
	 */
	private FinalDb db;
	private String mFileDir;
	/**
	 * Category code that initShowDate reads to pick the root folder. 0, 1, 2 and 6 each select a
	 * folder from Sdcard3DprintUtil. It is static, so it must be set before the activity starts;
	 * any other value leaves mFileDir null.
	 */
	public static int TYPE;

	/**
	 * These four lists are filled in step for each row kept, so index j in size, name, image and
	 * dateFilePath (the row's folder) describes the same entry.
	 */
	private ArrayList<String> size = new ArrayList<String>();
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> image = new ArrayList<String>();
	private ArrayList<String> dateFilePath = new ArrayList<String>();

	@ViewInject(id = R.id.mHeadText)
	TextView mHeadText;

	@ViewInject(id = R.id.mMemoryList)
	ListView memoryList;

	public List<Memory_Entity> listItems;

	private MemoryManagerAdapter mMemoryAdapter;

	@ViewInject(click = "btClick", id = R.id.btn_back_id)
	ImageView mImg_back;

	// 全选
	@ViewInject(click = "btClick", id = R.id.mAll_Select)
	LinearLayout mAll_Select;
	// 删除
	@ViewInject(click = "btClick", id = R.id.mDelete)
	LinearLayout mDelete;
	// 全选文本
	@ViewInject(id = R.id.allSelectText_id)
	TextView mAllSelectText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manager_detail_info);
		db = Common.getFinalDb(this);
		initShowDate();
	}

	private void initShowDate() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			titilname = getIntent().getExtras().getString("TitleName");
		} else {
			titilname = "磁盘管理";
		}

		mHeadText.setText(titilname);
		switch (TYPE) {
		case 0:
			mFileDir = Sdcard3DprintUtil.SDcardDownloadBodyDir();
			break;
		case 1:
			mFileDir = Sdcard3DprintUtil.SDcardDownloadHairDir();
			break;
		case 2:
			mFileDir = Sdcard3DprintUtil.SDcardDownloadGlassesDir();
			break;
		case 6:
			mFileDir = Sdcard3DprintUtil.SDcardDiyDir();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		initDate();
	}

	String[] fileStrName;
	/**
	 * Header title. It comes from the TitleName extra, or a fixed fallback when there are no
	 * extras, and is also stored as the dir of every list entry.
	 */
	String titilname = null;

	/**
	 * Rebuilds everything from disk. It clears the parallel lists, looks up each child of mFileDir
	 * by the column that holds its path, and sets a fresh adapter. As a result, all selections and
	 * the adapter's all-chosen flag start cleared on every call.
	 */
	public void initDate() {
		size.clear();
		image.clear();
		dateFilePath.clear();
		name.clear();
		listItems = new ArrayList<Memory_Entity>();
		Utils.LOGE(TAG, "mFileDir = " + mFileDir);
		fileStrName = FileSizeUtil.getAbAllFileName(mFileDir); // 返回文件下所有文件名
		if (fileStrName != null && fileStrName.length > 0) {
			// TYPE is checked again for each child. For a value outside 0, 1, 2 and 6 nothing is
			// added, so the list stays empty.
			for (int i = 0; i < fileStrName.length; i++) {
				switch (TYPE) {
				case 0: {
					// sqlEscapeString wraps the path as a quoted literal, so a folder name
					// containing a quote still forms one SQL value.
					List<DbTabModel> downModel = db.findAllByWhere(
							DbTabModel.class, "body_sdcard_url="
									+ DatabaseUtils.sqlEscapeString(fileStrName[i]));
					if (downModel != null && downModel.size() > 0) {
						Utils.LOGD(TAG, "模型库中有此数据的数量" + downModel.size());
						dateFilePath.add(fileStrName[i]);
						size.add(FileSizeUtil
								.getAutoFileOrFilesSize(fileStrName[i]));
						// Several rows can share a path; only the first one supplies the name and
						// picture.
						name.add(downModel.get(0).getModel_name());
						image.add(Sdcard3DprintUtil.SDcardStandardPic(
								downModel.get(0).getBody_sdcard_url(), TYPE));
					} else {
						/** sd卡中安装下来的，模型库却没有找到 */
						Utils.LOGE(TAG, "数据有模型问题删除数据文件");
						// A folder with no matching row is deleted here, so just opening the
						// screen removes it from disk.
						FileSizeUtil.delFolder(fileStrName[i]);
					}

				}
					break;
				case 1:
					List<DbTabDeco> downHair = db.findAllByWhere(
							DbTabDeco.class, "deco_sdcard_url="
									+ DatabaseUtils.sqlEscapeString(fileStrName[i]));
					if (downHair != null && downHair.size() > 0) {
						Utils.LOGD(TAG, "模型库中有此数据的数量" + downHair.size());
						dateFilePath.add(fileStrName[i]);
						size.add(FileSizeUtil
								.getAutoFileOrFilesSize(fileStrName[i]));
						name.add(downHair.get(0).getDeco_name());
						image.add(Sdcard3DprintUtil.SDcardStandardPic(
								downHair.get(0).getDeco_sdcard_url(), TYPE));
					} else {
						/** sd卡中安装下来的，模型库却没有找到 */
						Utils.LOGE(TAG, "数据有问题删除头发数据文件");
						FileSizeUtil.delFolder(fileStrName[i]);
					}
					break;
				case 2:
					List<DbTabDeco> downGlass = db.findAllByWhere(
							DbTabDeco.class, "deco_sdcard_url="
									+ DatabaseUtils.sqlEscapeString(fileStrName[i]));
					if (downGlass != null && downGlass.size() > 0) {
						Utils.LOGD(TAG, "模型库中有此数据的数量" + downGlass.size());
						dateFilePath.add(fileStrName[i]);
						size.add(FileSizeUtil
								.getAutoFileOrFilesSize(fileStrName[i]));
						name.add(downGlass.get(0).getDeco_name());
						image.add(Sdcard3DprintUtil.SDcardStandardPic(
								downGlass.get(0).getDeco_sdcard_url(), TYPE));
					} else {
						/** sd卡中安装下来的，模型库却没有找到 */
						Utils.LOGE(TAG, "数据有问题删除眼镜数据文件");
						FileSizeUtil.delFolder(fileStrName[i]);
					}
					break;
				case 6:
					/** 自己创建的模型下一级还是文件夹 */
					String[] creatName = FileSizeUtil
							.getAbAllFileName(fileStrName[i]);
					// In category 6 each child of mFileDir is itself a parent folder, and the
					// entries are its sub-folders, so one parent can yield several rows.
					if (creatName != null && creatName.length > 0) {
						for (int j = 0; j < creatName.length; j++) {
							Utils.LOGE(TAG, "creatName = " + creatName[j]);
							List<DbTabCreation> modelCreat = null;
							// Sub-folders are matched by name. For a sub-folder P whose name
							// contains "-2", the match is screen_thumb_nails_url equal to P, a
							// separator and sView_png. For any other P, the match is headPath
							// equal to P/face.obj. btClick deletes using the same test.
							if (creatName[j].contains("-2")) {
								modelCreat = db.findAllByWhere(
										DbTabCreation.class,
										"screen_thumb_nails_url="
												+ DatabaseUtils.sqlEscapeString(creatName[j]
												+ File.separator
												+ Sdcard3DprintUtil.sView_png));
							} else {
								modelCreat = db.findAllByWhere(
										DbTabCreation.class,
										"headPath=" + DatabaseUtils.sqlEscapeString(creatName[j]
												+ File.separator + "face.obj"));
							}
							if (modelCreat != null && modelCreat.size() > 0) {
								dateFilePath.add(creatName[j]);
								Utils.LOGD(TAG,
										"模型库中有此数据的数量"
												+ modelCreat.size());
								size.add(FileSizeUtil
										.getAutoFileOrFilesSize(creatName[j]));
								name.add(modelCreat.get(0).getCreationName());
								String imgName = FileSizeUtil
										.getFileNameEnd(creatName[j] + "/", "view.png");
								image.add(imgName);

							} else {
								/** sd卡中安装下来的，模型库却没有找到 */
								FileSizeUtil.delFolder(creatName[j]);
							}
						}
					}
					break;
				default:
					break;
				}
				Utils.LOGD(TAG, "文件类型" + TYPE);
			}

			// Entries are built index by index from the parallel lists, so listItems position j
			// refers to dateFilePath j. The delete path relies on this.
			if (size != null && size.size() > 0) {
				for (int j = 0; j < size.size(); j++) {
					Memory_Entity mMemory_Entity = new Memory_Entity();
					mMemory_Entity.setDir(titilname);
					mMemory_Entity.setImage(image.get(j));
					mMemory_Entity.setChoose(false);
					mMemory_Entity.setName(name.get(j));
					mMemory_Entity.setSize(size.get(j));
					listItems.add(mMemory_Entity);
				}
			}
		}
		mMemoryAdapter = new MemoryManagerAdapter(getApplicationContext(),
				listItems);
		SwingLeftInAnimationAdapter swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(
				mMemoryAdapter);
		swingLeftInAnimationAdapter.setListView(memoryList);
		memoryList.setAdapter(swingLeftInAnimationAdapter);
		memoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only flips that entry's flag and redraws; nothing is deleted until the
				// delete button is pressed.
				listItems.get(position).setChoose(
						!listItems.get(position).isChoose());
				mMemoryAdapter.notifyDataSetChanged();
			}
		});
	}

	public void btClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_id:
			JumpActivity(ManagingSpaceActivity.class, true);
			break;
		case R.id.mAll_Select:
			// The old all-chosen flag drives everything. When it is true, the label gets the
			// select-all text and every entry is cleared; otherwise every entry is chosen. The
			// flag is flipped only after the loop, because the loop reads it.
			if (mMemoryAdapter.isAllChoose()) {
				mAllSelectText.setText(getResString(R.string.str_all_value));
			} else {
				mAllSelectText
						.setText(getResString(R.string.str_cancel_value));
			}
			for (int i = 0; i < listItems.size(); i++) {
				listItems.get(i).setChoose(!mMemoryAdapter.isAllChoose());
			}
			mMemoryAdapter.setAllChoose(mMemoryAdapter.isAllChoose() == true ? false
					: true);
			mMemoryAdapter.notifyDataSetChanged();
			break;
		case R.id.mDelete:
			// The indices are ascending positions in listItems. dateFilePath does not change
			// during this loop, so they stay valid until initDate rebuilds the lists.
			int[] selectArr = getSelectItem();
			if (selectArr.length > 0) {
				for (int i = 0; i < selectArr.length; i++) {
					switch (TYPE) {
					case 0:
						// Each row is deleted with the same column and escaped path that matched
						// it in initDate, and then its folder is removed.
						db.deleteByWhere(DbTabModel.class, "body_sdcard_url="
								+ DatabaseUtils.sqlEscapeString(dateFilePath.get(selectArr[i])));
						FileSizeUtil.delFolder(dateFilePath.get(selectArr[i]));
						break;
					case 1:
						db.deleteByWhere(DbTabDeco.class, "deco_sdcard_url="
								+ DatabaseUtils.sqlEscapeString(dateFilePath.get(selectArr[i])));
						FileSizeUtil.delFolder(dateFilePath.get(selectArr[i]));
						break;
					case 2:
						db.deleteByWhere(DbTabDeco.class, "deco_sdcard_url="
								+ DatabaseUtils.sqlEscapeString(dateFilePath.get(selectArr[i])));
						FileSizeUtil.delFolder(dateFilePath.get(selectArr[i]));
						break;
					case 6:
						Utils.LOGE(TAG, "您当前要删除的文件是-------------> ="
								+ dateFilePath.get(selectArr[i]));
						if (dateFilePath.get(selectArr[i]).contains("-2")) {
							/** 标准模型衍生文件 */
							db.deleteByWhere(
									DbTabCreation.class,
									"screen_thumb_nails_url="
											+ DatabaseUtils.sqlEscapeString(dateFilePath.get(selectArr[i])
											+ File.separator
											+ Sdcard3DprintUtil.sView_png));
							Utils.LOGE(TAG, "此文件是标准模型衍生文件");
						} else {
							/** 自己的作品 */
							db.deleteByWhere(DbTabCreation.class, "headPath="
									+ DatabaseUtils.sqlEscapeString(dateFilePath.get(selectArr[i])
									+ File.separator + "face.obj"));
							Utils.LOGE(TAG, "此文件是自己的作品文件");
						}
						// The parent folder is listed first. The two length checks together mean
						// exactly one entry; in that case the whole parent is deleted, so removing
						// its last creation leaves no empty folder.
						String upFilePath = FileSizeUtil
								.getFileUpDir(dateFilePath.get(selectArr[i]));
						String[] upFileNum = FileSizeUtil
								.getAbAllFileName(upFilePath);
						// 上级目录只剩这一项时连上级目录一起删除
						if (upFileNum != null && upFileNum.length > 0
								&& upFileNum.length <= 1) {
							FileSizeUtil.delFolder(upFilePath);
						} else {
							FileSizeUtil
									.delFolder(dateFilePath.get(selectArr[i]));
						}
						break;
					default:
						break;
					}

				}
			} else {
				ToastUtil
						.showToast(this, R.string.str_noselect_delete_item_value);
			}
			// The list is rescanned even when nothing was selected, which also resets every
			// selection.
			initDate();
			break;
		default:
			break;
		}
	}

	/**
	 * Makes two passes over listItems: the first counts the chosen entries to size the array, and
	 * the second stores their positions in order. For example, flags false, true, true give [1,
	 * 2], and no chosen entry gives an empty array.
	 */
	public int[] getSelectItem() {
		int num = 0;
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).isChoose()) {
				num++;
			}
		}
		int[] selectArr = new int[num];
		int current = 0;
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).isChoose()) {
				selectArr[current] = i;
				current++;
			}
		}
		return selectArr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to ManagingSpaceActivity, just like the back button. false is returned for
		// every key, so no key event is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JumpActivity(ManagingSpaceActivity.class, true);
		}
		return false;
	}
}
