/*
 * A SQLiteOpenHelper that counts database handles handed out, so the shared database is closed
 * only when the last user calls release. Creation, upgrade and downgrade are passed to abstract
 * hooks that subclasses implement.
 */
package com.tencent.klevin.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DbOpenHelper extends SQLiteOpenHelper {
  /**
   * Incremented by every getReadableDatabase or getWritableDatabase call. Decremented by every
   * release that passes a non-null database.
   */
  private final AtomicInteger openCount = new AtomicInteger();

  public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    openCount.incrementAndGet();
    return super.getReadableDatabase();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    openCount.incrementAndGet();
    return super.getWritableDatabase();
  }

  /**
   * Always closes the cursor. Closes the database only when the count reaches zero. For example,
   * two open queries give a count of 2: the first release leaves it at 1 and the database open,
   * and the second closes it. Each get must be paired with exactly one release of the returned
   * database.
   */
  public synchronized void release(SQLiteDatabase dataBase, Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
    if (dataBase != null) {
      if (openCount.decrementAndGet() == 0) {
        Log.i("DBOpenHelper", "dataBase close");
        dataBase.close();
      }
    }
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    onCreateTables(database);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onDowngradeTables(db, oldVersion, newVersion);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    onUpgradeTables(database, oldVersion, newVersion);
  }

  protected abstract void onCreateTables(SQLiteDatabase database);

  protected abstract void onUpgradeTables(SQLiteDatabase database, int oldVersion, int newVersion);

  protected abstract void onDowngradeTables(SQLiteDatabase database, int oldVersion, int newVersion);
}
