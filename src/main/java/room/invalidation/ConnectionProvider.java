/*
 * Supplies a SqliteConnection through a single getConnection call.
 */
package room.invalidation;

import sqlite.SqliteConnection;

public interface ConnectionProvider {
    SqliteConnection getConnection();
}
