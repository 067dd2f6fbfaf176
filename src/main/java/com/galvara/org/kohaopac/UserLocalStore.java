/*
 * Wraps one private SharedPreferences file that holds the member's details, the renew setting,
 * cached book and fine replies, and book covers. Every write goes through apply(), so later reads
 * through the same file see the value at once while the disk write finishes in the background.
 */
package com.galvara.org.kohaopac;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the logged-in member and the cached server data in the SharedPreferences file "USER_SP",
 * the same file the screens read "url" and "bnum" from directly.
 */
public class UserLocalStore {
    public static final String SP_NAME = "USER_SP";
    SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context) {
        // All screens that open "USER_SP" get the same preferences object, so values written here
        // are visible to them.
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void storeUserData(Userone user) {
        // The five fields are written in one edit, so the stored member is replaced as a whole.
        userLocalDatabase.edit()
                .putString("name", user.name)
                .putString("email", user.email)
                .putString("bnum", user.bnum)
                .putString("usn", user.usn)
                .putString("expire", user.expire)
                .apply();
    }

    public Userone getuserlogedin() {
        // Missing keys read as "", so before any login this returns a Userone whose fields are all
        // empty strings rather than null.
        return new Userone(userLocalDatabase.getString("name", ""), userLocalDatabase.getString("email", ""),
                userLocalDatabase.getString("bnum", ""), userLocalDatabase.getString("usn", ""),
                userLocalDatabase.getString("expire", ""));
    }

    public void storeuserpropic(String propic) {
        userLocalDatabase.edit().putString("propic", propic).apply();
    }

    public void storerenewAvailbility(String renew) {
        userLocalDatabase.edit().putString("renew", renew).apply();
    }

    public String getrenewAvailbility() {
        return userLocalDatabase.getString("renew", "");
    }

    // Covers are kept per list position as Base64 PNG; a null bitmap forgets that position's cover.
    public void storebookcoverimage(Bitmap bitmap, int position) {
        // Removing the key lets getbookcoverimage tell "no cover" apart from a stored one by its
        // null default.
        if (bitmap == null) {
            userLocalDatabase.edit().remove("cover" + position).apply();
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. The whole image is kept
        // as Base64 text in the preferences file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        userLocalDatabase.edit().putString("cover" + position, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).apply();
    }

    public Bitmap getbookcoverimage(int position) {
        // A null default, not "", marks a position with no stored cover.
        String cover = userLocalDatabase.getString("cover" + position, null);
        if (cover == null) {
            return null;
        }
        byte[] bytes = Base64.decode(cover, Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not an image, so callers can
        // receive null even when a key exists.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void storeremainingdays(String days_remaining, String due_date) {
        // The key is "days_remaining" followed by the due date, so two books due on the same date
        // share one entry, and the later call overwrites it.
        userLocalDatabase.edit().putString("days_remaining" + due_date, days_remaining).apply();
    }

    public void storecurrentbookdata(String data) {
        userLocalDatabase.edit().putString("currentbooks", data).apply();
    }

    public String getcurrentbookdata() {
        return userLocalDatabase.getString("currentbooks", "");
    }

    public void setupdate(boolean updated) {
        userLocalDatabase.edit().putBoolean("update", updated).apply();
    }

    public void fiftyfinedata(boolean fine) {
        userLocalDatabase.edit().putBoolean("fiftyfine", fine).apply();
    }

    public void storefinedata(String data) {
        userLocalDatabase.edit().putString("finedata", data).apply();
    }

    public void fineUpdated(boolean updated) {
        userLocalDatabase.edit().putBoolean("fineupdated", updated).apply();
    }

    // The central host's prefix; Forgot_Password names the same one.
    public String get_website_url() {
        // Callers append a file name such as "colleges.php" directly, so this prefix must end with
        // "/".
        return "http://www.opac-server.example/kohaopac/";
    }
}
