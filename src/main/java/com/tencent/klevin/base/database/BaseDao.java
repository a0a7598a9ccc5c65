/*
 * Base for table access objects. Subclasses supply the table name, table creation and the mapping
 * between entity and ContentValues or Cursor. The base routes save, delete and query through
 * DbUtils with the helper given to setDbHelper. With a null helper, DbUtils returns 0 or an empty
 * list.
 */
package com.tencent.klevin.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

public abstract class BaseDao<T extends BaseEntity> {

  protected DbOpenHelper dbHelper;

  protected abstract String tableName();

  public abstract void createTable(SQLiteDatabase database);

  protected abstract T fromCursor(Cursor c);

  protected abstract ContentValues toContentValues(T entity);

  /**
   * Adapts fromCursor to DbUtils.RowMapper. DbUtils drops rows for which it returns null.
   */
  private class CursorMapper implements DbUtils.RowMapper<T> {

    @Override
    public T mapRow(Cursor c) {
      return toEntity(c);
    }

    public T toEntity(Cursor c) {
      return BaseDao.this.fromCursor(c);
    }
  }

  public void setDbHelper(DbOpenHelper dbHelper) {
    this.dbHelper = dbHelper;
  }

  /**
   * 保存一行数据,并且赋值返回一个主键
   */
  public long save(T entity) {
    // Returns -1 for a null entity. Returns 0 when toContentValues gives null. Otherwise returns
    // what insert gives, and sets the id, cast to int, only for a positive row id.
    if (entity == null) {
      return -1;
    }

    long result = 0;
    ContentValues contentValues = toContentValues(entity);
    if (contentValues != null) {
      result = insert(contentValues);
      if (result > 0) {
        entity.setId((int) result);
      }
    }
    return result;
  }

  /**
   * 按照给定条件删除记录
   */
  protected int delete(String whereClause, String[] whereArgs) {
    // An empty where clause returns 0 without deleting, so this method cannot clear the whole
    // table.
    if (TextUtils.isEmpty(whereClause)) {
      return 0;
    }
    return DbUtils.delete(dbHelper, tableName(), whereClause, whereArgs);
  }

  /**
   * 插入一条记录
   */
  protected long insert(ContentValues values) {
    return DbUtils.insert(dbHelper, tableName(), values);
  }

  /**
   * 基类方法，方便子类进行查询
   */
  protected List<T> query(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
    return DbUtils.query(dbHelper, tableName(), columns, selection, selectionArgs, null, null, sortOrder, new CursorMapper());
  }
}
