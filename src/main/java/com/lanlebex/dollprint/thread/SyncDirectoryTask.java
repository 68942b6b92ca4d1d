/*
 * Prepares the app's files on external storage. run() makes sure the app home folder exists,
 * copies the bundled 3DPrintApp asset tree onto the storage root, renames font files as listed in
 * the basefont.txt asset, and then sends CUSTOM with an empty string and code 10014. Copying comes
 * before renaming, so the renames see freshly copied fonts. copyAssetsDir and copyAssetData
 * recurse through the assets, and only a complete copy sets Common.isDataCopied. getServerCreation
 * separately turns the server's creation list into DbTabCreation objects.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDirectoryTask extends Task {
    private static final String TAG = "SyncDirectoryTask";
    private Context context;
    private TaskService.TaskHandler mHandler;

    public SyncDirectoryTask(Activity act, TaskService.TaskHandler hanlder) {
        super(act, hanlder);
        this.context = act;
        this.mHandler = hanlder;
    }

    @Override
    public void run() {
        Utils.LOGE(TAG, "当前时间" + DataUtils.getStringDateHours("" + System.currentTimeMillis()));
        String appHome = Sdcard3DprintUtil.getAppHomePath();
        File f = new File(appHome);
        // mkdir creates only the last folder level, and its result is not checked; copyAssetsDir
        // later creates any missing folders itself with mkdirs.
        if (!f.exists()) {
            Utils.LOGD(TAG, "SDCard 为空，new user.");
            f.mkdir();
        }
        copyStandardModel();
        reNameFonts();
        // The completion message is sent whether or not the asset copy or the font renaming
        // succeeded.
        mHandler.sendObjectMessage(Task.CUSTOM, "", 10014);
        Utils.LOGE(TAG, "当前时间" + DataUtils.getStringDateHours("" + System.currentTimeMillis()));
    }

    /**
     * Returns null for no network, a null response, a non-zero status or any JSON error. Returns
     * an empty list when count is 0, and otherwise one DbTabCreation per entry. Callers must
     * therefore tell null (failure) apart from empty (no creations).
     */
    private List<DbTabCreation> getServerCreation() {
        String[][] RequestParam = new String[][]{
                new String[]{"lang", CommonVariable.sCurrentCountry},
                new String[]{"token", UserInfoUtils.getsUserToken(context)}};
        List<DbTabCreation> list = new ArrayList<DbTabCreation>();
        if (Common.isNetworkConnectedNoTitle(getActivity())) {
            JSONObject jsonObject = Common.requestService(CommonVariable.AppServcice.listCreation,
                    RequestParam);
            if (jsonObject == null) {
                Utils.LOGE(TAG, "  jsonObject == null");
                list = null;
            } else {
                int status = 0;
                try {
                    status = jsonObject.getInt("status");
                    Utils.LOGD(TAG, "  status :" + status);
                    if (status == 0) {
                        JSONObject outPut = jsonObject.getJSONObject("Output");
                        if (outPut == null) {
                            list = null;
                        } else {
                            int count = outPut.getInt("count");
                            if (count == 0) {
                                list.clear();
                            } else {
                                Utils.LOGD(TAG, "  count :" + count);
                                JSONArray Creations = outPut
                                        .getJSONArray("Creations");
                                if (Creations == null) {
                                    list = null;
                                } else {
                                    // The loop runs to the server's count, not the array length,
                                    // so a count larger than the array makes get(i) throw, and the
                                    // whole result becomes null.
                                    for (int i = 0; i < count; i++) {
                                        JSONObject aCreation = (JSONObject) Creations
                                                .get(i);
                                        if (aCreation != null) {
                                            DbTabCreation tabcreation = new DbTabCreation();
                                            // Numeric model ids are stored as strings through
                                            // concatenation, while creation_id arrives as a string
                                            // and is parsed to an int.
                                            tabcreation.setBody_model_id(aCreation.getInt("body_model_id") + "");
                                            tabcreation.setId(Integer.valueOf(aCreation.getString("creation_id")));
                                            tabcreation.setCreationName(aCreation.getString("creation_name"));
                                            tabcreation.setHead_model_url(aCreation.getString("head_model_url"));
                                            tabcreation.setGlass_model_id(aCreation.getInt("glass_model_id") + "");
                                            tabcreation.setHair_model_id(aCreation.getInt("hair_model_id") + "");
                                            tabcreation.setScreen_shot_url(aCreation.getString("screen_shot_url"));
                                            tabcreation.setScreen_thumb_nails_url(aCreation.getString("screen_thumb_nails_url"));
                                            list.add(tabcreation);
                                        }

                                    }
                                }

                            }
                        }

                    } else {
                        String msg = jsonObject.getString("msg");
                        Utils.LOGE(TAG, "  msg :" + msg);
                        list = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    list = null;
                }
            }
        } else {
            list = null;
        }
        return list;
    }


    /**
     * Copies one asset to folder/fileName, keeping the asset's relative path, and returns false on
     * any IOException.
     */
    private boolean copyAssetData(Context cn, String fileName, String folder) {
        try {
            InputStream is = cn.getAssets().open(fileName);
            File f = new File(folder + File.separator + fileName);
            // Skip the copy when the target already has the asset's size
            if (f.exists()) {
                // A partial earlier copy of 1,000 bytes checked against a 4,096-byte asset fails
                // this test and is overwritten from the start.
                if (f.length() == is.available()) {
                    is.close();
                    return true;
                }
            }
            // some asset managers list nested entries ("a/b.png") under the top folder
            f.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(folder + File.separator + fileName);
            // Copies in 10,240-byte chunks until read returns no more bytes.
            byte[] buffer = new byte[10240];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Mirrors the asset folder folderName under targetFolder, recursing into subfolders and
     * stopping at the first failed entry. For 3DPrintApp containing fonts/a.ttf, it creates
     * target/3DPrintApp, recurses into 3DPrintApp/fonts, and copies 3DPrintApp/fonts/a.ttf to
     * target/3DPrintApp/fonts/a.ttf.
     */
    private boolean copyAssetsDir(Context cn, String folderName, String targetFolder) {
        try {
            File outFile = new File(targetFolder + File.separator + folderName);
            if (!outFile.exists() && !outFile.isDirectory()) {
                outFile.mkdirs();
            }
            String folders[] = cn.getAssets().list(folderName);
            for (String f : folders) {
                String tmp = folderName + File.separator + f;
                // Entries with a dot in the name are copied as files, the rest as directories
                if (tmp.contains(".")) {
                    if (!copyAssetData(cn, tmp, targetFolder)) {
                        return false;
                    }
                } else {
                    if (!copyAssetsDir(cn, tmp, targetFolder)) {
                        return false;
                    }
                }

            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Copies the asset tree to the external storage root. Only a complete copy touches the
     * .nomedia path under the app home and sets Common.isDataCopied, so one failed entry leaves
     * the flag unset.
     */
    public void copyStandardModel() {
        boolean res = copyAssetsDir(context, "3DPrintApp", Environment.getExternalStorageDirectory().getAbsolutePath());
        if (res) {
            String nomedia = Sdcard3DprintUtil.getAppHomePath() + "/.nomedia";
            FileSizeUtil.isFolderExists(nomedia);
            Common.isDataCopied=true;
        }
    }

    /**
     * basefont.txt holds an ids list such as "a,b", plus, under each id, a JSON value containing
     * font_name. Each font file named by an id that exists is renamed to the path for its
     * font_name. A single exception ends the loop, leaving any later fonts unrenamed.
     */
    private void reNameFonts() {
        String requestStr = Common.getFromAssets(mContext, "basefont.txt");
        try {
            JSONObject outJson = new JSONObject(requestStr);
            String[] ids = outJson.getString("ids").split(",");
            for (int i = 0; i < ids.length; i++) {
                File fontFile = new File(Sdcard3DprintUtil.getFontsPathByFileName(ids[i]));
                if (fontFile.exists()) {
                    JSONObject jo = new JSONObject(outJson.getString(ids[i]));
                    String name = jo.getString("font_name");
                    FileUtil.renameFile(fontFile.getAbsolutePath(), Sdcard3DprintUtil.getFontsPathByFileName(name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
