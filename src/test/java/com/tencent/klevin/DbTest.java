/*
 * Checks the BaseDao and DbOpenHelper contract on a one-table schema. Helper creates the database
 * and wires its DAO, and ItemDao maps Item rows to ContentValues and back from cursors. The single
 * test saves, queries by name and deletes through that DAO. Ids come from the AUTOINCREMENT key,
 * so the first row saved gets id 1.
 */
package com.tencent.klevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.base.database.BaseDao;
import com.tencent.klevin.base.database.BaseEntity;
import com.tencent.klevin.base.database.DbOpenHelper;

import java.util.List;

import org.junit.Test;

public class DbTest extends KlevinTestBase {

    /**
     * Only name is mapped to a column; the id is kept by BaseEntity and is set by fromCursor and,
     * as the test shows, by save.
     */
    static class Item extends BaseEntity {
        String name;

        Item(String name) {
            this.name = name;
        }
    }

    static class ItemDao extends BaseDao<Item> {
        @Override protected String tableName() { return "item"; }

        @Override public void createTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        }

        @Override protected Item fromCursor(Cursor c) {
            // Columns are looked up by name, so their order in the result doesn't matter; a
            // missing column throws instead of reading the wrong one.
            Item item = new Item(c.getString(c.getColumnIndexOrThrow("name")));
            item.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            return item;
        }

        /**
         * id is left out so SQLite assigns it from the AUTOINCREMENT key.
         */
        @Override protected ContentValues toContentValues(Item entity) {
            ContentValues values = new ContentValues();
            values.put("name", entity.name);
            return values;
        }

        List<Item> byName(String name) { return query(null, "name = ?", new String[] {name}, "id"); }

        /**
         * Returns how many rows matched, which the test expects to be 2 for the two "a" rows.
         */
        int deleteByName(String name) { return delete("name = ?", new String[] {name}); }
    }

    static class Helper extends DbOpenHelper {
        /**
         * Created before the constructor body runs, then bound to this helper so its reads and
         * writes use this database.
         */
        final ItemDao dao = new ItemDao();

        Helper(Context context) {
            super(context, "klevin-test.db", null, 1);
            dao.setDbHelper(this);
        }

        /**
         * The table is created here, when the database file is first created.
         */
        @Override protected void onCreateTables(SQLiteDatabase database) { dao.createTable(database); }

        @Override protected void onUpgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) { }

        @Override protected void onDowngradeTables(SQLiteDatabase database, int oldVersion, int newVersion) { }
    }

    @Test
    public void daoSavesQueriesAndDeletesRows() {
        ItemDao dao = new Helper(app).dao;
        Item first = new Item("a");
        // For the first row in a new database, both save's result and the id it sets are 1.
        assertEquals(1, dao.save(first));
        assertEquals(1, first.getId());
        dao.save(new Item("a"));
        dao.save(new Item("b"));
        // Two rows are named a, with ids 1 and 2; the test expects id 2 at index 1.
        List<Item> items = dao.byName("a");
        assertEquals(2, items.size());
        assertEquals(2, items.get(1).getId());
        assertEquals(2, dao.deleteByName("a"));
        assertTrue(dao.byName("a").isEmpty());
        assertEquals(1, dao.byName("b").size());
    }
}
