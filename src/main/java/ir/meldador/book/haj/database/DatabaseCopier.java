package ir.meldador.book.haj.database;

import android.content.Context;

import androidx.room.Room;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopier {

    private static final String DATABASE_NAME = "database.db";
    private static Holder holder;
    private static Database mDatabase;

    /**
     * Each call replaces holder, closes the previous Database and builds a new one. The asset copy
     * runs first so that Room opens the bundled file rather than creating an empty one.
     */
    public DatabaseCopier getInstance(Context context) {
        holder = new Holder();
        copyAttachedDatabase(context);
        if (mDatabase != null)
            mDatabase.close();
        mDatabase = Room.databaseBuilder(context, Database.class, DATABASE_NAME)
                .addMigrations(Database.MIGRATION_1_2)
                .build();
        return holder.INSTANCE;
    }

    public void closeDb() {
        // This clears only the holder's instance; mDatabase is left open.
        holder.INSTANCE = null;
    }

    public Database getRoomDataBase() {
        return mDatabase;
    }

    /**
     * Copies the bundled database from the assets folder to the app's database path,
     * unless a database file already exists there.
     * This is done by transferring a byte stream.
     */
    private static void copyAttachedDatabase(Context context) {
        final File dbPath = context.getDatabasePath(DATABASE_NAME);
        // An existing file is never overwritten, so later changes reach installed copies only
        // through MIGRATION_1_2.
        if (dbPath.exists())
            return;
        dbPath.getParentFile().mkdirs();
        try (InputStream inputStream = context.getAssets()
                .open("database/" + DATABASE_NAME);
             OutputStream output = new FileOutputStream(dbPath)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (IOException e) {
            // A partial copy is removed and the failure passes on, so Room opens no incomplete
            // file and the next start copies the bundled file again.
            dbPath.delete();
            throw new RuntimeException(e);
        }
    }

    private static class Holder {
        DatabaseCopier INSTANCE = new DatabaseCopier();
    }
}
