/*
 * Provides the concrete database that Room builds. createOpenHelper hands RoomOpenHelper a
 * delegate that creates the book table and room_master_table on a fresh file. On every open, the
 * delegate compares the file's book table column by column with Book, after any migration has run.
 * IDENTITY_HASH is written into room_master_table, so later opens can match the file against this
 * schema. createInvalidationTracker makes book the one observed table, clearAllTables empties it,
 * and getBookDao lazily builds a single BookDao_Impl that every caller shares.
 */
package ir.meldador.book.haj.database;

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

/**
 * The Database that Room.databaseBuilder loads by name, in the form Room generates: it creates and
 * validates the book table as Book declares it and hands out a BookDao_Impl.
 */
public final class Database_Impl extends Database {
  /**
   * RoomOpenHelper stores this in room_master_table and rejects a file whose stored hash differs.
   * It passes this hash as both the current and the legacy hash, so it must change along with the
   * CREATE statement and the columns checked in onValidateSchema.
   */
  private static final String IDENTITY_HASH = "afe064d27299dd52791535aa6b8f9f37";

  /**
   * The field is volatile so that the unlocked first check in getBookDao sees an instance that
   * another thread has fully built.
   */
  private volatile BookDao _bookDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room opens at Delegate(2). An older file is first run through the builder's migrations, then
    // through onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match onValidateSchema exactly, scroll included. A fresh file gets
        // scroll here, while a version-1 file gets it from MIGRATION_1_2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book` (`primary_key` INTEGER NOT NULL, `row` INTEGER NOT NULL, `season` TEXT, `title` TEXT, `text` TEXT, `fav` INTEGER NOT NULL, `scroll` REAL NOT NULL, PRIMARY KEY(`primary_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash lives in the single row with id 42, and INSERT OR REPLACE keeps it to that one
        // row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[] {42, IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // This runs only when a destructive fallback recreates the tables.
        _db.execSQL("DROP TABLE IF EXISTS `book`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the builder's added callbacks and is null when there are none, hence
        // the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is stored before the tracker and the callbacks run, so queries they make
        // through this database find it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This clears Room's FTS sync triggers before migrating. No entity here is FTS, so there
        // is nothing of Room's to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Rebuilds the table as Book declares it. primary_key gets key position 1 and every other
        // column gets 0.
        final HashMap<String, TableInfo.Column> _columnsBook = new HashMap<String, TableInfo.Column>(7);
        _columnsBook.put("primary_key", new TableInfo.Column("primary_key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("row", new TableInfo.Column("row", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBook.put("fav", new TableInfo.Column("fav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // With a null default, the default value is left out of the comparison. A table migrated
        // with DEFAULT 0 therefore still validates.
        _columnsBook.put("scroll", new TableInfo.Column("scroll", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBook = new TableInfo("book", _columnsBook, _foreignKeysBook, _indicesBook);
        // TableInfo.read reads the file's real columns, so a table that lacks scroll fails the
        // equals below.
        final TableInfo _existingBook = TableInfo.read(_db, "book");
        if (! _infoBook.equals(_existingBook)) {
          // A false result makes RoomOpenHelper throw with this Expected/Found text.
          return new RoomOpenHelper.ValidationResult(false, "book(ir.meldador.book.haj.module.Book).\n"
                  + " Expected:\n" + _infoBook + "\n"
                  + " Found:\n" + _existingBook);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The builder's factory decides how the file, named by configuration.name, is opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // book is the only observed table, so any write to it notifies observers of queries on book.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "book");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread, because the delete, checkpoint and VACUUM below all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `book`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletes into the main file.
      // VACUUM then shrinks the file, but only outside an enclosing transaction, since SQLite
      // refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookDao getBookDao() {
    // This is double-checked locking. The fast path skips the lock once the DAO is built, and the
    // second check inside the lock stops two racing threads from each creating a BookDao_Impl.
    if (_bookDao != null) {
      return _bookDao;
    } else {
      synchronized(this) {
        if(_bookDao == null) {
          _bookDao = new BookDao_Impl(this);
        }
        return _bookDao;
      }
    }
  }
}
