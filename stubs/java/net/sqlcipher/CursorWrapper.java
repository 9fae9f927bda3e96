// Stand-in for SQLCipher's net.sqlcipher.CursorWrapper: hands a cursor of the plain
// android.database.sqlite database (see the SQLiteDatabase stand-in) on as a net.sqlcipher.Cursor.
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
