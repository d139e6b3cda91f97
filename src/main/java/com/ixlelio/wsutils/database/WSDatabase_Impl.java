package com.ixlelio.wsutils.database;

import androidx.n.h;

import com.ixlelio.wsutils.database.dao.UploadDataDao;
import com.ixlelio.wsutils.database.dao.UploadDataDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public final class WSDatabase_Impl extends WSDatabase {
  private volatile UploadDataDao _uploadDataDao;

  @Override
  public androidx.o.a.c_2 createOpenHelper(androidx.n.a_2 config) {
    // The first string after the callback is the same value createAllTables writes into
    // room_master_table. Change both together when the table definition changes.
    h _openCallback = new h(config, new h.a_2(2) {
      @Override
      public void createAllTables(androidx.o.a.b_2 _db) {
        // Columns and NOT NULL flags must match validateMigration and the insert and update SQL in
        // UploadDataDaoImpl. Only media and thumbnail may be null.
        _db.c("CREATE TABLE IF NOT EXISTS `upload_queue_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `container` TEXT NOT NULL, `type` TEXT NOT NULL, `state` INTEGER NOT NULL, `media` TEXT, `thumbnail` TEXT, `description` TEXT NOT NULL, `autofeature` TEXT NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites an existing row instead of failing if this runs on a file
        // that already has one.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"89a177f1d64f4ec94504dfb2d736b17a\")");
      }

      @Override
      public void dropAllTables(androidx.o.a.b_2 _db) {
        // Only the data table is dropped. room_master_table is left in place.
        _db.c("DROP TABLE IF EXISTS `upload_queue_table`");
      }

      @Override
      public void onCreate(androidx.o.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onOpen(androidx.o.a.b_2 _db) {
        // The database is stored and the invalidation tracker set up before any registered
        // callback sees the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void validateMigration(androidx.o.a.b_2 _db) {
        // These expected columns mirror the CREATE TABLE statement one for one. If they differ
        // from what is on disk, opening fails.
        final HashMap<String, androidx.n.b.b_2.a_2> _columnsUploadQueueTable = new HashMap<String, androidx.n.b.b_2.a_2>(8);
        _columnsUploadQueueTable.put("id", new androidx.n.b.b_2.a_2("id", "INTEGER", true, 1));
        _columnsUploadQueueTable.put("container", new androidx.n.b.b_2.a_2("container", "TEXT", true, 0));
        _columnsUploadQueueTable.put("type", new androidx.n.b.b_2.a_2("type", "TEXT", true, 0));
        _columnsUploadQueueTable.put("state", new androidx.n.b.b_2.a_2("state", "INTEGER", true, 0));
        _columnsUploadQueueTable.put("media", new androidx.n.b.b_2.a_2("media", "TEXT", false, 0));
        _columnsUploadQueueTable.put("thumbnail", new androidx.n.b.b_2.a_2("thumbnail", "TEXT", false, 0));
        _columnsUploadQueueTable.put("description", new androidx.n.b.b_2.a_2("description", "TEXT", true, 0));
        _columnsUploadQueueTable.put("autofeature", new androidx.n.b.b_2.a_2("autofeature", "TEXT", true, 0));
        final HashSet<androidx.n.b.b_2.b_3> _foreignKeysUploadQueueTable = new HashSet<androidx.n.b.b_2.b_3>(0);
        final HashSet<androidx.n.b.b_2.d_2> _indicesUploadQueueTable = new HashSet<androidx.n.b.b_2.d_2>(0);
        final androidx.n.b.b_2 _infoUploadQueueTable = new androidx.n.b.b_2("upload_queue_table", _columnsUploadQueueTable, _foreignKeysUploadQueueTable, _indicesUploadQueueTable);
        final androidx.n.b.b_2 _existingUploadQueueTable = androidx.n.b.b_2.a(_db, "upload_queue_table");
        // The message prints both the expected and the found table description, so a mismatch can
        // be compared directly.
        if (! _infoUploadQueueTable.equals(_existingUploadQueueTable)) {
          throw new IllegalStateException("Migration didn't properly handle upload_queue_table(com.ixlelio.wsutils.database.objects.UploadData).\n"
                  + " Expected:\n" + _infoUploadQueueTable + "\n"
                  + " Found:\n" + _existingUploadQueueTable);
        }
      }
    }, "89a177f1d64f4ec94504dfb2d736b17a", "7a2e6700883ed95ab861b9f425168cab");
    final androidx.o.a.c_2.b_2.a_2 _sqliteConfigBuilder = androidx.o.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.b = config.c;
    _sqliteConfigBuilder.c = _openCallback;
    final androidx.o.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final androidx.o.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.n.d_2 createInvalidationTracker() {
    // Only upload_queue_table is tracked, so observers such as getAllData can only be notified
    // about this table.
    return new androidx.n.d_2(this, "upload_queue_table");
  }

  @Override
  public void clearAllTables() {
    // Clearing is not allowed on the main thread.
    super.assertNotMainThread();
    final androidx.o.a.b_2 _db = super.getOpenHelper().a();
    try {
      // The delete runs inside a transaction. The checkpoint and VACUUM run in finally, after the
      // transaction has ended, because SQLite rejects VACUUM inside a transaction.
      super.beginTransaction();
      _db.c("DELETE FROM `upload_queue_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.d()) {
        _db.c("VACUUM");
      }
    }
  }

  @Override
  public UploadDataDao data() {
    // The DAO is created lazily with a double check. The volatile field lets the fast path skip
    // the lock.
    if (_uploadDataDao != null) {
      return _uploadDataDao;
    } else {
      synchronized(this) {
        if(_uploadDataDao == null) {
          _uploadDataDao = new UploadDataDaoImpl(this);
        }
        return _uploadDataDao;
      }
    }
  }
}
