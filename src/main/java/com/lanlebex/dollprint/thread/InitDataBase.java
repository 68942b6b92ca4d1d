/*
 * Seeds and reconciles the app's local catalogue of 3D body models, decorations, built-in
 * creations and posters. It reads JSON text from bundled assets, checks it against rows already
 * stored through FinalDb and against the files under the "standard" and "download" folders on
 * external storage, then saves, updates, moves or deletes to match. The constructor obtains the
 * database handle. run then parses models, lets initCreatDate rebuild built-in creations before
 * the model rows are updated, and reconciles models, decorations and leftover standard folders.
 * After that it stores the app version code, handles posters and their folders, and finally posts
 * a message through the handler. Parsing also writes the default model, hair and glasses ids into
 * CommonVariable statics that other code reads.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.DbTabPoster;
import com.selvedex.nativeclass.DbTabCreation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a Task. The constructor prepares storage and the database handle, and all reconciliation
 * happens in run, which reports completion through the handler passed in.
 */
public class InitDataBase extends Task {
    private static final String TAG = "InitDataBase";

    /**
     * Database handle shared by run and initCreatDate. It is assigned only when the external
     * storage path is non-null, and both methods use it without a check.
     */
    private FinalDb finalDb;
    private Context context;
    /**
     * Kept here so that run can post its completion message as its very last step.
     */
    private TaskService.TaskHandler handler;

    public InitDataBase(Activity context, TaskService.TaskHandler handler) {
        super(context, handler);
        this.context = context;
        this.handler = handler;

        // Only the branch with a non-null storage path touches the app home folder and obtains
        // finalDb. The isFolderExists result is discarded, so this call is made only for its
        // effect on the path.
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (null != sdcardPath) {
            FileSizeUtil.isFolderExists(Sdcard3DprintUtil.getAppHomePath());
            finalDb = Common.getFinalDb(context);
        } else {
            Utils.LOGD(TAG, "当前用户手机没有外部存储卡");
        }

    }

    /**
     * Decides whether a poster folder is complete. It needs a real directory with at least two
     * entries, and both image files must exist; any other case returns false. Example: a folder
     * holding a thumbnail, a display image and one more file passes the count test, then passes
     * overall only if both given paths exist.
     */
    private boolean checkValidData(String parentPath, String picPth, String thmbPath){
    	boolean isValid = false;
    	
    	Utils.LOGD(TAG, "parentPath = " + parentPath + "\n" + "picPth = " + picPth
    			+ "\n" + "thmbPath = " + thmbPath);
    	File fp = new File(parentPath);
    	// A missing path or a plain file fails isDirectory, so listFiles is only reached for
    	// directories. The two-entry minimum matches the two images checked next.
    	if (fp.isDirectory() && fp.listFiles() != null && fp.listFiles().length >= 2) {
    		if (new File(thmbPath).exists() && new File(picPth).exists()) {
    			isValid = true;
			}else{
				Utils.LOGD(TAG, "缩略图和展示图不存在");
			}
		}else{
			Utils.LOGD(TAG, "父路径有误");
		}
    	
    	return isValid;
    }
    
    /**
     * Copies five poster fields from one JSON object. A missing or mistyped key throws
     * JSONException, which is caught here, so the caller gets null instead of a partly filled
     * entity. The detail ID and image paths are not in this object; getPosterData sets them
     * afterwards, so the logged detail ID is still unset at this point.
     */
    private DbTabPoster paserJson(JSONObject jsonObj){
    	DbTabPoster posterEntity = new DbTabPoster();
    	
    	try {
			posterEntity.setHaveText(jsonObj.getInt("haveText"));
			posterEntity.setTextInfo(jsonObj.getString("textInfo"));
			posterEntity.setModelInfo(jsonObj.getString("modelInfo"));
			posterEntity.setPosterAmountID(jsonObj.getString("posterAmountID"));
			posterEntity.setPosterTypeID(jsonObj.getString("posterTypeID"));
			
			Utils.LOGD(TAG, "haveText = "+posterEntity.getHaveText()+"\n"
                    +"textInfo = "+posterEntity.getTextInfo()+"\n"
                    +"modelInfo = "+posterEntity.getModelInfo()+"\n"
                    +"posterAmountID = "+posterEntity.getPosterAmountID()+"\n" 
                    +"posterDetailID = "+posterEntity.getPosterDetailID()+"\n"
                    +"posterTypeID = "+posterEntity.getPosterTypeID());
			
		} catch (JSONException e) {
			e.printStackTrace();
			posterEntity = null;
		}
    	
    	return posterEntity;
    }
    
    /**
     * Input is an object with a comma-separated "ids" string; each id is also a key whose value is
     * read as text and parsed again as a poster object. Unlike the model and deco parsers, the
     * loop bound is the length of the ids array, not a "count" field. Example: ids "7,9" yields
     * two posters with detail IDs "7" and "9", each with image paths derived from its id.
     */
    private ArrayList<DbTabPoster> getPosterData(String result){
    	ArrayList<DbTabPoster> posterList = new ArrayList<DbTabPoster>();
    	try{
			JSONObject json= new JSONObject(result);
			String[] posterId = json.getString("ids").split(",");
			
			for(int i=0;i<posterId.length;i++){
				JSONObject jo = new JSONObject(json.getString(posterId[i]));
				DbTabPoster posterEntity = paserJson(jo);
				posterEntity.setPosterDetailID(posterId[i]);
				posterEntity.setPosterImgPath(Sdcard3DprintUtil.getPosterBigPath(posterId[i]));
				posterEntity.setPosterImgThmbPath(Sdcard3DprintUtil.getPosterThmbPath(posterId[i]));
				posterEntity.setPosterImgParenttPath(Sdcard3DprintUtil.getPosterParentPath(posterId[i]));
				posterList.add(posterEntity);
            }
		}catch(JSONException e){
			e.printStackTrace();
			// On a JSONException this method returns null rather than an empty list.
			posterList = null;
            }
        	
        	return posterList;
    }
    
