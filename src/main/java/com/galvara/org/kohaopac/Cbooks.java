/*
 * Holds one issued book's details as text exactly as they were passed in, plus a cover bitmap that
 * only setImg fills. The getters return the stored values unchanged.
 */
package com.galvara.org.kohaopac;

import android.graphics.Bitmap;

/**
 * One issued book, its nine fields in the order finalcurrent_books.php sends them; index 4 is the
 * due date and index 7 the days remaining.
 */
public class Cbooks {
    private String book_title, book_author, book_isbn, book_barcode, book_datedue, book_issuedate,
            book_itemnumber, days_remaining, book_renewals;
    /**
     * The constructor does not set this, so it stays null until setImg is called, and code that
     * draws the cover has to handle null.
     */
    private Bitmap img;

    /**
     * Stores each argument as given, with no parsing or checks, so days_remaining stays text and
     * callers must convert it before comparing it as a number.
     */
    public Cbooks(String book_title, String book_author, String book_isbn, String book_barcode, String book_datedue,
                  String book_issuedate, String book_itemnumber, String days_remaining, String book_renewals) {
        this.book_title = book_title;
        this.book_author = book_author;
        this.book_isbn = book_isbn;
        this.book_barcode = book_barcode;
        this.book_datedue = book_datedue;
        this.book_issuedate = book_issuedate;
        this.book_itemnumber = book_itemnumber;
        this.days_remaining = days_remaining;
        this.book_renewals = book_renewals;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getBook_author() {
        return book_author;
    }

    public String getBook_isbn() {
        return book_isbn;
    }

    public String getBook_barcode() {
        return book_barcode;
    }

    public String getBook_datedue() {
        return book_datedue;
    }

    public String getBook_issuedate() {
        return book_issuedate;
    }

    public String getBook_itemnumber() {
        return book_itemnumber;
    }

    public String getDays_remaining() {
        return days_remaining;
    }

    public String getBook_renewals() {
        return book_renewals;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }
}
