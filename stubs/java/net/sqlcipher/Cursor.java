// Stand-in for SQLCipher's net.sqlcipher.Cursor: the plain Android cursor interface.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
