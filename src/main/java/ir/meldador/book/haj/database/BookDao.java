/*
 * Declares the Room queries over the book table: a batch update, lookups by season, title,
 * favorite flag or substring, and listings ordered by the row column.
 */
package ir.meldador.book.haj.database;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import ir.meldador.book.haj.module.Book;

import java.util.List;

@Dao
public interface BookDao {

    @Update
    void update(Book... books);

    /**
     * Grouping by season gives one book per distinct season, not every book.
     */
    @Query("select * from book group by season order by `row`")
    List<Book> getAll();

    @Query("select * from book where season like :seasonName order by `row`")
    List<Book> findBySeason(String seasonName);

    @Query("select * from book where title like :title")
    Book findBookByTitle(String title);

    @Query("select * from book where fav=:b")
    List<Book> findFavorites(Boolean b);

    @Query("select * from book where title like '%' || :search || '%' or text like '%' || :search || '%'")
    List<Book> searchByBooksTitle(String search);

    @Query("select * from book order by `row`")
    List<Book> getAllBook();
}