    /**
     * Parses the bundled model list into DbTabModel entities, deriving each entity's storage paths
     * from its server id and related hair and glasses ids. Along the way it records the default
     * model per type in CommonVariable. Required keys such as fileMD5, modName, relatedHairId, x,
     * y and z must be present, or the whole parse fails.
     */
    private List<DbTabModel> getModelData(String result) {
        List<DbTabModel> serverList = new ArrayList<DbTabModel>();
        try {
            try {
                JSONObject json = new JSONObject(result);
                String count = json.getString("count");
                String[] serverid = json.getString("ids").split(",");

                // The bound is the "count" field, not the number of ids. Example: count "3" with
                // ids "4,8" parses two models, then serverid[2] throws
                // ArrayIndexOutOfBoundsException. The outer Throwable catch swallows that and the
                // two models are returned. With count "1" and the same ids, only model 4 is read.
                for (int i = 0; i < Integer.valueOf(count); i++) {
                    JSONObject jo = new JSONObject(json.getString(serverid[i]));
                    DbTabModel modelEntity = new DbTabModel();
                    
                    modelEntity.setModel_server_id(Common.String2Int(serverid[i]));
                    modelEntity.setModel_MD5(jo.getString("fileMD5"));
                    modelEntity.setModel_name(jo.getString("modName"));
                    modelEntity.setModVersionOnlineTime(jo.getInt("modVersionOnlineTime"));
                    modelEntity.setModVersionCode(jo.getInt("modVersionCode"));
                    modelEntity.setModCocosHeight(jo.getInt("cocosHeight"));
                    Utils.LOGE(TAG, "modVersionOnlineTime = " + modelEntity.getModVersionOnlineTime());
                    Utils.LOGE(TAG, "modVersionCode = " + modelEntity.getModVersionCode());
                    modelEntity.setModelType(jo.getInt("modelType"));
                    // Stores the server id and related hair id as the default for model types 1 to
                    // 5. When several models share a type, the one listed last wins. Other type
                    // values change nothing.
                    switch (modelEntity.getModelType()) {
                    case 1:
                        CommonVariable.STANDARD_MAN_ID = Common.String2Int(serverid[i]);//默认男模id
                        CommonVariable.STANDARD_MAN_HAIR_ID = jo.getInt("relatedHairId");
                        break;
                    case 2:
                        CommonVariable.STANDARD_WOMAN_ID = Common.String2Int(serverid[i]);//默认女模id
                        CommonVariable.STANDARD_WOMAN_HAIR_ID = jo.getInt("relatedHairId");
                        break;
                    case 3:
                        CommonVariable.STANDARD_BOY_ID = Common.String2Int(serverid[i]);//默认男儿童模型Id
                        CommonVariable.STANDARD_BOY_HAIR_ID = jo.getInt("relatedHairId");
                        break;
                    case 4:
                        CommonVariable.STANDARD_GIRL_ID = Common.String2Int(serverid[i]);//默认女儿童模型Id
                        CommonVariable.STANDARD_GIRL_HAIR_ID = jo.getInt("relatedHairId");
                        break;
                    case 5:
                        CommonVariable.STANDARD_DOUBLE_ID = Common.String2Int(serverid[i]);//默认情侣模型Id
                        CommonVariable.STANDARD_DOUBLE_HAIR_ID = jo.getInt("relatedHairId");
                        break;

                    default:
                        break;
                    }
                    
                    modelEntity.setModHotRank(Common.String2Int(jo.getString("modHotRank")));
                    
                    // Hair paths use resource code 7 and glasses paths use code 6, the same codes
                    // getDecoData uses for decoType 1 and 2. That is why a model's hair or glass
                    // path equals the path of the matching decoration entry.
                    modelEntity.setBody_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(5,
                            Common.String2Int(serverid[i])));//默认模型body
                    modelEntity.setHair_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(7,
                            jo.getInt("relatedHairId")));//默认头发
                    modelEntity.setHair_server_id(jo.getInt("relatedHairId"));
                    // Glasses id and path are set only for a non-zero relatedGlassId. Otherwise
                    // the entity keeps its defaults, and initCreatDate later appends file names to
                    // whatever glass path it holds.
                    if (jo.getInt("relatedGlassId") != 0) {
                        modelEntity.setGlasses_server_id(jo.getInt("relatedGlassId"));
                        modelEntity
                                .setGlass_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
                                        6, jo.getInt("relatedGlassId")));//默认眼镜
                    }
                    Utils.LOGE(TAG, "unitPrice" + jo.getString("unitPrice"));
                    modelEntity.setModel_HeiAndPri(jo.getString("unitPrice"));
                    modelEntity.setModel_Desc(jo.getString("modDes"));
                    
                    // x, y and z are required. The position, head offset and head rotation keys
                    // below are optional and fall back to 0.0f when absent.
                    modelEntity.setModel_X(Common.String2float(jo.getString("x")));
                    modelEntity.setModel_Y(Common.String2float(jo.getString("y")));
                    modelEntity.setModel_Z(Common.String2float(jo.getString("z")));

                    if (jo.has("positionX")) {
                    	modelEntity.setPositionX(Common.String2float(jo.getString("positionX")));
					}else {
						modelEntity.setPositionX(0.0f);
					}
                    
                    if (jo.has("positionY")) {
                    	modelEntity.setPositionY(Common.String2float(jo.getString("positionY")));
					}else {
						modelEntity.setPositionY(0.0f);
					}
                    
                    if (jo.has("positionZ")) {
                    	modelEntity.setPositionZ(Common.String2float(jo.getString("positionZ")));
					}else {
						modelEntity.setPositionZ(0.0f);
					}
                    
                    if (jo.has("headX")) {
                    	modelEntity.setHeadX(Common.String2float(jo.getString("headX")));
					}else {
						modelEntity.setHeadX(0.0f);
					}
                    
                    if (jo.has("headY")) {
                        modelEntity.setHeadY(Common.String2float(jo.getString("headY")));
                    }else {
                    	modelEntity.setHeadY(0.0f);
                    }
                    
                    if (jo.has("headZ")) {
                        modelEntity.setHeadZ(Common.String2float(jo.getString("headZ")));
                    }else {
                    	modelEntity.setHeadZ(0.0f);
                    }

                    // The anotherHead offsets and rotations have no else branch. When absent they
                    // keep DbTabModel's initial values; initCreatDate copies them only for model
                    // type 5.
                    if (jo.has("anotherHeadX")) {
                    	modelEntity.setAnotherHeadX(Common.String2float(jo.getString("anotherHeadX")));
					}

