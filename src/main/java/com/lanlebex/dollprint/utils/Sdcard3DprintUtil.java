/*
 * Builds absolute paths under external storage for the app home folder and its standard, download,
 * diy, font, poster, scene and screenshot subfolders, and holds the file names and suffixes used
 * there. Model and image lookups search these folders through FileSizeUtil.getFileNameEnd. The
 * model-file lookups first pass a folder to getFILE_SUFFIX and then search that folder for the
 * suffix it picked. Several lookups read shared values in CommonVariable (custom model and hair
 * server IDs, body type) to choose between the standard and download trees. Most failures are
 * caught and printed, and the method returns an empty or null result instead of throwing.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.norvivex.http.DESEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class Sdcard3DprintUtil {
	
	private static String TAG = "Sdcard3DprintUtil";
	
	/**
	 * Evaluated once when the class loads, so it keeps the external storage path current at that
	 * time. It ends with a separator so a file name can be appended directly.
	 */
	public static String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM"+File.separator+"Camera"+File.separator;

	/**
	 * getAppHomePath places this folder name directly under the external storage root.
	 */
	public static final String sAppSDCardHomeName = "3DPrintApp";

	public static String nice_normalPic = "nice_normal.jpg";
	public static String nice_normalParam = "nice_normal.json";

	public static String gypsum_normalPic = "gypsum_normal.jpg";
	public static String gypsum_normalParam = "gypsum_normal.json";

	public static String metal_normalPic = "metal_normal.jpg";
	public static String metal_normalParam = "metal_normal.json";

	public static String show_bkg = "show_bkg.png";

	public static String sConfig = "config.json";

	public static String sBody_jpg = "body.jpg";

	public static String sHair_jpg = "hair.jpg";

	public static String sGlass_jpg = "glass.jpg";

	public static String sView_png = "view.png";

	public static String sScreenshot = "screenshot.jpg";

	public static String sThumbView = "thumb_view.png";

	public static String model_height = "";

	public static String Hair = "hair";

	public static String Glasses = "glasses";

	public static String Body = "body";

	public static String Head = "head";

	public static String sMouth = "mouth";

	public static String sBkgNone = "bkg_none.png";

	public static String sScreenShot = "screenshot";

	public static String sDiy = "diy";

	public static String sCamera = "camera";

	public static String sScene = "scene";

	public static String sFaceColor = "faceColor";

	public static String sStandard = "standard";

	public static String sNomedia = ".nomedia";

	public static String sDownload = "download";

	public static String sImage = "image";

	public static String sFront_jpg = "front.jpg";

	public static String sXml = "xml";

	public static String sFront_bpt_Zip = "front.bpt.xml";

	public static String sZip = "zip";

	public static String sFront_Zip = "front.zip";

	public static String sFace2 = "face2.jpg";
	public static String sFace3 = "face3.jpg";
	public static String sFace4 = "face4.jpg";
	public static String sFace5 = "face5.jpg";
	public static String sSock = "sock.jpg";
	public static String sTongue = "tongue.jpg";

	public static String sFace1 = "face1.jpg";

	public static String sFaceOriginal = "faceOriginal.jpg";

	public static String sEye = "eye.jpg";

	public static String sFemale_head = "female_head.c3b";

	public static String sMale_head = "male_head.c3b";

	public static String sMan_skin_hi = "nan_skin_hi.jpg";

	public static String sNvren_skin_hi = "nvren_skin_hi.jpg";

	public static String sFont = "font";

	public static String sPoster = "poster";

	public static String sPoster_pic = "posters.png";

	public static String sPoster_thmb_pic = "posters_thmb.png";

	public static String sTTF = ".ttf";

	/**
	 * Builds a new list on each call with the top-level entry names for the app home folder. The
	 * last entry is the device info name that FileSizeUtil reports for the home folder, added only
	 * when that name is non-empty. saveDevID rewrites entries in this same folder.
	 */
	public static ArrayList<String> getCheckPathFile(Context context) {
		ArrayList<String> file = new ArrayList<>();
		file.add(sDiy);
		file.add(sCamera);
		file.add(sScene);
		file.add(sStandard);
		file.add(sNomedia);
		file.add(sDownload);
		file.add(sFaceColor);
		file.add(sFont);
		file.add(sPoster);
		file.add("bonus.jpg");
		String devPath = FileSizeUtil.getDevInfoFileName(context, Sdcard3DprintUtil.getAppHomePath());
		if (!ToolUtil.isEmpty(devPath)) {
// 文件加入这个文件夹
			file.add(devPath);
		}
		return file;
	}

	/**
	 * Entries for the camera folder are its image, xml and zip subfolder names. Each getCheck
	 * method returns a fresh list, so a caller may modify it without affecting later calls.
	 */
	public static ArrayList<String> getCheckCameraPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(sImage);
		file.add(sXml);
		file.add(sZip);
		return file;
	}


	public static ArrayList<String> getCheckCameraZipPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(sFront_Zip);
		return file;
	}

	public static ArrayList<String> getCheckCameraImgPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(sFront_jpg);
		return file;
	}

	public static ArrayList<String> getCheckCameraXmlPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(sFront_bpt_Zip);
		return file;
	}

	/**
	 * Lists the three download subfolder names: body, hair and glasses.
	 */
	public static ArrayList<String> getCheckDownloadPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(Sdcard3DprintUtil.Body);
		file.add(Sdcard3DprintUtil.Hair);
		file.add(Sdcard3DprintUtil.Glasses);
		return file;
	}

	/**
	 * Mixes a bare suffix (".tri") with full file names. In these lists an entry that begins with
	 * a dot is an extension rather than a name.
	 */
	public static ArrayList<String> getCheckMouthPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(".tri");
		file.add(sFace2);
		file.add(sFace3);
		file.add(sTongue);
		file.add(sSock);
		return file;
	}

	public static ArrayList<String> getCheckHeadPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(sEye);
		file.add(sFemale_head);
		file.add(sMale_head);
		file.add(sMan_skin_hi);
		file.add(sNvren_skin_hi);
		return file;
	}

	/**
	 * Thirteen entries for a diy creation folder: five face images, view.png, screenshot.jpg,
	 * thumb_view.png, and five suffixes.
	 */
	public static ArrayList<String> getCheckDiyCreatIDPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(".tri");
		file.add(sFace1);
		file.add(sFace2);
		file.add(sFace3);
		file.add(sFace4);
		file.add(sFace5);
		file.add(sView_png);
		file.add(sScreenshot);
		file.add(sThumbView);
		file.add(".obj");
		file.add(".c3b");
		file.add(".mtl");
		file.add(".fg");
		return file;
	}

	/**
	 * The scene check and the screenshot check below each hold a single extension and no file
	 * names.
	 */
	public static ArrayList<String> getCheckScenePathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(".png");
		return file;
	}

	public static ArrayList<String> getCheckScreenshotPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(".jpg");
		return file;
	}

	/**
	 * Unlike getCheckDownloadPathFile, this list also has head, mouth, screenshot.jpg and
	 * bkg_none.png.
	 */
	public static ArrayList<String> getCheckStandardPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(Sdcard3DprintUtil.Body);
		file.add(Sdcard3DprintUtil.Hair);
		file.add(Sdcard3DprintUtil.Head);
		file.add(Sdcard3DprintUtil.Glasses);
		file.add(Sdcard3DprintUtil.sScreenshot);
		file.add(sMouth);
		file.add(sBkgNone);
		return file;
	}

	public static ArrayList<String> getCheckModelPathFile() {
		ArrayList<String> file = new ArrayList<>();
		file.add(nice_normalPic);
		file.add(gypsum_normalPic);
		file.add(show_bkg);
		file.add(sConfig);
		file.add(sBody_jpg);
		file.add(".obj");
		file.add(".c3b");
		file.add(sGlass_jpg);
		file.add(sHair_jpg);
		file.add(sView_png);
		file.add(sScreenshot);
		file.add(sThumbView);
		return file;
	}

	/**
	 * 获取目录中的 nice_normal 图片路径
	 * 
	 * @param userID
	 * @return SDcard_nice_normalParam
	 */
	public static String SDcard_nice_normalPic(String userID) {
		String SDcard_nice_normalParam = "";
		try {
			// Searches the userID folder, with a trailing slash added, for nice_normal.jpg. If the
			// lookup throws, the trace is printed and the empty string is returned.
			SDcard_nice_normalParam = FileSizeUtil.getFileNameEnd(userID + "/", Sdcard3DprintUtil.nice_normalPic);
		} catch (Exception e) {
			e.printStackTrace();
			return SDcard_nice_normalParam;
		}
		return SDcard_nice_normalParam;
	}

	/**
	 * 获取石膏模型参数图片
	 * 
	 * @param userID
	 * @return SDcard_gypsum_normalPic
	 */
	public static String SDcard_gypsum_normalPic(String userID) {
		String SDcard_gypsum_normalPic = "";
		try {
			// Same pattern as SDcard_nice_normalPic, but for gypsum_normal.jpg.
			SDcard_gypsum_normalPic = FileSizeUtil.getFileNameEnd(userID + "/", Sdcard3DprintUtil.gypsum_normalPic);
		} catch (Exception e) {
			e.printStackTrace();
			return SDcard_gypsum_normalPic;
		}
		return SDcard_gypsum_normalPic;
	}

	/**
	 * Same pattern as SDcard_nice_normalPic, but for metal_normal.jpg.
	 */
	public static String SDcard_metal_normalPic(String userID) {
		String SDcard_metal_normalPic = "";
		try {
			SDcard_metal_normalPic = FileSizeUtil.getFileNameEnd(userID + "/", Sdcard3DprintUtil.metal_normalPic);
		} catch (Exception e) {
			e.printStackTrace();
			return SDcard_metal_normalPic;
		}
		return SDcard_metal_normalPic;
	}

	// **************************DCIM/Camera*******************************************//
	/**
	 * 复制图片到相册目录并通知媒体扫描
	 * 
	 * @param context
	 * @param path
	 */
	public static void SDcard_Save_2_DCIM(Context context, String path) {
		try {
			// The destination is photoPath plus a name from Common.savaLocalName() and ".jpg".
			// Because photoPath was fixed at class load, the copy goes into that DCIM/Camera
			// folder.
			String destPath = photoPath + Common.savaLocalName() + ".jpg";
			FileUtil.copyFile(path, destPath);

			// The scan broadcast targets the single copied file.
			File file = new File(destPath);
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			// The broadcast asks the media scanner to index the new copy. Any exception from
			// copying or broadcasting is only printed, so the caller gets no failure signal.
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取模型obj/c3b
	 * 
	 * @param Path
	 * @return
	 */
	public static String getFILE_SUFFIX(String Path) {
		// Starts as null and stays null in three cases: an empty path, a folder where neither rule
		// below matches, or a lookup that throws, because the catch below is empty.
		String FILE_SUFFIX = null;
		try {
			if (ToolUtil.isEmpty(Path)) {
			} else {
				String rolePathObj = FileSizeUtil.getFileNameEnd(Path, ".obj");
				String rolePathC3b = FileSizeUtil.getFileNameEnd(Path, ".c3b");
				String rolePathMtl = FileSizeUtil.getFileNameEnd(Path, ".mtl");
				// .c3b wins over .obj. .obj is chosen only when the .mtl lookup is also non-empty;
				// for example, a folder where the .obj lookup succeeds but the .mtl lookup is
				// empty yields null.
				if (!ToolUtil.isEmpty(rolePathC3b)) {
					FILE_SUFFIX = ".c3b";
				} else if (!ToolUtil.isEmpty(rolePathObj)) {
					if (!ToolUtil.isEmpty(rolePathMtl)) {
						FILE_SUFFIX = ".obj";
					}
				}
			}
		} catch (Exception e) {
		}
		return FILE_SUFFIX;
	}

	/**
	 * app 在sdcard 中的路径主目录
	 * 
	 * @return String sdcard_homepath
	 */
	public static String getAppHomePath() {
		// Ends with a separator, so getStandardPath, getDownloadPath and the others append a
		// folder name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Sdcard3DprintUtil.sAppSDCardHomeName + File.separator;
	}

	/**
	 * 获得sdcard 的主目录绝对路径
	 * 
	 * @return String sdcard_root
	 */
	public static String getSdcardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getCameraPath() {
		return getAppHomePath() + File.separator + "camera" + File.separator;
	}

	public static String getStandardPath() {
		return getAppHomePath() + Sdcard3DprintUtil.sStandard + File.separator;
	}

	public static String getDownloadPath() {
		return getAppHomePath() + Sdcard3DprintUtil.sDownload + File.separator;
	}

	public static String getDiyPath() {
		return getAppHomePath() + Sdcard3DprintUtil.sDiy + File.separator;
	}

	public static String getFontsPath() {
		return getAppHomePath() + Sdcard3DprintUtil.sFont + File.separator;
	}

	public static String getFontsPathByFileName(String fileName) {
		// For example, fileName "abc" gives the fonts folder path followed by "abc.ttf".
		return getFontsPath() + fileName + Sdcard3DprintUtil.sTTF;
	}

	public static String getPosterPath() {
		return getAppHomePath() + Sdcard3DprintUtil.sPoster + File.separator;
	}

	public static String getPosterBigPath(String posterID) {
		// For posterID "7" the result is the poster folder, a separator, "7", a separator and
		// "posters.png". getPosterThmbPath and getPosterParentPath build the same folder, one with
		// the thumbnail name and one with no file name.
		return getPosterPath() + File.separator + posterID + File.separator + Sdcard3DprintUtil.sPoster_pic;
	}

	public static String getPosterThmbPath(String posterID) {
		return getPosterPath() + File.separator + posterID + File.separator + Sdcard3DprintUtil.sPoster_thmb_pic;
	}

	public static String getPosterParentPath(String posterID) {
		return getPosterPath() + File.separator + posterID;
	}

	/**
	 * 获取新copy的存储路径
	 * 
	 * @param creationPathTmp
	 * @param creationPathOld
	 * @return String CopyCreationPathNew
	 */
	public static String getNewCopyCreationPath(String creationPathTmp, String creationPathOld) {
		// The last segment is a random UUID, so each call targets a new folder under
		// diy/<creationPathTmp>.
		String CopyCreationPathNew = getDiyPath() + creationPathTmp + File.separator + UUID.randomUUID().toString();

		// The copy runs only if FileSizeUtil.isFolderExists returns true for the new path. A false
		// result or a failed copy both make the method return "" instead of the path, so callers
		// must check for the empty string.
		if (FileSizeUtil.isFolderExists(CopyCreationPathNew)) {

			if (FileUtil.copyDirectory(creationPathOld, CopyCreationPathNew, false)) {
				Utils.LOGD(TAG, "copy文件成功");
			} else {
				Utils.LOGD(TAG, "copy文件失败");
				CopyCreationPathNew = "";
			}
		} else {
			Utils.LOGD(TAG, "文件创建失败");
			CopyCreationPathNew = "";
		}

		return CopyCreationPathNew;
	}

	// **************************/sdcard/3DPrintApp/standard/body*******************************************//
	/**
	 * 获取SDcard 中standdard/body 目录
	 * 
	 * @return String body
	 */
	public static String SDcardStandardDir(String model_ID) {
		String body = "";
		try {
			// A nonzero custom model server ID sends non-standard models to the download body
			// folder named by that server ID, not by model_ID. Standard models, and every model
			// when the custom ID is 0, are looked up in standard/body/<model_ID>.
			if (CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID != 0) {
				if (!Common.isStandModel(Common.String2Int(model_ID))) {
					String FileDir = SDcardDownloadBodyDir() + "/" + CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID;
					// The folder is first passed to getFILE_SUFFIX, which picks .c3b or .obj, and
					// is then searched for that suffix.
					body = FileSizeUtil.getFileNameEnd(FileDir, Sdcard3DprintUtil.getFILE_SUFFIX(FileDir));
				} else {
					String FileDir = Sdcard3DprintUtil.getAppHomePath() + "/standard/body/" + model_ID;
					body = FileSizeUtil.getFileNameEnd(FileDir, Sdcard3DprintUtil.getFILE_SUFFIX(FileDir));
				}
			} else {
				String FileDir = Sdcard3DprintUtil.getAppHomePath() + "/standard/body/" + model_ID;
				body = FileSizeUtil.getFileNameEnd(FileDir, Sdcard3DprintUtil.getFILE_SUFFIX(FileDir));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception in the branches above is printed and "" is returned.
		return body;
	}

	/**
	 * 获取SDcard 中 standdard/hair 目录
	 * 
	 * @return String hair
	 */
	public static String SDcardModelHairDir(String hair_id) {
		String hair = "";

		try {
			// Uses the same selection as SDcardStandardDir(String), but with the hair server ID
			// and Common.isStandHair, and these folder paths end with a slash.
			if (CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID != 0) {
				if (!Common.isStandHair(Common.String2Int(hair_id))) {
					String FileDir = SDcardDownloadHairDir() + "/" + CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID + "/";
					hair = FileSizeUtil.getFileNameEnd(FileDir, Sdcard3DprintUtil.getFILE_SUFFIX(FileDir));

				} else {
					String FileDir = Sdcard3DprintUtil.getAppHomePath() + "/standard/hair/" + hair_id + "/";
					hair = FileSizeUtil.getFileNameEnd(FileDir, Sdcard3DprintUtil.getFILE_SUFFIX(FileDir));
				}
			} else {
				String FileDir = Sdcard3DprintUtil.getAppHomePath() + "/standard/hair/" + hair_id + "/";
				hair = FileSizeUtil.getFileNameEnd(FileDir, Sdcard3DprintUtil.getFILE_SUFFIX(FileDir));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hair;
	}

	public static String SDcardDiyBgPic(int standModID) {

		String IS_PIC_PATH = null;

		int diyBodyType = 2;

		// Any of the five standard IDs selects the standard body folder. Every other ID falls to
		// type 2 and reads download/body/<ID>/show_bkg.png, so the switch below always takes one
		// of its two cases.
		if ((standModID == CommonVariable.STANDARD_MAN_ID) || (standModID == CommonVariable.STANDARD_WOMAN_ID) || (standModID == CommonVariable.STANDARD_BOY_ID)
				|| (standModID == CommonVariable.STANDARD_GIRL_ID) || (standModID == CommonVariable.STANDARD_DOUBLE_ID)) {
			diyBodyType = 1;
		}

		switch (diyBodyType) {
		case 1:
			IS_PIC_PATH = FileSizeUtil.getFileNameEnd(getAppHomePath() + "/standard/body/" + standModID + "/", "show_bkg.png");

			break;
		case 2:// 单纯的本地 服务器中
			IS_PIC_PATH = FileSizeUtil.getFileNameEnd(getAppHomePath() + "/download/body/" + standModID + "/", "show_bkg.png");
			break;
		}
		return IS_PIC_PATH;
	}

	/**
	 * 获取SDcard 中 diy 目录
	 * 
	 * @return String diy
	 */
	public static String SDcardDiyDir() {
		return getDiyPath();
	}

	/**
	 * 获取SDcard 中 senece 目录
	 * 
	 * @return String senece
	 */
	public static String SDcardSenceDir() {
		return getAppHomePath() + File.separator + Sdcard3DprintUtil.sScene + File.separator;
	}

	/**
	 * 获取SDcard 中 screenShot 路径 到/sdcard/3DPrintApp/screenshot
	 * 
	 * @return String screenShot 目录
	 */
	public static String SDcardScreenshotDir() {
		return getAppHomePath() + File.separator + Sdcard3DprintUtil.sScreenShot + File.separator;
	}

	/**
	 * 获取SDcard 中 /sdcard/3DPrintApp/download/hair/目录
	 * 
	 * @return hair
	 */

	public static String SDcardDownloadHairDir() {
		return getDownloadPath() + File.separator + Sdcard3DprintUtil.Hair + File.separator;
	}

	/**
	 * 获取SDcard 中 /sdcard/3DPrintApp/download/glasses/目录
	 * 
	 * @return glasses
	 */
	public static String SDcardDownloadGlassesDir() {
		return getDownloadPath() + File.separator + Sdcard3DprintUtil.Glasses + File.separator;
	}

	/**
	 * 获取SDcard 中 /sdcard/3DPrintApp/download/body/目录
	 * 
	 * @return body
	 */
	public static String SDcardDownloadBodyDir() {
		return getDownloadPath() + File.separator + Sdcard3DprintUtil.Body + File.separator;
	}

	/**
	 * Tecent 目录
	 * 
	 * @return
	 */
	public static String SDcardTecentDir() {
		// This is one of the three folders saveDevID writes a device entry into, alongside the app
		// home and DCIM/Camera folders.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/";
	}

	/**
	 * DCIM/Camera 目录
	 * 
	 * @return
	 */
	public static String SDcardDCIMDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
	}

	/**
	 * 存储 devid
	 */

	public static void saveDevID(Context context, String dev_id) {
		String dev_Id;
		// DES 加密
		DESEncoder desEncoder = new DESEncoder();
		// The ID is DES-encrypted with a key from AppKeyManager before it is stored or used in any
		// path name.
		dev_Id = desEncoder.encryptDES(dev_id, AppKeyManager.getDesCode(context));
		Utils.LOGE(TAG, ">>>> dev_id = " + dev_Id);

		// xml 存储一份
		Common.setSPString(context, "dev_Id", dev_Id);

		// The same two steps run for the app home, tencent and DCIM/Camera folders. First the
		// previous device info entry is deleted, then the header key plus the encrypted ID is
		// passed to FileSizeUtil.isFolderExist.
		FileSizeUtil.deleteDevInfoFileName(context, Sdcard3DprintUtil.getAppHomePath());
		FileSizeUtil.isFolderExist(Sdcard3DprintUtil.getAppHomePath() + AppKeyManager.getDevIDHeaderKey(context) + dev_Id);

		FileSizeUtil.deleteDevInfoFileName(context, Sdcard3DprintUtil.SDcardTecentDir());
		FileSizeUtil.isFolderExist(Sdcard3DprintUtil.SDcardTecentDir() + AppKeyManager.getDevIDHeaderKey(context) + dev_Id);

		FileSizeUtil.deleteDevInfoFileName(context, Sdcard3DprintUtil.SDcardDCIMDir());
		FileSizeUtil.isFolderExist(Sdcard3DprintUtil.SDcardDCIMDir() + AppKeyManager.getDevIDHeaderKey(context) + dev_Id);
	}

	public static String appCacheDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.galdarix.dollprint";
	}

	/**
	 * Type 1 maps to the download folder. Every other value, including 0 and negatives, falls back
	 * to the app home folder.
	 */
	public static String saveRes2SdDir(int fileType) {
		String saveDir = null;
		switch (fileType) {
		case 1:
			saveDir = Sdcard3DprintUtil.getDownloadPath();
			break;
		default:
			saveDir = Sdcard3DprintUtil.getAppHomePath();
			break;

		}
		return saveDir;

	}

	// 保存下载的模型的目录
	public static String saveRes2SdDir(int fileType, int PID) {
		// For example, fileType 3 with PID 12 gives the download folder plus "hair/12". Types 5 to
		// 7 use the standard folder instead, and 4 or any unlisted type returns the app home
		// folder. Results from the listed types have no trailing separator.
		String saveDir = null;
		switch (fileType) {
		case 1:
			saveDir = getDownloadPath() + "body/" + PID;

			break;
		case 2:
			saveDir = getDownloadPath() + "glasses/" + PID;
			break;
		case 3:
			saveDir = getDownloadPath() + "hair/" + PID;
			break;
		case 5:
			saveDir = getStandardPath() + "body/" + PID;
			break;
		case 6:
			saveDir = getStandardPath() + "glasses/" + PID;
			break;
		case 7:
			saveDir = getStandardPath() + "hair/" + PID;
			break;

		default:
			saveDir = Sdcard3DprintUtil.getAppHomePath();
			break;

		}
		return saveDir;

	}

	/**
	 * 打开diy 中头的存在位置
	 * 
	 * @param server_id
	 *            diy 服务器返回id
	 */
	public static String SDcardDiyHeadDir(String server_id) {
		String HeadDiyDir = "";

		try {
			// A diy creation's head is searched in the "0" subfolder of its server_id folder,
			// always for .obj rather than through getFILE_SUFFIX.
			String FileDir = Sdcard3DprintUtil.SDcardDiyDir() + server_id + "/0/";
			HeadDiyDir = FileSizeUtil.getFileNameEnd(FileDir, ".obj");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return HeadDiyDir;
	}

	public static int getStandModelServerID() {
		int storedID;
		
		// A nonzero custom model server ID overrides the body type. Otherwise sBodyType 1 to 5
		// maps to the man, woman, boy, girl and double standard IDs, and any other value,
		// including 0, falls back to the man ID.
		if (CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID != 0) {
			storedID =  CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID;
		}else {
			switch (CommonVariable.sBodyType) {
			case 1:storedID = CommonVariable.STANDARD_MAN_ID;
				break;
			case 2:storedID = CommonVariable.STANDARD_WOMAN_ID;
				break;
			case 3:storedID = CommonVariable.STANDARD_BOY_ID;
				break;
			case 4:storedID = CommonVariable.STANDARD_GIRL_ID;
				break;
			case 5:storedID = CommonVariable.STANDARD_DOUBLE_ID;
				break;
			default:
				storedID = CommonVariable.STANDARD_MAN_ID;
				break;
			}
		}
		
		return storedID;
		
	}

	/**
	 * 打开 首页改变模型标准模型或默认模型
	 * 
	 * @param dir
	 * @param type
	 * @return
	 */
	public static String SDcardStandardDir(String dir, int type) {

		String fileDir = "";

		// Types 0, 1 and 2 search the body, hair or glasses subfolder of dir, with the suffix
		// picked by getFILE_SUFFIX on dir. Type 4 searches head for .obj. Type 3 and any other
		// value leave the result as "".
		switch (type) {

		case 0:// 身体
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/body/", Sdcard3DprintUtil.getFILE_SUFFIX(dir));
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 1:// 头发
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/hair/", Sdcard3DprintUtil.getFILE_SUFFIX(dir));
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;
		case 2:// 眼镜
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/glasses/", Sdcard3DprintUtil.getFILE_SUFFIX(dir));
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 4:// 头

			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/head/", ".obj");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		}

		return fileDir;
	}

	public static String SDcardStandOrDownObj(String dir) {
		String fileDir = "";
		try {
			// A "/" is appended for the file search, while getFILE_SUFFIX receives dir unchanged.
			fileDir = FileSizeUtil.getFileNameEnd(dir + "/", Sdcard3DprintUtil.getFILE_SUFFIX(dir));
		} catch (Exception e) {
			e.printStackTrace();
			return fileDir;
		}

		return fileDir;
	}

	/**
	 * 获取 面板view
	 * 
	 * @param dir
	 * @param type
	 * @return
	 */
	public static String SDcardStandardPic(String dir, int type) {
		String fileDir = "";
		// Types 0, 1 and 2 all look for view.png directly in dir. Type 4 looks in dir/head/, type
		// 6 looks in the folder above dir from FileSizeUtil.getFileUpDir, and other types return
		// "".
		switch (type) {

		case 0:// 身体
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 1:// 头发
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;
		case 2:// 眼镜
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 4:// 头
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/head/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 6:// diy 身体胸 封面

			try {
				fileDir = FileSizeUtil.getFileNameEnd(FileSizeUtil.getFileUpDir(dir), "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		}
		return fileDir;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param dir
	 * @param type
	 * @return
	 */
	public static String SDcard_thumb_nails_(String dir, int type) {
		String fileDir = "";
		// Same as SDcardStandardPic, except that type 6 looks in the "0" subfolder of dir instead
		// of its parent folder.
		switch (type) {

		case 0:// 身体
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 1:// 头发
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;
		case 2:// 眼镜
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 4:// 头
			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/head/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;

		case 6:// diy 身体胸 封面

			try {
				fileDir = FileSizeUtil.getFileNameEnd(dir + "/0/", "view.png");
			} catch (Exception e) {
				e.printStackTrace();
				return fileDir;
			}
			break;
		}
		return fileDir;

	}
}
