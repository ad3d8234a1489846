/*
 * Implements BookDao by running each query's SQL directly against the RoomDatabase held in __db
 * and turning cursor rows into Book objects. Each read method acquires a pooled RoomSQLiteQuery,
 * binds its arguments, and runs the query. It then resolves the seven column indexes once and
 * copies every row through the Book(uid) constructor and setters. It closes the cursor and
 * releases the statement in a finally block. Writes go through a single update adapter built in
 * the constructor, inside a transaction. The columns map primary_key to uid, row to rowId, season
 * to seasonName and text to bodyText; fav is stored as 0 or 1 and scroll as a double.
 */
package ir.meldador.book.haj.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import ir.meldador.book.haj.module.Book;

import java.util.ArrayList;
import java.util.List;

public class BookDao_Impl implements BookDao {
  /**
   * Database that every query and the update adapter run against; set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Holds the UPDATE statement and its binding for Book, shared by every update call.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBook;

  public BookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL in createQuery and binds one Book per execution in
    // bind; handleMultiple runs it for each Book passed to update.
    this.__updateAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on primary_key, so a Book whose uid has no row changes nothing; OR
        // ABORT makes a constraint failure end the statement with an error.
        return "UPDATE OR ABORT `book` SET `primary_key` = ?,`row` = ?,`season` = ?,`title` = ?,`text` = ?,`fav` = ?,`scroll` = ? WHERE `primary_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Book value) {
        // Parameters 1 to 7 set every column, including primary_key to its own value, while
        // parameter 8 feeds the WHERE clause; both come from getUid.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getRowId());
        // Null strings are bound as SQL NULL through bindNull rather than bindString.
        if (value.getSeasonName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSeasonName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getBodyText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBodyText());
        }
        final int _tmp;
        // fav is stored as an integer: true becomes 1 and false 0, the same mapping the read
        // methods undo by testing for non-zero.
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindDouble(7, value.getScroll());
        stmt.bindLong(8, value.getUid());
      }
    };
  }

  @Override
  public void update(final Book... books) {
    // All books in one call share a transaction: if any update throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every earlier update of that call.
    __db.beginTransaction();
    try {
      // handleMultiple executes the statement once per Book in the array; an empty array updates
      // nothing.
      __updateAdapterOfBook.handleMultiple(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Book> getAll() {
    // Grouping by season returns one row per distinct season, with null seasons forming one group,
    // and SQLite fills the other columns from one row of each group; for season A with rows 1 and
    // 2 and season B with row 3, the result has two Books, ordered by the row value each carries.
    final String _sql = "select * from book group by season order by `row`";
    // The second argument is the number of ? placeholders; this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once per query rather than per row; getColumnIndexOrThrow
      // fails if the result lacks any of the seven columns.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("primary_key");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("row");
      final int _cursorIndexOfSeasonName = _cursor.getColumnIndexOrThrow("season");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBodyText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfScroll = _cursor.getColumnIndexOrThrow("scroll");
      // Sized to the cursor's row count so the list need not grow while filling.
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      // The cursor starts before the first row, so an empty result skips the loop and returns an
      // empty list, never null.
      while(_cursor.moveToNext()) {
        final Book _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        // uid goes through the constructor; every other column is copied with a setter.
        _item = new Book(_tmpUid);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        final String _tmpSeasonName;
        _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
        _item.setSeasonName(_tmpSeasonName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBodyText;
        _tmpBodyText = _cursor.getString(_cursorIndexOfBodyText);
        _item.setBodyText(_tmpBodyText);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        // Any non-zero value reads as a favorite.
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final double _tmpScroll;
        _tmpScroll = _cursor.getDouble(_cursorIndexOfScroll);
        _item.setScroll(_tmpScroll);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both return and exception, so the cursor is closed and the pooled statement
      // released even when mapping fails.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Book> findBySeason(final String seasonName) {
    // LIKE lets seasonName carry % and _ wildcards, and in SQLite it ignores ASCII case, so
    // 'spring' also matches 'Spring'; results follow the row column.
    final String _sql = "select * from book where season like ? order by `row`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null seasonName binds NULL, and season LIKE NULL is never true, so the result is an empty
    // list.
    if (seasonName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, seasonName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("primary_key");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("row");
      final int _cursorIndexOfSeasonName = _cursor.getColumnIndexOrThrow("season");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBodyText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfScroll = _cursor.getColumnIndexOrThrow("scroll");
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Book _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item = new Book(_tmpUid);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        final String _tmpSeasonName;
        _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
        _item.setSeasonName(_tmpSeasonName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBodyText;
        _tmpBodyText = _cursor.getString(_cursorIndexOfBodyText);
        _item.setBodyText(_tmpBodyText);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final double _tmpScroll;
        _tmpScroll = _cursor.getDouble(_cursorIndexOfScroll);
        _item.setScroll(_tmpScroll);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Book findBookByTitle(final String title) {
    // Without ORDER BY, which matching row comes first is left to SQLite when several titles match
    // the pattern.
    final String _sql = "select * from book where title like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (title == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, title);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("primary_key");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("row");
      final int _cursorIndexOfSeasonName = _cursor.getColumnIndexOrThrow("season");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBodyText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfScroll = _cursor.getColumnIndexOrThrow("scroll");
      final Book _result;
      // Only the first row is read; later matches are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result = new Book(_tmpUid);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.setRowId(_tmpRowId);
        final String _tmpSeasonName;
        _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
        _result.setSeasonName(_tmpSeasonName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpBodyText;
        _tmpBodyText = _cursor.getString(_cursorIndexOfBodyText);
        _result.setBodyText(_tmpBodyText);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _result.setFav(_tmpFav);
        final double _tmpScroll;
        _tmpScroll = _cursor.getDouble(_cursorIndexOfScroll);
        _result.setScroll(_tmpScroll);
      } else {
        // No match gives null, unlike the list methods, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Book> findFavorites(final Boolean b) {
    final String _sql = "select * from book where fav=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final Integer _tmp;
    // The Boolean becomes 1 or 0 to match how fav is stored; null stays null.
    _tmp = b == null ? null : (b ? 1 : 0);
    if (_tmp == null) {
      // fav = NULL is never true in SQL, so a null argument returns an empty list.
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("primary_key");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("row");
      final int _cursorIndexOfSeasonName = _cursor.getColumnIndexOrThrow("season");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBodyText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfScroll = _cursor.getColumnIndexOrThrow("scroll");
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Book _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item = new Book(_tmpUid);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        final String _tmpSeasonName;
        _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
        _item.setSeasonName(_tmpSeasonName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBodyText;
        _tmpBodyText = _cursor.getString(_cursorIndexOfBodyText);
        _item.setBodyText(_tmpBodyText);
        final boolean _tmpFav;
        // Named _tmp_1 because _tmp already holds the bound argument in this method's scope.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp_1 != 0;
        _item.setFav(_tmpFav);
        final double _tmpScroll;
        _tmpScroll = _cursor.getDouble(_cursorIndexOfScroll);
        _item.setScroll(_tmpScroll);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Book> searchByBooksTitle(final String search) {
    // Matches books whose title or text contains the search text anywhere; the same value must be
    // bound to both placeholders.
    final String _sql = "select * from book where title like '%' || ? || '%' or text like '%' || ? || '%'";
    // Two placeholders, one per LIKE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // An empty search makes both patterns '%%', matching every row whose title or text is not
    // null; a null search makes the concatenation NULL, so nothing matches.
    if (search == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, search);
    }
    if (search == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, search);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("primary_key");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("row");
      final int _cursorIndexOfSeasonName = _cursor.getColumnIndexOrThrow("season");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBodyText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfScroll = _cursor.getColumnIndexOrThrow("scroll");
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Book _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item = new Book(_tmpUid);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        final String _tmpSeasonName;
        _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
        _item.setSeasonName(_tmpSeasonName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBodyText;
        _tmpBodyText = _cursor.getString(_cursorIndexOfBodyText);
        _item.setBodyText(_tmpBodyText);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final double _tmpScroll;
        _tmpScroll = _cursor.getDouble(_cursorIndexOfScroll);
        _item.setScroll(_tmpScroll);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Book> getAllBook() {
    // Unlike getAll, there is no grouping: every book is returned, ordered by the row column.
    final String _sql = "select * from book order by `row`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("primary_key");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("row");
      final int _cursorIndexOfSeasonName = _cursor.getColumnIndexOrThrow("season");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBodyText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfScroll = _cursor.getColumnIndexOrThrow("scroll");
      final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Book _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item = new Book(_tmpUid);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        final String _tmpSeasonName;
        _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
        _item.setSeasonName(_tmpSeasonName);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBodyText;
        _tmpBodyText = _cursor.getString(_cursorIndexOfBodyText);
        _item.setBodyText(_tmpBodyText);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        _item.setFav(_tmpFav);
        final double _tmpScroll;
        _tmpScroll = _cursor.getDouble(_cursorIndexOfScroll);
        _item.setScroll(_tmpScroll);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
