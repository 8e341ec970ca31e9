/*
 * A Room database implementation for schema version 2 with two tables, myfilesmodel and
 * signtureData. createOpenHelper wires up a RoomOpenHelper delegate. The delegate creates the
 * tables on a fresh database, drops them on a destructive migration, checks the on-disk layout
 * against the expected one on open, and forwards lifecycle events to the registered callbacks.
 * createInvalidationTracker watches both tables for change notifications, clearAllTables empties
 * them, and fileDao hands out one shared FileDaoImpl bound to this database.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile FileDao _fileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
  {
    // The 2 is the schema version. The first string after the delegate is the identity hash that
    // createAllTables also stores, and the two must stay equal or opening the database fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only selectedImages and originalImages may be NULL. The expected-column flags in onValidateSchema below
        // must stay in step with these definitions.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `myfilesmodel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `createdDate` TEXT NOT NULL, `fileType` TEXT NOT NULL, `mainImage` TEXT NOT NULL, `selectedImages` TEXT, `originalImages` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `signtureData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `signaturePath` TEXT NOT NULL)");
        // INSERT OR REPLACE keeps a single row in room_master_table, holding the identity hash
        // that RoomOpenHelper compares on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84a503565df4cf6e10fed8fdf676d5ab')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables, then passes the database to each entry of mCallbacks in list order.
        _db.execSQL("DROP TABLE IF EXISTS `myfilesmodel`");
        _db.execSQL("DROP TABLE IF EXISTS `signtureData`");
        // mCallbacks can be null, so each loop over it is guarded.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a newly created file, letting each registered callback
        // seed or adjust it.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before internalInitInvalidationTracker and the entries of mCallbacks are called with it.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Called before any migration runs, to drop Room's FTS sync triggers from the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMyfilesmodel = new HashMap<String, TableInfo.Column>(7);
        // The Column arguments are the name, declared type, NOT NULL flag, primary-key position (0
        // for none), default value and origin. id is the only key column, at position 1.
        _columnsMyfilesmodel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMyfilesmodel.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("createdDate", new TableInfo.Column("createdDate", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("fileType", new TableInfo.Column("fileType", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("mainImage", new TableInfo.Column("mainImage", "TEXT", true, 0, null, 1));
        _columnsMyfilesmodel.put("selectedImages", new TableInfo.Column("selectedImages", "TEXT", false, 0, null, 1));
        _columnsMyfilesmodel.put("originalImages", new TableInfo.Column("originalImages", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyfilesmodel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyfilesmodel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyfilesmodel = new TableInfo("myfilesmodel", _columnsMyfilesmodel, _foreignKeysMyfilesmodel, _indicesMyfilesmodel);
        // TableInfo.read inspects the table actually on disk. equals compares the columns and
        // their attributes, the foreign keys and the indices. A mismatch ends the check with a
        // message showing both layouts, and opening then fails with that message.
        final TableInfo _existingMyfilesmodel = TableInfo.read(_db, "myfilesmodel");
        if (! _infoMyfilesmodel.equals(_existingMyfilesmodel)) {
          return new RoomOpenHelper.ValidationResult(false, "myfilesmodel(com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel).\n"
                  + " Expected:\n" + _infoMyfilesmodel + "\n"
                  + " Found:\n" + _existingMyfilesmodel);
        }
        final HashMap<String, TableInfo.Column> _columnsSigntureData = new HashMap<String, TableInfo.Column>(2);
        _columnsSigntureData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSigntureData.put("signaturePath", new TableInfo.Column("signaturePath", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSigntureData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSigntureData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSigntureData = new TableInfo("signtureData", _columnsSigntureData, _foreignKeysSigntureData, _indicesSigntureData);
        final TableInfo _existingSigntureData = TableInfo.read(_db, "signtureData");
        if (! _infoSigntureData.equals(_existingSigntureData)) {
          return new RoomOpenHelper.ValidationResult(false, "signtureData(com.privetor.pdf.document.scanner.cmscanner.freescan.database.SignatureModel).\n"
                  + " Expected:\n" + _infoSigntureData + "\n"
                  + " Found:\n" + _existingSigntureData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "84a503565df4cf6e10fed8fdf676d5ab", "1c4b07d31531d81d289f5ea8d943f529");
    // The helper is built from the configuration's name and factory, with the RoomOpenHelper above
    // as its callback, so every create, upgrade and open event passes through the delegate.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views; observers registered for either table name are notified
    // after writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "myfilesmodel","signtureData");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws when this is called on the main thread, unless main-thread
    // queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `myfilesmodel`");
      _db.execSQL("DELETE FROM `signtureData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileDao fileDao() {
    // Double-checked creation. The volatile field lets the unlocked first read see a fully built
    // FileDaoImpl, and the second check under the lock stops two threads from each creating one.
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
