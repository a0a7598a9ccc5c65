/*
 * Static helpers that each run a single query, insert or delete through a DbOpenHelper. Each one
 * gets a database, catches and logs any Throwable, and releases the database in finally, so the
 * helper's open count stays balanced. On bad arguments or errors they return an empty list or 0
 * instead of throwing.
 */
package com.tencent.klevin.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.klevin.base.log.ARMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 底层数据库操作。
 */
public class DbUtils {

  /**
   * Maps the cursor's current row to a result. Returning null leaves that row out of the list.
   */
  public interface RowMapper<T> {
    T mapRow(Cursor c);
  }

  /**
   * 查询数据
   *
   * @param dbHelper        数据库帮助对象
   * @param table           数据库表名
   * @param columns         需要查询的列，null则为全部
   * @param selection       过滤条件，null则不过滤
   * @param selectionArgs   过滤参数，支持"?"占位
   * @param groupBy         分组列，null为不分组
   * @param having          分组条件，null为不过滤
   * @param orderBy         排序列，null为不排序
   * @param rowMapper       查询结果的映射
   * @param <T>             返回的数据类型
   */
  public static <T> List<T> query(DbOpenHelper dbHelper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                                  String having, String orderBy, RowMapper<T> rowMapper) {
    List<T> list = new ArrayList<T>();
    // Bad arguments return an empty list without opening a database, so release is not called and
    // the open count is unchanged.
    if (dbHelper == null || TextUtils.isEmpty(table) || rowMapper == null) {
      return list;
    }

    SQLiteDatabase database = null;
    Cursor cursor = null;
    try {
      database = dbHelper.getReadableDatabase();
      if (database != null) {
        cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
          // The cursor starts before the first row, so moveToNext visits every row, including the
          // first.
          while (cursor.moveToNext()) {
            T entity = rowMapper.mapRow(cursor);
            if (entity != null) {
              list.add(entity);
            }
          }
        }
      }
    } catch (Throwable e) {
      ARMLog.e("KLEVINSDK_db", "query " + table + " failed", e);
    } finally {
      // Runs even after an exception. The database is null if getReadableDatabase threw, and then
      // release does not decrement.
      dbHelper.release(database, cursor);
    }

    return list;
  }

  /**
   * 插入一条数据
   * @param dbHelper        数据库帮助对象
   * @param table           数据库表名
   * @param values          待插入的数据
   * @return 插入记录ID(主键)
   */
  public static long insert(DbOpenHelper dbHelper, String table, ContentValues values) {
    // Returns 0 for bad arguments or a caught error. SQLiteDatabase.insert itself returns -1 when
    // the row is not inserted, so callers should treat any value of 0 or less as failure.
    long result = 0;
    if (dbHelper == null || TextUtils.isEmpty(table) || values == null) {
      return result;
    }

    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      result = database.insert(table, null, values);
    } catch (Throwable e) {
      ARMLog.e("KLEVINSDK_db", " insert to " + table + " failed", e);
    } finally {
      dbHelper.release(database, null);
    }

    return result;
  }

  /**
   * 根据过滤条件删除数据
   * @param dbHelper        数据库帮助对象
   * @param table           数据库表名
   * @param selection       过滤条件，null则不过滤
   * @param selectionArgs   过滤参数，支持"?"占位
   * @return 删除的条数
   */
  public static int delete(DbOpenHelper dbHelper, String table, String selection, String[] selectionArgs) {
    int result = 0;
    // A null selection is passed through, and SQLiteDatabase.delete then removes every row.
    // BaseDao.delete guards against an empty clause before calling this.
    if (dbHelper == null || TextUtils.isEmpty(table)) {
      return result;
    }

    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      result = database.delete(table, selection, selectionArgs);
    } catch (Throwable e) {
      ARMLog.e("KLEVINSDK_db", "delete from " + table + " failed", e);
    } finally {
      dbHelper.release(database, null);
    }

    return result;
  }
}
