// Stand-in for SQLCipher's net.sqlcipher.Cursor. The served SQLCipher is native Android code that
// cannot load on the JVM; its cursor is android.database.Cursor, which this interface extends.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
