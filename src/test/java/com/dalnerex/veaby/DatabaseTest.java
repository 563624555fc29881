/*
 * Robolectric tests of the local Database: per-user favorite toggling, moving a track between
 * playlists, deleting a playlist together with its tracks, and the JSON returned for empty tables.
 * Results come back either as 1/0 flags or as JSON strings holding a named array, which the tests
 * parse with org.json.
 */
package com.dalnerex.veaby;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Database database;

    @Before
    public void open() {
        // open() returns the database itself, so construction and opening chain in one expression.
        database = new Database(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void favoriteTogglesPerUser() {
        // AddRemoveFavorite toggles. The first call for a user and track adds it and returns 1,
        // and a repeat removes it and returns 0; each user's favorites are kept apart.
        assertEquals(1, database.AddRemoveFavorite("1001", "Yağmur Sonrası", "ali"));
        assertEquals(1, database.AddRemoveFavorite("1001", "Yağmur Sonrası", "veli"));
        assertEquals(0, database.AddRemoveFavorite("1001", "Yağmur Sonrası", "ali"));
        assertEquals(0, database.FavoriteExist("ali", "1001"));
        assertEquals(1, database.FavoriteExist("veli", "1001"));
    }

    @Test
    public void aTrackMovesBetweenPlaylistsAndLeavesWithItsList() throws Exception {
        String sabah = database.AddPlaylist("Sabah", "ali");
        String aksam = database.AddPlaylist("Akşam", "ali");
        String gece = database.AddPlaylist("Gece", "veli");
        database.AddUpdatePlayListMusic(sabah, "1001", "Yağmur Sonrası", "ali");
        database.AddUpdatePlayListMusic(sabah, "1002", "Yağmurlu Sabah", "ali");
        database.AddUpdatePlayListMusic(gece, "1001", "Yağmur Sonrası", "veli");
        // Adding a track that is already in another of the same user's lists moves it: 1001 leaves
        // sabah for aksam, while veli's copy in gece stays.
        database.AddUpdatePlayListMusic(aksam, "1001", "Yağmur Sonrası", "ali");
        assertEquals(aksam, database.MusicToPlayListIndex("1001"));
        JSONArray inSabah = new JSONObject(database.PlayListMusicList("ali", sabah)).getJSONArray("PlayListMusicList");
        assertEquals(1, inSabah.length());
        assertEquals("1002", inSabah.getJSONObject(0).getString("MusicId"));
        assertEquals(1, new JSONObject(database.PlayListMusicList("veli", gece)).getJSONArray("PlayListMusicList").length()); // another user's copy stays

        database.PlayListMusicDelete(sabah, "1001"); // not in that list: stays in the other
        assertEquals(1, database.PlayListMusicExist("ali", "1001"));
        // Deleting a playlist also drops its tracks, so 1001 is then in none of ali's lists.
        database.PlayListDelete(aksam);
        assertEquals(0, database.PlayListMusicExist("ali", "1001"));
        // PlayListList takes no user and counts every user's lists: three created minus aksam.
        assertEquals(2, new JSONObject(database.PlayListList()).getJSONArray("PlayList").length());
    }

    @Test
    public void emptyListsReadAsEmptyArrays() throws Exception {
        // Empty tables still yield the named array with length 0 rather than a missing key.
        assertEquals(0, new JSONObject(database.PlayListList()).getJSONArray("PlayList").length());
        assertEquals(0, new JSONObject(database.FavoriteList("ali")).getJSONArray("FavoriteList").length());
        assertEquals(0, new JSONObject(database.AllMusicList("ali")).getJSONArray("AllMusic").length());
    }
}
