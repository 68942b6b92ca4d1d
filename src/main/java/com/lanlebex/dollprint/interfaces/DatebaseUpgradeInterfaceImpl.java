package com.lanlebex.dollprint.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import static com.lanlebex.dollprint.utils.Utils.LOGD;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 升级使用的时候前提条件就是
 * 1.升级的内容必须具有唯一性，最好使用一个表名，或者一个类
 * 2.升级的表字段可以删除但是不能修改字段名，因为这里真正的根据是表的字段名字，而不是字段id
 */

public class DatebaseUpgradeInterfaceImpl extends DatebaseUpgradeInterface {

    private ArrayList<DbUpgradeEntity> mDbUpgradeList;

    @Override
    public <T> void addUpgradeOpt(Class<T> clazz) {
        addUpgradeOpt(clazz, OPERATION_TYPE.COMMON_OPT);
    }

    public enum OPERATION_TYPE {
        ADD_FIELD_OPT,
        DELETE_FIELD_OPT,
        COMMON_OPT,
        DELETE_TABLE_OPT
    }

    class DbUpgradeEntity {

        private Object upgradeObject;
        private OPERATION_TYPE OptType;

        public Object getUpgradeObject() {
            return upgradeObject;
        }

        public void setUpgradeObject(Object upgradeObject) {
            this.upgradeObject = upgradeObject;
        }

        public OPERATION_TYPE getOptType() {
            return OptType;
        }

        public void setOptType(OPERATION_TYPE optType) {
            OptType = optType;
        }
    }

    @Override
    public void addUpgradeOpt(String tableName, OPERATION_TYPE opt_type) {

        if (mDbUpgradeList == null) {
            mDbUpgradeList = new ArrayList<DbUpgradeEntity>();
        }
        if (tableName != null) {
            // Only DELETE_TABLE_OPT is queued for a table name; any other operation type given
            // with a name is silently dropped.
            if (tableName == null || OPERATION_TYPE.DELETE_TABLE_OPT == opt_type) {
                DbUpgradeEntity mDbUpgradeEntity = new DbUpgradeEntity();
                mDbUpgradeEntity.setUpgradeObject(tableName);
                mDbUpgradeEntity.setOptType(opt_type);
                mDbUpgradeList.add(mDbUpgradeEntity);
            }
        }
    }

    @Override
    public <T> void addUpgradeOpt(Class<T> clazz, OPERATION_TYPE opt_type) {
        if (mDbUpgradeList == null) {
            mDbUpgradeList = new ArrayList<DbUpgradeEntity>();
        }
        if (clazz != null) {

            // Null opt_type defaults to COMMON_OPT, so every queued class entry carries a type
            // that upgradeTable can branch on.
            if (clazz != null && opt_type == null) {
                opt_type = OPERATION_TYPE.COMMON_OPT;
            }

            DbUpgradeEntity mDbUpgradeEntity = new DbUpgradeEntity();
            mDbUpgradeEntity.setUpgradeObject(clazz);
            mDbUpgradeEntity.setOptType(opt_type);
            mDbUpgradeList.add(mDbUpgradeEntity);
        }
    }

