/*
 * Turns server JSON into DbTabModel and DbTabDeco entities and checks stored records against the
 * files on external storage. The parsers fill each entity field by field, and each builds a local
 * directory path from the server modId through Sdcard3DprintUtil.saveRes2SdDir. The validity
 * checks read every DbTabCreation, DbTabModel and DbTabDeco row through FinalDb. Rows whose
 * folders are missing or too sparse are removed through AndroidCocosConnectUtil, except in the
 * favourites check and for creations whose asset paths it can repair. All file-count checks share
 * the static fileEffectiveNum threshold, and several static methods reassign the shared static db
 * before using it.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.os.Environment;

import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDBOperate {
	private static String TAG = AppDBOperate.class.getSimpleName();
	/**
	 * Shared by the constructor and the static methods; every method here that reads it first
	 * assigns it from Common.getFinalDb in the same call.
	 */
	private static FinalDb db;

	public AppDBOperate(Context activity) {
		db = Common.getFinalDb(activity);

	}

	/**
	 * File-count threshold: a directory counts as populated only when it lists strictly more than
	 * this many entries. With the value 1, a folder holding a single file fails every check that
	 * compares against it.
	 */
	static private int fileEffectiveNum = 1; // 判断文件夹下数量是否有效

	/**
	 * Only logs the creation's asset paths, wraps the single creation in a one-element list and
	 * passes it on to AndroidCocosConnectUtil.saveEdit with 0 as the last argument.
	 */
	public void savedit2DB(Context act, DbTabCreation creation) {

		Utils.LOGE(TAG, "# creation.getId = " + creation.getId());
		Utils.LOGE(TAG, "# creation.getBodyPath = " + creation.getBodyPath());
		Utils.LOGE(TAG, "# creation.getHairPath = " + creation.getHairPath());
		Utils.LOGE(TAG, "# creation.getHeadPath = " + creation.getHeadPath());
		List<DbTabCreation> list = new ArrayList<DbTabCreation>();
		list.add(creation);
		AndroidCocosConnectUtil.saveEdit(act, list, 0);

	}

	/**
	 * Reads Output.THModelList and maps each element to a DbTabModel. If any field read fails, the
	 * catch drops that element and moves on. If Output or the list is missing, the stack trace is
	 * printed and the empty list is returned, so the result is never null.
	 */
	public ArrayList<DbTabModel> getJson2TMModelEntity(JSONObject response) {

		ArrayList<DbTabModel> mModelThList = new ArrayList<DbTabModel>();
		try {
			JSONArray json = response.getJSONObject("Output").getJSONArray(
					"THModelList");

			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject entity = (JSONObject) (json.get(i));
					DbTabModel mModelTh = new DbTabModel();

					mModelTh.setModVersionCode(entity.getInt("modVersionCode"));
					// modVersionOnlineTime is a nested object, and only its time field is kept, as
					// an int.
					mModelTh.setModVersionOnlineTime(entity.getJSONObject(
							"modVersionOnlineTime").getInt("time"));

					mModelTh.setModel_server_id(entity.getInt("modId"));
					mModelTh.setModel_name(entity.getString("modName"));
					// The four hot counters arrive as strings and go through Common.String2Int
					// rather than getInt.
					mModelTh.setModHotRank(Common.String2Int(entity
							.getString("modHotRank")));
					mModelTh.setModHotOrder(Common.String2Int(entity
							.getString("modHotOrder")));
					mModelTh.setModHotShare(Common.String2Int(entity
							.getString("modHotShare")));
					mModelTh.setModHotDown(Common.String2Int(entity
							.getString("modHotDownload")));
					mModelTh.setModel_Nails_url(entity.getString("modThumbNails"));

					// The local directory is derived from modId with saveRes2SdDir using first
					// argument 1. The same value is assigned again further down.
					mModelTh.setBody_sdcard_url(Sdcard3DprintUtil
							.saveRes2SdDir(1, entity.getInt("modId")));

					mModelTh.setModel_Desc(entity.getString("modDes"));
					String priceStr = entity.getString("unitPrice");
					mModelTh.setModel_HeiAndPri(priceStr);
					mModelTh.setModel_server_id(entity.getInt("modId"));
					String str = entity.getString("model_screenshot");
					mModelTh.setModel_Screenshot(str);

					mModelTh.setModel_MD5(entity.getString("md5"));
					// modCord must be "x,y,z". For example, "1.0,2.5,0" sets X=1.0, Y=2.5 and Z=0.
					// "1,2" splits into two parts, so the coordinates and modType are all left
					// unset, because modType is only read inside this branch.
					String[] strArray = entity.getString("modCord").split(",");
					if (3 == strArray.length) {
						mModelTh.setModel_X(Common.String2float(strArray[0]));
						mModelTh.setModel_Y(Common.String2float(strArray[1]));
						mModelTh.setModel_Z(Common.String2float(strArray[2]));
						mModelTh.setModel_Class_Type(entity.getInt("modType"));

					}
					// A freshly parsed entry is always marked as not downloaded; the stored-row
					// comparison that changes this happens only in getJson2ModelEntity.
					mModelTh.setModel_Downed(Boolean.valueOf(false));
					mModelTh.setBody_sdcard_url(Sdcard3DprintUtil
							.saveRes2SdDir(1, entity.getInt("modId")));

					Utils.LOGD(TAG,
							entity.getString("modHotOrder")
									+ entity.getString("modThumbNails")
									+ entity.getInt("modId")
									+ entity.getString("modDes"));

					// Reached only when every read above succeeded, because any exception jumps to
					// the per-element catch before the add.
					mModelThList.add(mModelTh);

				} catch (Exception e) {

				}
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
		return mModelThList;
	}

	/**
	 * Works like getJson2TMModelEntity but reads Output.TAModelList and also roleName and an
	 * optional sale_status. Unlike the TH version, it returns null when Output or the list is
	 * missing, so callers must handle both null and an empty list.
	 */
	public ArrayList<DbTabModel> getJson2CLASSModelEntity(JSONObject response) {

		ArrayList<DbTabModel> mModelTaList = new ArrayList<DbTabModel>();
		try {

			JSONArray json = response.getJSONObject("Output").getJSONArray("TAModelList");

			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject entity = (JSONObject) (json.get(i));
					DbTabModel mModelTa = new DbTabModel();

					mModelTa.setModVersionCode(entity.getInt("modVersionCode"));
					mModelTa.setModVersionOnlineTime(entity.getJSONObject("modVersionOnlineTime").getInt("time"));

					mModelTa.setModel_server_id(entity.getInt("modId"));
					mModelTa.setModel_name(entity.getString("modName"));
					mModelTa.setRoleName(entity.getString("roleName"));
					mModelTa.setModHotRank(Common.String2Int(entity.getString("modHotRank")));
					mModelTa.setModHotOrder(Common.String2Int(entity.getString("modHotOrder")));
					mModelTa.setModHotShare(Common.String2Int(entity.getString("modHotShare")));
					mModelTa.setModHotDown(Common.String2Int(entity.getString("modHotDownload")));
					mModelTa.setModel_Nails_url(entity.getString("modThumbNails"));

					mModelTa.setBody_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
									1, entity.getInt("modId")));
					int saleStatus = 0;
					// sale_status is optional. When it is absent, the setter is never called and
					// the entity keeps its own default.
					if (entity.has("sale_status")) {
						saleStatus = entity.getInt("sale_status");
						mModelTa.setSale_status(saleStatus);
					}
					// 设置该Model的信息
					mModelTa.setModel_Desc(entity.getString("modDes"));
					String priceStr = entity.getString("unitPrice");
					Utils.LOGD(TAG, priceStr);
					mModelTa.setModel_HeiAndPri(priceStr);
					mModelTa.setModel_Screenshot(entity
							.getString("model_screenshot"));

					mModelTa.setModel_MD5(entity.getString("md5"));
					String[] strArray = entity.getString("modCord").split(",");
					if (3 == strArray.length) {
						mModelTa.setModel_X(Common.String2float(strArray[0]));
						mModelTa.setModel_Y(Common.String2float(strArray[1]));
						mModelTa.setModel_Z(Common.String2float(strArray[2]));
						mModelTa.setModel_Class_Type(entity.getInt("modType"));

					}
					mModelTa.setModel_Downed(Boolean.valueOf(false));

					Utils.LOGD(TAG,
							entity.getString("modHotOrder")
									+ entity.getString("modThumbNails")
									+ entity.getInt("modId")
									+ entity.getString("modDes"));

					mModelTaList.add(mModelTa);

				} catch (Exception e) {

				}
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
			// Only the outer lookup failure reaches here. Failures inside one element are
			// swallowed by the inner catch and only skip that element.
			mModelTaList = null;
		}
		return mModelTaList;
	}

	/**
	 * Parses one model from a raw JSON string, then sets download flags by comparing it with any
	 * stored DbTabModel that has the same server id. Only JSONException is caught, giving null;
	 * any other exception propagates to the caller.
	 */
	public static DbTabModel getJson2ModelEntity(Context act, String response) {

		DbTabModel mModel = null;
		// This local FinalDb shadows the static field, so this method leaves the shared db
		// untouched.
		FinalDb db = Common.getFinalDb(act);
		try {

			JSONObject entity = new JSONObject(response);
			mModel = new DbTabModel();

			mModel.setModVersionCode(entity.getInt("modVersionCode"));
			mModel.setModVersionOnlineTime(entity.getJSONObject(
					"modVersionOnlineTime").getInt("time"));

			mModel.setModel_server_id(entity.getInt("modId"));
			mModel.setModel_name(entity.getString("modName"));
			mModel.setModHotRank(Common.String2Int(entity
					.getString("modHotRank")));
			mModel.setModHotOrder(Common.String2Int(entity
					.getString("modHotOrder")));
			mModel.setModHotShare(Common.String2Int(entity
					.getString("modHotShare")));
			mModel.setModHotDown(Common.String2Int(entity
					.getString("modHotDownload")));
			mModel.setModel_Nails_url(entity.getString("modThumbNails"));

			mModel.setBody_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
					1, entity.getInt("modId")));

			mModel.setModel_Desc(entity.getString("modDes"));
			String priceStr = entity.getString("unitPrice");
			mModel.setModel_HeiAndPri(priceStr);
			mModel.setModel_server_id(entity.getInt("modId"));

			// 设置Model截图
			String str = entity.getString("model_screenshot") + ",";
			Utils.LOGE(TAG, str);
			mModel.setModel_Screenshot(str);

			mModel.setModel_MD5(entity.getString("md5"));
			String[] strArray = entity.getString("modCord").split(",");
			if (3 == strArray.length) {
				mModel.setModel_X(Common.String2float(strArray[0]));
				mModel.setModel_Y(Common.String2float(strArray[1]));
				mModel.setModel_Z(Common.String2float(strArray[2]));
				mModel.setModel_Class_Type(entity.getInt("modType"));

			}
			mModel.setModel_Downed(Boolean.valueOf(false));
			mModel.setBody_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
					1, entity.getInt("modId")));

			// Linear scan over every stored model row. The break stops at the first row whose
			// server id matches.
			ArrayList<DbTabModel> mDBModelList = (ArrayList<DbTabModel>) db
					.findAll(DbTabModel.class);
			for (DbTabModel m : mDBModelList) {
				if (m.getModel_server_id() == mModel.getModel_server_id()) {
					Utils.LOGD(TAG, "数据库中已经下载了此模型");
					Utils.LOGD(TAG, "m.getModVersionCode()" + m.getModVersionCode());
					Utils.LOGD(TAG, "mModelList.get(selectID).getModVersionCode()" + mModel.getModVersionCode());
					
					// When a matching row exists, the model is marked downloaded and not
					// downloading. A different version code, such as stored 3 and server 4, sets
					// need2Down. When the version codes match, a different online time, such as
					// 100 stored and 120 from the server, sets need2UpdateInfo and clears
					// need2Down. If both are equal, neither flag is touched.
					mModel.setModel_Downed(Boolean.valueOf(true));
					mModel.setModel_Downind(Boolean.valueOf(false));
					if (m.getModVersionCode() != mModel.getModVersionCode()) {
						Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要更新");
						mModel.setNeed2Down(Boolean.valueOf(true));
					} else {
						if (m.getModVersionOnlineTime() != mModel
								.getModVersionOnlineTime()) {
							Utils.LOGD(TAG, "数据库中已经下载了此模型，但是这个模型需要更新数据库信息");
							mModel.setNeed2UpdateInfo(Boolean.valueOf(true));
							mModel.setNeed2Down(Boolean.valueOf(false));
						}
					}
					break;
				}

			}
			Utils.LOGD(TAG,
					entity.getString("modHotOrder")
							+ entity.getString("modThumbNails")
							+ entity.getInt("modId")
							+ entity.getString("modDes"));

		}

		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mModel;
	}

	/**
	 * Reads Output.decoModels into DbTabDeco entries; per-element failures are dropped, and a
	 * missing list gives an empty result. type 1 and type 2 choose the deco_type and storage
	 * directory. Any other type leaves both deco_type and the sdcard url unset.
	 */
	public ArrayList<DbTabDeco> getJson2AttrDecoEntity(JSONObject response,
			int type) {
		ArrayList<DbTabDeco> mModelDecoList = new ArrayList<DbTabDeco>();

		try {
			JSONArray json = response.getJSONObject("Output").getJSONArray(
					"decoModels");
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject entity = (JSONObject) (json.get(i));
					DbTabDeco mModelDeco = new DbTabDeco();

					mModelDeco.setDecoVersionCode(entity.getInt("modVersionCode"));
					mModelDeco.setDecoVersionOnlineTime(entity.getJSONObject("modVersionOnlineTime").getInt("time"));

					mModelDeco.setDeco_name(entity.getString("modName"));
					mModelDeco.setDeco_rank_hot(Common.String2Int(entity.getString("modHotRank")));
					// Share, download and order counts are read with getInt here, while rank still
					// goes through Common.String2Int.
					mModelDeco.setDeco_share_hot(entity.getInt("modHotShare"));
					mModelDeco.setDeco_download_hot(entity.getInt("modHotDownload"));
					mModelDeco.setDeco_order_hot(entity.getInt("modHotOrder"));
					mModelDeco.setDeco_nails_url(entity.getString("modThumbNails"));
					mModelDeco.setDeco_server_id(entity.getInt("modId"));

					switch (type) {
					case 1:
						mModelDeco.setDeco_type(1);

						// For type 1, the four STANDARD_*_HAIR_ID constants get directory argument
						// 7, and every other id gets 3.
						if (mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_MAN_HAIR_ID
								|| mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_BOY_HAIR_ID
								|| mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_GIRL_HAIR_ID
								|| mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_WOMAN_HAIR_ID) {
							mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
									.saveRes2SdDir(7, entity.getInt("modId")));
						} else {
							mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
									.saveRes2SdDir(3, entity.getInt("modId")));
						}
						break;
					case 2:
						mModelDeco.setDeco_type(2);
						// For type 2, STANDARD_GLASSES_ID gets directory argument 6, and every
						// other id gets 2.
						if (mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_GLASSES_ID) {
							mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
									.saveRes2SdDir(6, entity.getInt("modId")));
						} else {
							mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
									.saveRes2SdDir(2, entity.getInt("modId")));
						}
						break;
					}
					mModelDeco.setDeco_down_url(entity.getString("modDownloadUrl"));
					mModelDeco.setDeco_Desc(entity.getString("modDes"));
					// The list format carries the price under modUnitPrice, whereas the
					// single-deco parser reads unitPrice.
					String priceStr = entity.getString("modUnitPrice");
					Utils.LOGD(TAG, priceStr);
					mModelDeco.setDeco_height_price(priceStr);
					mModelDeco.setDeco_MD5(entity.getString("md5"));
					String[] strArray = entity.getString("modCord").split(",");
					if (3 == strArray.length) {
						mModelDeco.setDeco_X(Common.String2float(strArray[0]));
						mModelDeco.setDeco_Y(Common.String2float(strArray[1]));
						mModelDeco.setDeco_Z(Common.String2float(strArray[2]));

					}
					mModelDeco.setDeco_downed(Boolean.valueOf(false));

					Utils.LOGD(TAG, entity.getString("modHotDownload")
							+ entity.getString("modThumbNails")
							+ entity.getInt("modId")
							+ entity.getString("modDes"));

					mModelDecoList.add(mModelDeco);

				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mModelDecoList;
	}

	/**
	 * Parses one deco object directly rather than from an Output wrapper. Compared with the list
	 * parser, it also reads modSize, converts all four hot counters with Common.String2Int and
	 * reads the price from unitPrice. Any JSONException discards the partly filled entity and
	 * returns null.
	 */
	public DbTabDeco getJson2ModelDeco(JSONObject response, int type) {

		DbTabDeco mModelDeco = new DbTabDeco();

		try {

			mModelDeco.setDecoVersionCode(response.getInt("modVersionCode"));
			mModelDeco.setDecoVersionOnlineTime(response.getJSONObject("modVersionOnlineTime").getInt("time"));

			mModelDeco.setDeco_name(response.getString("modName"));
			mModelDeco.setDeco_rank_hot(Common.String2Int(response
					.getString("modHotRank")));
			mModelDeco.setDeco_share_hot(Common.String2Int(response
					.getString("modHotShare")));
			mModelDeco.setDeco_download_hot(Common.String2Int(response
					.getString("modHotDownload")));
			mModelDeco.setDeco_order_hot(Common.String2Int(response
					.getString("modHotOrder")));
			mModelDeco.setDeco_nails_url(response.getString("modThumbNails"));
			mModelDeco.setDecoModelSize(response.getInt("modSize"));
			mModelDeco.setDeco_server_id(response.getInt("modId"));

			switch (type) {
			case 1:
				mModelDeco.setDeco_type(1);

				if (mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_MAN_HAIR_ID
						|| mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_BOY_HAIR_ID
						|| mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_GIRL_HAIR_ID
						|| mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_WOMAN_HAIR_ID) {
					mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
							.saveRes2SdDir(7, response.getInt("modId")));
				} else {
					mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
							.saveRes2SdDir(3, response.getInt("modId")));
				}
				break;
			case 2:
				mModelDeco.setDeco_type(2);
				if (mModelDeco.getDeco_server_id() == CommonVariable.STANDARD_GLASSES_ID) {
					mModelDeco.setDeco_sdcard_url(Sdcard3DprintUtil
							.saveRes2SdDir(6, response.getInt("modId")));
				} else {
					mModelDeco
							.setDeco_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
									2, response.getInt("modId")));
				}
				break;
			}
			mModelDeco.setDeco_down_url(response.getString("modDownloadUrl"));
			mModelDeco.setDeco_Desc(response.getString("modDes"));
			String priceStr = response.getString("unitPrice");
			Utils.LOGD(TAG, priceStr);
			mModelDeco.setDeco_height_price(priceStr);
			mModelDeco.setDeco_MD5(response.getString("md5"));
			String[] strArray = response.getString("modCord").split(",");
			if (3 == strArray.length) {
				mModelDeco.setDeco_X(Common.String2float(strArray[0]));
				mModelDeco.setDeco_Y(Common.String2float(strArray[1]));
				mModelDeco.setDeco_Z(Common.String2float(strArray[2]));

			}
			mModelDeco.setDeco_downed(Boolean.valueOf(false));

			Utils.LOGD(TAG, response.getString("modThumbNails")
					+ response.getInt("modId")
					+ response.getString("modDownloadUrl")
					+ response.getString("modDes"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return mModelDeco;
	}

	/**
	 * Parses one body model. Unlike the model list parsers, it reads modType unconditionally and
	 * also reads modDownloadUrl and modSize. Any missing key, or a unitPrice that is not JSON
	 * array text, returns null.
	 */
	public DbTabModel getJson2ModelBody(JSONObject response) {
		DbTabModel mModelBody = new DbTabModel();
		try {

			mModelBody.setModel_name(response.getString("modName"));
			mModelBody.setModVersionCode(response.getInt("modVersionCode"));
			mModelBody.setModVersionOnlineTime(response.getJSONObject("modVersionOnlineTime").getInt("time"));

			mModelBody.setModHotRank(Common.String2Int(response
					.getString("modHotRank")));
			mModelBody.setModHotShare(Common.String2Int(response
					.getString("modHotShare")));
			mModelBody.setModHotDown(Common.String2Int(response
					.getString("modHotDownload")));
			mModelBody.setModHotOrder(Common.String2Int(response
					.getString("modHotOrder")));
			mModelBody.setModel_Nails_url(response.getString("modThumbNails"));
			String str = response.getString("model_screenshot");
			Utils.LOGE(TAG, str);
			mModelBody.setModel_Screenshot(str);
			mModelBody.setModel_Class_Type(response.getInt("modType"));
			mModelBody.setModel_down_url(response.getString("modDownloadUrl"));
			mModelBody.setModel_Desc(response.getString("modDes"));
			mModelBody.setModSize(response.getInt("modSize"));
			String priceStr = response.getString("unitPrice");

			Utils.LOGD(TAG, priceStr);
			// Building a JSONArray from unitPrice acts as a format check. For example, a value
			// like "12.5" throws JSONException and makes the whole method return null. The array
			// itself is only used for its logged length, and the raw string is what gets stored.
			JSONArray arrayPriceArray = new JSONArray(priceStr);
			int length = arrayPriceArray.length();
			Utils.LOGD(TAG, "" + length);
			mModelBody.setModel_HeiAndPri(priceStr);

			mModelBody.setModel_server_id(response.getInt("modId"));

			// The four standard body ids are stored under directory argument 5, and all other
			// bodies under 1.
			if (mModelBody.getModel_server_id() == CommonVariable.STANDARD_MAN_ID
					|| mModelBody.getModel_server_id() == CommonVariable.STANDARD_BOY_ID
					|| mModelBody.getModel_server_id() == CommonVariable.STANDARD_GIRL_ID
					|| mModelBody.getModel_server_id() == CommonVariable.STANDARD_WOMAN_ID) {

				mModelBody.setBody_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
						5, response.getInt("modId")));
			} else {
				mModelBody.setBody_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
						1, response.getInt("modId")));
			}
			mModelBody.setModel_MD5(response.getString("md5"));
			String[] strArray = response.getString("modCord").split(",");
			if (3 == strArray.length) {
				mModelBody.setModel_X(Common.String2float(strArray[0]));
				mModelBody.setModel_Y(Common.String2float(strArray[1]));
				mModelBody.setModel_Z(Common.String2float(strArray[2]));

			}
			mModelBody.setModel_Downed(false);

			Utils.LOGD(
					TAG,
					"\nmodHotDownload = " + response.getString("modHotDownload")
							+ "\nmodThumbNails = "
							+ response.getString("modThumbNails")
							+ "\nmodId = " + response.getInt("modId")
							+ "\nmodDownloadUrl = "
							+ response.getString("modDownloadUrl")
							+ "\nmodDes" + " = "
							+ response.getString("modDes"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return mModelBody;

	}

	/**
	 * Persists any entity through FinalDb. It returns true only when save completes without
	 * throwing; an exception is printed and yields false.
	 */
	public static boolean saveDb(Context act, Object entity) {

		boolean succeed = false;

		if (Environment.getExternalStorageDirectory().getAbsolutePath() != null) {

			try {

				FinalDb fb = Common.getFinalDb(act);
				fb.save(entity);
				succeed = true;
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		} else {

			// Reached only when the storage path is null; nothing is saved and false is returned.
			Utils.LOGE(TAG, "没有检测到SD卡");
		}
		return succeed;
	}

	/**
	 * Decides whether a stored creation is usable and may rewrite and persist its asset paths on
	 * the way. A null creation or empty head path gives false. The head path must contain a
	 * separator, or the substring below throws.
	 */
	public static boolean isValidCreation(Context act, DbTabCreation mCreation) {
		boolean isVaidC = false;
		if (mCreation != null) {

			String headPath = null;
			String rolePathObj = null;
			String rolePathC3b = null;
			String rolePathMtl = null;
			String rolePathView = null;
			String roleScreenView = null;
			if (ToolUtil.isEmpty(mCreation.getHeadPath())) {
				Utils.LOGD(TAG, "mCreation.getHeadPath()为空");
			} else {

				// headPath is the folder containing the head file; for example,
				// "/x/diy/7/head.obj" gives "/x/diy/7".
				headPath = mCreation.getHeadPath().substring(0,
						mCreation.getHeadPath().lastIndexOf(File.separator));

				Utils.LOGD(TAG, "headPath"
						+ "+++++++++++++++++____________________  =" + headPath);

				rolePathObj = FileSizeUtil.getFileNameEnd(headPath, ".obj");
				rolePathC3b = FileSizeUtil.getFileNameEnd(headPath, ".c3b");

				rolePathMtl = FileSizeUtil.getFileNameEnd(headPath, ".mtl");

				rolePathView = mCreation.getScreen_shot_url();
				roleScreenView = mCreation.getScreen_thumb_nails_url();

				Utils.LOGE(TAG, " rolePathC3b = " + rolePathC3b);
				Utils.LOGE(TAG, " rolePathObj = " + rolePathObj);
				Utils.LOGE(TAG, "rolePathView  = " + rolePathView);
				Utils.LOGE(TAG, "roleScreenView = " + roleScreenView);
				// Fails when the folder lacks a model set (c3b, or both obj and mtl), when either
				// screenshot path is empty, when the screen shot file is absent, or when the
				// thumbnail file is absent and headID is not "-1". The inner check lets only a
				// "-2" creation with both images present continue despite this.
				if (((ToolUtil.isEmpty(rolePathObj) || ToolUtil
						.isEmpty(rolePathMtl)) && ToolUtil.isEmpty(rolePathC3b))
						|| ToolUtil.isEmpty(rolePathView)
						|| !FileSizeUtil.isFileExist(rolePathView)
						|| ToolUtil.isEmpty(roleScreenView)
						|| (!FileSizeUtil.isFileExist(roleScreenView) && !mCreation
								.getHeadID().equals("-1"))) {

					// 只有headID为"-2"且截图都存在时才继续检查
					if (!mCreation.getHeadID().equals("-2")
							|| ToolUtil.isEmpty(rolePathView)
							|| !FileSizeUtil.isFileExist(rolePathView)
							|| ToolUtil.isEmpty(roleScreenView)
							|| !FileSizeUtil.isFileExist(roleScreenView)) {
						Utils.LOGD("opfile", "文件无效");
						return isVaidC;
					}
					Utils.LOGD("opfile", "文件有效");

				}
				// A listed folder with fewer than fileEffectiveNum entries (with the value 1, an
				// empty folder) only logs, and false is returned. A null listing falls through to
				// the repair branch instead.
				if (FileSizeUtil.getAllFileName(headPath) != null
						&& fileEffectiveNum > FileSizeUtil
								.getAllFileName(headPath).length) {
					Utils.LOGD(TAG, "文件夹下文件总数量"
							+ FileSizeUtil.getAllFileName(headPath).length);
				} else {

					boolean needUpdate = false;
					Utils.LOGE(TAG,"getBodyPath========"+mCreation.getBodyPath());
					Utils.LOGE(TAG,"getHairPath========"+ mCreation.getHairPath());
					Utils.LOGE(TAG,"getGlassPath========"+ mCreation.getGlassPath());

					// A missing body file is retried with "standard" and "download" swapped in its
					// path. For example, ".../standard/12/body.c3b" becomes
					// ".../download/12/body.c3b". Only when the swapped file exists are the body
					// path, background picture and body material paths all rewritten the same way.
					// String.replace changes every occurrence of the substring.
					if (!FileSizeUtil.isFileExist(mCreation.getBodyPath())) {
						Utils.LOGE(TAG, "没有当前身体的这个文件");
						String oldStr = "standard";
						String newStr = "download";
						if (mCreation.getBodyPath().contains("standard")) {
							oldStr = "standard";
							newStr = "download";
						} else if (mCreation.getBodyPath().contains("download")) {
							oldStr = "download";
							newStr = "standard";
						}
						if (FileSizeUtil.isFileExist(mCreation.getBodyPath()
								.replace(oldStr, newStr))) {
							mCreation.setBodyPath(mCreation.getBodyPath()
									.replace(oldStr, newStr));
							mCreation.setModleBgPic(mCreation.getModleBgPic()
									.replace(oldStr, newStr));
							mCreation.setMtlBodyNomalPath(mCreation
									.getMtlBodyNomalPath()
									.replace(oldStr, newStr));

							needUpdate = true;

						}
					}

					// Same swap-and-check repair for the hair file and its material path.
					if (!FileSizeUtil.isFileExist(mCreation.getHairPath())) {
						Utils.LOGE(TAG, "没有当前头发的这个文件");

						String oldStr = "standard";
						String newStr = "download";
						if (mCreation.getHairPath().contains("standard")) {
							oldStr = "standard";
							newStr = "download";
						} else if (mCreation.getHairPath().contains("download")) {
							oldStr = "download";
							newStr = "standard";
						}
						if (FileSizeUtil.isFileExist(mCreation.getHairPath()
								.replace(oldStr, newStr))) {
							mCreation.setHairPath(mCreation.getHairPath()
									.replace(oldStr, newStr));
							mCreation.setMtlHairNomalPath(mCreation
									.getMtlHairNomalPath()
									.replace(oldStr, newStr));

							needUpdate = true;

						}
					}

					// Same swap-and-check repair for the glasses file and its material path.
					if (!FileSizeUtil.isFileExist(mCreation.getGlassPath())) {

						Utils.LOGE(TAG, "没有当前眼睛的这个文件");
						String oldStr = "standard";
						String newStr = "download";
						if (mCreation.getGlassPath().contains("standard")) {
							oldStr = "standard";
							newStr = "download";
						} else if (mCreation.getGlassPath().contains("download")) {
							oldStr = "download";
							newStr = "standard";
						}
						if (FileSizeUtil.isFileExist(mCreation.getGlassPath()
								.replace(oldStr, newStr))) {
							mCreation.setGlassPath(mCreation.getGlassPath()
									.replace(oldStr, newStr));
							mCreation.setMtlGlassNomalPath(mCreation
									.getMtlGlassNomalPath().replace(oldStr,
											newStr));

							needUpdate = true;

						}
					}

					// Writes the repaired paths back only when at least one swap succeeded. The
					// row is updated even if the final check below still returns false.
					if (needUpdate) {
						db = Common.getFinalDb(act);
						db.update(mCreation);
					}

					// Final verdict: FileSizeUtil.isDirExists must accept both the stored head
					// path and its folder, and the folder must list more than fileEffectiveNum
					// entries.
					if (FileSizeUtil.isDirExists(mCreation.getHeadPath())
							&& FileSizeUtil.isDirExists(headPath)
							&& fileEffectiveNum < FileSizeUtil.getAllFileName(
									headPath).length) {
						Utils.LOGE("opfile", "此作品是有效数据");
						isVaidC = true;
					}

				}

			}
		}
		return isVaidC;
	}

	/**
	 * Returns true when at least one DbTabCreation row has a headPath exactly equal to the given
	 * string; no normalisation is applied.
	 */
	public static boolean isEffectiveFile(Context act, String headname) {
		Utils.LOGD(TAG, "要判断的文件名" + headname);
		boolean hasCreationFile = false;
		db = Common.getFinalDb(act);
		// Doubles each double quote so the value stays inside the double-quoted literal of the
		// where clause; for example, a"b becomes a""b. A null name is concatenated as the text
		// null.
		String safeHeadname = headname == null ? null : headname.replace("\"", "\"\"");
		List<DbTabCreation> mCreationAllList = db.findAllByWhere(
				DbTabCreation.class, "headPath=\"" + safeHeadname + "\"");
		if ((mCreationAllList != null) && (mCreationAllList.size() > 0)) {
			Utils.LOGD(TAG, "数据库中有此文件对应数据");
			hasCreationFile = true;
		} else {
			Utils.LOGD(TAG, "数据库中没有此文件对应数据");
		}

		return hasCreationFile;

	}

	/**
	 * Looks up creations by id and returns the first match only when isValidCreation accepts it,
	 * which may also rewrite and persist its paths. Otherwise, or on any exception, it returns
	 * null.
	 */
	public static DbTabCreation getDBCreation(Context act, String id) {

		FinalDb db = Common.getFinalDb(act);
		try {
			String safeId = id == null ? null : id.replace("\"", "\"\"");
			List<DbTabCreation> creationList = db.findAllByWhere(DbTabCreation.class,
					"id=\"" + safeId + "\"");
			for (int i = 0; i < creationList.size(); i++) {
				if (isValidCreation(act, creationList.get(0))) {
					return creationList.get(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return null;
	}

	/**
	 * 获得有效的Creation数据
	 * 
	 * @return
	 */
	public static List<DbTabCreation> getDBEffectiveDate(Context act) {
		// Returns the valid creations that are not goods. Every creation that fails
		// isValidCreation is deleted through AndroidCocosConnectUtil.deleteModel with false, while
		// valid goods are kept but left out of the result. Any exception is swallowed, and
		// whatever was collected so far is returned.
		db = Common.getFinalDb(act);
		List<DbTabCreation> mCreatRecentList = new ArrayList<DbTabCreation>();
		try {
			List<DbTabCreation> mCreationAllList = db
					.findAll(DbTabCreation.class);
			if ((mCreationAllList != null) && (mCreationAllList.size() > 0)) {

				for (int i = 0; i < mCreationAllList.size(); i++) {

					if (isValidCreation(act, mCreationAllList.get(i))) {
						if (!mCreationAllList.get(i).isGoods()) {
							mCreatRecentList.add(mCreationAllList.get(i));
							Utils.LOGE(TAG, " 有效数据则添加进集合中: "
									+ mCreationAllList.get(i).getId());

						}
					} else {

						AndroidCocosConnectUtil.deleteModel(act,
								mCreationAllList.get(i), false);

					}

				}
			}
		} catch (Exception e) {
		}

		return mCreatRecentList;
	}

	/**
	 * Returns favoured, non-goods creations that pass isValidCreation. Unlike getDBEffectiveDate,
	 * it deletes nothing. Because isGoods is checked first, the path repair in isValidCreation
	 * only runs for favoured non-goods rows.
	 */
	public static List<DbTabCreation> getDBFavorEffectiveDate(Context act) {

		db = Common.getFinalDb(act);

		List<DbTabCreation> mAllCreatList = new ArrayList<DbTabCreation>();
		List<DbTabCreation> mCreatFavorList = new ArrayList<DbTabCreation>();
		try {
			mAllCreatList = db.findAll(DbTabCreation.class);
			if ((mAllCreatList != null) && (mAllCreatList.size() > 0)) {

				for (int i = 0; i < mAllCreatList.size(); i++) {
					if (mAllCreatList.get(i).isFavor()) {
						if (!mAllCreatList.get(i).isGoods()
								&& isValidCreation(act, mAllCreatList.get(i))) {
							mCreatFavorList.add(mAllCreatList.get(i));

							Utils.LOGD(TAG,"DB << " + mAllCreatList.get(i).getHeadID());

						}
					}
				}
			}
		} catch (Exception e) {
		}
		return mCreatFavorList;
	}

	/**
	 * Diy作品
	 */
	public static void isDiyEffective(Context act) {

		// Sweeps the DIY directory two levels deep. Each child folder is deleted when it has no
		// .obj file, or when its .obj path is not a headPath in the database; children of parents
		// named "-2" or "-1" are left alone. Then each parent that ends up empty is removed,
		// including "-2" and "-1".
		String[] headPath = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.SDcardDiyDir());

		if (headPath != null && headPath.length > 0) {
			for (int i = 0; i < headPath.length; i++) {

				String[] headPathChild = FileSizeUtil.getAbAllFileName(headPath[i]);

				if (headPathChild != null && headPathChild.length > 0) {

					for (int j = 0; j < headPathChild.length; j++) {
						String rolePath = FileSizeUtil.getFileNameEnd(headPathChild[j], ".obj");

						// "-2"和"-1"目录不做检查
						if (!StringHelper.getSubStringRight(headPath[i], "/", false).equals("-2")
								&& !StringHelper.getSubStringRight(headPath[i], "/", false).equals("-1")) {
							if (ToolUtil.isEmpty(rolePath)) {
								Utils.LOGD("opfile", "文件加下没有obj文件");
								FileSizeUtil.delFolder(headPathChild[j]);
							} else {
								Utils.LOGD("opfile", "文件加下有obj文件");
								// The obj path from getFileNameEnd is matched literally against
								// stored headPath values, so both must use the same absolute form.
								if (!isEffectiveFile(act, rolePath)) {
									FileSizeUtil.delFolder(headPathChild[j]);
								}
							}
						}

					}
				}

				// The parent is listed again after the deletions, so the emptiness test reflects
				// them.
				headPathChild = FileSizeUtil
						.getAbAllFileName(headPath[i]);

				if (headPathChild == null || headPathChild.length <= 0) {
					FileSizeUtil.delFolder(headPath[i]);
				}

			}
		}
	}

	/**
	 * A downloaded folder counts as valid when it lists more than fileEffectiveNum entries and
	 * contains either a .c3b file or both .obj and .mtl, plus files ending in view.png and
	 * show_bkg.png. For example, body.c3b, view.png and show_bkg.png pass, while body.obj with the
	 * two images fails for lack of an .mtl.
	 */
	public static boolean isDownEffecFile(Context act, String paths) {
		boolean isEffect = false;
		String[] headPath = FileSizeUtil.getAbAllFileName(paths);
		if (headPath != null && fileEffectiveNum < headPath.length) {

			String rolePathObj = FileSizeUtil
					.getFileNameEnd(paths, ".obj");
			String rolePathC3b = FileSizeUtil
					.getFileNameEnd(paths, ".c3b");
			String rolePathMtl = FileSizeUtil
					.getFileNameEnd(paths, ".mtl");
			String rolePathView = FileSizeUtil.getFileNameEnd(
					paths, "view.png");
			String rolePathBlur = FileSizeUtil
					.getFileNameEnd(paths, "show_bkg.png");

			Utils.LOGD(TAG, "rolePath = " + rolePathC3b);

			if (((!ToolUtil.isEmpty(rolePathObj) && !ToolUtil
					.isEmpty(rolePathMtl)) || !ToolUtil.isEmpty(rolePathC3b))
					&& !ToolUtil.isEmpty(rolePathView)
					&& !ToolUtil.isEmpty(rolePathBlur)) {
				Utils.LOGD("opfile", "文件有效");
				isEffect = true;
			}
		}

		return isEffect;
	}

	/**
	 * Returns the model rows whose folders pass isEffectiveStandDate. That check also deletes each
	 * failing row, so calling this method prunes the table.
	 */
	public static List<DbTabModel> getDBStandEffectiveDate(Context act) {
		db = Common.getFinalDb(act);
		List<DbTabModel> mStandList = new ArrayList<DbTabModel>();
		List<DbTabModel> mStandAllList = db.findAll(DbTabModel.class);
		for (int i = 0; i < mStandAllList.size(); i++) {
			if (isEffectiveStandDate(act, (mStandAllList.get(i)))) {
				mStandList.add(mStandAllList.get(i));
			}
		}
		return mStandList;
	}

	/**
	 * An empty body url or a folder rejected by isDownEffecFile both lead to deleteStandModel and
	 * false.
	 */
	public static boolean isEffectiveStandDate(Context act,
			DbTabModel mStandModel) {
		boolean isAvail = false;
		String standPath = null;

		standPath = mStandModel.getBody_sdcard_url();

		if (ToolUtil.isEmpty(standPath)) {
			Utils.LOGD(TAG, "mCreation.getHeadPath()为空");
			AndroidCocosConnectUtil.deleteStandModel(act, mStandModel);
		} else {
			Utils.LOGD(TAG, "# 开始检测：" + standPath + " 目录下是否有模型文件");
			if (isDownEffecFile(act,standPath)) {
				isAvail = true;
			} else {
				AndroidCocosConnectUtil.deleteStandModel(act, mStandModel);
			}
		}
		return isAvail;
	}

	/**
	 * Returns the deco rows whose folders pass isEffectiveDecoDate, which deletes the failing rows
	 * that have a non-empty url.
	 */
	public static List<DbTabDeco> getDBDecoEffectiveDate(Context act) {
		db = Common.getFinalDb(act);
		List<DbTabDeco> mDecoList = new ArrayList<DbTabDeco>();
		List<DbTabDeco> mDecoAllList = db.findAll(DbTabDeco.class);
		for (int i = 0; i < mDecoAllList.size(); i++) {
			if (isEffectiveDecoDate(act,(mDecoAllList.get(i)))) {
				mDecoList.add(mDecoAllList.get(i));
				Utils.LOGE(TAG,"DB << " + (mDecoAllList.get(i))
						.getDeco_server_id());
			}
		}
		return mDecoList;
	}

	/**
	 * An empty sdcard url returns false without deleting the row. Otherwise the folder must exist
	 * and list more than fileEffectiveNum entries, or the row is removed through deleteDecoModel.
	 */
	public static boolean isEffectiveDecoDate(Context act,
			DbTabDeco mStandModel) {
		boolean isAvail = false;
		String decoPath = null;

		if (ToolUtil.isEmpty(mStandModel.getDeco_sdcard_url())) {
			Utils.LOGD(TAG, "mStandModel.getDeco_sdcard_url()为空");
		} else {
			decoPath = mStandModel.getDeco_sdcard_url();
			// This block only logs the count; the decision is made by the next check.
			if (FileSizeUtil.getAllFileName(decoPath) != null
					&& fileEffectiveNum < FileSizeUtil
							.getAllFileName(decoPath).length) {
				Utils.LOGD(TAG,
						"文件夹下文件总数量"
								+ FileSizeUtil.getAllFileName(decoPath).length);
			}

			if (FileSizeUtil.isDirExists(decoPath)
					&& FileSizeUtil.getAllFileName(decoPath) != null
					&& fileEffectiveNum < FileSizeUtil
							.getAllFileName(decoPath).length) {
				isAvail = true;
			} else {
				AndroidCocosConnectUtil.deleteDecoModel(act,mStandModel);
			}

		}
		return isAvail;
	}

	/**
	 * Logs every path and attribute of a creation, but only when Utils.DEBUG is set.
	 */
	public static void DBCreationDump(DbTabCreation creation) {
		if (Utils.DEBUG) {
			Utils.LOGD(TAG, "# ID = " + creation.getId());
			Utils.LOGD(TAG, "# Name = " + creation.getCreationName());
			Utils.LOGD(TAG, "# Body = " + creation.getBodyPath());
			Utils.LOGD(TAG, "# Glass = " + creation.getGlassPath());
			Utils.LOGD(TAG, "# Hair = " + creation.getHairPath());
			Utils.LOGD(TAG, "# Head = " + creation.getHeadPath());
			Utils.LOGD(TAG, "# MtlTag = " + creation.getMtlTag());
			Utils.LOGD(TAG, "# headID = " + creation.getHeadID());
			Utils.LOGD(TAG, "# ModleBgPic = " + creation.getModleBgPic());
			Utils.LOGD(TAG, "# CreationSize = " + creation.getCreation_size());
			Utils.LOGD(TAG, "# Height = " + creation.getHeight());
			Utils.LOGD(TAG, "# BodyNomalPath = "
					+ creation.getMtlBodyNomalPath());
			Utils.LOGD(TAG, "# GlassNomalPath = "
					+ creation.getMtlGlassNomalPath());
			Utils.LOGD(TAG, "# HairNomalPath = "
					+ creation.getMtlHairNomalPath());
			Utils.LOGD(TAG, "# Screen_shot = " + creation.getScreen_shot_url());
			Utils.LOGD(TAG, "# Screen_thumb_nails = "
					+ creation.getScreen_thumb_nails_url());
		}
	}

	/**
	 * Returns the first model row whose model_server_id matches, or null when none match. The
	 * number is written into the where clause as a quoted literal.
	 */
	public static DbTabModel finaDbByModel_Server_ID(Context act, int model_id) {
		FinalDb db = Common.getFinalDb(act);
		List<DbTabModel> dbModel = db.findAllByWhere(DbTabModel.class,"model_server_id=\"" + model_id + "\"");
		return dbModel != null && dbModel.size() > 0 ? dbModel.get(0) : null;
	}

	/**
	 * Returns the first deco row whose deco_server_id matches, or null when none match, using the
	 * same quoted where clause as the model lookup.
	 */
	public static DbTabDeco finaDbByDeco_Server_ID(Context act, int deco_id) {
		FinalDb db = Common.getFinalDb(act);

		List<DbTabDeco> dbDeco = db.findAllByWhere(DbTabDeco.class,"deco_server_id=\"" + deco_id + "\"");
		return dbDeco != null && dbDeco.size() > 0 ? dbDeco.get(0) : null;
	}
}
