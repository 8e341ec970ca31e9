package com.privetor.pdf.document.scanner.cmscanner.freescan.database;

import android.database.Cursor;

import androidx.room.j_2;
import androidx.room.m;

import c.r.a.f_2;

import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.JsonConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs between db.c() and db.g(). g() sits in finally, so it follows c() even when the
 * statement throws, and db.r() runs only after the statement succeeds.
 */
public final class FileDaoImpl implements FileDao {
  private final j_2 db;

  private final androidx.room.c_2<MyFilesModel> __insertionAdapterOfMyFilesModel;

  private final JsonConverter converter = new JsonConverter();

  private final androidx.room.c_2<SignatureModel> __insertionAdapterOfSignatureModel;

  private final androidx.room.b_2<MyFilesModel> __deletionAdapterOfMyFilesModel;

  private final androidx.room.b_2<SignatureModel> __deletionAdapterOfSignatureModel;

  private final androidx.room.b_2<MyFilesModel> __updateAdapterOfMyFilesModel;

  public FileDaoImpl(j_2 __db) {
    this.db = __db;
    this.__insertionAdapterOfMyFilesModel = new androidx.room.c_2<MyFilesModel>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns a new id. Any other id
        // is inserted as given, and an id already present aborts the insert.
        return "INSERT OR ABORT INTO `myfilesmodel` (`id`,`fileName`,`createdDate`,`fileType`,`mainImage`,`selectedImages`,`originalImages`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, MyFilesModel value) {
        stmt.bindLong(1, value.getId());
        // fileName, createdDate, fileType and mainImage are NOT NULL in the table, so binding null
        // here makes the insert fail under OR ABORT.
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
        // Lists are stored as JSON text. A null result from the converter is stored as NULL, which
        // these two columns allow.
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
    this.__insertionAdapterOfSignatureModel = new androidx.room.c_2<SignatureModel>(__db) {
      @Override
      public String d() {
        // Same id rule as for files: 0 lets the table assign the id.
        return "INSERT OR ABORT INTO `signtureData` (`id`,`signaturePath`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void g(f_2 stmt, SignatureModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getSignaturePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSignaturePath());
        }
      }
    };
    this.__deletionAdapterOfMyFilesModel = new androidx.room.b_2<MyFilesModel>(__db) {
      @Override
      public String d() {
        // Only the id matters and the model's other fields are ignored. An id with no row deletes
        // nothing.
        return "DELETE FROM `myfilesmodel` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, MyFilesModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfSignatureModel = new androidx.room.b_2<SignatureModel>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `signtureData` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, SignatureModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMyFilesModel = new androidx.room.b_2<MyFilesModel>(__db) {
      @Override
      public String d() {
        // id is bound both as the new value and in WHERE, so an update never changes a row's id.
        // An id with no row updates nothing.
        return "UPDATE OR ABORT `myfilesmodel` SET `id` = ?,`fileName` = ?,`createdDate` = ?,`fileType` = ?,`mainImage` = ?,`selectedImages` = ?,`originalImages` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, MyFilesModel value) {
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
        // Same id as position 1.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public void insertFile(final MyFilesModel file) {
    db.b();
    db.c();
    try {
      __insertionAdapterOfMyFilesModel.h(file);
      db.r();
    } finally {
      db.g();
    }
  }

  @Override
  public void insertSignature(final SignatureModel signatureModel) {
    db.b();
    db.c();
    try {
      __insertionAdapterOfSignatureModel.h(signatureModel);
      db.r();
    } finally {
      db.g();
    }
  }

  @Override
  public void deleteFile(final MyFilesModel file) {
    db.b();
    db.c();
    try {
      __deletionAdapterOfMyFilesModel.h(file);
      db.r();
    } finally {
      db.g();
    }
  }

  @Override
  public void deleteSignature(final SignatureModel signatureModel) {
    db.b();
    db.c();
    try {
      __deletionAdapterOfSignatureModel.h(signatureModel);
      db.r();
    } finally {
      db.g();
    }
  }

  @Override
  public void updateFile(final MyFilesModel file) {
    db.b();
    db.c();
    try {
      __updateAdapterOfMyFilesModel.h(file);
      db.r();
    } finally {
      db.g();
    }
  }

  @Override
  public List<MyFilesModel> getAllFiles() {
    final String _sql = "SELECT * FROM myfilesmodel";
    final m _statement = m.i(_sql, 0);
    db.b();
    final Cursor _cursor = androidx.room.s.c_2.c(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.s.b_2.b(_cursor, "id");
      final int _cursorIndexOfFileName = androidx.room.s.b_2.b(_cursor, "fileName");
      final int _cursorIndexOfCreatedDate = androidx.room.s.b_2.b(_cursor, "createdDate");
      final int _cursorIndexOfFileType = androidx.room.s.b_2.b(_cursor, "fileType");
      final int _cursorIndexOfMainImage = androidx.room.s.b_2.b(_cursor, "mainImage");
      final int _cursorIndexOfSelectedImages = androidx.room.s.b_2.b(_cursor, "selectedImages");
      final int _cursorIndexOfOriginalImages = androidx.room.s.b_2.b(_cursor, "originalImages");
      // An empty table gives an empty list, never null.
      final List<MyFilesModel> _result = new ArrayList<MyFilesModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyFilesModel _item;
        final String _tmpFileName;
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
        // Stored JSON is parsed back through fromJson2; a NULL column passes null to it.
        _tmpSelectedImages = converter.fromJson2(_tmp);
        final ArrayList<String> _tmpOriginalImages;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfOriginalImages);
        _tmpOriginalImages = converter.fromJson2(_tmp_1);
        // The constructor takes no id, so the id is set afterwards from the row.
        _item = new MyFilesModel(_tmpFileName,_tmpCreatedDate,_tmpFileType,_tmpMainImage,_tmpSelectedImages,_tmpOriginalImages);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading a row throws.
      _cursor.close();
      _statement.r();
    }
  }

  @Override
  public List<SignatureModel> getAllSignatures() {
    final String _sql = "SELECT * FROM signtureData";
    final m _statement = m.i(_sql, 0);
    db.b();
    final Cursor _cursor = androidx.room.s.c_2.c(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.s.b_2.b(_cursor, "id");
      final int _cursorIndexOfSignaturePath = androidx.room.s.b_2.b(_cursor, "signaturePath");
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
      _statement.r();
    }
  }
}