                    if (jo.has("anotherHeadY")) {
                    	modelEntity.setAnotherHeadY(Common.String2float(jo.getString("anotherHeadY")));
					}
                    if (jo.has("anotherHeadZ")) {
                    	modelEntity.setAnotherHeadZ(Common.String2float(jo.getString("anotherHeadZ")));
					}

                    if (jo.has("headRotateX")) {
                    	modelEntity.setHeadRotateX(Common.String2float(jo.getString("headRotateX")));
					}else {
						modelEntity.setHeadRotateX(0.0f);
					}

                    if (jo.has("headRotateY")) {
                    	modelEntity.setHeadRotateY(Common.String2float(jo.getString("headRotateY")));
					}else {
						modelEntity.setHeadRotateY(0.0f);
					}

                    if (jo.has("headRotateZ")) {
                    	modelEntity.setHeadRotateZ(Common.String2float(jo.getString("headRotateZ")));
					}else {
						modelEntity.setHeadRotateZ(0.0f);
					}

                    if (jo.has("anotherHeadRotateX")) {
                    	modelEntity.setAnotherHeadRotateX(Common.String2float(jo.getString("anotherHeadRotateX")));
					}

                    if (jo.has("anotherHeadRotateY")) {
                    	modelEntity.setAnotherHeadRotateY(Common.String2float(jo.getString("anotherHeadRotateY")));
					}
                    if (jo.has("anotherHeadRotateZ")) {
                    	modelEntity.setAnotherHeadRotateZ(Common.String2float(jo.getString("anotherHeadRotateZ")));
					}

