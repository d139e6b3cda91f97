/*
 * Supplies the concrete database behind WSDatabase. It wires an SQLite open helper whose delegate
 * creates, drops and validates the single upload_queue_table at schema version 2. It sets up an
 * invalidation tracker on that table so observing queries refresh. It also creates one shared
 * UploadDataDaoImpl on demand. On open, the delegate stores the database handle and starts the
 * tracker before user callbacks run.
 */
package com.ixlelio.wsutils.database;

import androidx.room.RoomOpenHelper;

import com.ixlelio.wsutils.database.dao.UploadDataDao;
import com.ixlelio.wsutils.database.dao.UploadDataDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public final class WSDatabase_Impl extends WSDatabase {
  /**
   * Volatile so the lazily built DAO in data() is seen fully constructed by other threads.
   */
  private volatile UploadDataDao _uploadDataDao;

  @Override
  public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // The identity hash passed to this helper must equal the one written to room_master_table in
    // createAllTables. On open, the helper compares the stored hash with it to detect a schema
    // that differs without a version change.
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Column nullability here must match validateMigration and the DAO bindings: container,
        // type, description and autofeature reject NULL, while media and thumbnail accept it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_queue_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `container` TEXT NOT NULL, `type` TEXT NOT NULL, `state` INTEGER NOT NULL, `media` TEXT, `thumbnail` TEXT, `description` TEXT NOT NULL, `autofeature` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"89a177f1d64f4ec94504dfb2d736b17a\")");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `upload_queue_table`");
      }

      // Runs only when the database file is first created, after createAllTables, and forwards to
      // each callback registered on the builder in list order.
      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // The handle must be stored and the tracker initialised before callbacks run, or change
        // notifications to observing queries would not start.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Describes the expected table so the schema after a migration can be checked. Each Column
        // takes a name, a type, a not-null flag and a primary-key position, where 0 means not part
        // of the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsUploadQueueTable = new HashMap<String, androidx.room.util.TableInfo.Column>(8);
        _columnsUploadQueueTable.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUploadQueueTable.put("container", new androidx.room.util.TableInfo.Column("container", "TEXT", true, 0));
        _columnsUploadQueueTable.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", true, 0));
        _columnsUploadQueueTable.put("state", new androidx.room.util.TableInfo.Column("state", "INTEGER", true, 0));
        _columnsUploadQueueTable.put("media", new androidx.room.util.TableInfo.Column("media", "TEXT", false, 0));
        _columnsUploadQueueTable.put("thumbnail", new androidx.room.util.TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsUploadQueueTable.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", true, 0));
        _columnsUploadQueueTable.put("autofeature", new androidx.room.util.TableInfo.Column("autofeature", "TEXT", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysUploadQueueTable = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesUploadQueueTable = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoUploadQueueTable = new androidx.room.util.TableInfo("upload_queue_table", _columnsUploadQueueTable, _foreignKeysUploadQueueTable, _indicesUploadQueueTable);
        final androidx.room.util.TableInfo _existingUploadQueueTable = androidx.room.util.TableInfo.read(_db, "upload_queue_table");
        // Any difference in columns, types, nullability, key position, foreign keys or indices
        // throws, printing both expected and found shapes, instead of letting the DAO run against
        // the wrong schema.
        if (! _infoUploadQueueTable.equals(_existingUploadQueueTable)) {
          throw new IllegalStateException("Migration didn't properly handle upload_queue_table(com.ixlelio.wsutils.database.objects.UploadData).\n"
                  + " Expected:\n" + _infoUploadQueueTable + "\n"
                  + " Found:\n" + _existingUploadQueueTable);
        }
      }
    }, "89a177f1d64f4ec94504dfb2d736b17a", "7a2e6700883ed95ab861b9f425168cab");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The helper factory comes from the builder's configuration, so the SQLite implementation can
    // be swapped without changing this class.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.InvalidationTracker createInvalidationTracker() {
    // Only upload_queue_table is tracked; observers registered for any other table name would
    // never be notified.
    return new androidx.room.InvalidationTracker(this, "upload_queue_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `upload_queue_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction closes, so deleted pages are flushed from the write-ahead log
      // into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller held an outer transaction,
      // endTransaction leaves it open, so the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UploadDataDao data() {
    if (_uploadDataDao != null) {
      return _uploadDataDao;
    } else {
      // A second null check under the lock stops two racing threads from each building a DAO;
      // every later call returns the same instance.
      synchronized(this) {
        if(_uploadDataDao == null) {
          _uploadDataDao = new UploadDataDaoImpl(this);
        }
        return _uploadDataDao;
      }
    }
  }
}
