/*
 * Keeps a user's playlists, favourite tracks and track-to-playlist assignments in a local SQLite
 * database and returns lists as JSON text built by string concatenation. A caller constructs it
 * with a Context, calls open() to create the helper and get a writable connection in ourDatabase,
 * runs the data methods, then calls close(). Rows carry a user guid string, so one database file
 * can hold several users' data. Playlists are identified by a random UUID text pid, which
 * PlaylistMusic rows store in playlistId. The list builders remove double quotes from titles and
 * music ids so those values cannot end a JSON string early.
 */
package com.dalnerex.veaby;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class Database {

    private DBHelper ourHelper;
    private Context ourContext;
    /**
     * Stays null until open() runs, and every data method dereferences it, so any data call made
     * before open() throws NullPointerException.
     */
    public SQLiteDatabase ourDatabase;

    public static final String DB_NAME = "DB_Veaby";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. onCreate runs only for a
     * new file, so a schema change made only in onCreate does not reach a database that already
     * exists unless this number is raised.
     */
    public static final int DB_VERSION = 1;

    // TABLE PLAYLIST ************
    public static final String TB_PLAYLIST = "Playlist";
    public static final String TB_PLAYLIST_ROWID = "id";
    /**
     * Holds the UUID string that AddPlaylist generates. Delete, update and PlaylistMusic links all
     * identify a playlist by this value, not by the autoincrement id.
     */
    public static final String TB_PLAYLIST_PID = "pid";
    public static final String TB_PLAYLIST_TITLE = "title";
    public static final String TB_PLAYLIST_USERGUIDID = "userguidid";

    // TABLE FAVORITE ************
    public static final String TB_FAVORITE = "Favorite";
    public static final String TB_FAVORITE_ROWID = "id";
    public static final String TB_FAVORITE_MUSICID = "musicId";
    public static final String TB_FAVORITE_MUSICTITLE = "musicTitle";
    public static final String TB_FAVORITE_USERGUIDID = "userguidid";

    // TABLE PLAYLSITMUSIC ************
    public static final String TB_PLAYLISTMUSIC = "PlaylistMusic";
    public static final String TB_PLAYLISTMUSIC_ROWID = "id";
    /**
     * Stores a Playlist pid (UUID text), not the numeric Playlist id.
     */
    public static final String TB_PLAYLISTMUSIC_PLAYLISTID = "playlistId";
    public static final String TB_PLAYLISTMUSIC_MUSICID = "musicId";
    public static final String TB_PLAYLISTMUSIC_MUSICTITLE = "musicTitle";
    public static final String TB_PLAYLISTMUSIC_USERGUIDID = "userguidid";


    public Database(Context c) {
        ourContext = c;
    }

    /**
     * getWritableDatabase creates the file and runs DBHelper.onCreate on first use. Returning this
     * lets a caller write new Database(ctx).open() in one expression.
     */
    public Database open() {
        ourHelper = new DBHelper(ourContext);
        ourDatabase = ourHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing through the helper releases the connection that ourDatabase refers to, so open()
     * must run again before any further data call.
     */
    public Database close() {
        ourHelper.close();
        return this;
    }

    public class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);

        }

        /**
         * Runs only once, when the database file does not yet exist. It creates all three tables,
         * each with an autoincrement integer id and text columns.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // TABLE PLAYLIST ********************************
            String _table_playlist_ = "CREATE TABLE " + TB_PLAYLIST + " ("
                    + TB_PLAYLIST_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TB_PLAYLIST_PID + " TEXT, "
                    + TB_PLAYLIST_TITLE + " TEXT, "
                    + TB_PLAYLIST_USERGUIDID + " TEXT);";

            // TABLE FAVORITE ********************************
            String _table_favorite_ = "CREATE TABLE " + TB_FAVORITE + " ("
                    + TB_FAVORITE_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TB_FAVORITE_MUSICID + " TEXT, "
                    + TB_FAVORITE_MUSICTITLE + " TEXT, "
                    + TB_FAVORITE_USERGUIDID + " TEXT);";

            // TABLE PLAYLSITMUSIC ***************************
            String _table_playlistMusic_ = "CREATE TABLE " + TB_PLAYLISTMUSIC + " ("
                    + TB_PLAYLISTMUSIC_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TB_PLAYLISTMUSIC_PLAYLISTID + " TEXT, "
                    + TB_PLAYLISTMUSIC_MUSICID + " TEXT, "
                    + TB_PLAYLISTMUSIC_MUSICTITLE + " TEXT, "
                    + TB_PLAYLISTMUSIC_USERGUIDID + ");";

            // TABLE CREATE **********************************
            db.execSQL(_table_playlist_);
            db.execSQL(_table_favorite_);
            db.execSQL(_table_playlistMusic_);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Generates the playlist's public id with a random UUID and returns it. The caller passes that
     * id to PlayListDelete, PlayListUpdate and AddUpdatePlayListMusic.
     */
    public String AddPlaylist(String Title, String UserGuidID)
    {
        String PId = UUID.randomUUID().toString();

        ContentValues cv = new ContentValues();
        cv.put(TB_PLAYLIST_TITLE, Title);
        cv.put(TB_PLAYLIST_PID, PId);
        cv.put(TB_PLAYLIST_USERGUIDID, UserGuidID);
        ourDatabase.insert(TB_PLAYLIST, null, cv);

        return PId;
    }

    /**
     * Selects every Playlist row whatever its userguidid. With one row, pid "a" and title
     * "Ro\"ck", the result is {"PlayList":[{"Id" : "a", "Title" : "Rock"}]}.
     */
    public String PlayListList() {

        String result = "";

        Cursor c = ourDatabase.rawQuery("SELECT " + TB_PLAYLIST_PID + ", " + TB_PLAYLIST_TITLE + " FROM " + TB_PLAYLIST, null);
        int iPLAYLIST_PID = c.getColumnIndex(TB_PLAYLIST_PID);
        int iPLAYLIST_TITLE = c.getColumnIndex(TB_PLAYLIST_TITLE);
        c.moveToFirst();
        while (c.isAfterLast() == false) {

            // The opening text is added only before the first row, so an empty table skips it
            // here, and the else branch below supplies it instead.
            if(result == "")
                result += "{\"PlayList\":[";

            result += "{" +
                    "\"Id\" : \"" + c.getString(iPLAYLIST_PID) + "\", " +
                    "\"Title\" : \"" + (c.getString(iPLAYLIST_TITLE).replace("\"", "")) + "\"" +
                    "}, " ;
            c.moveToNext();
        }
        c.close();

        // Each object ends in ", ", so cutting the last two characters removes the separator after
        // the final row before the brackets are closed. With no rows, the result becomes
        // {"PlayList":[]}.
        if(result != "")
            result = result.substring(0, result.length() - 2);
        else
            result = "{\"PlayList\":[";

        return result + "]}";
    }

    /**
     * Removes the playlist and every PlaylistMusic row linked to it, matching on pid. The track
     * rows of any user that point at this pid are removed as well.
     */
    public void PlayListDelete(String Id)
    {
        ourDatabase.delete(TB_PLAYLIST, TB_PLAYLIST_PID + "= ?", new String[]{String.valueOf(Id)});
        ourDatabase.delete(TB_PLAYLISTMUSIC, TB_PLAYLISTMUSIC_PLAYLISTID + "= ?", new String[]{String.valueOf(Id)});
    }

    /**
     * Renames a playlist by pid. A pid that matches no row changes nothing.
     */
    public void PlayListUpdate(String Id, String Title) {

        ContentValues cvUpdAdd = new ContentValues();
        cvUpdAdd.put(TB_PLAYLIST_TITLE, Title);
        ourDatabase.update(TB_PLAYLIST, cvUpdAdd, TB_PLAYLIST_PID + " = ?", new String[]{Id + ""});
    }

    /**
     * Returns the playlistId of the first row for this music id, in cursor order and for any user.
     * The loop returns on its first pass, closing the cursor first. "-1" means the track is in no
     * playlist.
     */
    public String MusicToPlayListIndex(String MusicId)
    {
        Cursor c = ourDatabase.rawQuery("SELECT " + TB_PLAYLISTMUSIC_PLAYLISTID + " FROM " + TB_PLAYLISTMUSIC + " WHERE " + TB_PLAYLISTMUSIC_MUSICID + " = ?", new String[]{String.valueOf(MusicId)});
        int iPLAYLISTMUSIC_PLAYLISTID = c.getColumnIndex(TB_PLAYLISTMUSIC_PLAYLISTID);
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            String playListId = c.getString(iPLAYLISTMUSIC_PLAYLISTID);
            c.close();
            return playListId;
        }
        c.close();

        return "-1";
    }

    /**
     * Toggles a favourite for this music id and user. If no row exists, one is inserted and 1 is
     * returned. Otherwise every matching row is deleted and 0 is returned, so duplicate rows are
     * all cleared in one call.
     */
    public int AddRemoveFavorite(String MusicId, String MusicTitle, String UserGuidID) {

        Cursor c = ourDatabase.rawQuery("SELECT * FROM " + TB_FAVORITE + " WHERE " + TB_FAVORITE_MUSICID + "=? AND " + TB_FAVORITE_USERGUIDID + " = ?", new String[]{String.valueOf(MusicId), String.valueOf(UserGuidID)});
        if(c.getCount() == 0)
        {
            ContentValues cv = new ContentValues();
            cv.put(TB_FAVORITE_MUSICID, MusicId);
            cv.put(TB_FAVORITE_MUSICTITLE, MusicTitle);
            cv.put(TB_FAVORITE_USERGUIDID, UserGuidID);
            ourDatabase.insert(TB_FAVORITE, null, cv);
            c.close();

            return 1;//EKLENDİ
        }
        else {

            int iId = c.getColumnIndex(TB_FAVORITE_ROWID);
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                // Deletes each matching row by its integer id, which is read as text and parsed
                // back to an int.
                ourDatabase.delete(TB_FAVORITE, TB_FAVORITE_ROWID + "=" + Integer.parseInt(c.getString(iId)), null);
                c.moveToNext();
            }
            c.close();

            return 0;
        }
    }

    /**
     * Uses the same JSON layout as PlayListList, limited to one user, under the key FavoriteList.
     * Here Id is the Favorite row id, and MusicId carries the track id.
     */
    public String FavoriteList(String UserGuidId)
    {
        String result = "";

        Cursor c = ourDatabase.rawQuery("SELECT " + TB_FAVORITE_ROWID + ", " + TB_FAVORITE_MUSICID + ", " + TB_FAVORITE_MUSICTITLE + " FROM " + TB_FAVORITE + " WHERE " + TB_FAVORITE_USERGUIDID + " = ?", new String[]{String.valueOf(UserGuidId)});
        int iFAVORITE_ROWID = c.getColumnIndex(TB_FAVORITE_ROWID);
        int iFAVORITE_MUSICID = c.getColumnIndex(TB_FAVORITE_MUSICID);
        int iFAVORITE_MUSICTITLE = c.getColumnIndex(TB_FAVORITE_MUSICTITLE);
        c.moveToFirst();
        while (c.isAfterLast() == false) {

            if(result == "")
                result += "{\"FavoriteList\":[";

            result += "{" +
                    "\"Id\" : \"" + c.getString(iFAVORITE_ROWID) + "\", " +
                    "\"MusicId\" : \"" + (c.getString(iFAVORITE_MUSICID).replace("\"", "")) + "\", " +
                    "\"Title\" : \"" + (c.getString(iFAVORITE_MUSICTITLE).replace("\"", "")) + "\"" +
                    "}, " ;
            c.moveToNext();
        }
        c.close();

        if(result != "")
            result = result.substring(0, result.length() - 2);
        else
            result = "{\"FavoriteList\":[";

        return result + "]}";
    }

    /**
     * Returns 1 if at least one favourite row matches this music id and user, otherwise 0.
     */
    public int FavoriteExist(String UserGuidID, String MusicId)
    {
        int Result = 0;

        Cursor c = ourDatabase.rawQuery("SELECT * FROM " + TB_FAVORITE + " WHERE " + TB_FAVORITE_MUSICID + "=? AND " + TB_FAVORITE_USERGUIDID + " = ?", new String[]{String.valueOf(MusicId), String.valueOf(UserGuidID)});
        if(c.getCount() > 0)
            Result = 1;
        c.close();
        return Result;
    }

    /**
     * Deletes all favourite rows for this music id and user. Unlike AddRemoveFavorite, it never
     * inserts.
     */
    public void FavoriteDelete(String MusicId,String UserGuidId)
    {
        ourDatabase.delete(TB_FAVORITE, TB_FAVORITE_MUSICID + "=? AND "+ TB_FAVORITE_USERGUIDID + " = ?", new String[]{String.valueOf(MusicId), String.valueOf(UserGuidId)});
    }

    /**
     * Keeps at most one assignment row per music id and user. When no row exists, it inserts one.
     * When a row exists, it moves the row to the new playlist by rewriting playlistId, and the
     * stored title stays unchanged.
     */
    public void AddUpdatePlayListMusic(String PlayListId, String MusicId, String MusicTitle, String UserGuidID){

        Cursor c = ourDatabase.rawQuery("SELECT * FROM " + TB_PLAYLISTMUSIC + " WHERE " + TB_PLAYLISTMUSIC_MUSICID + "=? AND " + TB_PLAYLISTMUSIC_USERGUIDID + " = ?", new String[]{String.valueOf(MusicId), String.valueOf(UserGuidID)});
        if(c.getCount() == 0)
        {
            ContentValues cv = new ContentValues();
            cv.put(TB_PLAYLISTMUSIC_PLAYLISTID, PlayListId);
            cv.put(TB_PLAYLISTMUSIC_MUSICID, MusicId);
            cv.put(TB_PLAYLISTMUSIC_MUSICTITLE, MusicTitle);
            cv.put(TB_PLAYLISTMUSIC_USERGUIDID, UserGuidID);
            ourDatabase.insert(TB_PLAYLISTMUSIC, null, cv);

            Log.e("Durum", "Ekle");
        }
        else
        {
            Log.e("Durum", "Güncelle");

            ContentValues cvUpdAdd = new ContentValues();
            cvUpdAdd.put(TB_PLAYLISTMUSIC_PLAYLISTID, PlayListId);
            ourDatabase.update(TB_PLAYLISTMUSIC, cvUpdAdd, TB_PLAYLISTMUSIC_MUSICID + " = ? AND " + TB_PLAYLISTMUSIC_USERGUIDID + " = ?", new String[]{String.valueOf(MusicId), String.valueOf(UserGuidID)});
        }
        c.close();
    }

    /**
     * Lists one user's tracks in one playlist under the key PlayListMusicList. Id is the
     * PlaylistMusic row id.
     */
    public String PlayListMusicList(String UserGuidId,String PlayListId) {

        String result = "";

        Cursor c = ourDatabase.rawQuery("SELECT * FROM " + TB_PLAYLISTMUSIC + " WHERE " + TB_PLAYLISTMUSIC_USERGUIDID + " = ? AND " + TB_PLAYLISTMUSIC_PLAYLISTID + " = ?", new String[]{String.valueOf(UserGuidId), String.valueOf(PlayListId)});
        int iPLAYLISTMUSIC_ROWID = c.getColumnIndex(TB_PLAYLISTMUSIC_ROWID);
        int iPLAYLISTMUSIC_MUSICID = c.getColumnIndex(TB_PLAYLISTMUSIC_MUSICID);
        int iPLAYLISTMUSIC_MUSICTITLE = c.getColumnIndex(TB_PLAYLISTMUSIC_MUSICTITLE);
        c.moveToFirst();
        while (c.isAfterLast() == false) {

            if(result == "")
                result += "{\"PlayListMusicList\":[";

            result += "{" +
                    "\"Id\" : \"" + c.getString(iPLAYLISTMUSIC_ROWID) + "\", " +
                    "\"MusicId\" : \"" + (c.getString(iPLAYLISTMUSIC_MUSICID).replace("\"", "")) + "\", " +
                    "\"Title\" : \"" + (c.getString(iPLAYLISTMUSIC_MUSICTITLE).replace("\"", "")) + "\"" +
                    "}, " ;
            c.moveToNext();
        }
        c.close();

        if(result != "")
            result = result.substring(0, result.length() - 2);

        return result + "]}";
    }

    /**
     * Returns 1 if this user has the track in any playlist, otherwise 0. It does not report which
     * playlist.
     */
    public int PlayListMusicExist(String UserGuidID, String MusicId)
    {
        int Result = 0;

        Cursor c = ourDatabase.rawQuery("SELECT * FROM " + TB_PLAYLISTMUSIC + " WHERE " + TB_PLAYLISTMUSIC_MUSICID + "=? AND " + TB_PLAYLISTMUSIC_USERGUIDID + " = ?", new String[]{String.valueOf(MusicId), String.valueOf(UserGuidID)});
        if(c.getCount() > 0)
            Result = 1;
        c.close();
        return Result;
    }

    /**
     * Removes the track from one playlist for every user who has it there.
     */
    public void PlayListMusicDelete(String PlayListId,String MusicId){
        ourDatabase.delete(TB_PLAYLISTMUSIC, TB_PLAYLISTMUSIC_PLAYLISTID + "= ? AND "+ TB_PLAYLISTMUSIC_MUSICID + " = ?", new String[]{String.valueOf(PlayListId), String.valueOf(MusicId)});
    }

    /**
     * Removes this user's assignment of the track, whichever playlist it is in.
     */
    public void PlayListMusicDeleteByUser(String UserGuidId,String MusicId){
        ourDatabase.delete(TB_PLAYLISTMUSIC, TB_PLAYLISTMUSIC_USERGUIDID + "= ? AND "+ TB_PLAYLISTMUSIC_MUSICID + " = ?", new String[]{String.valueOf(UserGuidId), String.valueOf(MusicId)});
    }

    /**
     * Merges one user's playlist tracks and favourites into a single list. Five parallel lists
     * share one index per track. Example: a playlist row for m1 plus favourites m1 and m2 gives m1
     * with Favorite "1" and PlayList "1", then m2 with Favorite "1" and PlayList "0".
     */
    public String AllMusicList(String UserGuidID){

        ArrayList<String> AL_ID = new ArrayList<String>();
        ArrayList<String> AL_MUSICID = new ArrayList<String>();
        ArrayList<String> AL_TITLE = new ArrayList<String>();
        ArrayList<String> AL_FAVORI = new ArrayList<String>();
        ArrayList<String> AL_PLAYLIST = new ArrayList<String>();

        Cursor c = ourDatabase.rawQuery("SELECT * FROM " + TB_PLAYLISTMUSIC + " WHERE " + TB_PLAYLISTMUSIC_USERGUIDID + " = ?", new String[]{String.valueOf(UserGuidID)});
        int iPLAYLISTMUSIC_ROWID = c.getColumnIndex(TB_PLAYLISTMUSIC_ROWID);
        int iPLAYLISTMUSIC_MUSICID = c.getColumnIndex(TB_PLAYLISTMUSIC_MUSICID);
        int iPLAYLISTMUSIC_MUSICTITLE = c.getColumnIndex(TB_PLAYLISTMUSIC_MUSICTITLE);
        c.moveToFirst();
        while (c.isAfterLast() == false) {

            AL_ID.add(c.getString(iPLAYLISTMUSIC_ROWID));
            AL_MUSICID.add(c.getString(iPLAYLISTMUSIC_MUSICID));
            AL_TITLE.add(c.getString(iPLAYLISTMUSIC_MUSICTITLE));

            // Every playlist track starts as not-favourite and is flipped to "1" below if a
            // favourite row has the same music id.
            AL_FAVORI.add("0");
            AL_PLAYLIST.add("1");

            c.moveToNext();
        }
        c.close();

        c = ourDatabase.rawQuery("SELECT * FROM " + TB_FAVORITE + " WHERE " + TB_FAVORITE_USERGUIDID + " = ?", new String[]{String.valueOf(UserGuidID)});
        int iFAVORITE_ROWID = c.getColumnIndex(TB_FAVORITE_ROWID);
        int iFAVORITE_MUSICID = c.getColumnIndex(TB_FAVORITE_MUSICID);
        int iFAVORITE_MUSICTITLE = c.getColumnIndex(TB_FAVORITE_MUSICTITLE);
        c.moveToFirst();
        while (c.isAfterLast() == false) {

            boolean Exist = false;
            // Scans every entry gathered so far, including favourites already appended, and does
            // not stop at the first hit, so all entries with that music id get marked.
            for(int i=0;i<AL_MUSICID.size();i++) {
                if(AL_MUSICID.get(i).equals(c.getString(iFAVORITE_MUSICID) + "")) {
                    Exist = true;
                    AL_FAVORI.set(i,"1");
                }
            }

            if(!Exist)
            {
                // A favourite that is in no playlist takes its Id from the Favorite row id. Ids
                // from the two tables can therefore coincide in the output.
                AL_ID.add(c.getString(iFAVORITE_ROWID));
                AL_MUSICID.add(c.getString(iFAVORITE_MUSICID));
                AL_TITLE.add(c.getString(iFAVORITE_MUSICTITLE));
                AL_FAVORI.add("1");
                AL_PLAYLIST.add("0");
            }

            c.moveToNext();
        }
        c.close();

        String result = "";

        for(int i=0;i<AL_MUSICID.size();i++) {
            if(result == "")
                result += "{\"AllMusic\":[";

            result += "{" +
                    "\"Id\" : \"" + AL_ID.get(i) + "\", " +
                    "\"MusicId\" : \"" + (AL_MUSICID.get(i).toString().replace("\"", "")) + "\", " +
                    "\"Title\" : \"" + (AL_TITLE.get(i).toString().replace("\"", "")) + "\", " +
                    "\"Favorite\" : \"" + (AL_FAVORI.get(i)) + "\", " +
                    "\"PlayList\" : \"" + (AL_PLAYLIST.get(i)) + "\"" +
                    "}, " ;
        }

        // Removes the trailing ", " after the last object. With no tracks at all, the else branch
        // yields {"AllMusic":[]} once the brackets are closed.
        if(result != "")
            result = result.substring(0, result.length() - 2);
        else
            result = "{\"AllMusic\":[";

        return result + "]}";
    }

}