                    serverList.add(modelEntity);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException from any entry discards every model parsed so far, so the caller
                // receives an empty list. Any other Throwable is swallowed by the outer catch and
                // keeps the entries already added.
                serverList.clear();
            }
        } catch (Throwable e) {
        }
        return serverList;
    }

    /**
     * Same input layout and failure handling as getModelData: "count" bounds the loop, a
     * JSONException empties the list, and other Throwables keep the partial list. The storage path
     * is set only for decoType 1 or 2; any other type leaves it unset.
     */
    private List<DbTabDeco> getDecoData(String result) {
        List<DbTabDeco> decoList = new ArrayList<DbTabDeco>();
        try {
            try {
                JSONObject json = new JSONObject(result);
                String count = json.getString("count");
                String[] serverid = json.getString("ids").split(",");
                for (int i = 0; i < Integer.valueOf(count); i++) {
                    JSONObject jo = new JSONObject(json.getString(serverid[i]));
                    DbTabDeco decoEntity = new DbTabDeco();
                    decoEntity.setDeco_rank_hot(Common.String2Int(jo.getString("deco_rank_hot")));
                    decoEntity.setDeco_server_id(Common.String2Int(serverid[i]));
                    decoEntity.setDeco_MD5(jo.getString("fileMD5"));
                    decoEntity.setDeco_name(jo.getString("modName"));
                    decoEntity.setDeco_type(jo.getInt("decoType"));
                    
                    decoEntity.setDecoVersionOnlineTime(jo.getInt("modVersionOnlineTime"));
                    decoEntity.setDecoVersionCode(jo.getInt("modVersionCode"));

                    // 1 = 头发, 2 = 眼镜
                    if (1 == jo.getInt("decoType")) {
                        decoEntity.setDeco_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
                                7, Common.String2Int(serverid[i])));
                    } else if (2 == jo.getInt("decoType")) {
                        // When several glasses entries are listed, the last one becomes
                        // STANDARD_GLASSES_ID.
                        CommonVariable.STANDARD_GLASSES_ID = Common.String2Int(serverid[i]);
                        decoEntity.setDeco_sdcard_url(Sdcard3DprintUtil.saveRes2SdDir(
                                6, Common.String2Int(serverid[i])));
                    }
                    decoEntity.setDeco_Desc(jo.getString("modDes"));
                    Utils.LOGD(TAG, Common.String2Int(serverid[i]) + jo.getString("modDes"));
                    decoList.add(decoEntity);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                decoList.clear();
            }
        } catch (Throwable e) {
        }
        return decoList;
    }

    /**
     * Performs the whole startup reconciliation in a fixed order: optional wipe, built-in
     * creations, models, decorations, leftover standard folders, version stamp, posters, poster
     * folders, completion message. Each stage reads rows or files that the earlier stages have
     * already settled.
     */
    @Override
    public void run() {
    	
    	// A stored version code of 0 triggers a full reset. The database is dropped and the app
    	// home folder deleted, so every stage below then starts from an empty store.
    	int VersionCode = Common.getSPInt(context, "app_version");
    	Utils.LOGE(TAG,"当前时间"+DataUtils.getStringDateHours(""+System.currentTimeMillis()));
        if (VersionCode == 0) {//如果版本号是0 说明没有安装过此版本 那么就删除所有文件
        	 finalDb.dropDb();
        	 FileSizeUtil.delFolder(Sdcard3DprintUtil.getAppHomePath());
		}
       
    	//模型文件的数据
        String basemodel = Common.getFromAssets(context,context.getResources().getString(R.string.str_basemodel_file_name));
        
        List<DbTabModel> models = getModelData(basemodel);
        // Must run before the model loop. initCreatDate compares the parsed versions with the
        // stored DbTabModel rows, and the loop below overwrites those rows with the parsed values.
        // Called afterwards, it would find no difference and never rebuild changed built-in
        // creations.
        initCreatDate(models);
        String basedeco = Common.getFromAssets(context, "basedeco.txt");
        List<DbTabDeco> decos = getDecoData(basedeco);
       
        for (int i = 0; i < models.size(); i++) {

            // Stored rows are matched by server id, so a model listed in the asset is either
            // updated in place or saved once. The null check below guards a null result, but the
            // size is logged before that check.
            List<DbTabModel> model = finalDb.findAllByWhere(DbTabModel.class,
                    "model_server_id=\"" + models.get(i).getModel_server_id() + "\"");
            //如果有这个数据的话 就回去比较 如果没有的话 就插入 有的话 分为三种情况   1 版本号不一样  直接删除 等待下载更新
            // 2.  版本号一样  版本上线时间不一样 替换config
            // 3. 版本号和上线时间都一样 啥也不用干了
            Utils.LOGE(TAG, "模型库中有此数据的数量" + model.size() + "模型数据");
            String modelSdcardDir = "";
            if (null != model && model.size() > 0) {
                String baseModelSDDir = models.get(i).getBody_sdcard_url();
                // Copying the stored row's id makes the later finalDb.update calls overwrite that
                // row instead of describing a new one.
                models.get(i).setId(model.get(0).getId());
                //如果standard目录下面有这个数据
                if (FileSizeUtil.isDirExists(baseModelSDDir)) {
                    modelSdcardDir = baseModelSDDir;
                    	
                    // The download path comes from replacing every "standard" in the standard path
                    // with "download". A path such as X/standard/Y becomes X/download/Y. When both
                    // copies exist, the download copy is deleted and the standard one is kept.
                    if (FileSizeUtil.isDirExists(modelSdcardDir.replace("standard", "download"))) {//如果download目录下面还有这个目录 就直接删除了
                        FileSizeUtil.delFolder(modelSdcardDir.replace("standard", "download"));
                    }
                    
                } else if (FileSizeUtil.isDirExists(baseModelSDDir.replace("standard", "download"))) {
                	
                    //如果下载目录下面有这个数据 而且standard目录下没有这个数据的话 就拿下载目录的文件来用
                    modelSdcardDir = baseModelSDDir.replace("standard", "download");
                }

                // Version code is checked first. When it differs, online time is not compared and
                // the whole folder is removed, not only config.json. In the third case neither
                // files nor row are touched.
                if (models.get(i).getModVersionCode() != model.get(0).getModVersionCode()) {//如果版本号不一样就先直接删除等待更新
                    Utils.LOGE(TAG, "如果数据库中有此数据  ++++ 版本号不同,需要踢掉");
                    FileSizeUtil.delFolder(modelSdcardDir);
                    finalDb.update(models.get(i));
                } else if (models.get(i).getModVersionOnlineTime() != model.get(0).getModVersionOnlineTime()) {//如果版本上线时间不相同 就先删除 config 文件
                    Utils.LOGE(TAG, "如果数据库中有此数据  ++++ 版本上线时间不同,需要更新数据    ++++++  模型数据");
                    FileSizeUtil.delFolder(modelSdcardDir + "/config.json");
                    finalDb.update(models.get(i));
                } else {
                    Utils.LOGE(TAG, "如果数据库中有此模型数据  ++++ 而且他很正确,我就不要替换了!!!");
                }

                // The == test holds only when modelSdcardDir was assigned from baseModelSDDir
                // itself, which means the files were found in the standard folder. A download hit
                // produces a new string object and falls through to the copy branch.
                if (baseModelSDDir.equals(modelSdcardDir) && baseModelSDDir == modelSdcardDir) {

                    Utils.LOGE(TAG, "此模型文件的目录本来就在标准目录下,我不需要帮他搬运了!!!");
                } else {
                    // modelSdcardDir keeps its initial value when neither folder was found, and
                    // this guard then skips the copy. Otherwise the download folder is copied to
                    // the standard path.
                    if (!ToolUtil.isEmpty(modelSdcardDir)) {
                        // 移动文件目录
                        FileUtil.copyDirectory(modelSdcardDir, baseModelSDDir, true);
                        Utils.LOGE(TAG, "此模型文件的目录没有在标准目录下,我需要帮他搬运!!!");
                    }
                }
            } else {
                // A model with no stored row is saved as new, and its files are neither moved nor
                // deleted here.
                finalDb.save(models.get(i));
            }

        }
        for (int i = 0; i < decos.size(); i++) {
            
            List<DbTabDeco> deco = finalDb.findAllByWhere(DbTabDeco.class,
                    "deco_server_id=\"" + decos.get(i).getDeco_server_id() + "\"");
            Utils.LOGE(TAG, "模型库中有此数据的数量" + deco.size() + "装饰数据");
            String decoSdcardDir = "";

            // Same three-way reconciliation as for models. As in the model loop, the stored row
            // id is copied onto the new entity before update.
            if (null != deco && deco.size() > 0) {
                String baseDecoSDDir = decos.get(i).getDeco_sdcard_url();
                // As with models, a standard copy wins over a download copy, and a download copy
                // is used only when the standard one is missing.
                decos.get(i).setId(deco.get(0).getId());
                
                if (FileSizeUtil.isDirExists(baseDecoSDDir)) {
                    decoSdcardDir = baseDecoSDDir;
                    if (FileSizeUtil.isDirExists(baseDecoSDDir.replace("standard", "download"))) {
                        FileSizeUtil.delFolder(baseDecoSDDir.replace("standard", "download"));
                    }
                } else if (FileSizeUtil.isDirExists(baseDecoSDDir.replace("standard", "download"))) {
                    decoSdcardDir = baseDecoSDDir.replace("standard", "download");
                }
                
                // Same precedence as for models: a different version code removes the whole
                // folder, and a different online time removes only config.json. Either case
                // updates the row.
                if (decos.get(i).getDecoVersionCode() != deco.get(0).getDecoVersionCode()) {
                	
                	FileSizeUtil.delFolder(decoSdcardDir);
                    Utils.LOGE(TAG, "如果数据库中有此数据  ++++ 版本号不同,需要踢掉");
                    finalDb.update(decos.get(i));
                }else if (decos.get(i).getDecoVersionOnlineTime() != deco.get(0).getDecoVersionOnlineTime()) {
                    Utils.LOGE(TAG, "如果数据库中有此数据  ++++ 版本上线时间不同,需要更新数据");
                    FileSizeUtil.delFolder(decoSdcardDir+"/config.json");
                    finalDb.update(decos.get(i));
                }else {
                    Utils.LOGE(TAG, "如果数据库中有此装饰数据  ++++ 而且他很正确,我就不要替换了!!!");
                }
                
                // The copy is skipped only when the parsed path equals the stored row's path and
                // the files were found in the standard folder; that is the reference test, as in
                // the model loop. Every other case with a located folder copies it to the standard
                // path.
                if (baseDecoSDDir.equals(deco.get(0).getDeco_sdcard_url()) && baseDecoSDDir == decoSdcardDir) {
                    Utils.LOGE(TAG, "此装饰文件的目录本来就在标准目录下,我不需要帮他搬运了!!!");
                } else {
                    if (!ToolUtil.isEmpty(decoSdcardDir)) {
                    	if (!ToolUtil.isEmpty(decoSdcardDir)) {
                    		FileUtil.copyDirectory(decoSdcardDir, baseDecoSDDir, true);
                    		Utils.LOGE(TAG, "此装饰文件的目录没有在标准目录下,我需要帮他搬运!!!");
                    	}
                    }
                }
            } else {
                finalDb.save(decos.get(i));
            }

        }

        // Checks each entry found under the standard glasses folder against the parsed decoration
        // paths. An entry that no decoration claims is copied to the download side, and the stored
        // row pointing at it is repointed there.
        String[] standardGlassAbFile = FileSizeUtil.getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + "/"
                + Sdcard3DprintUtil.Glasses);
        // 模型库没有的标准目录，拷贝到下载目录并更新数据库路径
        if (null != standardGlassAbFile && standardGlassAbFile.length > 0) {
            for (int i = 0; i < standardGlassAbFile.length; i++) {
                boolean needCopy2Down = true;
                int position = 0;
                for (int j = 0; j < decos.size(); j++) {//如果标准目录下面的路径和模型库中任何一个路径都不一样 标准目录下的这条数据就不需要
                    if (standardGlassAbFile[i].equals(decos.get(j).getDeco_sdcard_url())) {
                        needCopy2Down = false;
                        position = j;
                        break;
                    }
                }
                // position stays 0 whenever no match was found, so this test passes exactly when
                // decos is non-empty. Example: with three decos and no match, 0 < 3 is true and
                // the entry is migrated. With an empty decos list, 0 < 0 is false and nothing is
                // moved.
                if (needCopy2Down && position < decos.size()) {
                    FileUtil.copyDirectory(standardGlassAbFile[i], standardGlassAbFile[i].replace("standard",
                            "download"), true);
                    // The stored row is found by its exact old path. Only the first match is
                    // rewritten, with "standard" replaced by "download" in its path.
                    List<DbTabDeco> mDeco = finalDb.findAllByWhere(DbTabDeco.class,
                            "deco_sdcard_url=\"" + standardGlassAbFile[i] + "\"");
                    if (null != mDeco && mDeco.size() > 0) {
                        mDeco.get(0).setDeco_sdcard_url(
                                mDeco.get(0).getDeco_sdcard_url().replace("standard", "download"));
                        finalDb.update(mDeco.get(0));
                    }
                    Utils.LOGE(TAG, "此眼镜文件已经不是标准模型了,我们需要把他迁移出去!!!");
                }

            }
        }

        // Same leftover scan for body folders, matched against the parsed models' body paths
        // instead of decoration paths.
        String[] standardBodyAbFile = FileSizeUtil
                .getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + "/" + Sdcard3DprintUtil.Body);
        if (null != standardBodyAbFile && standardBodyAbFile.length > 0) {
            for (int i = 0; i < standardBodyAbFile.length; i++) {
                boolean needCopy2Down = true;
                int position = 0;
                for (int j = 0; j < models.size(); j++) {//如果标准目录下面的路径和模型库中任何一个路径都不一样 标准目录下的这条数据就不需要
                    if (standardBodyAbFile[i].equals(models.get(j).getBody_sdcard_url())) {
                        needCopy2Down = false;
                        position = j;
                        break;
                    }
                }

                if (needCopy2Down && position < models.size()) {
                    FileUtil.copyDirectory(standardBodyAbFile[i], standardBodyAbFile[i].replace("standard",
                            "download"), true);
                    // For a body that left the standard list, the stored model row has its body
                    // and hair paths switched to the download side.
                    List<DbTabModel> mCreation = finalDb.findAllByWhere(DbTabModel.class,
                            "body_sdcard_url=\"" + standardBodyAbFile[i] + "\"");
                    if (null != mCreation && mCreation.size() > 0) {
                        mCreation.get(0).setBody_sdcard_url(
                                mCreation.get(0).getBody_sdcard_url().replace("standard", "download"));
                        mCreation.get(0).setHair_sdcard_url(
                                mCreation.get(0).getHair_sdcard_url().replace("standard", "download"));
                        // The glass path is rewritten only when it is non-empty and not "0", so
                        // models without glasses keep their value unchanged.
                        if (!ToolUtil.isEmpty(mCreation.get(0).getGlass_sdcard_url())) {
	                    	if (!"0".equals(mCreation.get(0).getGlass_sdcard_url())) {
	                    		mCreation.get(0).setGlass_sdcard_url(
	                    				mCreation.get(0).getGlass_sdcard_url()
			                    		.replace("standard", "download"));
							}
						}
                        finalDb.update(mCreation.get(0));
                    }
                    Utils.LOGE(TAG, "此身体文件已经不是标准模型了,我们需要把他迁移出去!!!");
                }

            }
        }

        // Same leftover scan for hair folders, matched against decoration paths, since hair is
        // stored as decorations.
        String[] standardHairAbFile = FileSizeUtil
                .getAbAllFileName(Sdcard3DprintUtil.getStandardPath() + "/" + Sdcard3DprintUtil.Hair);
        if (null != standardHairAbFile && standardHairAbFile.length > 0) {
            for (int i = 0; i < standardHairAbFile.length; i++) {
                boolean needCopy2Down = true;
                int position = 0;
                for (int j = 0; j < decos.size(); j++) {//如果标准目录下面的路径和模型库中任何一个路径都不一样 标准目录下的这条数据就不需要
                    if (standardHairAbFile[i].equals(decos.get(j).getDeco_sdcard_url())) {
                        needCopy2Down = false;
                        position = j;
                        break;
                    }
                }
                if (needCopy2Down && position < decos.size()) {
                    FileUtil.copyDirectory(standardHairAbFile[i], standardHairAbFile[i].replace("standard",
                            "download"), true);
                    List<DbTabDeco> mDeco = finalDb.findAllByWhere(DbTabDeco.class,
                            "deco_sdcard_url=\"" + standardHairAbFile[i] + "\"");
                    if (null != mDeco && mDeco.size() > 0) {
                        mDeco.get(0).setDeco_sdcard_url(
                                mDeco.get(0).getDeco_sdcard_url().replace("standard", "download"));
                        finalDb.update(mDeco.get(0));
                    }
                    Utils.LOGE(TAG, "此头发文件已经不是标准模型了,我们需要把他迁移出去!!!");
                }

            }
        }
        Utils.LOGE(TAG, "插入数据库完成");
        // Stamping the current version code here means a later start skips the wipe above. The
        // stamp is written before posters are processed, so a failure in the poster stages does
        // not reset it.
        Common.setSPInt(context, "app_version", AppUtils.getVersionCode(context));
        Utils.LOGE(TAG,"app_version == "+Common.getSPInt(context, "app_version")+"++++++"
        		+AppUtils.getVersionCode(context));
