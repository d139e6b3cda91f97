/*
 * Runs the upload queue's SQL against a RoomDatabase. The constructor prepares one insertion,
 * update and deletion adapter for whole UploadData objects, plus two reusable statements for
 * deleting by id and deleting everything. Each write wraps its statement in a database transaction
 * that commits only if no exception is thrown. The two readers map cursor rows back into
 * UploadData, converting stored path strings to File through PathConverter.
 */
package com.ixlelio.wsutils.database.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.ixlelio.wsutils.database.upload.UploadData;
import com.ixlelio.wsutils.database.upload.file.PathConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("all")
public final class UploadDataDaoImpl implements UploadDataDao {
  /**
   * Shared by every adapter and query here; its transactions and invalidation tracker tie writes
   * to observing reads.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUploadData;

  private final androidx.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadData;

  private final androidx.room.EntityDeletionOrUpdateAdapter __updateAdapterOfUploadData;

  /**
   * Compiled once and lent out through acquire/release, so repeated deletes reuse the same
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UploadDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadData = new EntityInsertionAdapter<UploadData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns the next id. For
        // example, an item with id 0 inserted after ids 1 to 3 gets id 4. A non-zero id is stored
        // as given, and a duplicate makes OR ABORT throw.
        return "INSERT OR ABORT INTO `upload_queue_table`(`id`,`container`,`type`,`state`,`media`,`thumbnail`,`description`,`autofeature`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UploadData value) {
        // Parameter positions follow the column list in createQuery; reordering either one alone
        // would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // A null container binds NULL, which the NOT NULL column rejects, so the insert fails with
        // a constraint error; the same holds for type, description and autofeature.
        if (value.getContainer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContainer());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getState());
        // Whatever string PathConverter produces for the media File is stored; a null result is
        // stored as SQL NULL, which this column allows.
        final String _tmp = PathConverter.toPath(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = PathConverter.toPath(value.getThumbnail());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getAutofeature() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAutofeature());
        }
      }
    };
    this.__deletionAdapterOfUploadData = new androidx.room.EntityDeletionOrUpdateAdapter<UploadData>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used to match the row, so the other fields of the passed item do not
        // matter for deletion.
        return "DELETE FROM `upload_queue_table` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UploadData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUploadData = new androidx.room.EntityDeletionOrUpdateAdapter<UploadData>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: position 1 rewrites it, and position 9 in the WHERE clause finds
        // the row. If no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `upload_queue_table` SET `id` = ?,`container` = ?,`type` = ?,`state` = ?,`media` = ?,`thumbnail` = ?,`description` = ?,`autofeature` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UploadData value) {
        stmt.bindLong(1, value.getId());
        if (value.getContainer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContainer());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getState());
        final String _tmp = PathConverter.toPath(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = PathConverter.toPath(value.getThumbnail());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getAutofeature() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAutofeature());
        }
        // Binding the same id in both places keeps the row's key unchanged.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by id only, unlike the entity deletion adapter, so callers need just the key.
        final String _query = "DELETE FROM upload_queue_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM upload_queue_table";
        return _query;
      }
    };
  }

  /**
   * Returns the SQLite row id of the new row, which for this table equals the assigned id column.
   */
  @Override
  public long insert(final UploadData uploadData) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUploadData.insertAndReturnId(uploadData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Without setTransactionSuccessful being reached, for example after a constraint failure,
      // endTransaction rolls the insert back and the exception propagates.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UploadData uploadData) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUploadData.handle(uploadData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UploadData uploadData) {
    __db.beginTransaction();
    try {
      __updateAdapterOfUploadData.handle(uploadData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    // The statement is acquired before the transaction and released in finally, so it is returned
    // for reuse even when the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A missing id deletes nothing and does not raise an error.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row but leaves the AUTOINCREMENT counter, so later inserts keep counting up
      // from the highest id used before.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<UploadData>> getAllData() {
    // Ordering by id ascending returns items in insertion order when ids come from AUTOINCREMENT.
    final String _sql = "SELECT * from upload_queue_table ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The returned LiveData runs compute on the database's query executor when it becomes active
    // and runs it again after each invalidation. The one acquired statement is reused for every
    // run.
    return new ComputableLiveData<List<UploadData>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UploadData> compute() {
        // The observer is created on the first compute only, so repeated recomputes do not
        // register duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("upload_queue_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any committed change to upload_queue_table marks the data stale and schedules a
              // new compute.
              invalidate();
            }
          };
          // register the observer weakly at the invalidation tracker
          final InvalidationTracker _invalidationTracker = __db.getInvalidationTracker();
          // A weak registration lets the LiveData be collected once nothing observes it, instead
          // of being held by the tracker for the database's lifetime.
          _invalidationTracker.addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfContainer = _cursor.getColumnIndexOrThrow("container");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfMedia = _cursor.getColumnIndexOrThrow("media");
          final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfAutofeature = _cursor.getColumnIndexOrThrow("autofeature");
          // Sizing the list to the cursor's row count avoids regrowth while rows are added.
          final List<UploadData> _result = new ArrayList<UploadData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UploadData _item;
            final String _tmpContainer;
            _tmpContainer = _cursor.getString(_cursorIndexOfContainer);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // Container and type go through the constructor; every other column is applied with
            // setters after construction.
            _item = new UploadData(_tmpContainer,_tmpType);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item.setState(_tmpState);
            final File _tmpMedia;
            // A stored path string is turned back into a File by PathConverter; a NULL column is
            // passed to it as a null string.
            _tmpMedia = PathConverter.toFile(_cursor.getString(_cursorIndexOfMedia));
            _item.setMedia(_tmpMedia);
            final File _tmpThumbnail;
            _tmpThumbnail = PathConverter.toFile(_cursor.getString(_cursorIndexOfThumbnail));
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpAutofeature;
            _tmpAutofeature = _cursor.getString(_cursorIndexOfAutofeature);
            _item.setAutofeature(_tmpAutofeature);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared statement can only be released when this LiveData is collected, because every
        // recompute reads it.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public UploadData getDataById(final int id) {
    final String _sql = "SELECT * FROM upload_queue_table WHERE id = ?";
    // The second argument is the number of bind parameters, here the single id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContainer = _cursor.getColumnIndexOrThrow("container");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfMedia = _cursor.getColumnIndexOrThrow("media");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfAutofeature = _cursor.getColumnIndexOrThrow("autofeature");
      final UploadData _result;
      // At most the first row is read; since id is the primary key, no more than one row can
      // match.
      if(_cursor.moveToFirst()) {
        final String _tmpContainer;
        _tmpContainer = _cursor.getString(_cursorIndexOfContainer);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result = new UploadData(_tmpContainer,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final File _tmpMedia;
        _tmpMedia = PathConverter.toFile(_cursor.getString(_cursorIndexOfMedia));
        _result.setMedia(_tmpMedia);
        final File _tmpThumbnail;
        _tmpThumbnail = PathConverter.toFile(_cursor.getString(_cursorIndexOfThumbnail));
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpAutofeature;
        _tmpAutofeature = _cursor.getString(_cursorIndexOfAutofeature);
        _result.setAutofeature(_tmpAutofeature);
      } else {
        // An id with no matching row yields null rather than an exception, so callers must check
        // the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the statement released in finally, on both the found and
      // not-found paths and when mapping throws.
      _statement.release();
    }
  }
}
