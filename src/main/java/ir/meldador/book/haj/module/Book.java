/*
 * Room entity that maps each row of the book table to one text entry: its season name, title, row
 * number, body text, favourite flag and saved scroll value. Every column except the key is read
 * and written through getters and setters.
 */
package ir.meldador.book.haj.module;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "book")
public class Book {

    /**
     * No autoGenerate is set, so the key comes only from the constructor argument and callers must
     * give each row a distinct value.
     */
    @PrimaryKey
    @ColumnInfo(name = "primary_key")
    private int uid;

    @ColumnInfo(name = "season")
    private String seasonName;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "row")
    private int rowId;

    @ColumnInfo(name = "text")
    private String bodyText;

    @ColumnInfo(name = "fav")
    private boolean fav;

    @ColumnInfo(name = "scroll")
    private double scroll;


    /**
     * Room builds rows through this constructor, matching the parameter name to uid, which has no
     * setter. It fills every other column through the setters.
     */
    public Book(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public int getRowId() {
        return rowId;
    }

    public String getTitle() {
        return title;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getBodyText() {
        return bodyText;
    }

    public boolean isFav() {
        return fav;
    }

    public double getScroll() {
        return scroll;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setScroll(double scroll) {
        this.scroll = scroll;
    }


}