    @Override
    public void startUpgrade(SQLiteDatabase db) {
        // Throws NullPointerException if nothing was ever queued, because the list is created
        // lazily by addUpgradeOpt.
        Iterator<DbUpgradeEntity> iterator = mDbUpgradeList.iterator();
        while (iterator.hasNext()) {
            DbUpgradeEntity dbUpgradeEntity = iterator.next();
            final OPERATION_TYPE opt_type = dbUpgradeEntity.getOptType();
            if (opt_type == OPERATION_TYPE.DELETE_TABLE_OPT) {
                LOGD(TAG, "opt_type == OPERATION_TYPE.DELETE_TABLE_OPT");
                // A DELETE_TABLE_OPT entry queued with a class rather than a name is skipped here,
                // not dropped.
                if (dbUpgradeEntity.getUpgradeObject() instanceof String) {
                    String tableName = dbUpgradeEntity.getUpgradeObject().toString().trim();
                    LOGD(TAG, "tableName = " + tableName);
                    LOGD(TAG, "tabIsExist = " + tabIsExist(db, tableName));
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                    LOGD(TAG, "tabIsExist = " + tabIsExist(db, tableName));
                }
            } else {
                LOGD(TAG, "opt_type == OPERATION_TYPE.COMMON_OPT");
                if (dbUpgradeEntity.getUpgradeObject() instanceof Class) {
                    Class<?> upgradeClass = (Class<?>) dbUpgradeEntity.getUpgradeObject();

                    //获取建立新表的sql语句
                    String tableName = getTableName(upgradeClass);
                    LOGD(TAG, "tableName = " + tableName);
                    StringBuffer newTabSql = new StringBuffer();
                    // The id column is always added first as the autoincrement key, so a field
                    // named "id" is skipped in the loop below.
                    newTabSql.append("CREATE TABLE  IF NOT EXISTS " + tableName + "(id  INTEGER PRIMARY KEY AUTOINCREMENT, ");
                    Field[] fieldlist = upgradeClass.getDeclaredFields();
                    for (int i = 0; i < fieldlist.length; i++) {
                        fieldlist[i].setAccessible(true);
                        // The generic type string is matched by substring in getSqlType, e.g.
                        // "int" or "class java.lang.String".
                        String javaType = fieldlist[i].getGenericType().toString();

                        String sqlType = getSqlType(javaType);// 建表语句中定义的字段类型
                        String entityName = fieldlist[i].getName();

                        Annotation annotation = fieldlist[i].getAnnotation(Transient.class);

                        // Fields with no mapped SQL type or marked Transient get no column.
                        if ((!TextUtils.isEmpty(sqlType)) && annotation == null) {
                            if (!"id".equals(entityName)) {
                                newTabSql.append(" " + entityName + " " + sqlType + ",");
                            }
                        }
                    }
                    // Swaps the trailing comma for the closing bracket; if no field was mapped
                    // this removes the comma after the id column instead.
                    newTabSql.replace(newTabSql.length() - 1, newTabSql.length(), " )");

                    upgradeTable(db, tableName, newTabSql + "", opt_type);
                }
            }
        }
    }

