/*
 * Stand-in for SQLCipher's Cursor (net.zetetic:android-database-sqlcipher 4.2.0 is served, but its
 * native library is built for Android's libc and can't load on this machine): the rows of a query,
 * as Android's own SQLite gives them.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
