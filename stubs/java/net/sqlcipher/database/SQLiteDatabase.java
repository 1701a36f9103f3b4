/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher 4.2.0 is served,
 * but its native library is built for Android's libc and can't load on this machine): hands on to
 * Android's own android.database.sqlite. The database file is not encrypted: the password given
 * to the open helper is taken and not used.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {
    public interface CursorFactory {
    }

    private static final class RowCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        RowCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; Android's SQLite is built in, so there is nothing to load. */
    public static void loadLibs(Context context) {
        // nothing to load
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new RowCursor(db.rawQuery(sql, selectionArgs));
    }

    /** The arguments are bound as their text, as SQLite compares them. */
    public net.sqlcipher.Cursor rawQuery(String sql, Object[] args) {
        String[] text = null;
        if (args != null) {
            text = new String[args.length];
            for (int i = 0; i < args.length; i++) text[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return new RowCursor(db.rawQuery(sql, text));
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
