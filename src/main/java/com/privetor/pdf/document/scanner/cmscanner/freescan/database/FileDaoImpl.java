/*
 * Implements FileDao on a Room database. Each write goes through an adapter that holds one SQL
 * statement and binds a model's fields into it, and each read maps a whole table through a cursor,
 * column by column. The two image-list fields of MyFilesModel are stored as JSON text:
 * converter.toJson runs on every insert and update, and converter.fromJson2 on every read. SQLite
 * picks the id on insert when the model's id is 0, and ids reach models only when rows are read
 * back.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.JsonConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs between beginTransaction and endTransaction. endTransaction sits in finally, so it
 * follows beginTransaction even when the statement throws, and setTransactionSuccessful runs only
 * after the statement succeeds.
 */
public final class FileDaoImpl implements FileDao {
  /**
   * Every write runs in a transaction on this database, and every read goes through its query
   * helper.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<MyFilesModel> __insertionAdapterOfMyFilesModel;

  /**
   * One converter instance is shared by the insert and update adapters and by getAllFiles.
   */
  private final JsonConverter converter = new JsonConverter();

  private final EntityInsertionAdapter<SignatureModel> __insertionAdapterOfSignatureModel;

  private final EntityDeletionOrUpdateAdapter<MyFilesModel> __deletionAdapterOfMyFilesModel;

  private final EntityDeletionOrUpdateAdapter<SignatureModel> __deletionAdapterOfSignatureModel;

  private final EntityDeletionOrUpdateAdapter<MyFilesModel> __updateAdapterOfMyFilesModel;

  public FileDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMyFilesModel = new EntityInsertionAdapter<MyFilesModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite's autoincrement assigns the next id.
        // Any other id is stored as given, and an id that already exists aborts the insert with a
        // constraint error.
        return "INSERT OR ABORT INTO `myfilesmodel` (`id`,`fileName`,`createdDate`,`fileType`,`mainImage`,`selectedImages`,`originalImages`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyFilesModel value) {
        stmt.bindLong(1, value.getId());
        // A null here reaches a NOT NULL column, so SQLite aborts the statement; only the two list
        // columns accept NULL.
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getCreatedDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreatedDate());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileType());
        }
        if (value.getMainImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMainImage());
        }
        String _tmp;
        // The list is stored as its JSON text; when toJson returns null, the column gets NULL.
        _tmp = converter.toJson(value.getSelectedImages());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converter.toJson(value.getOriginalImages());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfSignatureModel = new EntityInsertionAdapter<SignatureModel>(__db) {
      @Override
      public String createQuery() {
        // Same id rule as for files: an id of 0 lets SQLite pick one.
        return "INSERT OR ABORT INTO `signtureData` (`id`,`signaturePath`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignatureModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getSignaturePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSignaturePath());
        }
      }
    };
    this.__deletionAdapterOfMyFilesModel = new EntityDeletionOrUpdateAdapter<MyFilesModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone. Other fields of the model are ignored, and an id with no
        // matching row deletes nothing.
        return "DELETE FROM `myfilesmodel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyFilesModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfSignatureModel = new EntityDeletionOrUpdateAdapter<SignatureModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `signtureData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignatureModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMyFilesModel = new EntityDeletionOrUpdateAdapter<MyFilesModel>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, both times from getId: once as the new value and once in the WHERE
        // clause, so the row keeps its id. When no row has that id, nothing changes; OR ABORT
        // fails the statement on a constraint violation such as a NULL fileName.
        return "UPDATE OR ABORT `myfilesmodel` SET `id` = ?,`fileName` = ?,`createdDate` = ?,`fileType` = ?,`mainImage` = ?,`selectedImages` = ?,`originalImages` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyFilesModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getCreatedDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreatedDate());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileType());
        }
        if (value.getMainImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMainImage());
        }
        String _tmp;
        _tmp = converter.toJson(value.getSelectedImages());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converter.toJson(value.getOriginalImages());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        // Parameter 8 fills the WHERE clause, the eighth placeholder in the query above.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public void insertFile(final MyFilesModel file) {
    // Room's guard against running this blocking call inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // If this throws, the transaction is never marked successful, so endTransaction rolls it
      // back and the exception still reaches the caller.
      __insertionAdapterOfMyFilesModel.insert(file);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertSignature(final SignatureModel signatureModel) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfSignatureModel.insert(signatureModel);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteFile(final MyFilesModel file) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle binds this model's id and runs the DELETE once.
      __deletionAdapterOfMyFilesModel.handle(file);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteSignature(final SignatureModel signatureModel) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfSignatureModel.handle(signatureModel);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateFile(final MyFilesModel file) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfMyFilesModel.handle(file);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<MyFilesModel> getAllFiles() {
    final String _sql = "SELECT * FROM myfilesmodel";
    // acquire takes a pooled statement with no bind arguments. release in finally returns it to
    // the pool, even when mapping a row throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false asks for no cursor copy, and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop; a missing column throws here instead
      // of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfMainImage = CursorUtil.getColumnIndexOrThrow(_cursor, "mainImage");
      final int _cursorIndexOfSelectedImages = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedImages");
      final int _cursorIndexOfOriginalImages = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImages");
      // An empty table yields an empty list, never null.
      final List<MyFilesModel> _result = new ArrayList<MyFilesModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyFilesModel _item;
        final String _tmpFileName;
        // getString returns null for a NULL cell. Only the two list columns can hold NULL in this
        // schema, and fromJson2 receives such a null as is.
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpCreatedDate;
        _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        final String _tmpMainImage;
        _tmpMainImage = _cursor.getString(_cursorIndexOfMainImage);
        final ArrayList<String> _tmpSelectedImages;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSelectedImages);
        _tmpSelectedImages = converter.fromJson2(_tmp);
        final ArrayList<String> _tmpOriginalImages;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfOriginalImages);
        _tmpOriginalImages = converter.fromJson2(_tmp_1);
        // The constructor takes no id, so the row's id is set afterwards with setId. Models read
        // this way carry their database id for later update or delete calls.
        _item = new MyFilesModel(_tmpFileName,_tmpCreatedDate,_tmpFileType,_tmpMainImage,_tmpSelectedImages,_tmpOriginalImages);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SignatureModel> getAllSignatures() {
    final String _sql = "SELECT * FROM signtureData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Same mapping as getAllFiles: the path goes through the constructor and the id through
      // setId.
      final int _cursorIndexOfSignaturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "signaturePath");
      final List<SignatureModel> _result = new ArrayList<SignatureModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SignatureModel _item;
        final String _tmpSignaturePath;
        _tmpSignaturePath = _cursor.getString(_cursorIndexOfSignaturePath);
        _item = new SignatureModel(_tmpSignaturePath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