//=========================以上是插入数据库模型和装饰的数据========================================
        String basedposter = Common.getFromAssets(context, "baseposter.txt");
        // Posters are reconciled after the version stamp and do not depend on it.
        ArrayList<DbTabPoster> posterList = getPosterData(basedposter);
        for (int i = 0; i < posterList.size(); i++) {
        	
        	DbTabPoster entity = posterList.get(i);
        	String posterId = entity.getPosterDetailID();
        	// Posters are matched by detail ID. An existing row is kept, and only its files are
        	// checked.
        	List<DbTabPoster> poster = finalDb.findAllByWhere(DbTabPoster.class,"posterDetailID=\"" + posterId + "\"");
        	Utils.LOGE(TAG, "海报模型库中有此数据的数量为"+poster.size()+"模型数据");
        	
            if (null != poster && poster.size() > 0) {
            	//判断本地对应海报ID的该目录下是否有缩略图和展示图
            	boolean isValid = checkValidData(poster.get(0).getPosterImgParenttPath(),
            			poster.get(0).getPosterImgPath(),poster.get(0).getPosterImgThmbPath());
				// An incomplete folder is emptied with FileUtil.delAllFile while its database row
				// is left in place.
				if (!isValid) {//如果没有 就把不完整的目录删除
					Utils.LOGE(TAG, "这条海报的数据本地没有完整的文件，删除");
					FileUtil.delAllFile(poster.get(0).getPosterImgParenttPath());
				}
				//else 如果海报在本地已经有了就不作处理
            }else {//如果本地数据库里没这个ID的海报信息，就把数据保存到数据库
                // New poster IDs are only saved here. Their folders are judged in the directory
                // scan below.
                finalDb.save(posterList.get(i));
            }
        }
