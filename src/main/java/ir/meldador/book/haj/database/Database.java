/*
 * Declares the Room database over Book at schema version 2; a version-1 file reaches version 2
 * through MIGRATION_1_2, and the generated Database_Impl supplies the table creation and the
 * getBookDao body.
 */
package ir.meldador.book.haj.database;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ir.meldador.book.haj.module.Book;

/**
 * The book database. Version 1 had no scroll column; version 2 adds it.
 */
@androidx.room.Database(entities = {Book.class}, version = 2, exportSchema = false)
public abstract class Database extends RoomDatabase {

    /**
     * Adds the scroll column to an installed version-1 book table; its rows start at 0.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite rejects adding a NOT NULL column to a table without a default, so DEFAULT 0
            // is what lets the existing rows take the column.
            database.execSQL("ALTER TABLE `book` ADD COLUMN `scroll` REAL NOT NULL DEFAULT 0");
        }
    };

    public abstract BookDao getBookDao();
}
