/*
 * Robolectric tests of MusicActivity: search with paging, playback and its controls, favorites,
 * playlists and the Müziklerim tab. Before each test, a fresh random user is written to default
 * SharedPreferences so the screen opens as logged in. A Database handle is also opened on the same
 * app, so tests can seed favorites and playlists directly and check what the screen wrote.
 * Background work is awaited through Host. The service calls the app makes are checked with
 * Host.standInSaw against lines naming the user, the endpoint and its parameters. The player is
 * reached through the static MusicActivity.MediaPlayerControl and its ShadowMediaPlayer.
 */
package com.dalnerex.veaby;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * A random id per test means the rows and log lines checked belong to this test only.
     */
    private String user;
    private ActivityController<MusicActivity> controller;
    private MusicActivity activity;
    private ListView list;
    private GridView grid;
    private Database database;

    @Before
    public void logInAndOpenTheMusicScreen() {
        Start.givePlayer();
        user = "kullanici-" + UUID.randomUUID();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("user_NameSurname", "Ayşe").putString("user_eMail", "ayse@ornek.com")
                .putString("user_Password", "1234").putString("user_GuidId", user).commit();
        // setup() runs the activity through create, start and resume, so it reads the user stored
        // just above.
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.lv_musicList);
        grid = (GridView) activity.findViewById(R.id.gv_playList);
        // A separate handle on the app's database, used to seed data and to check the screen's
        // writes.
        database = new Database(RuntimeEnvironment.getApplication()).open();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private MusicListProperty row(int position) {
        return (MusicListProperty) list.getAdapter().getItem(position);
    }

    private View child(AbsListView parent, int position) {
        // Idling first lets the list lay out its children. getChildAt counts from the first
        // visible row, so the position is shifted by getFirstVisiblePosition.
        shadowOf(getMainLooper()).idle();
        return parent.getChildAt(position - parent.getFirstVisiblePosition());
    }

    private String title() {
        return activity.tv_musicTitle.getText().toString(); // the rows hold views of the same id
    }

    private void search(String query) throws Exception {
        ((EditText) view(R.id.et_search)).setText(query);
        view(R.id.iv_search).performClick();
        // Returns once at least one result row is shown.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private void showFavorites(String... idsAndTitles) {
        // Arguments come in id, title pairs. Clicking the Favoriler tab afterwards makes the list
        // load the seeded rows.
        for (int i = 0; i < idsAndTitles.length; i += 2)
            database.AddRemoveFavorite(idsAndTitles[i], idsAndTitles[i + 1], user);
        view(R.id.rl_favoriTab).performClick();
    }

    private void play(int position, String expectedTitle) throws Exception {
        list.performItemClick(child(list, position), position, position);
        waitForTrack(expectedTitle);
    }

    private void waitForTrack(String expectedTitle) throws Exception {
        // Both the title and playback are required, since the title can show a loading text before
        // the player starts.
        Host.waitFor(() -> expectedTitle.equals(title()) && MusicActivity.MediaPlayerControl.isPlaying());
    }

    private void playToTheEnd() {
        // Advancing 10 s of looper time runs the player past the end of a 10 s test track, so its
        // completion handling runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
    }

    private String playingSource() {
        return shadowOf(MusicActivity.MediaPlayerControl).getDataSource().toString();
    }

    // How many seek-bar updates wait in the main looper's queue.
    private int seekBarUpdates() throws Exception {
        // Reads the main queue's private linked list by reflection: the head field, then each
        // message's next link. It counts the messages addressed to durationHandler, which shows
        // whether one update loop, or none, is pending.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            if (m.getTarget() == activity.durationHandler)
                count++;
        return count;
    }

    // Long-press on a row or cell, then the context menu's item with that title.
    private void longPress(AbsListView parent, int position, String item) {
        // An alert left open would be taken for the context menu read below.
        Host.dismissAlert();
        parent.showContextMenuForChild(child(parent, position));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The context menu is shown as an AlertDialog list; every item whose text matches is
        // clicked.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (String.valueOf(menu.getListView().getAdapter().getItem(i)).equals(item))
                shadowOf(menu).clickOnItem(i);
        shadowOf(getMainLooper()).idle();
    }

    private void createPlaylist(String title) {
        Host.dismissAlert();
        view(R.id.rl_calmaListesiTab).performClick();
        // Cell 0 of the grid is the create-playlist cell, as gridTitle(0) shows below.
        grid.performItemClick(child(grid, 0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_playListTitle)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String playlistId(int index) throws Exception {
        // The tests rely on PlayListList returning lists in creation order, with index 0 the first
        // created.
        return new JSONObject(database.PlayListList()).getJSONArray("PlayList").getJSONObject(index).getString("Id");
    }

    private String gridTitle(int position) {
        return ((PlayListProperty) grid.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void searchShowsNumberedResultsWithMarksAndLoadsMoreAtTheEnd() throws Exception {
        // Seeds marks for later results: 1002 as a favorite and 1003 in playlist p1.
        database.AddRemoveFavorite("1002", "Yağmurlu Sabah", user);
        database.AddUpdatePlayListMusic("p1", "1003", "Yağmur Gibi", user);
        EditText box = (EditText) view(R.id.et_search);
        // The clear icon shows only while the box holds text.
        assertEquals(View.GONE, view(R.id.iv_search_clear).getVisibility());
        box.setText("yağmur");
        assertEquals(View.VISIBLE, view(R.id.iv_search_clear).getVisibility());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first page holds 10 results, and titles are numbered from 1.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("1. Yağmur Sonrası", row(0).getTitle());
        assertEquals(1, row(1).getFavori());
        assertEquals(0, row(1).getPlayList());
        assertEquals(1, row(2).getPlayList());

        // Scrolling to the last row asks for page 2, which adds 2 rows to reach 12.
        list.setSelection(9);
        Host.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("12. Yağmur Şarkısı", row(11).getTitle());
        Host.standInSaw(user, "AndroidSearchV2", "page=2,");
        list.setSelection(11);
        Host.standInSaw(user, "AndroidSearchV2", "page=3,"); // past the last result
        // After the empty page 3, no further page may be requested and the count stays at 12.
        Host.runOn();
        assertFalse(Host.standInHas(user, "AndroidSearchV2", "page=4,"));
        assertEquals(12, list.getAdapter().getCount());

        view(R.id.iv_search_clear).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, view(R.id.iv_search_clear).getVisibility());
    }

    @Test
    public void tappingARowPlaysItFromTheArchiveWithTitleTimeAndMarks() throws Exception {
        database.AddRemoveFavorite("1003", "Yağmur Gibi", user);
        search("Yağmur");
        play(2, "Yağmur Gibi");
        // Playback uses the archive URL built from the track id plus .mp3.
        assertEquals(DataSource.toDataSource("http://music.example/Arsive/1003.mp3").toString(), playingSource());
        // Within this pair of tests, the download line ends in -> 1 for a track that plays and ->
        // 0 for the refused one.
        Host.standInSaw(user, "Mp3DownloadV2", "videoId=1003.mp3", "-> 1");
        assertTrue(Host.shows((ImageView) view(R.id.iv_musicFavoriExist), R.drawable.favori_add_aktif));
        assertTrue(Host.shows((ImageView) view(R.id.iv_musicPlayListExist), R.drawable.play_list_add));

        // After 3 s of looper time, the clock must read 2 or 3 s of 10 and the seek bar 20 to 35
        // percent. The ranges allow for when the update handler last ran.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(((TextView) view(R.id.tv_musicStartFinishTime)).getText().toString().matches("00\\.0[23]  /  00\\.10"));
        int seek = ((com.dalnerex.veaby.SeekBar.CustomSliderView) view(R.id.musicSeekBar)).getScaledValue();
        assertTrue("seek bar at " + seek, seek >= 20 && seek <= 35);
    }

    @Test
    public void aTrackTheServiceRefusesIsSkippedForTheNextOne() throws Exception {
        showFavorites("9999", "Kayıp Parça", "1014", "Deniz Feneri");
        // 9999 comes first in the list but is refused, so tapping position 0 ends up playing 1014.
        play(0, "Deniz Feneri");
        Host.standInSaw(user, "videoId=9999.mp3", "-> 0");
        assertEquals(DataSource.toDataSource("http://music.example/Arsive/1014.mp3").toString(), playingSource());

        // a stream that fails while it loads leaves the controls working
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, -1));
        showFavorites("1015", "Mavi Deniz");
        // Position 2 is the newly added 1015, after the two favorites seeded earlier.
        list.performItemClick(child(list, 2), 2, 2);
        Host.waitFor(() -> playingSource().equals(DataSource.toDataSource("http://music.example/Arsive/1015.mp3").toString()));
        shadowOf(MusicActivity.MediaPlayerControl).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // After the player error the title shows the load-failure text, and the back button below
        // must still work.
        assertEquals("Parça Yüklenemedi", title());
        Start.givePlayer();
        view(R.id.iv_backMusic).performClick();
        waitForTrack("Deniz Feneri");
    }

    @Test
    public void playPauseButtonPausesAndResumes() throws Exception {
        showFavorites("1014", "Deniz Feneri");
        play(0, "Deniz Feneri");
        view(R.id.iv_playPause).performClick();
        assertFalse(MusicActivity.MediaPlayerControl.isPlaying());
        // The icon is checked only after 200 ms of looper time, giving the screen's update a
        // chance to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Host.shows((ImageView) view(R.id.iv_playPause), R.drawable.play));
        view(R.id.iv_playPause).performClick();
        assertTrue(MusicActivity.MediaPlayerControl.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Host.shows((ImageView) view(R.id.iv_playPause), R.drawable.pause));
    }

    @Test
    public void nextAndPreviousMoveWithinTheListInOrderOrAtRandom() throws Exception {
        showFavorites("1013", "Rüzgar Gülü", "1014", "Deniz Feneri", "1015", "Mavi Deniz");
        play(0, "Rüzgar Gülü");
        MediaPlayer first = MusicActivity.MediaPlayerControl;
        view(R.id.iv_nextMusic).performClick();
        waitForTrack("Deniz Feneri");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // the player before is released
        // Exactly one seek-bar update is queued after switching tracks, so the old loop was not
        // left running beside the new one.
        assertEquals(1, seekBarUpdates());
        view(R.id.iv_backMusic).performClick();
        waitForTrack("Rüzgar Gülü");
        // Back from the first track wraps to the last, and next from the last wraps to the first.
        view(R.id.iv_backMusic).performClick();
        waitForTrack("Mavi Deniz");
        view(R.id.iv_nextMusic).performClick();
        waitForTrack("Rüzgar Gülü");

        // With random on, next must pick one of the other two tracks.
        view(R.id.iv_randomType).performClick();
        view(R.id.iv_nextMusic).performClick();
        Host.waitFor(() -> !title().equals("Rüzgar Gülü") && !title().equals("Yükleniyor...") && MusicActivity.MediaPlayerControl.isPlaying());
        assertTrue(title().equals("Deniz Feneri") || title().equals("Mavi Deniz"));

        MediaPlayer last = MusicActivity.MediaPlayerControl;
        // Tearing the activity down must release the player and leave no seek-bar update queued.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertEquals(0, seekBarUpdates());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatSetting() throws Exception {
        showFavorites("1013", "Rüzgar Gülü", "1014", "Deniz Feneri", "1015", "Mavi Deniz");
        play(0, "Rüzgar Gülü");
        playToTheEnd();
        // With repeat off, the end of a track starts the next one in the list.
        waitForTrack("Deniz Feneri"); // repeat off: the next one
        play(2, "Mavi Deniz");
        playToTheEnd();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(MusicActivity.MediaPlayerControl.isPlaying()); // repeat off: the last one ends the list

        view(R.id.iv_repeatType).performClick(); // repeat one
        play(1, "Deniz Feneri");
        playToTheEnd();
        // Repeat one restarts the same track from near its start.
        assertTrue(MusicActivity.MediaPlayerControl.isPlaying());
        assertEquals("Deniz Feneri", title());
        assertTrue(MusicActivity.MediaPlayerControl.getCurrentPosition() < 1000);

        view(R.id.iv_repeatType).performClick(); // repeat all
        play(2, "Mavi Deniz");
        playToTheEnd();
        // Repeat all wraps from the last track to the first.
        waitForTrack("Rüzgar Gülü");
    }

    @Test
    public void randomPlaysEachTrackOnceBeforeStopping() throws Exception {
        showFavorites("1013", "Rüzgar Gülü", "1014", "Deniz Feneri", "1015", "Mavi Deniz");
        view(R.id.iv_randomType).performClick();
        play(0, "Rüzgar Gülü");
        Set<String> played = new LinkedHashSet<String>();
        played.add(title());
        for (int i = 0; i < 2; i++) {
            String previous = title();
            playToTheEnd();
            // The wait skips both the previous title and the loading text before reading the next
            // track.
            Host.waitFor(() -> !title().equals(previous) && !title().equals("Yükleniyor...") && MusicActivity.MediaPlayerControl.isPlaying());
            played.add(title());
        }
        // Three distinct titles after two track ends show that no track repeated before all had
        // played. The third end then stops playback.
        assertEquals(3, played.size());
        playToTheEnd();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(MusicActivity.MediaPlayerControl.isPlaying());
    }

    @Test
    public void repeatAndRandomTogglesCycleTheirIcons() {
        ImageView repeat = (ImageView) view(R.id.iv_repeatType), random = (ImageView) view(R.id.iv_randomType);
        // Starting from repeat off, each press advances one step and the third returns to off.
        // Random toggles between on and off.
        int[] cycle = {R.drawable.repeat_one, R.drawable.repeat_all, R.drawable.repeat_off};
        for (int icon : cycle) {
            repeat.performClick();
            assertTrue(Host.shows(repeat, icon));
        }
        random.performClick();
        assertTrue(Host.shows(random, R.drawable.random_on));
        random.performClick();
        assertTrue(Host.shows(random, R.drawable.random_off));
    }

    @Test
    public void touchingTheSeekBarJumpsToThatPoint() throws Exception {
        showFavorites("1014", "Deniz Feneri");
        play(0, "Deniz Feneri");
        View seekBar = view(R.id.musicSeekBar);
        long now = SystemClock.uptimeMillis();
        // A touch at half the bar's width maps to 50, which must seek to about 5000 ms of the 10 s
        // track.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, 5, 0));
        shadowOf(getMainLooper()).idle();
        int position = MusicActivity.MediaPlayerControl.getCurrentPosition();
        assertTrue("position " + position, position >= 4900 && position <= 5100);
    }

    @Test
    public void theHeartAddsAndRemovesFavoritesListedUnderFavoriler() throws Exception {
        search("Yağmur");
        // The heart in row 1 (track 1002) toggles the favorite in the row and the database, and
        // reports it with addRemove=1, then 0 on the second press.
        child(list, 1).findViewById(R.id.iv_favoriAdd).performClick();
        assertEquals(1, row(1).getFavori());
        assertEquals(1, database.FavoriteExist(user, "1002"));
        Host.standInSaw(user, "FavoriteServerProcess", "favoriteId=1002", "addRemove=1");
        child(list, 1).findViewById(R.id.iv_favoriAdd).performClick();
        assertEquals(0, row(1).getFavori());
        Host.standInSaw(user, "FavoriteServerProcess", "favoriteId=1002", "addRemove=0");

        child(list, 2).findViewById(R.id.iv_favoriAdd).performClick();
        child(list, 3).findViewById(R.id.iv_favoriAdd).performClick();
        // After marking rows 2 and 3, the Favoriler tab lists exactly those two, renumbered from
        // 1.
        view(R.id.rl_favoriTab).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1. Yağmur Gibi", row(0).getTitle());
        // Kaldır removes the favorite from the list, the database and the service.
        longPress(list, 0, "Kaldır");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1. Sessiz Yağmur", row(0).getTitle());
        assertEquals(0, database.FavoriteExist(user, "1003"));
        Host.standInSaw(user, "FavoriteServerProcess", "favoriteId=1003", "addRemove=0");
    }

    @Test
    public void playlistsAreCreatedRenamedOpenedAndDeletedInTheGrid() throws Exception {
        createPlaylist("Sabah");
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Çalma Listesi Oluştur", gridTitle(0));
        assertEquals("Sabah", gridTitle(1));
        createPlaylist("Gece");
        assertTrue("a cell covers the first one", child(grid, 2).getTop() >= child(grid, 0).getBottom());
        String id = playlistId(0);
        // Creation is reported with addRemove=1, the rename below with 2 and the deletion with 0.
        Host.standInSaw(user, "PlaylistServerProcess", "playListId=" + id, "title=Sabah", "addRemove=1");

        // Düzenle opens the title dialog prefilled with the current name.
        longPress(grid, 1, "Düzenle");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et_playListTitle);
        assertEquals("Sabah", name.getText().toString());
        name.setText("Akşam");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Akşam", gridTitle(1));
        Host.standInSaw(user, "PlaylistServerProcess", "playListId=" + id, "title=Akşam", "addRemove=2");

        database.AddUpdatePlayListMusic(id, "1014", "Deniz Feneri", user);
        // Opening a playlist hides the grid and shows its tracks in the list.
        grid.performItemClick(child(grid, 1), 1, 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("1. Deniz Feneri", row(0).getTitle());

        view(R.id.rl_calmaListesiTab).performClick();
        longPress(grid, 1, "Sil");
        // After Sil, the grid holds the create cell and Gece.
        assertEquals(2, grid.getAdapter().getCount());
        Host.standInSaw(user, "PlaylistServerProcess", "playListId=" + id, "addRemove=0");
    }

    @Test
    public void thePlaylistIconAddsATrackToTheChosenList() throws Exception {
        search("Yağmur");
        child(list, 0).findViewById(R.id.iv_playListAdd).performClick();
        // With no playlist yet, the icon only shows a toast.
        assertEquals("Eklenecek hiçbir çalma listesi yok, en az 1 adet liste oluşturmalısın.", ShadowToast.getTextOfLatestToast());

        createPlaylist("Sabah");
        createPlaylist("Akşam");
        view(R.id.rl_searchTab).performClick();
        child(list, 0).findViewById(R.id.iv_playListAdd).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The first time, no list is preselected. After choosing list 1 (Akşam), reopening the
        // chooser checks that list.
        assertEquals(-1, choice.getListView().getCheckedItemPosition());
        shadowOf(choice).clickOnItem(1);
        assertEquals(1, row(0).getPlayList());
        assertEquals(playlistId(1), database.MusicToPlayListIndex("1001"));
        Host.standInSaw(user, "PlaylistMusicServerProcess", "playListId=" + playlistId(1), "musicId=1001", "addRemove=1");

        child(list, 0).findViewById(R.id.iv_playListAdd).performClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void muziklerimListsPlaylistAndFavoriteTracksAndRemovesFromBoth() throws Exception {
        String list1 = database.AddPlaylist("Sabah", user);
        database.AddUpdatePlayListMusic(list1, "1013", "Rüzgar Gülü", user);
        database.AddUpdatePlayListMusic(list1, "1015", "Mavi Deniz", user);
        database.AddRemoveFavorite("1014", "Deniz Feneri", user);
        database.AddRemoveFavorite("1015", "Mavi Deniz", user);
        search("deniz"); // as many results as Müziklerim has rows
        Host.standInSaw(user, "AndroidSearchV2", "q=deniz", "page=2,");
        // Waits for searchState to clear, so the search is no longer running when the tab is
        // opened.
        Host.waitFor(() -> !activity.searchState);
        view(R.id.rl_muziklerimTab).performClick();
        // Müziklerim shows one row per track from playlists and favorites together. 1015 is in
        // both and appears once, marked as favorite and in a playlist.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2. Mavi Deniz", row(1).getTitle());
        assertEquals(1, row(1).getFavori());
        assertEquals(1, row(1).getPlayList());
        assertEquals("3. Deniz Feneri", row(2).getTitle());
        assertEquals(0, row(2).getPlayList());

        // Kaldır here removes 1015 from both the favorites and the playlist, with one service
        // report for each.
        longPress(list, 1, "Kaldır");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, database.FavoriteExist(user, "1015"));
        assertEquals(0, database.PlayListMusicExist(user, "1015"));
        Host.standInSaw(user, "FavoriteServerProcess", "favoriteId=1015", "addRemove=0");
        Host.standInSaw(user, "PlaylistMusicServerProcess", "playListId=" + list1, "musicId=1015", "addRemove=0");
    }

    @Test
    public void kaldirInAnOpenPlaylistRemovesTheTrackFromIt() throws Exception {
        String list1 = database.AddPlaylist("Sabah", user);
        database.AddUpdatePlayListMusic(list1, "1013", "Rüzgar Gülü", user);
        database.AddUpdatePlayListMusic(list1, "1015", "Mavi Deniz", user);
        // Creating Akşam through the screen also loads the grid, so the seeded Sabah is cell 1.
        createPlaylist("Akşam");
        grid.performItemClick(child(grid, 1), 1, 1);
        longPress(list, 0, "Kaldır");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1. Mavi Deniz", row(0).getTitle());
        assertEquals(0, database.PlayListMusicExist(user, "1013"));
        Host.standInSaw(user, "PlaylistMusicServerProcess", "playListId=" + list1, "musicId=1013", "addRemove=0");
    }

    @Test
    public void backFromATrackListReturnsToThePlaylistGrid() throws Exception {
        String list1 = database.AddPlaylist("Sabah", user);
        database.AddUpdatePlayListMusic(list1, "1013", "Rüzgar Gülü", user);
        createPlaylist("Akşam");
        grid.performItemClick(child(grid, 1), 1, 1);
        assertEquals(View.GONE, grid.getVisibility());
        // Back from a playlist's track list returns to the grid instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