//========================以上是插入数据库海报的数据========================================
        File[] posterSDCarList = FileUtil.listFilePath(Sdcard3DprintUtil.getPosterPath());//获取本地海报的目录数组
        List<DbTabPoster> allPosterData = finalDb.findAll(DbTabPoster.class);//获取数据库的所有海报目录数据
        
        if (null != posterSDCarList && null != allPosterData) { //如果本地有数据 就对应搜索数据库的内容
        	for (int i = 0; i < posterSDCarList.length; i++) {
        		Utils.LOGE(TAG, "posterSDCarList["+i+"] = "+posterSDCarList[i].getName());
        		boolean hasEqualID = false;//是否有相同ID
        		int j = 0;
        		// After the loop, j indexes the matching row when hasEqualID is true. That row is
        		// used for the image paths, while the folder being scanned supplies the parent
        		// path.
        		for (; j < allPosterData.size(); j++) {
        			if (posterSDCarList[i].getName().equals(allPosterData.get(j).getPosterDetailID())){
        				hasEqualID = true;
        				break;
        			}
        		}
        		if (hasEqualID) {//如果找到了数据库中的相同数据
        			if(!checkValidData(posterSDCarList[i].getAbsolutePath(),
        					allPosterData.get(j).getPosterImgPath(),
        					allPosterData.get(j).getPosterImgThmbPath())){//如果这个目录中没有缩略图和展示图 删除本地和数据库中的缓存
        				// An incomplete folder is removed along with its row, so the poster no
        				// longer appears as stored.
        				FileUtil.delFolder(posterSDCarList[i]);// delete local data
        				finalDb.delete(allPosterData.get(j));//delete db data
        				Utils.LOGE(TAG, "这个目录不合法，删除目录和数据库数据");
        			}else {
        				Utils.LOGE(TAG, "这个目录合法");
        			}
        			// Removing the matched row means a second folder with the same name finds no
        			// match and is deleted as unused.
        			allPosterData.remove(allPosterData.get(j));//remove used data
				} else {//数据库中没有ID 所以这个目录是没用的 删除
					// A folder whose name matches no stored poster is deleted.
					FileUtil.delFolder(posterSDCarList[i]);// delete local data
					Utils.LOGE(TAG, "这个目录在数据库中没有数据");
				}
        		
        	}
        }else{
        	Utils.LOGE(TAG, "没有查询到海报的数据");
        }
				
		// Posted last, after all database and file work, so the receiver sees a finished state.
		handler.sendObjectMessage(Task.CUSTOM, "", 10015);
    }
    
    /**
     * Keeps one built-in creation per listed model. Creations whose head ID is "-1", the marker
     * this method writes on every creation it builds, are pruned when their body id matches no
     * listed model. A model whose stored row has a different version code or online time gets its
     * creation rebuilt over the old one. A model without a stored row lookup gets a new creation
     * saved.
     */
    public void initCreatDate(List<DbTabModel> dbModel){
		 for (int i = 0; i < dbModel.size(); i++) {
			// All creations are re-queried for every model, so deletions made while handling
			// earlier models are already reflected.
			List<DbTabCreation> allCreation = finalDb.findAll(DbTabCreation.class);
			List<DbTabModel> model=null;
			DbTabCreation builtIn = null; // this model's stored built-in creation, whose id the update keeps
			Utils.LOGE(TAG, "allCreation.size"+allCreation.size());
			for (int j = 0; j < allCreation.size(); j++) {//删除过期内置模型数据
				// Only creations carrying the "-1" head ID are examined; any other creation is
				// never deleted or replaced here.
				if("-1".equals(allCreation.get(j).getHeadID())){
					Utils.LOGE(TAG,"是内置模型");
					// Body ids are compared as strings, so the model's int server id is turned
					// into text first. Example: server id 12 matches a creation whose body id is
					// "12".
					if (allCreation.get(j).getBody_model_id().equals("" + dbModel.get(i).getModel_server_id())) {
						builtIn = allCreation.get(j);
					}
					boolean goodDate=false;
					for (int j2 = 0; j2 < dbModel.size(); j2++) {//判断模型里有没有,如果模型里有再看作品里有没有
						// A creation survives when its body id matches any listed model. The
						// lookup that fills model is keyed on model i, not j2, so model holds
						// model i's stored row as soon as any surviving built-in creation exists.
						if(allCreation.get(j).getBody_model_id().equals(""+dbModel.get(j2).getModel_server_id())){
							Utils.LOGE(TAG,"数据库中的内置模型时好数据");
						   goodDate=true;
						   model = finalDb.findAllByWhere(DbTabModel.class,"model_server_id=\""+dbModel.get(i).getModel_server_id()+"\"");
						}
					}
					// Creations whose body id matches no listed model are deleted.
					if(!goodDate){
						finalDb.delete(allCreation.get(j));
					}
				}
			}
			// If the stored model row differs in version code or online time, a fresh creation is
			// built and written over the stored built-in creation of this model. Otherwise nothing
			// is written for this model.
			if(null != model && model.size() > 0) {//更新内置模型
				if(dbModel.get(i).getModVersionCode() != model.get(0).getModVersionCode() || 
				   dbModel.get(i).getModVersionOnlineTime() != model.get(0).getModVersionOnlineTime()){
				   Utils.LOGE(TAG,"如果数据库中有此数据  ++++ 版本号不同,需要踢掉");
				   Utils.LOGE(TAG,"初始化数据到作品库数据");
					DbTabCreation me=new DbTabCreation();
					Utils.LOGE(TAG,"hair"+dbModel.get(i).getHair_server_id());
					Utils.LOGE(TAG,"model"+dbModel.get(i).getModel_server_id());
					Utils.LOGE(TAG,"glass"+dbModel.get(i).getGlasses_server_id());
					me.setBody_model_id(dbModel.get(i).getModel_server_id()+"");
					me.setHair_model_id(dbModel.get(i).getHair_server_id()+"");
					me.setGlass_model_id(dbModel.get(i).getGlasses_server_id()+"");
					me.setRotateX(dbModel.get(i).getModel_X());
					me.setRotateY(dbModel.get(i).getModel_Y());
					me.setRotateZ(dbModel.get(i).getModel_Z());
					me.setHeadX(dbModel.get(i).getHeadX());
					me.setHeadY(dbModel.get(i).getHeadY());
					me.setHeadZ(dbModel.get(i).getHeadZ());
					me.setHeadRotateX(dbModel.get(i).getHeadRotateX());
					me.setHeadRotateY(dbModel.get(i).getHeadRotateY());
					me.setHeadRotateZ(dbModel.get(i).getHeadRotateZ());
					me.setHeight(dbModel.get(i).getModCocosHeight());
					Utils.LOGE(TAG,"Height ================"+dbModel.get(i).getModCocosHeight());
					me.setModleBgPic(dbModel.get(i).getBody_sdcard_url()+"/"+Sdcard3DprintUtil.show_bkg);
					me.setMtlHairNomalPath(dbModel.get(i).getHair_sdcard_url()+"/"+Sdcard3DprintUtil.nice_normalPic);
					me.setMtlGlassNomalPath(dbModel.get(i).getGlass_sdcard_url()+"/"+Sdcard3DprintUtil.nice_normalPic);
					me.setMtlBodyNomalPath(dbModel.get(i).getBody_sdcard_url()+"/"+Sdcard3DprintUtil.nice_normalPic);
					me.setModel_HeiAndPri(dbModel.get(i).getModel_HeiAndPri());
					Utils.LOGE(TAG,"unitPrice"+me.getModel_HeiAndPri());
					me.setCreationName(dbModel.get(i).getModel_name());
					// Types 2 and 4 get the female head and creation type 2. Types 1 and 3 get the
					// male head and type 1. Type 5 gets two heads, their second-head offsets and
					// rotations, and type 5, but no hair path. Any other type sets no head or
					// creation type.
					if(dbModel.get(i).getModelType()==2||dbModel.get(i).getModelType()==4){
						me.setHeadPath(Sdcard3DprintUtil.getAppHomePath()+"standard/head/female_head.c3b");
						me.setCreationType(2);
						me.setHairPath(dbModel.get(i).getHair_sdcard_url()+"/"+"hair.c3b");
					}else if(dbModel.get(i).getModelType()==1||dbModel.get(i).getModelType()==3){
						me.setHeadPath(Sdcard3DprintUtil.getAppHomePath()+"standard/head/male_head.c3b");
						me.setCreationType(1);
						me.setHairPath(dbModel.get(i).getHair_sdcard_url()+"/"+"hair.c3b");
					}else if(dbModel.get(i).getModelType()==5){
						me.setHeadPath(Sdcard3DprintUtil.getAppHomePath()+"standard/head/female_head.c3b");
						me.setAnotherHeadPath(Sdcard3DprintUtil.getAppHomePath() + "standard/head/male_head.c3b");
						me.setAnotherHeadX(dbModel.get(i).getAnotherHeadX());
						me.setAnotherHeadY(dbModel.get(i).getAnotherHeadY());
						me.setAnotherHeadZ(dbModel.get(i).getAnotherHeadZ());
						me.setAnotherRotateX(dbModel.get(i).getAnotherHeadRotateX());
						me.setAnotherRotateY(dbModel.get(i).getAnotherHeadRotateY());
						me.setAnotherRotateZ(dbModel.get(i).getAnotherHeadRotateZ());
						me.setCreationType(5);
					}
					me.setHeadID("-1");
					Utils.LOGE(TAG,"body_id = "+me.getBody_model_id());
					Utils.LOGE(TAG,"hair_id = "+me.getHair_model_id());
					me.setBodyPath(dbModel.get(i).getBody_sdcard_url()+"/"+"body.c3b");
					me.setScreen_shot_url(Sdcard3DprintUtil.getAppHomePath()+"standard/head/screenshot.jpg");
					me.setScreen_thumb_nails_url(Sdcard3DprintUtil.getAppHomePath()+"standard/head/view.png");
					me.setMtlTag(47873);

					// Reusing the stored creation's id makes the update overwrite that row.
					if (builtIn != null) {
						// builtIn stays null when no stored built-in creation carries this model's
						// body id.
						me.setId(builtIn.getId());
					}
					AppDBOperate.DBCreationDump(me);
					finalDb.update(me);
				} 
			} else {//没有内置模型数据写入模型
				// Reached whenever model is null or empty, for example right after the wipe in
				// run. No built-in creations exist then, so every listed model gets a new creation
				// saved.
				Utils.LOGE(TAG,"如果数据库中没有此数据 ");
				Utils.LOGE(TAG,"初始化数据到作品库数据");
				
				DbTabCreation me=new DbTabCreation();
				Utils.LOGE(TAG,"hair"+dbModel.get(i).getHair_server_id());
				Utils.LOGE(TAG,"model"+dbModel.get(i).getModel_server_id());
				Utils.LOGE(TAG,"glass"+dbModel.get(i).getGlasses_server_id());
				me.setBody_model_id(dbModel.get(i).getModel_server_id()+"");
				me.setHair_model_id(dbModel.get(i).getHair_server_id()+"");
				me.setGlass_model_id(dbModel.get(i).getGlasses_server_id()+"");
				me.setHead_model_url("null");
				me.setRotateX(dbModel.get(i).getModel_X());
				me.setRotateY(dbModel.get(i).getModel_Y());
				me.setRotateZ(dbModel.get(i).getModel_Z());
				me.setHeadX(dbModel.get(i).getHeadX());
				me.setHeadY(dbModel.get(i).getHeadY());
				me.setHeadZ(dbModel.get(i).getHeadZ());
				me.setHeadRotateX(dbModel.get(i).getHeadRotateX());
				me.setHeadRotateY(dbModel.get(i).getHeadRotateY());
				me.setHeadRotateZ(dbModel.get(i).getHeadRotateZ());
				me.setHeight(dbModel.get(i).getModCocosHeight());
				Utils.LOGE(TAG,"Height ================"+dbModel.get(i).getModCocosHeight());
				me.setModleBgPic(dbModel.get(i).getBody_sdcard_url()+"/"+Sdcard3DprintUtil.show_bkg);
				me.setMtlHairNomalPath(dbModel.get(i).getHair_sdcard_url()+"/"+Sdcard3DprintUtil.nice_normalPic);
				me.setMtlGlassNomalPath(dbModel.get(i).getGlass_sdcard_url()+"/"+Sdcard3DprintUtil.nice_normalPic);
				me.setMtlBodyNomalPath(dbModel.get(i).getBody_sdcard_url()+"/"+Sdcard3DprintUtil.nice_normalPic);
				me.setModel_HeiAndPri(dbModel.get(i).getModel_HeiAndPri());
				
				Utils.LOGE(TAG,"unitPrice"+me.getModel_HeiAndPri());
				me.setCreationName(dbModel.get(i).getModel_name());
				if(dbModel.get(i).getModelType()==2||dbModel.get(i).getModelType()==4){
					me.setHeadPath(Sdcard3DprintUtil.getAppHomePath()+"standard/head/female_head.c3b");
					me.setCreationType(2);
					me.setHairPath(dbModel.get(i).getHair_sdcard_url()+"/"+"hair.c3b");
				}else if(dbModel.get(i).getModelType()==1||dbModel.get(i).getModelType()==3){
					me.setHeadPath(Sdcard3DprintUtil.getAppHomePath()+"standard/head/male_head.c3b");
					me.setCreationType(1);
					me.setHairPath(dbModel.get(i).getHair_sdcard_url()+"/"+"hair.c3b");
				}else if(dbModel.get(i).getModelType()==5){
					me.setHeadPath(Sdcard3DprintUtil.getAppHomePath()+"standard/head/male_head.c3b");
					me.setAnotherHeadPath(Sdcard3DprintUtil.getAppHomePath() + "standard/head/female_head.c3b");
					me.setAnotherHeadX(dbModel.get(i).getAnotherHeadX());
					me.setAnotherHeadY(dbModel.get(i).getAnotherHeadY());
					me.setAnotherHeadZ(dbModel.get(i).getAnotherHeadZ());
					me.setAnotherRotateX(dbModel.get(i).getAnotherHeadRotateX());
					me.setAnotherRotateY(dbModel.get(i).getAnotherHeadRotateY());
					me.setAnotherRotateZ(dbModel.get(i).getAnotherHeadRotateZ());
					me.setCreationType(5);
				}
				me.setHeadID("-1");
				Utils.LOGE(TAG,"body_id = "+me.getBody_model_id());
				Utils.LOGE(TAG,"hair_id = "+me.getHair_model_id());
				me.setBodyPath(dbModel.get(i).getBody_sdcard_url()+"/"+"body.c3b");
				// The glass path is set only when the stored glass id text is non-null and not
				// "0", so models without glasses get no glass file path.
				if (null != me.getGlass_model_id() && !"0".equals(me.getGlass_model_id())) {
					me.setGlassPath(dbModel.get(i).getGlass_sdcard_url()+"/"+"glass.c3b");
				}
				// This branch points the screenshot and thumbnail at the model's body folder,
				// whereas the update branch above uses the shared files under standard/head.
				me.setScreen_shot_url(dbModel.get(i).getBody_sdcard_url()+"/screenshot.jpg");
				me.setScreen_thumb_nails_url(dbModel.get(i).getBody_sdcard_url()+"/view.png");
				me.setMtlTag(47873);

				AppDBOperate.DBCreationDump(me);
				finalDb.save(me);
			}
		}
		Utils.LOGE(TAG,"当前时间"+DataUtils.getStringDateHours(""+System.currentTimeMillis()));
		 // Logs the creation count after all models have been processed, which reflects both the
		 // deletions and the saves made above.
		 Utils.LOGE(TAG,"db------>DbTabCreation.size = "+finalDb.findAll(DbTabCreation.class).size());
	}

}