    /**
     * SQL语句不支持修改字段类型（无论是升级或降级）
     */
    @Override
    public synchronized void upgradeTable(SQLiteDatabase db, String tableName, String newTabSqlStr, OPERATION_TYPE opt_type) {
        LOGD(TAG, "## newTabSqlStr = " + newTabSqlStr);
        try {
            /**
             * 开始执行升级步骤
             */
            db.beginTransaction();
            /***
             * 1.将旧表名单命令为临时表
             ***/
            String temp_tableName = tableName + "_temp";
            // Renaming first keeps the old rows under tableName_temp so they can be copied after
            // the new table takes the original name.
            String sql = "ALTER TABLE " + tableName + " RENAME TO " + temp_tableName;
            db.execSQL(sql);
            // 2.创建新表
            db.execSQL(newTabSqlStr);
            /**
             * 3.1 以下三种情况的处理是不一样的
             * -------------------------------------------------------------------------------
             * -|如果单纯只是增加字段(ADD_FIELD_OPT): 取旧表的字段
             * -|如果单纯只是删除字段(DELETE_FIELD_OPT): 取新表的字段
             * -|如果既增加又删除(COMMON_OPT): 取新表字段中旧表也有的字段
             * ----------------------------------------------------------------------------------
             **/
            StringBuilder columns = new StringBuilder();
            if (opt_type == OPERATION_TYPE.ADD_FIELD_OPT) {
                // 取旧表所有字段
                columns.append(Arrays.toString(getColumnNames(db, temp_tableName)).replace("[", "").replace("]", ""));
            } else if (opt_type == OPERATION_TYPE.DELETE_FIELD_OPT) {
                // 新表所有字段
                columns.append(Arrays.toString(getColumnNames(db, tableName)).replace("[", "").replace("]", ""));
            } else if (opt_type == OPERATION_TYPE.COMMON_OPT) {
                // Arrays.toString joins with ", ", so each split item after the first keeps a
                // leading space, e.g. "id, name" gives "id" and " name".
                String columnsNew = Arrays.toString(getColumnNames(db, tableName)).replace("[", "").replace("]", "");
                String columnsOld = Arrays.toString(getColumnNames(db, temp_tableName)).replace("[", "").replace("]", "");
                String[] columnNew = columnsNew.split(",");

                columns.append(columnsNew);
                for (String columnItem : columnNew) {
                    // Whole-name test against the old column names (the old list is joined
                    // with ", "; a new item keeps its leading space, so it is trimmed).
                    if (!Arrays.asList(columnsOld.split(", ")).contains(columnItem.trim())) {
                        LOGD(TAG, "addField = " + columnItem);
                        // Looks for the name followed by a comma to remove it together with its
                        // separator; -1 means it is the last item, with no comma after it.
                        int columnPosi = columns.indexOf(columnItem + ",");
                        switch (columnPosi) {
                            case -1:
                                int columnPosi1 = columns.lastIndexOf(columnItem);
                                columns.replace(columnPosi1, columnPosi1 + columnItem.length(), "");
                                LOGD(TAG, "应该是数组最后一个");
                                break;
                            default:
                                columns.replace(columnPosi, columnPosi + columnItem.length() + 1, "");
                                LOGD(TAG, "不是数组最后一个");
                                break;
                        }
                    }
                }
                // Removing the last item leaves a dangling comma before it, which would make the
                // INSERT invalid.
                if (columns.lastIndexOf(",") == (columns.length() - 1)) {
                    LOGD(TAG, "删除字符串中最后一个字符“,”");
                    columns.deleteCharAt(columns.length() - 1);
                }
            }
            
            LOGD(TAG, "copy old to new table ---> columns = " + columns);
            // 复制旧数据到新表
            sql = "INSERT INTO " + tableName + " (" + columns + ")  SELECT " + columns + " FROM " + temp_tableName;
            db.execSQL(sql);
            // 删除临时表
            db.execSQL("DROP TABLE IF EXISTS " + temp_tableName);
            // Any failure above is caught and only logged; without this call endTransaction rolls
            // back, leaving the original table as it was.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGD(TAG, e.toString());
        } finally {
            LOGD(TAG, "数据库同步完成");
            db.endTransaction();
        }
    }

    /**
     * 判断给定类型在SQL语句中的类型
     */
    @Override
    public String getSqlType(String javaType) {
        String sqlType = null;
        // Order matters: "boolean" is tested before "int", and any type containing "int" (such as
        // "java.lang.Integer" or "int[]") maps to INTEGER.
        if (javaType.contains("boolean") || javaType.contains("Boolean")) {
            sqlType = "BOOLEAN";
        } else if (javaType.contains("int") || javaType.contains("Integer") || javaType.contains("long") || javaType.contains("Long")) {
            sqlType = "INTEGER";
        } else if (javaType.contains("String")) {
            sqlType = "TEXT";
        } else if (javaType.contains("float") || javaType.contains("Float")) {
            sqlType = "REAL";
        } else if (javaType.contains("double") || javaType.contains("Double")) {
            sqlType = "REAL";
        }
        // Returns null for unmatched types, and the caller drops those fields.
        return sqlType;
    }

    /**
     * 获取表的名字
     */
    @Override
    public <T> String getTableName(Class<T> clazz) {
        final Table databaseTable = clazz.getAnnotation(Table.class);
        // Null when the class has no Table annotation or an empty name; the SQL built from it then
        // uses the literal text "null".
        return (databaseTable == null || databaseTable.name() == null || databaseTable.name().length() <= 0) ? null : databaseTable.name();
    }

    /**
     * 获取指定表中的字段
     */
    @Override
    public String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex("name");
                if (-1 == columnIndex) {
                    return columnNames;
                }

                int index = 0;
                // One entry per row, which is one row per column of the table; a missing table
                // gives an empty array.
                columnNames = new String[cursor.getCount()];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    columnNames[index] = cursor.getString(columnIndex);
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return columnNames;
    }

    /**
     * 判断数据库中表是否存在
     */
    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            // The table name is bound as a parameter here, unlike the concatenated SQL elsewhere
            // in this class.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return result;
    }

}
