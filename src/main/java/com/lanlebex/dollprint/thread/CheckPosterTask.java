/*
 * Reconciles the poster folders under the poster directory with the DbTabPoster rows stored
 * through FinalDb. run lists the folders and loads every row. If the table is empty, each folder
 * is passed to doInsertDb. Otherwise each folder is matched by name against posterDetailID:
 * unmatched folders go to doInsertDb, and matched folders are checked with checkValidData and
 * deleted when the check fails. Two static helpers read a file's lines into one string, and
 * paserJson maps JSON keys onto a DbTabPoster.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabPoster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检验海报资源文件与数据库记录是否一致
 * 
 */
public class CheckPosterTask extends Task {
	
	private final String TAG = "CheckPosterTask";
	private Context mContext;
	private FinalDb mFb;

	public CheckPosterTask(Context ctx) {
		super(ctx);
		mContext = ctx;
		mFb = Common.getFinalDb(mContext);
	}

	@Override
	public void run() {
		// 检查出所有的海报资源的文件夹
		File[] posterList = FileUtil.listFilePath(Sdcard3DprintUtil.getPosterPath());
		// Matched rows are removed from this list in the loop below, so each row can pair with at
		// most one folder.
		List<DbTabPoster> allPosterData = mFb.findAll(DbTabPoster.class);
		if (allPosterData == null || allPosterData.size() <= 0) {
			for (int i = 0; i < posterList.length; i++) {
				doInsertDb(posterList[i]);
			}
		} else {
			// j is declared outside the inner loop so its final value can be tested afterwards: j
			// equal to the list size means no row matched.
			int j = 0;
			for (int i = 0; i < posterList.length; i++) {
				// 查找自己是否在数据库中存有信息
				for (j = 0; j < allPosterData.size(); j++) {
					// The match is exact and case-sensitive: a folder named "A1" pairs only with a
					// row whose posterDetailID is "A1".
					if (posterList[i].getName().equals(allPosterData.get(j).getPosterDetailID())) {
						break;
					}
				}
				if (j == allPosterData.size()) {
					// 未找到，则重新插入数据库数据
					doInsertDb(posterList[i]);
				} else {
					// 找到，则校验数据
					DbTabPoster poster = allPosterData.get(j);
					allPosterData.remove(poster);
					// The image paths come from the database row, not from the folder listing.
					// Only the folder is deleted here; the row stays in the table.
					if (!checkValidData(posterList[i].getAbsolutePath(), poster.getPosterImgPath(), poster.getPosterImgThmbPath())) {
						// 删除失效文件
						FileUtil.delFolder(posterList[i]);
					}
				}
			}
		}
	}

	/**
	 * 判断对象数据是否有效
	 * @param path
	 * @param picPth
	 * @param thmbPath
	 * @return
	 */
	private boolean checkValidData(String path, String picPth, String thmbPath) {
		// A folder holding a single file fails at the first test, even if both recorded images
		// exist.
		File tmp = new File(path);
		// 1.判断目录下是否至少有两个文件
		return tmp.isDirectory() && tmp.listFiles() != null && tmp.listFiles().length >= 2
				// 2.判断有没有缩略图
				&& (new File(thmbPath)).exists()
				// 3.判断有没有图片
				&& (new File(picPth)).exists();
	}

	/**
	 * 插入数据库
	 * @param tmp
	 */
	private void doInsertDb(File tmp) {
	}

	/**
	 * 解析json串
	 * @param json
	 * @return
	 */
	private DbTabPoster paserJson(JSONObject json) {
		// A missing key or wrongly typed value throws JSONException on any getter, and the method
		// then returns null, so a partly filled object is never returned.
		DbTabPoster jsonData = new DbTabPoster();
		try {
			jsonData.setHaveText(json.getInt("haveText"));
			jsonData.setTextInfo(json.getString("textInfo"));
			jsonData.setModelInfo(json.getString("modelInfo"));
			jsonData.setPosterAmountID(json.getString("posterAmountID"));
			jsonData.setPosterDetailID(json.getString("posterDetailID"));
			jsonData.setPosterTypeID(json.getString("posterTypeID"));
			Utils.LOGD(TAG, "haveText = " + jsonData.getHaveText() + "\n" +
					"textInfo = " + jsonData.getTextInfo() + "\n" +
					"modelInfo = " + jsonData.getModelInfo() + "\n" +
					"posterAmountID = " + jsonData.getPosterAmountID() + "\n" +
					"posterDetailID = " + jsonData.getPosterDetailID() + "\n" +
					"posterTypeID = " + jsonData.getPosterTypeID());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonData;
	}

	/**
	 * Lines are joined without separators, so "a\nb" in the file becomes "ab". Bytes are decoded
	 * with the platform default charset. Any exception, such as a missing file, yields null.
	 */
	public static String getJsonFromFile(File file){
		try {
			String temp = "";
			String json = "";
			FileInputStream fis = new FileInputStream(file);
			// 将字节流向字符流的转换，原理：字节流+编码表
			InputStreamReader isr = new InputStreamReader(fis);
			// 为了提高效率，加入缓冲技术，结果：BufferedReader
			BufferedReader bufr = new BufferedReader(isr);
			while((temp = bufr.readLine()) != null){ 
				json = json + temp;
			} 
			Utils.LOGD("getJsonFromFile", json.toString());
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A path that does not exist returns null before any stream is opened. After that the file is
	 * read the same way as in the File overload.
	 */
	public static String getJsonFromFile(String path){
		File file = new File(path);
		if(!file.exists()){
			return null;
		}
		try {
			String temp = "";
			String json = "";
			FileInputStream fis = new FileInputStream(file);
			// 将字节流向字符流的转换，原理：字节流+编码表
			InputStreamReader isr = new InputStreamReader(fis);
			// 为了提高效率，加入缓冲技术，结果：BufferedReader
			BufferedReader bufr = new BufferedReader(isr);
			while((temp = bufr.readLine()) != null){ 
				json = json + temp;
			} 
			Utils.LOGD("getJsonFromFile", json.toString());
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
