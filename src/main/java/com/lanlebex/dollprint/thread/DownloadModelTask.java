/*
 * Downloads one doll model's body, hair and optional glasses packages for a server model id as a
 * background task, and reports the result to the UI through broadcasts. The constructor takes
 * snapshots of the local DbTabDeco and DbTabModel tables through FinalDb. run() then asks the
 * service for the related models, matches them against those snapshots by server id, and deletes
 * the matching rows. For each part it then decides whether to reuse it, refresh its info or
 * download it again. Downloads run hair, glasses, body; each package is unzipped in its sdcard
 * folder, and rows are saved as parts finish.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.content.Intent;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.HttpFileDownload;
import com.lanlebex.dollprint.utils.JsonFileUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.ZipUtil;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadModelTask extends Task {
	private static final String TAG = DownloadModelTask.class.getName();
	/**
	 * Snapshots of the whole deco and model tables, taken once in the constructor; run() matches
	 * against these, so rows added after construction are not seen.
	 */
	List<DbTabDeco> dbDecoList;
	List<DbTabModel> mDBModelList;
	private int mPostion;
	private Context context;
	private int mModelID;
	private FinalDb db;
	DbTabModel tabModel;
	DbTabDeco tabDecoHair;
	DbTabDeco tabDecoGlass;

	/**
	 * One Intent is reused for the single success or failure broadcast that a run sends; its
	 * action is set just before sending.
	 */
	Intent broadcast;
	// 下面删除的旧记录，下载失败时放回
	DbTabModel oldModel;
	DbTabDeco oldHair, oldGlass;
	/**
	 * Package sizes of hair and glasses, recorded even when a part is reused, so they can be
	 * passed as already-counted amounts to the later downloads.
	 */
	private int glassesSize = 0;
	private int hairSize = 0;

	/**
	 * The model id is also the task id passed to the base class; postion is the list position
	 * echoed back in every broadcast.
	 */
	public DownloadModelTask(Context con, TaskService.TaskHandler taskHandler,
			int downBaenID, int postion) {
		super(con, taskHandler, downBaenID);
		mModelID = downBaenID;
		mPostion = postion;
		// When a task with this id already exists, only the toast is shown and the constructor
		// returns. It does so before setting the task id, context, intent, database and table
		// snapshots.
		if (TaskService.hasTask(mModelID)) {
			ToastUtil.showToast(con, "正在下载，请稍候...", 2000);
			return;
		}
		Utils.LOGD(TAG, "TaskID = " + mModelID);
		setTaskID(mModelID);
		context = con;
		broadcast = new Intent();
		db = Common.getFinalDb(context);
		dbDecoList = db.findAll(DbTabDeco.class);
		mDBModelList = db.findAll(DbTabModel.class);
	}

	/**
	 * Fetches and validates the related-model description, then runs the reuse-or-download logic.
	 * A JSONException in either phase becomes a failure broadcast, while no network gives a silent
	 * return.
	 */
	@Override
	public void run() {
		if (!Common.isNetworkConnectedNoTitle(getActivity())) {
			return;
		}
		// The request carries the current country as lang and the model id as a string.
		String[][] params = { { "lang", CommonVariable.sCurrentCountry },
				{ "mod_id", "" + mModelID } };
		// 先把这些模型的相关信息从网络获取
		JSONObject jsonNetObject = Common.requestService(
				CommonVariable.AppServcice.getAllRelateModels, params);
		JSONObject jsonOutputObject = null;

		// Checked after the blocking request, so a cancelled task exits without any broadcast or
		// database change.
		if (getExitStatus()) {
			return;
		}
		if (jsonNetObject == null) {
			// 空表示 请求失败
			broadcast.setAction("TMAX_UPDATE_DOWNFail_ROGRESS");
			broadcast.putExtra("position", mPostion);
			broadcast.putExtra("modelID", mModelID);
			context.sendBroadcast(broadcast);
			return;
		}
		Utils.LOGD(TAG, jsonNetObject.toString());
		try {
			String result = jsonNetObject
					.getString("msg")
					.toString().trim();
			Utils.LOGD(TAG, "  网络请求结果：" + result);
			String success_code_en = Common
					.getString(context,
							R.string.str_Operating_success_en_value);
			Utils.LOGD(TAG, "  操作英文版" + success_code_en);
			String success_code_ch = Common
					.getString(context,
							R.string.str_Operating_success_ch_value);
			Utils.LOGD(TAG, "  操作中文版" + success_code_ch);
			jsonOutputObject = jsonNetObject
					.getJSONObject("Output");
			// The reply counts as a success only when msg equals either the English or the Chinese
			// success string from resources. getJSONObject throws on a missing Output instead of
			// returning null, so that case goes to the catch below.
			if (ToolUtil.isEmpty(result)
					|| (!result.equals(success_code_en) && !result
							.equals(success_code_ch))
					|| jsonOutputObject == null) {
				Utils.LOGE(TAG, "# 网络请求失败");
				broadcast.setAction("TMAX_UPDATE_DOWNFail_ROGRESS");
				broadcast.putExtra("position", mPostion);
				broadcast.putExtra("modelID", mModelID);
				context.sendBroadcast(broadcast);
				return;
			} else {
				Utils.LOGD(TAG, "#  "
						+ CommonVariable.AppServcice.getAllRelateModels
						+ " 网络请求成功");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGE(TAG, "JSON parse failed.");
			// 解析失败
			broadcast.setAction("TMAX_UPDATE_DOWNFail_ROGRESS");
			broadcast.putExtra("position", mPostion);
			broadcast.putExtra("modelID", mModelID);
			context.sendBroadcast(broadcast);
			return;
		}
		Utils.LOGD(TAG, "  解析Http返回的信息");
		try {
			AppDBOperate dbOperate = new AppDBOperate(context);
			JSONObject jsonModleBody = null;
			JSONObject jsonModleHair = null;
			JSONObject jsonModleGlass = null;
			// 缺少某一项时保持为空
			try {
				jsonModleBody = jsonOutputObject
						.getJSONObject("body");
			} catch (Exception e) {
			}
			try {
				jsonModleHair = jsonOutputObject
						.getJSONObject("hair");
			} catch (Exception e) {
			}
			try {
				jsonModleGlass = jsonOutputObject
						.getJSONObject("glasses");
			} catch (Exception e) {
			}

			// The second argument of getJson2ModelDeco is 1 for hair and 2 for glasses.
			if (jsonModleBody != null) {
				// 身体模型
				tabModel = dbOperate.getJson2ModelBody(jsonModleBody);
			}
			if (jsonModleHair != null) {
				// 发型模型
				tabDecoHair = dbOperate.getJson2ModelDeco(jsonModleHair, 1);
			}
			if (jsonModleGlass != null) {
				// 眼镜模型
				tabDecoGlass = dbOperate.getJson2ModelDeco(jsonModleGlass, 2);
			}

			Utils.LOGD(TAG, "  判断本地是否已经存在这些模型，如果存在，不再下载");
			int modelSize = 0;
			// Body and hair are both required; if either is missing, the else branch at the end
			// reports failure. Glasses are optional and handled later.
			if (tabModel != null && tabDecoHair != null) {
				// A local row with the same server id is deleted at once and kept in oldHair, so
				// it can be put back if the download fails. A different version code forces a
				// download; the same version with a different online time only flags an info
				// update.
				for (DbTabDeco savedDeco : dbDecoList) {
					if (savedDeco.getDeco_server_id() == tabDecoHair
							.getDeco_server_id()) {
						Utils.LOGD(TAG, "数据库中已经下载了此装饰");
						db.deleteByWhere(
								DbTabDeco.class,
								"deco_server_id=\"" + savedDeco.getDeco_server_id()
										+ "\"");
						oldHair = savedDeco;
						// 版本号不一样需要重新下载；版本号一样但生效时间不一样，则需要更新数据库信息
						if (savedDeco.getDecoVersionCode() != tabDecoHair
								.getDecoVersionCode()) {
							Utils.LOGD(TAG, "数据库中已经下载了此装饰，但是这个装饰需要重新下载");
							tabDecoHair.setNeed2Down(true);
						} else if (savedDeco.getDecoVersionOnlineTime() != tabDecoHair
								.getDecoVersionOnlineTime()) {
							Utils.LOGD(TAG, "数据库中已经下载了此装饰，但是这个装饰需要更新数据库信息");
							tabDecoHair.setNeed2UpdateInfo(true);
							tabDecoHair.setNeed2Down(false);
						}
						break;
					}
				}
				for (DbTabModel savedModel : mDBModelList) {
					if (savedModel.getModel_server_id() == tabModel
							.getModel_server_id()) {
						db.deleteByWhere(
								DbTabModel.class,
								"model_server_id=\"" + savedModel.getModel_server_id()
										+ "\"");
						oldModel = savedModel;
						Utils.LOGD(TAG, "数据库中已经下载了此模型");
						if (savedModel.getModVersionCode() != tabModel
								.getModVersionCode()) {
							Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要重新下载");
							// 需要重新下载
							tabModel.setNeed2Down(true);
						} else if (savedModel.getModVersionOnlineTime() != tabModel
								.getModVersionOnlineTime()) {
							Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要更新数据库信息");
							// 需要更新数据库信息
							tabModel.setNeed2UpdateInfo(true);
							tabModel.setNeed2Down(false);
						}
						break;
					}
				}

				// Stale folders are removed before the existence checks below, so a part flagged
				// for download never passes as already present.
				if (tabModel.isNeed2Down()) {
					// 需要重新下载，先删除原来文件
					FileSizeUtil.delFolder(tabModel.getBody_sdcard_url());
				}
				if (tabDecoHair.isNeed2Down()) {
					FileSizeUtil.delFolder(tabDecoHair.getDeco_sdcard_url());
				}

				// 如果没有下载完成 则进入下载流程
				// 先判断 在文件中是否存在此模型 由于模型分文件下载 需要一个一个判断
				if (FileSizeUtil.isDirExists(tabModel.getBody_sdcard_url())
						&& FileSizeUtil.isDirExists(tabDecoHair.getDeco_sdcard_url())
						&& AppDBOperate.isDownEffecFile(context, tabModel.getBody_sdcard_url())
						&& AppDBOperate.isDownEffecFile(context, tabDecoHair.getDeco_sdcard_url())
						&& !tabDecoHair.isNeed2Down() && !tabModel.isNeed2Down()) {
					// Reached when the body and hair folders both exist, hold files accepted by
					// isDownEffecFile and need no download. The task then finishes without network
					// if glasses are absent or also already on disk.
					Utils.LOGD("opfile", "文件加下有obj文件");
					// 没有眼镜模型，或者眼镜模型也已经存在
					if (tabDecoGlass != null
							&& FileSizeUtil.isDirExists(tabDecoGlass.getDeco_sdcard_url())
							&& AppDBOperate.isDownEffecFile(context, tabDecoGlass.getDeco_sdcard_url())
							|| tabDecoGlass == null) {
						Utils.LOGD(TAG, "# 身体模型 和 头发模型都已经存在");
						tabModel.setHair_sdcard_url(tabDecoHair
								.getDeco_sdcard_url());
						tabModel.setHair_server_id(tabDecoHair.getDeco_server_id());
						db.save(tabDecoHair);
						String json = JsonFileUtil.getJSON2Sdcard(context,
								tabModel.getBody_sdcard_url() + "/config.json");
						// A malformed config.json or a missing height makes this throw
						// JSONException into the outer catch, after the hair row has already been
						// saved.
						int modCocosHeight = new JSONObject(json).getInt(
								"height");
						tabModel.setModCocosHeight(modCocosHeight);
						db.save(tabModel);

						broadcast.setAction("TMAX_UPDATE_DOWNSuccess_ROGRESS");
						broadcast.putExtra("modelID", mModelID);
						broadcast.putExtra("position", mPostion);
						context.sendBroadcast(broadcast);
						return;
					}
				}

				// 获取这个模型的 头发模型和眼镜模型下载到本地还需要多少空间，以便下面进行进度刷新
				modelSize += tabModel.getModSize();
				// The total counts every part, reused or not. Hair already on disk is saved again,
				// oldHair is cleared so it is not restored, and tabDecoHair is nulled to skip its
				// download. Example: body 3000, hair 500 and glasses 200 give modelSize 3700.
				if (tabDecoHair != null) {
					if (FileSizeUtil.isDirExists(tabDecoHair.getDeco_sdcard_url())
							&& AppDBOperate.isDownEffecFile(context,
									tabDecoHair.getDeco_sdcard_url())
							&& !tabDecoHair.isNeed2Down()) {
						Utils.LOGD(TAG, "# 头发模型已经存在");
						tabModel.setHair_sdcard_url(tabDecoHair
								.getDeco_sdcard_url());
						tabModel.setHair_server_id(tabDecoHair
								.getDeco_server_id());
						db.save(tabDecoHair);
						oldHair = null;
						modelSize += tabDecoHair.getDecoModelSize();
						hairSize = tabDecoHair.getDecoModelSize();
						tabDecoHair = null;
					} else {
						modelSize += tabDecoHair.getDecoModelSize();
						hairSize = tabDecoHair.getDecoModelSize();
					}
				}
				// The same matching, deletion and flagging as for hair, done here because glasses
				// took no part in the check above.
				if (tabDecoGlass != null) {
					for (DbTabDeco savedDeco : dbDecoList) {
						if (savedDeco.getDeco_server_id() == tabDecoGlass
								.getDeco_server_id()) {
							Utils.LOGD(TAG, "数据库中已经下载了此模型");
							db.deleteByWhere(
									DbTabDeco.class,
									"deco_server_id=\"" + savedDeco.getDeco_server_id()
											+ "\"");
							oldGlass = savedDeco;
							// 版本号不一样需要重新下载；版本号一样但生效时间不一样，则需要更新数据库信息
							if (savedDeco.getDecoVersionCode() != tabDecoGlass
									.getDecoVersionCode()) {
								Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要重新下载");
								// 需要重新下载
								tabDecoGlass.setNeed2Down(true);
							} else if (savedDeco.getDecoVersionOnlineTime() != tabDecoGlass
									.getDecoVersionOnlineTime()) {
								Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要更新数据库信息");
								// 需要更新数据库信息
								tabDecoGlass.setNeed2UpdateInfo(true);
								tabDecoGlass.setNeed2Down(false);
							}
							break;
						}
					}
					if (tabDecoGlass.isNeed2Down()) {
						// 需要重新下载，先删除原来文件
						FileSizeUtil.delFolder(tabDecoGlass
								.getDeco_sdcard_url());
					}
					// Glasses already present are saved and attached to tabModel; tabDecoGlass is
					// then nulled so the glasses download is skipped.
					if (FileSizeUtil.isDirExists(tabDecoGlass.getDeco_sdcard_url())
							&& AppDBOperate.isDownEffecFile(context,
									tabDecoGlass.getDeco_sdcard_url())
							&& !tabDecoGlass.isNeed2Down()) {
						Utils.LOGD(TAG, "# 眼镜模型已经存在");
						tabModel.setGlass_sdcard_url(tabDecoGlass
								.getDeco_sdcard_url());
						tabModel.setGlasses_server_id(tabDecoGlass
								.getDeco_server_id());

						db.save(tabDecoGlass);
						oldGlass = null;
						modelSize += tabDecoGlass.getDecoModelSize();
						glassesSize = tabDecoGlass.getDecoModelSize();
						tabDecoGlass = null;
					} else {
						modelSize += tabDecoGlass.getDecoModelSize();
						glassesSize = tabDecoGlass.getDecoModelSize();
					}

				}

				tabModel.setModTotalSize(modelSize);
				// downOk stops the later downloads after the first failure. The order is hair,
				// glasses, body, so the body row is saved last and only when every needed part
				// succeeded.
				boolean downOk = true;
				// 先下载头发
				if (tabDecoHair != null) {
					Utils.LOGD(TAG, "  开始下载发型模型");
					// Each call gets the combined modelSize and the summed sizes of the parts
					// before it: 0 for hair, hairSize for glasses, and hairSize + glassesSize for
					// body. With the sizes above, these are 0, 500 and 700 of 3700.
					if (HttpFileDownload.download(context, mPostion, mModelID,
							tabDecoHair.getDeco_down_url(),
							tabDecoHair.getDeco_sdcard_url(), modelSize,
							0)) {
						Utils.LOGD(TAG, "# hair download OK.");
						db.save(tabDecoHair);
						oldHair = null;
						// This query result is only used for the log line below.
						List<DbTabDeco> dbTabDecos = db
								.findAllByWhere(
										DbTabDeco.class,
										"deco_server_id=\""
												+ tabDecoHair
														.getDeco_server_id()
												+ "\"");
						Utils.LOGD(TAG, "模型库中有此数据的数量" + dbTabDecos.size());
						tabModel.setHair_sdcard_url(tabDecoHair
								.getDeco_sdcard_url());
						tabModel.setHair_server_id(tabDecoHair
								.getDeco_server_id());
						// The zip path that getFileNameEnd returns for the folder is unzipped into
						// that same folder and then deleted.
						String path3 = FileSizeUtil.getFileNameEnd(
								tabDecoHair.getDeco_sdcard_url(), ".zip");
						Utils.LOGD(TAG, "#need zip file hair." + path3);
						ZipUtil.upZipFile(path3,
								tabDecoHair.getDeco_sdcard_url());
						FileSizeUtil.delFolder(path3);
					} else {
						downOk = false;
					}
				}
				if (downOk && tabDecoGlass != null) {
					Utils.LOGD(TAG, "  开始下载眼镜模型");

					if (HttpFileDownload.download(context, mPostion, mModelID,
							tabDecoGlass.getDeco_down_url(),
							tabDecoGlass.getDeco_sdcard_url(), modelSize,
							hairSize)) {
						Utils.LOGD(TAG, "# glass download OK.");
						String path4 = FileSizeUtil.getFileNameEnd(
								tabDecoGlass.getDeco_sdcard_url(), ".zip");
						Utils.LOGD(TAG, "#need zip file glasess." + path4);
						ZipUtil.upZipFile(path4,
								tabDecoGlass.getDeco_sdcard_url());
						FileSizeUtil.delFolder(path4);

						db.save(tabDecoGlass);
						oldGlass = null;
						tabModel.setGlass_sdcard_url(tabDecoGlass
								.getDeco_sdcard_url());
						tabModel.setGlasses_server_id(tabDecoGlass
								.getDeco_server_id());
					} else {
						downOk = false;
					}
				}

				// tabModel is non-null here because the enclosing branch requires it, so the body
				// downloads whenever the earlier steps succeeded or were skipped.
				if (downOk && tabModel != null) {
					Utils.LOGD(TAG, "  开始下载身体模型");
					if (HttpFileDownload.download(context, mPostion, mModelID,
							tabModel.getModel_down_url(),
							tabModel.getBody_sdcard_url(),
							modelSize, hairSize + glassesSize)) {
						Utils.LOGD(TAG, "# body download OK.");
						Utils.LOGD(TAG, "# All info Save into DB.");
						String path4 = FileSizeUtil.getFileNameEnd(
								tabModel.getBody_sdcard_url(), ".zip");
						Utils.LOGD(TAG, "#need zip file body." + path4);
						ZipUtil.upZipFile(path4,
								tabModel.getBody_sdcard_url());
						FileSizeUtil.delFolder(path4);

						String jsonBody = JsonFileUtil.getJSON2Sdcard(context,
								tabModel.getBody_sdcard_url() + "/config.json");
						Utils.LOGD(TAG, "jsonSdcard" + jsonBody);
						if (ToolUtil.isEmpty(jsonBody)) {
							// An empty config.json stores a fixed height of 495 instead of parsing
							// one.
							tabModel.setModCocosHeight(495);
						} else {
							int modCocosHeight = new JSONObject(jsonBody)
									.getInt("height");
							tabModel.setModCocosHeight(modCocosHeight);
						}
						db.save(tabModel);
						Utils.LOGD(
								TAG,
								tabModel.getHair_sdcard_url()
										+ "\n"
										+ tabModel.getHair_server_id()
										+ "\n"
										+ tabModel.getGlass_sdcard_url()
										+ "\n"
										+ tabModel.getGlasses_server_id());

						broadcast.setAction("TMAX_UPDATE_DOWNSuccess_ROGRESS");
						broadcast.putExtra("position", mPostion);
						broadcast.putExtra("modelID", mModelID);
						context.sendBroadcast(broadcast);
						return;
					}
				}
				// 下载失败：放回上面删除的、文件未删的记录，并通知界面
				if (oldModel != null && !tabModel.isNeed2Down())
					db.save(oldModel);
				// The null check on each old field comes first, so a part that was nulled after
				// reuse, whose old field was also cleared, is never dereferenced.
				if (oldHair != null && !tabDecoHair.isNeed2Down())
					db.save(oldHair);
				if (oldGlass != null && !tabDecoGlass.isNeed2Down())
					db.save(oldGlass);
				broadcast.setAction("TMAX_UPDATE_DOWNFail_ROGRESS");
				broadcast.putExtra("position", mPostion);
				broadcast.putExtra("modelID", mModelID);
				context.sendBroadcast(broadcast);
			} else {
				// Reached when body or hair is absent from Output; nothing has been deleted from
				// the database on this path.
				Utils.LOGD(TAG, "# 身体模型没有数据");
				broadcast.setAction("TMAX_UPDATE_DOWNFail_ROGRESS");
				broadcast.putExtra("position", mPostion);
				broadcast.putExtra("modelID", mModelID);
				context.sendBroadcast(broadcast);
			}

		} catch (JSONException e) {
			// Only JSONException is caught here. Rows deleted earlier in this block are not put
			// back on this path.
			e.printStackTrace();
			Utils.LOGE(TAG, "  下载失败");
			// 解析失败
			broadcast.setAction("TMAX_UPDATE_DOWNFail_ROGRESS");
			broadcast.putExtra("position", mPostion);
			broadcast.putExtra("modelID", mModelID);
			context.sendBroadcast(broadcast);
		}
	}

}
