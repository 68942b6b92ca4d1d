package com.lanlebex.dollprint.interfaces;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table upgrades are queued with addUpgradeOpt and then applied in queue order by startUpgrade
 * against an open database.
 */
public abstract class DatebaseUpgradeInterface {
    public String TAG = "DatebaseUpgradeInterface";

    public abstract void startUpgrade(SQLiteDatabase db);

    /**
     * A null opt_type is treated as COMMON_OPT by the implementation.
     */
    public abstract <T> void addUpgradeOpt(Class<T> clazz, DatebaseUpgradeInterfaceImpl.OPERATION_TYPE opt_type);

    public abstract <T> void addUpgradeOpt(Class<T> clazz);

    public abstract void addUpgradeOpt(String tableName, DatebaseUpgradeInterfaceImpl.OPERATION_TYPE opt_type);

    public abstract void upgradeTable(SQLiteDatabase db, String tableName, String newTabSqlStr, DatebaseUpgradeInterfaceImpl.OPERATION_TYPE opt_type);

    public abstract String getSqlType(String str);

    public abstract <T> String getTableName(Class<T> clazz);

    public abstract String[] getColumnNames(SQLiteDatabase db, String tableName);
}
