/*
 * Checks MIGRATION_1_2 end to end. It hand-builds a version-1 book table holding one row in the
 * file DatabaseCopier opens, lets Room open and migrate that file, then reads the row back and
 * checks the file's version.
 */
package ir.meldador.book.haj

import android.database.sqlite.SQLiteDatabase
import ir.meldador.book.haj.database.DatabaseCopier
import ir.meldador.book.haj.module.Book
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    @Test
    fun anInstalledVersion1DatabaseIsMigratedAndKeepsItsRows() {
        val context = RuntimeEnvironment.getApplication()
        val path = context.getDatabasePath("database.db")
        // Removes any earlier file, so this table is the only schema Room finds.
        path.delete()
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("CREATE TABLE book (primary_key INTEGER NOT NULL PRIMARY KEY, `row` INTEGER NOT NULL, season TEXT, title TEXT, text TEXT, fav INTEGER NOT NULL)")
            execSQL("INSERT INTO book VALUES (?, ?, ?, ?, ?, ?)", arrayOf(7, 1, "1.a", "old title", "tbody#", 1))
            // user_version 1 makes Room migrate this file rather than create a new one.
            version = 1
            close()
        }

        DatabaseCopier().getInstance(context)
        var books = emptyList<Book>()
        thread { books = DatabaseCopier().roomDataBase.bookDao.allBook }.join()

        assertEquals(1, books.size)
        assertEquals("old title", books[0].title)
        assertEquals(true, books[0].isFav)
        // scroll comes from the column's DEFAULT 0 and fav 1 reads back as true.
        assertEquals(0.0, books[0].scroll, 0.0)
        SQLiteDatabase.openDatabase(path.path, null, SQLiteDatabase.OPEN_READONLY).use { assertEquals(2, it.version) }
    }
}
