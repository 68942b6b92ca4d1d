// Stand-in for the afinal library (net.tsz.afinal): small ORM over android.database.sqlite.
// Tables are created on demand from entity classes (@Table, @Id, @Transient); values are bound
// through ContentValues / selection args, where clauses are the callers' own SQL fragments.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

public class FinalDb {

	private static final String TAG = "FinalDb";

	/** 数据库版本升高时调用；为 null 时 FinalDb 删除全部表，表在下次使用时按实体类重建 */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
	private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

	private final Context appContext;
	private final SQLiteDatabase db;
	private final boolean debug;
	private final HashSet<String> createdTables = new HashSet<String>();

	private FinalDb(Context appContext, String dbName, boolean debug, int dbVersion, final DbUpdateListener listener) {
		this.appContext = appContext;
		this.debug = debug;
		SQLiteOpenHelper helper = new SQLiteOpenHelper(appContext, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(d, oldVersion, newVersion);
				} else {
					dropAllTables(d);
				}
			}
		};
		// 立即打开，onUpgrade 在 create(...) 内同步回调
		this.db = helper.getWritableDatabase();
	}

	/** 同一个 Application 内按库名复用同一个实例 */
	public static synchronized FinalDb create(Context ctx, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener listener) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		FinalDb old = INSTANCES.get(dbName);
		if (old != null && old.appContext == app && old.db.isOpen()) {
			return old;
		}
		FinalDb fd = new FinalDb(app, dbName, isDebug, dbVersion, listener);
		INSTANCES.put(dbName, fd);
		return fd;
	}

	public void save(Object entity) {
		TableInfo t = table(entity.getClass());
		ContentValues cv = t.values(entity, !t.autoId);
		debugSql("INSERT INTO " + t.name + " " + cv);
		db.insertOrThrow(t.name, null, cv);
	}

	/** 按主键更新 */
	public void update(Object entity) {
		TableInfo t = table(entity.getClass());
		Object id = t.id.get(entity);
		// A null id makes this stub return without writing anything, whereas afinal's update
		// throws a DbException for an entity whose id is null.
		if (id == null) {
			return;
		}
		ContentValues cv = t.values(entity, false);
		debugSql("UPDATE " + t.name + " " + cv + " WHERE " + t.id.name + "=" + id);
		db.update(t.name, cv, t.id.name + "=?", new String[] { String.valueOf(id) });
	}

	public void update(Object entity, String strWhere) {
		TableInfo t = table(entity.getClass());
		ContentValues cv = t.values(entity, false);
		debugSql("UPDATE " + t.name + " " + cv + " WHERE " + strWhere);
		db.update(t.name, cv, emptyToNull(strWhere), null);
	}

	/** 按主键删除 */
	public void delete(Object entity) {
		TableInfo t = table(entity.getClass());
		Object id = t.id.get(entity);
		// A null id is likewise ignored here, whereas afinal's delete throws a DbException when
		// the entity's id is null.
		if (id == null) {
			return;
		}
		debugSql("DELETE FROM " + t.name + " WHERE " + t.id.name + "=" + id);
		db.delete(t.name, t.id.name + "=?", new String[] { String.valueOf(id) });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo t = table(clazz);
		debugSql("DELETE FROM " + t.name + " WHERE " + strWhere);
		db.delete(t.name, emptyToNull(strWhere), null);
	}

	public void deleteAll(Class<?> clazz) {
		TableInfo t = table(clazz);
		debugSql("DELETE FROM " + t.name);
		db.delete(t.name, null, null);
	}

	/** 返回的是 ArrayList，调用方会强转 */
	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, emptyToNull(strWhere), null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return query(clazz, emptyToNull(strWhere), null, emptyToNull(orderBy));
	}

	public <T> T findById(Object id, Class<T> clazz) {
		if (id == null) {
			return null;
		}
		TableInfo t = table(clazz);
		List<T> list = query(clazz, t.id.name + "=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 删除库中所有表 */
	public void dropDb() {
		synchronized (createdTables) {
			dropAllTables(db);
			createdTables.clear();
		}
	}

	private <T> ArrayList<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		TableInfo t = table(clazz);
		debugSql("SELECT * FROM " + t.name + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy));
		ArrayList<T> result = new ArrayList<T>();
		Cursor c = db.query(t.name, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				result.add(t.read(clazz, c));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** 取表结构，首次使用时建表 */
	private TableInfo table(Class<?> clazz) {
		TableInfo t = TABLES.get(clazz);
		if (t == null) {
			t = new TableInfo(clazz);
			TABLES.put(clazz, t);
		}
		synchronized (createdTables) {
			if (createdTables.add(t.name)) {
				debugSql(t.createSql);
				db.execSQL(t.createSql);
			}
		}
		return t;
	}

	private static void dropAllTables(SQLiteDatabase d) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name <> ?",
				new String[] { "table", "android_metadata" });
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String name : names) {
			if (name.startsWith("sqlite_")) {
				continue;
			}
			d.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
		}
	}

	private static String emptyToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s;
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/** 实体类与表的对应关系 */
	private static final class TableInfo {
		final String name;
		final Column id;
		final boolean autoId;
		final ArrayList<Column> columns = new ArrayList<Column>();
		final String createSql;

		TableInfo(Class<?> clazz) {
			Table table = clazz.getAnnotation(Table.class);
			name = table != null && table.name().length() > 0 ? table.name() : clazz.getName().replace('.', '_');
			Column idCol = null;
			Column namedId = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| f.getAnnotation(Transient.class) != null || sqlType(f.getType()) == null) {
						continue;
					}
					Id idAnn = f.getAnnotation(Id.class);
					Column col = new Column(f, idAnn != null && idAnn.column().length() > 0 ? idAnn.column() : f.getName());
					if (idAnn != null && idCol == null) {
						idCol = col;
					} else {
						if (namedId == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
							namedId = col;
						}
						columns.add(col);
					}
				}
			}
			if (idCol == null) {
				idCol = namedId;
				columns.remove(namedId);
			}
			if (idCol == null) {
				throw new IllegalArgumentException(clazz.getName() + " has no @Id field (or field named id/_id)");
			}
			id = idCol;
			Class<?> it = id.field.getType();
			autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (")
					.append(id.name).append(autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(it) + " PRIMARY KEY");
			for (Column col : columns) {
				sb.append(", ").append(col.name).append(' ').append(sqlType(col.field.getType()));
			}
			createSql = sb.append(')').toString();
		}

		ContentValues values(Object entity, boolean withId) {
			ContentValues cv = new ContentValues();
			if (withId) {
				id.put(cv, entity);
			}
			for (Column col : columns) {
				col.put(cv, entity);
			}
			return cv;
		}

		<T> T read(Class<T> clazz, Cursor c) {
			try {
				Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				T obj = ctor.newInstance();
				id.read(obj, c);
				for (Column col : columns) {
					col.read(obj, c);
				}
				return obj;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("cannot build " + clazz.getName(), e);
			}
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	/** 一个字段对应一列 */
	private static final class Column {
		final Field field;
		final String name;

		Column(Field field, String name) {
			this.field = field;
			this.name = name;
			field.setAccessible(true);
		}

		Object get(Object entity) {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		void put(ContentValues cv, Object entity) {
			Object v = get(entity);
			if (v == null) {
				cv.putNull(name);
			} else if (v instanceof String) {
				cv.put(name, (String) v);
			} else if (v instanceof Integer) {
				cv.put(name, (Integer) v);
			} else if (v instanceof Long) {
				cv.put(name, (Long) v);
			} else if (v instanceof Short) {
				cv.put(name, (Short) v);
			} else if (v instanceof Float) {
				cv.put(name, (Float) v);
			} else if (v instanceof Double) {
				cv.put(name, (Double) v);
			} else if (v instanceof Boolean) {
				cv.put(name, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Date) {
				cv.put(name, ((Date) v).getTime());
			}
		}

		void read(Object entity, Cursor c) throws ReflectiveOperationException {
			int i = c.getColumnIndex(name);
			if (i < 0) {
				return;
			}
			Class<?> t = field.getType();
			if (c.isNull(i)) {
				if (!t.isPrimitive()) {
					field.set(entity, null);
				}
				return;
			}
			Object v;
			if (t == String.class) {
				v = c.getString(i);
			} else if (t == int.class || t == Integer.class) {
				v = c.getInt(i);
			} else if (t == long.class || t == Long.class) {
				v = c.getLong(i);
			} else if (t == short.class || t == Short.class) {
				v = c.getShort(i);
			} else if (t == float.class || t == Float.class) {
				v = c.getFloat(i);
			} else if (t == double.class || t == Double.class) {
				v = c.getDouble(i);
			} else if (t == boolean.class || t == Boolean.class) {
				String s = c.getString(i);
				v = "1".equals(s) || "true".equalsIgnoreCase(s);
			} else if (t == java.sql.Date.class) {
				v = new java.sql.Date(c.getLong(i));
			} else if (Date.class.isAssignableFrom(t)) {
				v = new Date(c.getLong(i));
			} else {
				return;
			}
			field.set(entity, v);
		}
	}
}
