/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor. SQLCipher is served only as
 * Android-native libraries that cannot load on the host JVM, so this is Android's own Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
