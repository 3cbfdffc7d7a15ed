/*
 * SQLite helper for readquran.db at schema version 1. onCreate builds the createplaylist, playlist
 * and downloads tables on first open, and the methods map each model to and from rows. Chapters
 * are linked to their playlist by name, with playlist.pname matching createplaylist.cpname, not by
 * key. Downloads are keyed by NotifyID, which the download service also uses as the notification
 * id.
 */
package com.galvolio.readquran.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvolio.readquran.model.CreatePlaylist;
import com.galvolio.readquran.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: playlists, their chapters and the downloads.
 */
public class Database1 extends SQLiteOpenHelper {

    public Database1(Context context) {
        super(context, "readquran.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE createplaylist (cpid INTEGER PRIMARY KEY AUTOINCREMENT, cpname TEXT)");
        db.execSQL("CREATE TABLE playlist (pid INTEGER PRIMARY KEY AUTOINCREMENT, psongname TEXT,"
                + " pname TEXT, ponlineurl TEXT, psdcardurl TEXT)");
        db.execSQL("CREATE TABLE downloads (NotifyID INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,"
                + " FileName TEXT, URL TEXT, VideoID TEXT, Quality TEXT, Status INTEGER, TStatus TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the name is written and AUTOINCREMENT assigns cpid, so an object built without an id is
     * enough.
     */
    public void createPlaylist(CreatePlaylist playlist) {
        ContentValues values = new ContentValues();
        values.put("cpname", playlist.getCpname());
        getWritableDatabase().insert("createplaylist", null, values);
    }

    public List<CreatePlaylist> getAllPlaylist() {
        List<CreatePlaylist> list = new ArrayList<>();
        // A null column list selects every column in table order, which is why index 0 is cpid and
        // 1 is cpname. Sorting by cpid returns playlists in creation order.
        Cursor c = getReadableDatabase().query("createplaylist", null, null, null, null, null, "cpid");
        while (c.moveToNext()) {
            list.add(new CreatePlaylist(c.getInt(0), c.getString(1)));
        }
        c.close();
        return list;
    }

    public void addPlaylist(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("psongname", playlist.getPsongname());
        values.put("pname", playlist.getPname());
        values.put("ponlineurl", playlist.getPonlineurl());
        values.put("psdcardurl", playlist.getPsdcardurl());
        getWritableDatabase().insert("playlist", null, values);
    }

    public List<Playlist> getPlaylistDetails(String pname) {
        List<Playlist> list = new ArrayList<>();
        // Matches the playlist name through a bound argument and returns rows in insertion order.
        // Indexes 0 to 4 follow the CREATE TABLE order: pid, psongname, pname, ponlineurl,
        // psdcardurl.
        Cursor c = getReadableDatabase().query("playlist", null, "pname = ?", new String[]{pname},
                null, null, "pid");
        while (c.moveToNext()) {
            list.add(new Playlist(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
        }
        c.close();
        return list;
    }

    /** Stores a new download and gives it its NotifyID. */
    public void AddDownload(Download d) {
        // insert returns the new row id, or -1 when it fails, and that value becomes the NotifyID
        // the service then uses as map key and notification id.
        d.NotifyID = (int) getWritableDatabase().insert("downloads", null, values(d));
    }

    public void UpdateDownload(Download d) {
        // values(d) leaves NotifyID out, so the key only finds the row and is never rewritten.
        getWritableDatabase().update("downloads", values(d), "NotifyID = ?",
                new String[]{String.valueOf(d.NotifyID)});
    }

    public void DeleteDownload(int notifyID) {
        getWritableDatabase().delete("downloads", "NotifyID = ?", new String[]{String.valueOf(notifyID)});
    }

    public Download[] GetDownloads() {
        return query(null, null);
    }

    public Download GetDownload(int notifyID) {
        Download[] found = query("NotifyID = ?", new String[]{String.valueOf(notifyID)});
        // Returns null when no row has this id, and the service's start() treats that as nothing
        // to do.
        return found.length > 0 ? found[0] : null;
    }

    private Download[] query(String where, String[] args) {
        Cursor c = getReadableDatabase().query("downloads", new String[]{"NotifyID", "Title", "FileName",
                "URL", "VideoID", "Quality", "Status", "TStatus"}, where, args, null, null, "NotifyID");
        // The array is sized from the cursor count before reading and filled in NotifyID order. No
        // match gives an empty array, not null.
        Download[] list = new Download[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            Download d = list[i] = new Download();
            d.NotifyID = c.getInt(0);
            d.Title = c.getString(1);
            d.FileName = c.getString(2);
            d.URL = c.getString(3);
            d.VideoID = c.getString(4);
            d.Quality = c.getString(5);
            d.Status = c.getInt(6);
            d.TStatus = c.getString(7);
        }
        c.close();
        return list;
    }

    /**
     * Holds every column but the key; null fields are stored as SQL NULL.
     */
    private ContentValues values(Download d) {
        ContentValues values = new ContentValues();
        values.put("Title", d.Title);
        values.put("FileName", d.FileName);
        values.put("URL", d.URL);
        values.put("VideoID", d.VideoID);
        values.put("Quality", d.Quality);
        values.put("Status", d.Status);
        values.put("TStatus", d.TStatus);
        return values;
    }
}
