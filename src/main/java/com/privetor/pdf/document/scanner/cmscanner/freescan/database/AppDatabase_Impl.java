package com.privetor.pdf.document.scanner.cmscanner.freescan.database;

import androidx.room.g_2;
import androidx.room.l_2;
import androidx.room.s.f_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Database implementation for the myfilesmodel and signtureData tables. Table and column names
 * must match the SQL in FileDaoImpl exactly, including the spelling of signtureData.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile FileDao _fileDao;

  @Override
  protected c.r.a.c_2 f(androidx.room.a configuration)
  {
    final l_2 _openCallback = new l_2(configuration, new l_2.a(2) {
      @Override
      public void a(c.r.a.b_2 _db) {
        // Only selectedImages and originalImages may be NULL. The expected-column flags in g below
        // must stay in step with these definitions.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `myfilesmodel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `createdDate` TEXT NOT NULL, `fileType` TEXT NOT NULL, `mainImage` TEXT NOT NULL, `selectedImages` TEXT, `originalImages` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `signtureData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `signaturePath` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is the same string passed as the first hash argument after the callback.
        // Change both together or neither.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84a503565df4cf6e10fed8fdf676d5ab')");
      }

      @Override
      public void b(c.r.a.b_2 _db) {
        // Drops both tables, then passes the database to each entry of g in list order.
        _db.execSQL("DROP TABLE IF EXISTS `myfilesmodel`");
        _db.execSQL("DROP TABLE IF EXISTS `signtureData`");
        if (AppDatabase_Impl.this.g != null) {
          final int _size = AppDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(c.r.a.b_2 _db) {
        if (AppDatabase_Impl.this.g != null) {
          final int _size = AppDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(c.r.a.b_2 _db) {
        // The database is stored before m and the entries of g are called with it.
        AppDatabase_Impl.this.a_4 = _db;
        AppDatabase_Impl.this.m(_db);
        if (AppDatabase_Impl.this.g != null) {
          final int _size = AppDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(c.r.a.b_2 _db) {
        androidx.room.s.c_2.a(_db);
      }

      @Override
      protected l_2.b_2 g(c.r.a.b_2 _db) {
        final HashMap<String, f_2.a> _columnsMyfilesmodel = new HashMap<String, f_2.a>(7);
        // The third argument mirrors NOT NULL, and the fourth is 1 only for id, its PRIMARY KEY. A
        // mismatch with the existing table returns false with an Expected/Found message.
        _columnsMyfilesmodel.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsMyfilesmodel.put("fileName", new f_2.a("fileName", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("createdDate", new f_2.a("createdDate", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("fileType", new f_2.a("fileType", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("mainImage", new f_2.a("mainImage", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("selectedImages", new f_2.a("selectedImages", "TEXT", false, 0, null, 1));
        _columnsMyfilesmodel.put("originalImages", new f_2.a("originalImages", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysMyfilesmodel = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesMyfilesmodel = new HashSet<f_2.d_2>(0);
        final f_2 _infoMyfilesmodel = new f_2("myfilesmodel", _columnsMyfilesmodel, _foreignKeysMyfilesmodel, _indicesMyfilesmodel);
        final f_2 _existingMyfilesmodel = f_2.a(_db, "myfilesmodel");
        if (! _infoMyfilesmodel.equals(_existingMyfilesmodel)) {
          return new l_2.b_2(false, "myfilesmodel(com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel).\n"
                  + " Expected:\n" + _infoMyfilesmodel + "\n"
                  + " Found:\n" + _existingMyfilesmodel);
        }
        final HashMap<String, f_2.a> _columnsSigntureData = new HashMap<String, f_2.a>(2);
        _columnsSigntureData.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsSigntureData.put("signaturePath", new f_2.a("signaturePath", "TEXT", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysSigntureData = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesSigntureData = new HashSet<f_2.d_2>(0);
        final f_2 _infoSigntureData = new f_2("signtureData", _columnsSigntureData, _foreignKeysSigntureData, _indicesSigntureData);
        final f_2 _existingSigntureData = f_2.a(_db, "signtureData");
        if (! _infoSigntureData.equals(_existingSigntureData)) {
          return new l_2.b_2(false, "signtureData(com.privetor.pdf.document.scanner.cmscanner.freescan.database.SignatureModel).\n"
                  + " Expected:\n" + _infoSigntureData + "\n"
                  + " Found:\n" + _existingSigntureData);
        }
        // Reached only when both tables match their expected definitions.
        return new l_2.b_2(true, null);
      }

      @Override
      public void e(c.r.a.b_2 _db) {
      }
    }, "84a503565df4cf6e10fed8fdf676d5ab", "1c4b07d31531d81d289f5ea8d943f529");
    final c.r.a.c_2.b_2.a _sqliteConfigBuilder = c.r.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final c.r.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final c.r.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views; both table names are listed.
    return new g_2(this, _shadowTablesMap, _viewTables, "myfilesmodel","signtureData");
  }

  @Override
  public FileDao getFileDao() {
    // Double-checked creation. The volatile field lets the fast path skip locking, and the second
    // check inside the lock keeps one FileDaoImpl per database instance.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDaoImpl(this);
        }
        return _fileDao;
      }
    }
  }
}
