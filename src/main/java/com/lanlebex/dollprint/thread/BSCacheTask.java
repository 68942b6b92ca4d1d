package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabClassModel;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.DbTabThemeModel;
import com.quaranor.db.entity.ModelClassEntity;
import com.quaranor.db.entity.ModelThemeEntity;
import com.quaranor.db.entity.Tab_Activity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Background task that copies rows into the local FinalDb cache, inserting each row only when no
 * row with the same key is already stored. Which list it works on is fixed by the constructor
 * used, through DB_TYPE.
 */
public class BSCacheTask extends Task
{

  private String TAG = "AppStartCheckInfo";

  private Context context;

  private TaskService.TaskHandler mHandler;

  private FinalDb finalDb;

  private ArrayList<Tab_Activity> actList;

  ArrayList<DbTabThemeModel> modThemeModList;

  ArrayList<DbTabClassModel> modClassModList;

  ArrayList<ModelThemeEntity> modThemeList;

  ArrayList<ModelClassEntity> modClassList;

  private final int DB_ACTIVITY = 1;

  private final int DB_THEME = 2;

  private final int DB_THEME_MODEL = 3;

  private final int DB_CLASS = 4;

  private final int DB_CLASS_MODEL = 5;

  /**
   * Set once by each constructor; run() switches on it. If it stays 0, run() writes nothing.
   */
  private int DB_TYPE = 0;

  public BSCacheTask(Activity act, TaskService.TaskHandler hanlder, ArrayList<Tab_Activity> actList)
  {
    super(act, hanlder);
    context = act;

    mHandler = hanlder;
    this.actList = actList;
    finalDb = Common.getFinalDb(context);
    DB_TYPE = DB_ACTIVITY;
  }

  /**
   * Builds per-theme (type 1) or per-class (type 2) copies of the given models, stamped with
   * typeID. Any other type leaves both lists null and DB_TYPE at 0, so run() does nothing.
   */
  public BSCacheTask(Activity act, TaskService.TaskHandler hanlder, ArrayList<DbTabModel> modModList,
      int type, int typeID)
  {
    super(act, hanlder);
    context = act;

    mHandler = hanlder;

    // type 1: models of a theme, type 2: models of a class
    switch (type)
    {
    case 1:
      modThemeModList = new ArrayList<DbTabThemeModel>();
      for (int i = 0; i < modModList.size(); i++)
      {
        DbTabThemeModel mTabThemeModel = new DbTabThemeModel();
        mTabThemeModel.setThemeID(typeID);
        mTabThemeModel.setModaction(modModList.get(i).getModaction());
        mTabThemeModel.setModel_Desc(modModList.get(i).getModel_Desc());
        mTabThemeModel.setModel_Nails_url(modModList.get(i).getModel_Nails_url());
        mTabThemeModel.setModHotDown(modModList.get(i).getModHotDown());
        mTabThemeModel.setModHotOrder(modModList.get(i).getModHotOrder());
        mTabThemeModel.setModHotShare(modModList.get(i).getModHotShare());
        mTabThemeModel.setModel_server_id(modModList.get(i).getModel_server_id());
        mTabThemeModel.setModel_Screenshot(modModList.get(i).getModel_Screenshot());
        mTabThemeModel.setModel_name(modModList.get(i).getModel_name());
        modThemeModList.add(mTabThemeModel);
      }
      DB_TYPE = DB_THEME_MODEL;
      break;
    case 2:
      modClassModList = new ArrayList<DbTabClassModel>();
      for (int i = 0; i < modModList.size(); i++)
      {
        DbTabClassModel mTabClassModel = new DbTabClassModel();
        mTabClassModel.setClassID(typeID);
        mTabClassModel.setModaction(modModList.get(i).getModaction());
        mTabClassModel.setModel_Desc(modModList.get(i).getModel_Desc());
        mTabClassModel.setModel_Nails_url(modModList.get(i).getModel_Nails_url());
        mTabClassModel.setModHotDown(modModList.get(i).getModHotDown());
        mTabClassModel.setModHotOrder(modModList.get(i).getModHotOrder());
        mTabClassModel.setModHotShare(modModList.get(i).getModHotShare());
        mTabClassModel.setModel_server_id(modModList.get(i).getModel_server_id());
        mTabClassModel.setModel_Screenshot(modModList.get(i).getModel_Screenshot());
        mTabClassModel.setModel_name(modModList.get(i).getModel_name());
        modClassModList.add(mTabClassModel);
      }
      DB_TYPE = DB_CLASS_MODEL;
      break;
    }
    finalDb = Common.getFinalDb(context);
  }

  /**
   * The String parameter only tells this overload apart from the others; its value is never read.
   */
  public BSCacheTask(Activity act, TaskService.TaskHandler hanlder, ArrayList<ModelThemeEntity> modThemeList,
      String kong)
  {
    super(act, hanlder);
    context = act;

    mHandler = hanlder;
    this.modThemeList = modThemeList;

    finalDb = Common.getFinalDb(context);
    DB_TYPE = DB_THEME;

  }

  /**
   * The two String parameters only tell this overload apart from the others; their values are
   * never read.
   */
  public BSCacheTask(Activity act, TaskService.TaskHandler hanlder, ArrayList<ModelClassEntity> modClassList,
      String kong, String kong1)
  {
    super(act, hanlder);
    context = act;

    mHandler = hanlder;
    this.modClassList = modClassList;

    finalDb = Common.getFinalDb(context);
    DB_TYPE = DB_CLASS;

  }

  @Override
  public void run()
  {
    // Duplicates are found by a lookup before each save, and nothing is ever updated. A row whose
    // key is already cached keeps its old field values even if the incoming copy differs.
    switch (DB_TYPE)
    {
    case DB_ACTIVITY:
      if ((actList != null) && (actList.size() > 0))
      {
        for (int i = 0; i < actList.size(); i++)
        {
          List<Tab_Activity> deco = finalDb.findAllByWhere(Tab_Activity.class,
              "tab_id=" + sqlLiteral(actList.get(i).getTab_id()));
          Utils.LOGD(TAG, "模型库中有此数据的数量" + deco.size());
          if (deco == null || deco.size() <= 0)
          {
            Utils.LOGD(TAG, "正在执行插入数据库" + actList.get(i).getTab_id());
            finalDb.save(actList.get(i));
          }
        }
      } else
      {
        Utils.LOGD(TAG, "DB_ACTIVITY -----> fail");
      }
      break;
    case DB_THEME:
      if ((modThemeList != null) && (modThemeList.size() > 0))
      {
        for (int i = 0; i < modThemeList.size(); i++)
        {
          List<ModelThemeEntity> theme = finalDb.findAllByWhere(
              ModelThemeEntity.class, "themeId=" + sqlLiteral(modThemeList.get(i).getThemeId()));
          Utils.LOGD(TAG, "模型库中有此数据的数量" + theme.size());
          if (theme == null || theme.size() <= 0)
          {
            Utils.LOGD(TAG, "正在执行插入数据库" + modThemeList.get(i).getThemeId());
            finalDb.save(modThemeList.get(i));
          }
        }
      } else
      {
        Utils.LOGD(TAG, "DB_THEME -----> fail");
      }
      break;
    case DB_THEME_MODEL:
      if ((modThemeModList != null) && (modThemeModList.size() > 0))
      {
        for (int i = 0; i < modThemeModList.size(); i++)
        {
          // Matching is by model_server_id alone, not by theme. A model already cached under one
          // theme is therefore not saved again for a second theme.
          List<DbTabThemeModel> themeModel = finalDb.findAllByWhere(DbTabThemeModel.class,
              "model_server_id=" + 
          sqlLiteral(modThemeModList.get(i).getModel_server_id()));
          Utils.LOGD(TAG, "模型库中有此数据的数量" + themeModel.size());
          if (themeModel == null || themeModel.size() <= 0)
          {
            Utils.LOGD(TAG, "正在执行插入数据库" + modThemeModList.get(i).getThemeID());
            finalDb.save(modThemeModList.get(i));
          }
        }
      } else
      {
        Utils.LOGD(TAG, "DB_THEME_MODEL -----> fail");
      }
      break;
    case DB_CLASS:
      if ((modClassList != null) && (modClassList.size() > 0))
      {
        for (int i = 0; i < modClassList.size(); i++)
        {
          List<ModelClassEntity> themeModel = finalDb.findAllByWhere(ModelClassEntity.class,
              "tagId=" + 
          sqlLiteral(modClassList.get(i).getTagId()));
          Utils.LOGD(TAG, "模型库中有此数据的数量" + themeModel.size());
          if (themeModel == null || themeModel.size() <= 0)
          {
            Utils.LOGD(TAG, "正在执行插入数据库" + modClassList.get(i).getTagId());
            finalDb.save(modClassList.get(i));
          }
        }
      } else
      {
        Utils.LOGD(TAG, "DB_CLASS -----> fail");
      }
      break;
    case DB_CLASS_MODEL:
      if ((modClassModList != null) && (modClassModList.size() > 0))
      {
        for (int i = 0; i < modClassModList.size(); i++)
        {
          // Matching is by model_server_id alone, so the same model is stored under only the first
          // class it arrives with.
          List<DbTabClassModel> classModel = finalDb.findAllByWhere(DbTabClassModel.class,
              "model_server_id=" + 
          sqlLiteral(modClassModList.get(i).getModel_server_id()));
          Utils.LOGD(TAG, "模型库中有此数据的数量" + classModel.size());
          if (classModel == null || classModel.size() <= 0)
          {
            Utils.LOGD(TAG, "正在执行插入数据库" + modClassModList.get(i).getClassID());
            finalDb.save(modClassModList.get(i));
          }
        }
      } else
      {
        Utils.LOGD(TAG, "DB_CLASS_MODEL -----> fail");
      }
      break;
    }
  }

  /**
   * Quotes the value as an SQL string literal so that any key text can go into the where clause.
   * For example, a key of 5 becomes '5'.
   */
  private static String sqlLiteral(Object value)
  {
    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
  }

}
