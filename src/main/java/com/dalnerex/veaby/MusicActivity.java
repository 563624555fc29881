/*
 * Streams remote tracks and manages a user's search results, full library, favorites and playlists
 * on one screen. Search pages come from a SOAP service and are appended, while the library,
 * favorites and playlists are read as JSON strings from Database. Each source fills its own
 * parallel id and title lists plus the shared searchMusics rows behind one ListView. pageType
 * tracks the list on screen, while playingMusicPageType and selectPlayingId track the list and
 * index being played, which next, back, auto-advance and error skipping all read. Local edits go
 * to Database first, then background tasks mirror them to the server using shared fields set just
 * before each task starts.
 */
package com.dalnerex.veaby;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnerex.veaby.SeekBar.CustomSliderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnTouchListener so the custom slider can hand its touches to onTouch below. The
 * fields are shared by UI callbacks, the seek-bar poller and the AsyncTask callbacks; all of these
 * run on the main thread except doInBackground, which reads some of them.
 */
public class MusicActivity extends ActionBarActivity implements OnTouchListener
{
    /**
     * Works in a 0..100 scaled value that the poller sets as a percentage of the track and onTouch
     * turns back into milliseconds.
     */
    CustomSliderView musicSeekBar;
    GridView gv_playList;
    EditText et_search,et_playListTitle;
    RelativeLayout rl_editTextContent,rl_searchTab,rl_muziklerimTab,rl_favoriTab,rl_calmaListesiTab;
    ImageView iv_search_clear,iv_search,iv_playPause,iv_nextMusic,iv_backMusic,iv_musicFavoriExist,iv_musicPlayListExist,iv_repeatType,iv_randomType;
    TextView tv_musicTitle,tv_musicStartFinishTime;
    ListView lv_musicList;
    /**
     * Row models for whichever list the ListView currently shows, not only search results; every
     * fill method clears it and rebuilds it before a new adapter is attached.
     */
    List<MusicListProperty> searchMusics = new ArrayList<MusicListProperty>();
    MusicListAdapter musicListAdaptor;
    /**
     * Grid models; PlayListFill always puts the create tile first, so grid position p maps to
     * al_playListId and al_playListTitle index p - 1.
     */
    List<PlayListProperty> playlists = new ArrayList<PlayListProperty>();
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    JSONObject jobject;
    JSONArray jarray;
    JSONObject jObje;
    /**
     * playingMusicId holds the track id with ".mp3" appended, and most comparisons strip that
     * suffix again. inPlayListId is the playlist opened from the grid. playListPId, playListTitle,
     * serverMusicId and serverFavoriteServerId are the parameters the server tasks read when they
     * run.
     */
    String searchText = "",playingMusicId = "",musicStartMinute = "",musicStartSecound = "",musicFinishMinute = "",musicFinishSecound = "",inPlayListId = "",serverFavoriteServerId = "",playListPId = "",playListTitle = "",serverMusicId = "",playListId = "";
    /**
     * searchState is true while a search request is in flight and blocks another one.
     * keyboardFocus follows the hardware keyboard and also blocks searching. mediaPlayerFull
     * enables play/pause once a track has been handed to the player. musicPreparing is true from
     * the start of a play task until the track is prepared or fails, and it blocks new play
     * requests.
     */
    boolean searchState = false,keyboardFocus = false,mediaPlayerFull = false,musicPreparing = false;
    /**
     * Parallel raw lists: for each source, the id list and title list share indices with each
     * other and with the rows built from them. al_playingIds is the history of ids played, and
     * nextMusicPlay uses it for shuffle without repeats.
     */
    ArrayList al_searchMusicId,al_searchMusicTitle,al_allMusicId,al_allMusicTitle,al_favoriMusicId,al_favoriMusicTitle,al_playListId,al_playListTitle,
    al_playListMusicId,al_playListMusicTitle,al_playingIds;
    /**
     * searchPageIndis is incremented before each search call, so resetting it to 0 makes the next
     * request ask for page 1. selectPlayingId indexes the playing list and is -1 right after a new
     * search. repeatType is 1 off, 2 one, 3 all; randomType is 1 off, 2 on. pageType and
     * playingMusicPageType use 1 search, 2 all, 3 favorites, 4 playlist. The two AddRemove ints
     * are the mode sent to the server.
     */
    int searchPageIndis = 0,scrollBarFirstVisibleItem = 0,selectPlayingId = 0,seekBarProcess = 0,repeatType = 1,randomType = 1,deletedSelectPlayListId = 0,deletedMusicIndex = 0,pageType = 1,
    playingMusicPageType = 1,playListToMusicId = 0,serverFavoriteServerAddRemove = 0,serverPlayListServerAddRemove = 0;
    /**
     * Created during construction on the main thread, so updateSeekBarTime runs on the main looper
     * and may touch views.
     */
    Handler durationHandler = new Handler();
	Random rnd = new Random();
	/**
	 * Static, so every instance of this activity shares it. AsyncTaskMusicPlay releases and
	 * replaces it for each track, and onDestroy releases it.
	 */
	public static MediaPlayer MediaPlayerControl;
	AlertDialog playListDialog;
	Context context = this;
	/**
	 * Callers bracket its queries with open() and close().
	 */
	Database database = new Database(this);
	double musicStartTime = 0;
	double musicFinalTime = 0;
	
	/**
	 * Polls the player every 100 ms to move the slider, update the time text and trigger
	 * auto-advance. It reschedules itself at the end even when the body throws, so the chain runs
	 * until removeCallbacks is called in onDestroy or before a new track.
	 */
	private Runnable updateSeekBarTime = new Runnable()
	{
		public void run()
		{
			try
			{
				if (MediaPlayerControl.isPlaying())
				{
					// Integer percentage of progress. For example, position 90,000 ms of duration
					// 180,000 ms gives 9,000,000 / 180,000 = 50. A zero duration throws
					// ArithmeticException, which the catch swallows before the reschedule.
					seekBarProcess = (MediaPlayerControl.getCurrentPosition() * 100) / MediaPlayerControl.getDuration();
					// Lifts the first percent to 1, so the time text below, which needs a value of
					// at least 1, also appears at the very start. For example, 500 ms of 180,000
					// ms would give 0 and becomes 1.
					if (seekBarProcess == 0)
						seekBarProcess = 1;
					musicSeekBar.setScaledValue(seekBarProcess);// This math construction give a percentage of "was playing"/"song length"
					
					// Because the check runs only every 100 ms, the last 100 ms of the track are
					// treated as its end. nextMusicPlay returns early while a track is preparing.
					if ((MediaPlayerControl.getDuration() - 100) < (MediaPlayerControl.getCurrentPosition())) // Parçayı sonuna kadar dinledi.
					{
						nextMusicPlay();
					}
					// Repeated on every tick, so the icon follows the player state even after
					// external pauses.
					iv_playPause.setImageResource(R.drawable.pause);
					
					if (seekBarProcess >= 1 && seekBarProcess <= 100 && MediaPlayerControl.isPlaying())
					{
						musicStartTime = MediaPlayerControl.getCurrentPosition();
						musicFinalTime = MediaPlayerControl.getDuration();
						// Builds mm.ss text. For example, 185,000 ms gives 3 minutes, then 185 -
						// 180 = 5 seconds, padded to "03" and "05". Minutes are not capped at 59,
						// so a 65-minute track shows "65".
						musicStartMinute = "" + TimeUnit.MILLISECONDS.toMinutes((long) musicStartTime);
						if (musicStartMinute.length() == 1)
							musicStartMinute = "0" + musicStartMinute;
						musicStartSecound = "" + (TimeUnit.MILLISECONDS.toSeconds((long) musicStartTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) musicStartTime)));
						if (musicStartSecound.length() == 1)
							musicStartSecound = "0" + musicStartSecound;

						// The same split is applied to the total duration. For example, 250,000 ms
						// gives "04" and 250 - 240 = 10 seconds.
						musicFinishMinute = "" + TimeUnit.MILLISECONDS.toMinutes((long) musicFinalTime);
						if (musicFinishMinute.length() == 1)
							musicFinishMinute = "0" + musicFinishMinute;
						musicFinishSecound = "" + (TimeUnit.MILLISECONDS.toSeconds((long) musicFinalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) musicFinalTime)));
						if (musicFinishSecound.length() == 1)
							musicFinishSecound = "0" + musicFinishSecound;

						// With the examples above, the text reads "03.05  /  04.10".
						tv_musicStartFinishTime.setText(musicStartMinute + "." + musicStartSecound + "  /  " + musicFinishMinute + "." + musicFinishSecound);
					}
				}
				else
					iv_playPause.setImageResource(R.drawable.play);
			}
			catch (Exception ex)
			{
			}
			// Keeps the 100 ms polling chain alive whatever happened above.
			durationHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Sets up the whole screen: window and views, a fresh player, preferences, the list fields,
	 * every listener, the login gate, the initial playlist grid and the context menus. No track is
	 * loaded here; playback starts only from a list tap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set fullscreen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window is full screen and the support action bar is hidden, so only the layout's own
		// tabs remain.
		getSupportActionBar().hide();
		
		setContentView(R.layout.activity_music);
		
		// Sends an intent with only the action "MyCallReceiver" to any receiver registered for it;
		// it carries no extras.
		Intent int_MyCallReceiver = new Intent();
	    int_MyCallReceiver.setAction("MyCallReceiver");
	    sendBroadcast(int_MyCallReceiver);

		// This first player only gives the controls a non-null object; AsyncTaskMusicPlay releases
		// it and creates the one that actually streams.
		MediaPlayerControl = new MediaPlayer();
        MediaPlayerControl.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = preferences.edit();
	    // Raw ArrayLists hold Object values; ids and titles are added as the strings returned by
	    // JSONObject.getString.
	    al_searchMusicId = new ArrayList();
	    al_searchMusicTitle = new ArrayList();
	    al_allMusicId = new ArrayList();
	    al_allMusicTitle = new ArrayList();
	    al_favoriMusicId = new ArrayList();
	    al_favoriMusicTitle = new ArrayList();
	    al_playListId = new ArrayList();
	    al_playListTitle = new ArrayList();
	    al_playListMusicId = new ArrayList();
	    al_playListMusicTitle = new ArrayList();
	    al_playingIds = new ArrayList();
	    
	    et_search = (EditText)findViewById(R.id.et_search);
	    rl_editTextContent = (RelativeLayout)findViewById(R.id.rl_editTextContent);
	    rl_searchTab = (RelativeLayout)findViewById(R.id.rl_searchTab);
	    rl_muziklerimTab = (RelativeLayout)findViewById(R.id.rl_muziklerimTab);
	    rl_favoriTab = (RelativeLayout)findViewById(R.id.rl_favoriTab);
	    rl_calmaListesiTab = (RelativeLayout)findViewById(R.id.rl_calmaListesiTab);
	    gv_playList = (GridView)findViewById(R.id.gv_playList);
	    iv_search_clear = (ImageView)findViewById(R.id.iv_search_clear);
	    iv_search = (ImageView)findViewById(R.id.iv_search);
	    tv_musicTitle = (TextView)findViewById(R.id.tv_musicTitle);
	    iv_playPause = (ImageView)findViewById(R.id.iv_playPause);
	    lv_musicList = (ListView)findViewById(R.id.lv_musicList);
	    musicSeekBar = (CustomSliderView)findViewById(R.id.musicSeekBar);
	    // Routes slider touches to this activity's onTouch, where they become seeks.
	    musicSeekBar.setDelegateOnTouchListener(this);
	    iv_nextMusic = (ImageView)findViewById(R.id.iv_nextMusic);
	    iv_backMusic = (ImageView)findViewById(R.id.iv_backMusic);
	    tv_musicStartFinishTime = (TextView)findViewById(R.id.tv_musicStartFinishTime);
	    iv_musicFavoriExist = (ImageView)findViewById(R.id.iv_musicFavoriExist);
	    iv_musicPlayListExist = (ImageView)findViewById(R.id.iv_musicPlayListExist);
	    iv_repeatType = (ImageView)findViewById(R.id.iv_repeatType);
	    iv_randomType = (ImageView)findViewById(R.id.iv_randomType);
	    
	    // The time text stays empty until the first tick after a track is playing.
	    tv_musicStartFinishTime.setText("");
	    
        // Tapping the area around the search box forces the soft keyboard toggle, since the box
        // alone may not be enough to raise it.
        rl_editTextContent.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{    
    			try
    			{
	    			InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
	    	   		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    			}
    			catch (Exception ex)
    			{
    				
    			}
    		}
    	});
	  
	   // The clear icon stays hidden until the watcher below sees text.
	   iv_search_clear.setVisibility(View.GONE);
	   
  		et_search.addTextChangedListener(new TextWatcher()
     	{
     		@Override
     		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
     		{    
     			try
     			{
             		// Shows the clear icon only while the field is non-empty.
             		if (cs.toString().length() == 0)
                        iv_search_clear.setVisibility(View.GONE);
             		else
             			iv_search_clear.setVisibility(View.VISIBLE);
     			}
     			catch (Exception ex)
     			{
     				
     			}
     		}

     		@Override
     		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3)
     		{
     		}

     		@Override
     		public void afterTextChanged(Editable arg0)
     		{
     		}
     	});
  		
  		// Runs a fresh search when the keyboard's search action is pressed. Any other editor
  		// action returns false, so the system handles it.
  		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
	   	 {
	   		  @Override
	   		  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	   		  {
	   			  boolean DONE = false;
	   			  if(actionId==EditorInfo.IME_ACTION_SEARCH)
	   			  {
	   				try
	   				{
	   	 			   // Without a connection nothing is reset, and the previous results stay in
	   	 			   // place.
	   	 			   if (InternetAccess())
	   	 			   {
	   		 			   searchText = et_search.getText().toString();
	   		 			   // Paging restarts; the next request asks for page 1, and onPostExecute
	   		 			   // then scrolls to the top.
	   		 			   searchPageIndis = 0;
	   		 			   // Clears the old results first, because AsyncTaskSearch appends to
	   		 			   // these lists instead of replacing them.
	   		 			   al_searchMusicId.clear();
	   		 			   al_searchMusicTitle.clear();
	   		 			   searchMusics.clear();
	   		 			   // Clears the hardware-keyboard flag so the guard in MusicSearch lets
	   		 			   // this explicit search through.
	   		 			   keyboardFocus = false;
	   		 			   MusicSearch();
	   	 				   // -1 means nothing in the new result list is selected. A later next
	   	 				   // press on the search list then yields -1 + 1 = 0, and back yields the
	   	 				   // last index.
	   	 				   selectPlayingId = -1;
	   	 			   }
	   	 			   else
	   	 				   Toast.makeText(getApplicationContext(), "Internet Bağlantınız Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	   				}
	   				catch (Exception ex)
	   				{
	   					
	   				}
	   				DONE = true;
	   			  }
	   			return DONE;
	   		  }
	   	  }
   	     );
  		
  		// Empties the field, which also hides the clear icon through the watcher, then toggles the
  		// keyboard so the user can type again.
  		iv_search_clear.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{    
    			try
    			{
	    			et_search.setText("");
	    			InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
	    	   		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    			}
    			catch (Exception ex)
    			{
    				
    			}
    		}
    	});
  		
  		// Does the same as the keyboard search action, for the on-screen search icon.
  		iv_search.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{    
	  			 if (InternetAccess())
				 {
	  				try
	  				{
						 searchText = et_search.getText().toString();
		 			     searchPageIndis = 0;
		 			    al_searchMusicId.clear();
		 			    al_searchMusicTitle.clear();
		 			    searchMusics.clear();
		 			    keyboardFocus = false;
						selectPlayingId = -1;
						MusicSearch();
	  				}
	  				catch (Exception ex)
	  				{
	  					
	  				}
				 }
				 else
					 Toast.makeText(getApplicationContext(), "Internet Bağlantınız Bulunmamaktadır.", Toast.LENGTH_LONG).show();
    		}
    	});
  		
  		// Login gate: all four stored account values must be non-empty, otherwise LoginActivity is
  		// opened on top. This activity keeps initialising either way because it does not finish
  		// itself.
  		if (!preferences.getString("user_NameSurname", "").equals("") && !preferences.getString("user_eMail","").equals("") && !preferences.getString("user_Password","").equals("") &&!preferences.getString("user_GuidId", "").equals(""))
        {   
        	// A "-" in any account value hides the library, favorite and playlist tabs, leaving
        	// only search.
        	if (preferences.getString("user_NameSurname", "").equals("-") || preferences.getString("user_eMail","").equals("-") || preferences.getString("user_Password","").equals("-") ||preferences.getString("user_GuidId", "").equals("-"))
        	{
        		rl_muziklerimTab.setVisibility(View.GONE);
        		rl_favoriTab.setVisibility(View.GONE);
        		rl_calmaListesiTab.setVisibility(View.GONE);
        	}
        }
        else
        {
        	Intent i = new Intent(getApplicationContext(), LoginActivity.class);
   	    	startActivity(i);
        }
  		
  		// Rebuilds the search rows from the stored result lists without a network call, re-reading
  		// each row's favorite and playlist flags from Database so changes made on other tabs show
  		// up.
  		rl_searchTab.setOnClickListener(new OnClickListener()
    	{
    		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v)
    		{    
				try
				{
					tabLayoutCoordinateReset();
					rl_searchTab.setBackground(getResources().getDrawable(R.drawable.tab_aktif_radius));
					lv_musicList.setVisibility(View.VISIBLE);
					gv_playList.setVisibility(View.GONE);
	    			pageType = 1;
					// The rows are rebuilt from scratch because another tab may have filled
					// searchMusics with its own list.
					searchMusics.clear();
					database.open();
					// Rows are numbered from 1. For example, index 0 becomes "1. " plus the first
					// title.
					for (int i = 0; i < al_searchMusicId.size(); i++)
					{
						searchMusics.add(new MusicListProperty(((i + 1) + ". " + al_searchMusicTitle.get(i)), database.FavoriteExist(preferences.getString("user_GuidId", ""), "" + al_searchMusicId.get(i)), database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_searchMusicId.get(i)),1,1));
					}
					database.close();
				}
				catch (Exception ex)
				{
					
				}
				// The adapter is attached outside the try, so rows built before a failure are
				// still shown.
				musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
				lv_musicList.setAdapter(musicListAdaptor);
    		}
    	});
  		
  		// Switches to the library list, which AllMusicFill reads from Database.
  		rl_muziklerimTab.setOnClickListener(new OnClickListener()
    	{
    		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v)
    		{   
				try
				{
					tabLayoutCoordinateReset();
					rl_muziklerimTab.setBackground(getResources().getDrawable(R.drawable.tab_aktif_radius));
					// pageType is set before the fill so context menus and row buttons act on the
					// library lists.
					pageType = 2;
					database.open();
					AllMusicFill();
					database.close();
				}
				catch (Exception ex)
				{
					
				}
				lv_musicList.setVisibility(View.VISIBLE);
				gv_playList.setVisibility(View.GONE);
    		}
    	});
  		
  		// Switches to the favorites list. FavoriMusicFill also opens and closes the database
  		// itself, inside this bracket.
  		rl_favoriTab.setOnClickListener(new OnClickListener()
    	{
    		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v)
    		{  
				try
				{
					tabLayoutCoordinateReset();
					rl_favoriTab.setBackground(getResources().getDrawable(R.drawable.tab_aktif_radius));
					lv_musicList.setVisibility(View.VISIBLE);
					gv_playList.setVisibility(View.GONE);
	    			pageType = 3;
					database.open();
					FavoriMusicFill();
					database.close();
				}
				catch (Exception ex)
				{
					
				}
    		}
    	});
  		
  		// Shows the playlist grid only; its content was loaded by PlayListFill in onCreate and
  		// after each playlist edit. pageType 4 stays set while a playlist's tracks are opened from
  		// the grid.
  		rl_calmaListesiTab.setOnClickListener(new OnClickListener()
    	{
    		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v)
    		{  
				try
				{
					tabLayoutCoordinateReset();
					rl_calmaListesiTab.setBackground(getResources().getDrawable(R.drawable.tab_aktif_radius));
	    			pageType = 4;
					lv_musicList.setVisibility(View.GONE);
					gv_playList.setVisibility(View.VISIBLE);
				}
				catch (Exception ex)
				{
					
				}
    		}
    	});
  		
  		 // Remembers the scroll position for later restores and loads more search results when the
  		 // list is scrolled to its end.
  		 lv_musicList.setOnScrollListener(new OnScrollListener()
		 {
			 @Override
			 public void onScrollStateChanged(AbsListView view, int scrollState)
			 {
			 }

			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			 {
			    try
				{
					// Read by musicFavoriAddRemove, musicPlayListAddRemove and AsyncTaskSearch to
					// put the user back where they were after the adapter is replaced.
					scrollBarFirstVisibleItem = firstVisibleItem;
				    // Infinite scroll on the search tab: with 20 results, first visible 15 and 5
				    // visible, 15 + 5 == 20 and the next page is requested. The searchState guard
				    // in MusicSearch stops repeated scroll events from starting overlapping
				    // requests.
				    if (al_searchMusicId.size() == (firstVisibleItem + visibleItemCount) && al_searchMusicId.size() > 0 && pageType == 1)
				    	MusicSearch();
				}
			    catch (Exception ex)
				{
			    	// On any failure the soft keyboard is hidden, if a view has focus.
			    	if (getCurrentFocus() != null)
					{
					    //Soft Keyboard is Hide Here
			    	    InputMethodManager inputMethodManager = (InputMethodManager) MusicActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			    	    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			    	}        
				}
			 }
		 });
  		 
  		// Starts playback of the tapped row from whatever list is on screen; taps are ignored
  		// while a track is still preparing.
  		lv_musicList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			 @Override
			 public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
			 {
				 try
				 {
					 if (!musicPreparing)
					 {
						selectPlayingId = position;
						// Stops the current track at once so it does not keep playing while the
						// next one is fetched.
						MediaPlayerControl.stop();
						// Clears the shuffle history so nextMusicPlay's no-repeat shuffle starts
						// fresh for the newly chosen list.
						al_playingIds.clear();
						// From here on next, back and auto-advance follow this list, even if the
						// user switches tabs.
						playingMusicPageType = pageType;
						// The position indexes the id list of the list on screen; ".mp3" is
						// appended to form the file name sent to the service.
						if (playingMusicPageType == 1)
							playingMusicId = "" + al_searchMusicId.get(position) + ".mp3";
						else if (playingMusicPageType == 2)
							playingMusicId = "" + al_allMusicId.get(selectPlayingId) + ".mp3";
						else if (playingMusicPageType == 3)
							playingMusicId = "" + al_favoriMusicId.get(selectPlayingId) + ".mp3";
						else if (playingMusicPageType == 4)
							playingMusicId = "" + al_playListMusicId.get(selectPlayingId) + ".mp3";
						
						// The id is stored even without a connection, but no play task starts; a
						// toast is shown instead.
						if (InternetAccess())
						{
							AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
							asyncTaskMusicPlay.execute();
						}
						else
							Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
					 }
				 }
				 catch (Exception ex)
				 {
	
				 }
			 }
		 });

	    // Toggles pause and resume of the loaded track; before any track has been handed over
	    // (mediaPlayerFull false) the button does nothing.
	    iv_playPause.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					if (mediaPlayerFull)
					{
						if (MediaPlayerControl.isPlaying())
						{
							MediaPlayerControl.pause();
							iv_playPause.setImageResource(R.drawable.pause);
						}
						else
						{
							MediaPlayerControl.start();
							iv_playPause.setImageResource(R.drawable.play);
						}
					}
				}
				catch (Exception ex)
				{
					
				}
			}
		});
	    
	    // Skips to the next track in the list that is playing, not the one on screen. Presses are
	    // ignored while a track prepares, and an empty playing list does nothing.
	    iv_nextMusic.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{  
    			try
    			{
    				 if (!musicPreparing)
					 {
	     				// Each of the four list branches below repeats the same steps on a
	     				// different id list.
	     				if (playingMusicPageType == 1) // Normal Arama
	     				{
	     					if (al_searchMusicId.size() > 0)
	     					{
	     						if (randomType == 1) // Random kapalı
	     						{
	     							// Sequential mode wraps around. For example, in a list of 5
	     							// the index goes from 4 back to 0, and from -1 to 0.
	     							if ((selectPlayingId + 1) >= al_searchMusicId.size())
	     								selectPlayingId = 0;
	     							else
	     								selectPlayingId = selectPlayingId + 1;
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = "" + al_searchMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							// A single-item list must take index 0 directly, because the
	     							// loop below would never find an index different from the
	     							// current one.
	     							if (al_searchMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
		     							do
		     							{
		     								// Draws until the result differs from the current
		     								// index. For example, with 3 items and current index
		     								// 1, only 0 or 2 are accepted. Unlike nextMusicPlay,
		     								// this does not consult the play history.
		     								randomPlayListId = rnd.nextInt(al_searchMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_searchMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     					}
	     				}
	     				else if (playingMusicPageType == 2) // Tüm Müzikler
	     				{
	     					if (al_allMusicId.size() > 0)
	     					{
	     						if (randomType == 1) // Random kapalı
	     						{
	     							if ((selectPlayingId + 1) >= al_allMusicId.size())
	     								selectPlayingId = 0;
	     							else
	     								selectPlayingId = selectPlayingId + 1;
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = "" + al_allMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							if (al_allMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
		     							do
		     							{
		     								randomPlayListId = rnd.nextInt(al_allMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_allMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     					}
	     				}
	     				else if (playingMusicPageType == 3) // Favoriler Listesi
	     				{
	     					if (al_favoriMusicId.size() > 0)
	     					{
	     						if (randomType == 1) // Random kapalı
	     						{
	     							if ((selectPlayingId + 1) >= al_favoriMusicId.size())
	     								selectPlayingId = 0;
	     							else
	     								selectPlayingId = selectPlayingId + 1;
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = "" + al_favoriMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							if (al_favoriMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
		     							do
		     							{
		     								randomPlayListId = rnd.nextInt(al_favoriMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_favoriMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     					}
	     				}
	     				else if (playingMusicPageType == 4) // Calma Listesi
     					{
     						if (al_playListMusicId.size() > 0)
     						{
     							if (randomType == 1) // Random kapalı
	     						{
     								if ((selectPlayingId + 1) >= al_playListMusicId.size())
										selectPlayingId = 0;
									else
										selectPlayingId = selectPlayingId + 1;
									
									MediaPlayerControl.stop(); 
									playingMusicId = "" + al_playListMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							if (al_playListMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
		     							do
		     							{
		     								randomPlayListId = rnd.nextInt(al_playListMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_playListMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										if (!musicPreparing)
										{
											AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
											asyncTaskMusicPlay.execute();
										}
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
     						}
     					}
					 }
    			}
    			catch (Exception ex)
    			{
    				
    			}
    		}
    	});
	    
	    // Steps back in the list that is playing, with the same guards as next.
	    iv_backMusic.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{  
    			try
    			{
    				if (!musicPreparing)
					{
	     				if (playingMusicPageType == 1) // Normal Arama
	     				{
	     					if (al_searchMusicId.size() > 0)
	     					{
	     						if (randomType == 1) // Random kapalı
	     						{
	     							// Going back wraps to the end: index 0, or -1 after a new
	     							// search, becomes size - 1. For example, with 10 results, -1
	     							// becomes 9.
	     							if (selectPlayingId <= 0)
	     								selectPlayingId = al_searchMusicId.size() - 1;
	     							else
		     							selectPlayingId = selectPlayingId - 1;
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_searchMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							// Shuffle in the back direction is the same random pick as
	     							// next; there is no memory of the previous track.
	     							if (al_searchMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
	     								do
		     							{
		     								randomPlayListId = rnd.nextInt(al_searchMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_searchMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     					}
	     				}
	     				else if (playingMusicPageType == 2) // Tüm Müzikler
	     				{
	     					if (al_allMusicId.size() > 0)
	     					{
	     						if (randomType == 1) // Random kapalı
	     						{
	     							if (selectPlayingId <= 0)
	     								selectPlayingId = al_allMusicId.size() - 1;
	     							else
		     							selectPlayingId = selectPlayingId - 1;
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_allMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							if (al_allMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
	     								do
		     							{
		     								randomPlayListId = rnd.nextInt(al_allMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_allMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     					}
	     				}
	     				else if (playingMusicPageType == 3) // Favoriler Listesi
	     				{
	     					if (al_favoriMusicId.size() > 0)
	     					{
	     						if (randomType == 1) // Random kapalı
	     						{
	     							if (selectPlayingId <= 0)
	     								selectPlayingId = al_favoriMusicId.size() - 1;
	     							else
		     							selectPlayingId = selectPlayingId - 1;
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_favoriMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							if (al_favoriMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
	     								do
		     							{
		     								randomPlayListId = rnd.nextInt(al_favoriMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_favoriMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     					}
	     				}
	     				else if (playingMusicPageType == 4) // Calma Listesi
						{
							if (al_playListMusicId.size() > 0)
							{
								if (randomType == 1) // Random kapalı
								{
									if (selectPlayingId <= 0)
										selectPlayingId = al_playListMusicId.size() - 1;
									else
		     							selectPlayingId = selectPlayingId - 1;
									
									MediaPlayerControl.stop(); 
									playingMusicId = al_playListMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
	     						else if (randomType == 2) // Random açık
	     						{
	     							if (al_playListMusicId.size() == 1)
	     								selectPlayingId = 0;
	     							else
	     							{
	     								int randomPlayListId;
	     								do
		     							{
		     								randomPlayListId = rnd.nextInt(al_playListMusicId.size());
		     							} while(randomPlayListId == selectPlayingId); 
		     								
		     							selectPlayingId = randomPlayListId;
	     							}
	     							
	     							MediaPlayerControl.stop(); 
									playingMusicId = al_playListMusicId.get(selectPlayingId) + ".mp3";
									if (InternetAccess())
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
									else
										Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	     						}
							}
						}
					}
    			}
    			catch (Exception ex)
    			{
    				
    			}
    		}
    	});
	    
	    // Loads the playlist grid once at start-up, so the playlist tab and the add-to-playlist
	    // dialog have data before first use.
	    try
    	{
    		database.open();
        	PlayListFill();
        	database.close();
    	}
    	catch (Exception ex)
    	{
    	}

    	// Grid taps: position 0 is the create tile and opens a naming dialog; any other position
    	// opens that playlist's tracks in the list view.
    	gv_playList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	   	{
	     	@Override
	     	public void onItemClick(AdapterView<?> parent,View view, int position, long id)
	     	{
		         try
		         {
		    		if (position == 0)
		    		{
			        	 // play_list_add supplies the EditText; the same layout is reused for
			        	 // renaming in onContextItemSelected.
			        	 LayoutInflater li = LayoutInflater.from(context);
			        	 View promptsView = li.inflate(R.layout.play_list_add, null);

			        	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

			        	alertDialogBuilder.setView(promptsView);
			        	et_playListTitle = (EditText)promptsView.findViewById(R.id.et_playListTitle);

			        	alertDialogBuilder
			        		.setCancelable(true)
			        		.setPositiveButton("Ekle",
			        			new DialogInterface.OnClickListener()
			        		    {
			        				public void onClick(DialogInterface dialog,int id)
			        				{
			        					database.open();
			        					// AddPlaylist returns the new playlist id, which becomes
			        					// playListPId for the server task. The title is kept for
			        					// that task too.
			        					playListPId = database.AddPlaylist(et_playListTitle.getText().toString(),preferences.getString("user_GuidId", ""));
                                        playListTitle = et_playListTitle.getText().toString();
                                        // Refreshes the grid and id lists while the database is
                                        // still open.
                                        PlayListFill();
			        					database.close();
			        					// Mode 1 tells the server to add the playlist; the rename
			        					// path uses 2 and the delete path uses 0.
			        					serverPlayListServerAddRemove = 1;
			        					AsyncTaskPlayListServerProcess asyncTaskPlayListServerProcess = new AsyncTaskPlayListServerProcess();
									    asyncTaskPlayListServerProcess.execute();
		        	     	  	    }
	        	  	  		    });

			        	// create alert dialog
			        	AlertDialog alertD = alertDialogBuilder.create();
			        	alertD.show();
			        	// Keeps the soft keyboard up so the name can be typed at once.
			        	alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    		}
		    		else
		    		{
		    			database.open();
		    			try
	    				{
		    				al_playListMusicId.clear();
		    				al_playListMusicTitle.clear();
		    				searchMusics.clear();
		    				// Grid position minus 1, because of the create tile. For example,
		    				// tapping position 3 opens the playlist at index 2. The id is kept so
		    				// removing a track later reloads the same playlist.
		    				inPlayListId = "" + al_playListId.get(position - 1);
		    				// Expects a JSON object whose "PlayListMusicList" array holds objects
		    				// with "MusicId" and "Title".
		    				jobject = new JSONObject(database.PlayListMusicList(preferences.getString("user_GuidId", ""),"" + al_playListId.get(position - 1)));
		 			    	jarray = jobject.getJSONArray("PlayListMusicList"); // PlayListMusicList
		 			    		
			    		    for (int i = 0; i < jarray.length(); i++)
			    		    {
								 jObje = jarray.getJSONObject(i);
								 al_playListMusicId.add(jObje.getString("MusicId"));
								 al_playListMusicTitle.add(jObje.getString("Title"));
								 // The favorite flag is looked up per track, so the row reflects
								 // the favorites table at the moment the playlist is opened.
								 searchMusics.add(new MusicListProperty(((i + 1) + ". " + jObje.getString("Title")), database.FavoriteExist(preferences.getString("user_GuidId", ""), jObje.getString("MusicId")),0,1,0));
						    }
			    		    gv_playList.setVisibility(View.GONE);
			    		    lv_musicList.setVisibility(View.VISIBLE);
			 			}
			    		catch (Exception ex)
	    				{
			    			// Any failure, such as a missing array, is reported as an empty
			    			// playlist. Rows added before the failure still reach the adapter
			    			// below.
			    			Toast.makeText(getApplicationContext(), "Listede hiç müzik yok.", Toast.LENGTH_LONG).show();
	    				}
			    		musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
						lv_musicList.setAdapter(musicListAdaptor);
			    		database.close();
		    		}
		         }
		         catch (Exception ex)
		         {
	
		         }
	      }
      });
	    
	    // Starting to scroll the grid hides the soft keyboard if a view has focus.
	    gv_playList.setOnScrollListener(new OnScrollListener()
    	{
    		@Override
    		public void onScrollStateChanged(AbsListView gridview, int scrollState)
    		{
    			try
    			{
	   			    if (getCurrentFocus() != null)
					 {
					    //Soft Keyboard is Hide Here
	    			    InputMethodManager inputMethodManager = (InputMethodManager) MusicActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    			    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					 }        
    			}
    			catch (Exception ex)
    			{
    				
    			}
    		}
    		
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
    		{
    		}
    	});
	    
	    // Cycles through 1 (off), 2 (repeat one) and 3 (repeat all), then sets the matching icon.
	    // nextMusicPlay reads the value when a track ends.
	    iv_repeatType.setOnClickListener(new OnClickListener()
    	{
    		@SuppressLint("NewApi")
    		public void onClick(View v)
    		{  
    			if (repeatType == 1)
        			repeatType = 2;
        		else if (repeatType == 2)
        			repeatType = 3;
        		else if (repeatType == 3)
        			repeatType = 1;
    			
    			if (repeatType == 1)
        			iv_repeatType.setImageResource(R.drawable.repeat_off);
        		else if (repeatType == 2)
        			iv_repeatType.setImageResource(R.drawable.repeat_one);
        		else if (repeatType == 3)
        			iv_repeatType.setImageResource(R.drawable.repeat_all);
				   
    		}
    	});
	    
	    // Toggles shuffle between 1 (off) and 2 (on); next, back, auto-advance and error skipping
	    // read it on their next call.
	    iv_randomType.setOnClickListener(new OnClickListener()
    	{
    		@SuppressLint("NewApi")
    		public void onClick(View v)
    		{  
    			if (randomType == 1)
    				randomType = 2;
    			else if (randomType == 2)
    				randomType = 1;
    			
    			if (randomType == 1)
    				iv_randomType.setImageResource(R.drawable.random_off);
        		else if (randomType == 2)
        			iv_randomType.setImageResource(R.drawable.random_on);
    		}
    	});

	    // Hides a keyboard that may have been raised while the screen was set up.
	    if (getCurrentFocus() != null)
		{
		    //Soft Keyboard is Hide Here
    	    InputMethodManager inputMethodManager = (InputMethodManager) MusicActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	}
	    
	    try
    	{
    		// Both lists get long-press menus, which onCreateContextMenu tells apart by view id.
    		registerForContextMenu(lv_musicList);
    		registerForContextMenu(gv_playList);
    	}
    	catch (Exception ex)
    	{
    	}
	}

	/**
	 * Builds the long-press menu and stores the pressed position in a field, because
	 * onContextItemSelected has no other way to learn which item it is about. Group 0 holds the
	 * playlist items (1 edit, 2 delete); group 1 holds the row remove item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		try
    	{
			if (v.getId()== R.id.gv_playList)
			{
				super.onCreateContextMenu(menu, v, menuInfo);
				
				AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo; 
				// The raw grid position is stored; 0 is the create tile, and onContextItemSelected
				// ignores it.
				deletedSelectPlayListId = acmi.position;
				
				menu.setHeaderTitle("Bir İşlem Seçin");
				menu.add(0, 1, 0, "Düzenle");
				menu.add(0, 2, 0, "Sil");
			}
    		else if (v.getId()== R.id.lv_musicList)
			{
				super.onCreateContextMenu(menu, v, menuInfo);
				
				AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo; 
				// The position indexes the id list that matches pageType at the time the item is
				// picked.
				deletedMusicIndex = acmi.position;
				
				menu.add(1, 1, 0, "Kaldır");
			}
    	}
    	catch (Exception ex)
    	{
    	}
	}
	
	/**
	 * Carries out the chosen menu item. Group 0 renames or deletes a playlist; group 1 removes a
	 * row in a way that depends on which list is shown. Every path returns true, so the menu event
	 * counts as handled even after a caught failure.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		try
        {
        	if (item.getGroupId() == 0)
        	{
    			if (item.getItemId() == 1)
    			{
    				// Position 0 is the create tile, so editing it is skipped; other positions map
    				// to list index position - 1.
    				if (deletedSelectPlayListId != 0)
            		{
    					 LayoutInflater li = LayoutInflater.from(context);
   			        	 View promptsView = li.inflate(R.layout.play_list_add, null);
   	
   			        	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
   	
   			        	alertDialogBuilder.setView(promptsView);
   			        	et_playListTitle = (EditText)promptsView.findViewById(R.id.et_playListTitle);
   			        	// Prefills the current title. For example, grid position 2 reads
   			        	// al_playListTitle index 1.
   			        	et_playListTitle.setText("" + al_playListTitle.get(deletedSelectPlayListId-1));
   	
   			        	alertDialogBuilder
   			        		.setCancelable(true)
   			        		.setPositiveButton("Güncelle",
   			        			new DialogInterface.OnClickListener()
   			        		    {
   			        				public void onClick(DialogInterface dialog,int id)
   			        				{
   			        					database.open();
   			        					// Renames locally first; the id is read before
   			        					// PlayListFill rebuilds the lists, so it still refers to
   			        					// the renamed playlist.
   			        					database.PlayListUpdate("" + al_playListId.get(deletedSelectPlayListId-1),et_playListTitle.getText().toString());
   			        					playListPId = al_playListId.get(deletedSelectPlayListId-1).toString();
                                        playListTitle = et_playListTitle.getText().toString();
                                        PlayListFill();
   			        					database.close();
   			        					// Mode 2 tells the server to update the playlist title.
   			        					serverPlayListServerAddRemove = 2;
   			        					AsyncTaskPlayListServerProcess asyncTaskPlayListServerProcess = new AsyncTaskPlayListServerProcess();
   										asyncTaskPlayListServerProcess.execute();
   			        	     	 		}
   			        	  	  });
   	
   			        	// create alert dialog
   			        	AlertDialog alertD = alertDialogBuilder.create();
   			        	alertD.show();
            		}
    			}
    			else if (item.getItemId() == 2 && deletedSelectPlayListId != 0)
    			{
    				// Deletes locally, then reads the id before PlayListFill rebuilds
    				// al_playListId. Reading it after the refill would pick whatever playlist then
    				// sits at that index.
    				database.open();
            		database.PlayListDelete("" + al_playListId.get(deletedSelectPlayListId-1));
            		playListPId = al_playListId.get(deletedSelectPlayListId-1).toString();
            		PlayListFill();
            		database.close();
            		// Mode 0 tells the server to remove the playlist.
            		serverPlayListServerAddRemove = 0;
            		AsyncTaskPlayListServerProcess asyncTaskPlayListServerProcess = new AsyncTaskPlayListServerProcess();
	        		asyncTaskPlayListServerProcess.execute();
    			}
        	}
        	else if (item.getGroupId() == 1)
        	{
        		if (item.getItemId() == 1)
        		{
        			// On the library list, removing a track deletes both its favorite entry and
        			// its playlist membership, and both removals are sent to the server with mode
        			// 0.
        			if (pageType == 2)
        			{
        				database.open();
                		database.FavoriteDelete("" + al_allMusicId.get(deletedMusicIndex),preferences.getString("user_GuidId", ""));
                		// Runs before PlayListMusicDeleteByUser so the playlist id is looked up
                		// while the membership still exists.
                		playListPId = database.MusicToPlayListIndex("" + al_allMusicId.get(deletedMusicIndex));
                		database.PlayListMusicDeleteByUser("" + preferences.getString("user_GuidId", ""),"" + al_allMusicId.get(deletedMusicIndex));
                		try
                		{
                			// Removes an ".mp3" suffix if present; ids already without one pass
                			// through unchanged.
                			serverFavoriteServerId = al_allMusicId.get(deletedMusicIndex).toString().replace(".mp3","");
                			serverMusicId = al_allMusicId.get(deletedMusicIndex).toString().replace(".mp3","");
                		}
                		catch (Exception ex)
                		{
                			
                		}
                	    // Refreshes the library rows after the ids above were read, since the
                	    // refill clears and reloads al_allMusicId.
                	    AllMusicFill();
                	    database.close();
                	    serverFavoriteServerAddRemove = 0;
                	    serverPlayListServerAddRemove = 0;
                	    AsyncTaskFavoriteServerProcess asyncTaskServerProcess = new AsyncTaskFavoriteServerProcess();
    					asyncTaskServerProcess.execute();
    					AsyncTaskPlayListMusicServerProcess asyncTaskPlayListMusicServerProcess = new AsyncTaskPlayListMusicServerProcess();
    					asyncTaskPlayListMusicServerProcess.execute();
        			}
        			else if (pageType == 3)
        			{
        				// On the favorites list, removing a track only deletes its favorite entry.
        				database.open();
                		database.FavoriteDelete("" + al_favoriMusicId.get(deletedMusicIndex),preferences.getString("user_GuidId", ""));
                		try
                		{
                			serverFavoriteServerId = al_favoriMusicId.get(deletedMusicIndex).toString().replace(".mp3","");
                		}
                		catch (Exception ex)
                		{
                			
                		}
                		FavoriMusicFill();
                		database.close();
                		serverFavoriteServerAddRemove = 0;
                		AsyncTaskFavoriteServerProcess asyncTaskServerProcess = new AsyncTaskFavoriteServerProcess();
						asyncTaskServerProcess.execute();
        			}
        			else if (pageType == 4)
        			{
        				// On an opened playlist, removing a track deletes it from inPlayListId and
        				// reloads that playlist's rows in place.
        				database.open();
        				try
        				{
        					database.PlayListMusicDelete(inPlayListId,"" + al_playListMusicId.get(deletedMusicIndex));
        					playListPId = inPlayListId;
        					try
        					{
        						serverMusicId = al_playListMusicId.get(deletedMusicIndex).toString().replace(".mp3","");
        					}
        					catch (Exception ex)
        					{
        						
        					}
	        				
	        				// The three lists are cleared together so ids, titles and rows keep
	        				// matching indices after the reload.
	        				al_playListMusicId.clear();
	        				al_playListMusicTitle.clear();
	        				searchMusics.clear();
	        				jobject = new JSONObject(database.PlayListMusicList(preferences.getString("user_GuidId", ""),"" + inPlayListId));
	    				    jarray = jobject.getJSONArray("PlayListMusicList"); // PlayListMusicList
	    				    for (int i = 0; i < jarray.length(); i++)
	    				{
							 jObje = jarray.getJSONObject(i);
							 al_playListMusicId.add(jObje.getString("MusicId"));
							 al_playListMusicTitle.add(jObje.getString("Title"));
							 searchMusics.add(new MusicListProperty(((i + 1) + ". " + jObje.getString("Title")), database.FavoriteExist(preferences.getString("user_GuidId", ""), jObje.getString("MusicId")),0,1,0));
						}
        				}
        				catch (Exception ex)
        				{
        					
        				}
						// The adapter is attached even if the reload failed part way.
						musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
						lv_musicList.setAdapter(musicListAdaptor);
        				database.close();
        				// Mode 0 with playListPId and serverMusicId tells the server to remove
        				// this track from the playlist.
        				serverPlayListServerAddRemove = 0;
        				AsyncTaskPlayListMusicServerProcess asyncTaskPlayListMusicServerProcess = new AsyncTaskPlayListMusicServerProcess();
						asyncTaskPlayListMusicServerProcess.execute();
        			}
        		}
        	}
        }
        catch (Exception ex)
        {
        	
        }
        return true;
	}

	/**
	 * Tracks the hardware keyboard: when one is exposed, keyboardFocus blocks MusicSearch until a
	 * search action or icon press clears it again.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
			keyboardFocus = true;
		else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
			keyboardFocus = false;
	}
	
	/**
	 * Turns a touch on the slider into a seek; every touch on a delegated view is reported as
	 * consumed.
	 */
	@Override
    public boolean onTouch(View view, MotionEvent event)
	{
        switch(view.getId()) // Listen touch on sliderview.
        {   
	        case R.id.musicSeekBar:
                // Converts the 0..100 scaled value to milliseconds. For example, 25 on a 200,000
                // ms track gives 25 * 200,000 / 100 = 50,000 ms.
                MediaPlayerControl.seekTo(musicSeekBar.getScaledValue()* MediaPlayerControl.getDuration()/100); //jump to pressed position
                break;
        }
        return true;
    }
	
	//region TabLayout Coordinate Reset
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void tabLayoutCoordinateReset()
	{
		// Marks all four tabs inactive; each caller then gives its own tab the active background,
		// so exactly one tab looks selected.
		rl_searchTab.setBackground(getResources().getDrawable(R.drawable.tab_pasif_radius));
		rl_muziklerimTab.setBackground(getResources().getDrawable(R.drawable.tab_pasif_radius));
		rl_favoriTab.setBackground(getResources().getDrawable(R.drawable.tab_pasif_radius));
		rl_calmaListesiTab.setBackground(getResources().getDrawable(R.drawable.tab_pasif_radius));
	}
	//endregion
	
	//region MusicSearch
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void MusicSearch()
	{
		 // Starts a search only for non-empty text, when no request is in flight and the
		 // hardware-keyboard flag is clear. Each call fetches the page after searchPageIndis, and
		 // results are appended; callers that want a new query clear the lists first.
		 if (!searchText.equals("") && searchState == false && keyboardFocus == false)
		 {
			 // execute runs onPreExecute right away, which sets searchState before this method
			 // returns and so blocks a second call.
			 AsyncTaskSearch asyncTaskSearch = new AsyncTaskSearch();
			 asyncTaskSearch.execute();
			 tabLayoutCoordinateReset();
			 rl_searchTab.setBackground(getResources().getDrawable(R.drawable.tab_aktif_radius));
			 lv_musicList.setVisibility(View.VISIBLE);
			 gv_playList.setVisibility(View.GONE);
			 // Switches to the search tab, so results are visible whichever tab was active.
			 pageType = 1;
		 }
	}
	//endregion
	
	//region Favorite List Fill
	private void FavoriMusicFill()
	{
		// Reads a JSON object whose "FavoriteList" array holds "MusicId" and "Title". It is read
		// before this method's own open(); the tab and context-menu callers have already opened
		// the database.
		String favoriteMusicListJSON = database.FavoriteList(preferences.getString("user_GuidId", "")); // FavoriteList
		al_favoriMusicId.clear();
		al_favoriMusicTitle.clear();
		searchMusics.clear();
		database.open();
		try
		{
    		// Favorite ids, titles and rows are cleared above and refilled here together, keeping
    		// their indices aligned.
    		jobject = new JSONObject(favoriteMusicListJSON);
 		    jarray = jobject.getJSONArray("FavoriteList"); // FavoriteList
 		    	
	 		for (int i = 0; i < jarray.length(); i++)
	 		{
				 jObje = jarray.getJSONObject(i);
				 al_favoriMusicId.add(jObje.getString("MusicId"));
				 al_favoriMusicTitle.add(jObje.getString("Title"));
				 // Each row's playlist flag is checked with the id just added at index i.
				 searchMusics.add(new MusicListProperty(((i + 1) + ". " + jObje.getString("Title")),0,database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_favoriMusicId.get(i)),0,1));
			}
 		}
		catch (Exception ex)
		{
			
		}
 		// The adapter is attached even after a parse failure, showing the rows built so far or
 		// none.
 		musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
		lv_musicList.setAdapter(musicListAdaptor);
		// Closes the connection this method opened; callers then close again in their own bracket.
		database.close();
	}
	//endregion 
    
    //region All Music Fill
	private void AllMusicFill()
	{
		try
		{
			// Expects an "AllMusic" array whose entries carry "MusicId", "Title" and
			// numeric-string "Favorite" and "PlayList" flags. A non-numeric flag makes
			// Integer.parseInt throw, which ends the loop and keeps only the earlier rows.
			String AllMusicJSon = database.AllMusicList(preferences.getString("user_GuidId", "")); // AllMusic
			al_allMusicId.clear();
			al_allMusicTitle.clear();
			searchMusics.clear();
			jobject = new JSONObject(AllMusicJSon);
			jarray = jobject.getJSONArray("AllMusic"); // AllMusic
				
		    for (int i = 0; i < jarray.length(); i++)
		    {
				 jObje = jarray.getJSONObject(i);
				 al_allMusicId.add(jObje.getString("MusicId"));
				 al_allMusicTitle.add(jObje.getString("Title"));
				 searchMusics.add(new MusicListProperty(((i + 1) + ". " + jObje.getString("Title")), Integer.parseInt(jObje.getString("Favorite")),Integer.parseInt(jObje.getString("PlayList")),1,1));
			}
		}
		catch (Exception ex)
		{
		}
	    // Attached after the try, so the list is replaced even when the query or parse failed.
	    musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
		lv_musicList.setAdapter(musicListAdaptor);
	}
	//endregion
	
	//region Play List Fill
    private void PlayListFill()
    {
    	try
        {
    		// Rebuilds the grid: the create tile is added first at position 0, then one tile per
    		// stored playlist from the "PlayList" array with "Id" and "Title". The id and title
    		// lists line up with grid position minus 1.
    		playlists.clear();
    		playlists.add(new PlayListProperty("Çalma Listesi Oluştur",1));
            al_playListId.clear();
            al_playListTitle.clear();
            // Reads every stored playlist; unlike the other queries, no user id is passed.
            String playListJSon = database.PlayListList(); // PlayList
        	jobject = new JSONObject(playListJSon);
        	jarray = jobject.getJSONArray("PlayList"); // PlayList
        	
        	for (int i = 0; i < jarray.length(); i++)
    		{
    			jObje = jarray.getJSONObject(i);
    			al_playListId.add(jObje.getString("Id"));
    			al_playListTitle.add(jObje.getString("Title"));
    		    playlists.add(new PlayListProperty(jObje.getString("Title"),0));
    		}
        }
        catch (Exception ex)
        {
            
    	}
    	
    	// A new adapter is set each time, and the grid is shown in two columns.
    	gv_playList.setAdapter(new PlayListAdapter(MusicActivity.this, playlists));
    	gv_playList.setNumColumns(2);
    }
	//endregion
	
	//region Internet Access
	private boolean InternetAccess()
	{
        // Counts as connected only when an active network exists and reports itself both available
        // and connected; any exception, such as a missing service, yields false.
        boolean Access = false;
        try
        {
        	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())
        		Access = true;
        }
        catch (Exception ex)
        {
        }
        return Access;
    }
	//endregion

	//region Favori List Add/Rmove Process
    public void musicFavoriAddRemove(View v)
	{
		// Toggles the favorite state of the row that holds the tapped view, refreshes the rows of
		// the current list and mirrors the change to the server. Only pageType 1, 2 and 4 rebuild
		// rows here; the server call runs in every case.
		try
    	{
			searchMusics.clear();
			// Assumes the tapped view sits directly inside the row view, since the row position is
			// looked up through its parent.
			int position = lv_musicList.getPositionForView((View) v.getParent());
			database.open();
    	    
    	    if (pageType == 1)
    	    {
    	    	// AddRemoveFavorite returns a value that becomes the server mode for this change.
    	    	serverFavoriteServerAddRemove = database.AddRemoveFavorite("" + al_searchMusicId.get(position),"" + al_searchMusicTitle.get(position),preferences.getString("user_GuidId", ""));
    	    	try
        		{
    	    		serverFavoriteServerId = al_searchMusicId.get(position).toString().replace(".mp3","");
        		}
        		catch (Exception ex)
        		{
        			
        		}
    	    	for (int i = 0; i < al_searchMusicId.size(); i++)
				 {
					 searchMusics.add(new MusicListProperty(((i + 1) + ". " + al_searchMusicTitle.get(i)), database.FavoriteExist(preferences.getString("user_GuidId", ""), "" + al_searchMusicId.get(i)),database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_searchMusicId.get(i)),1,1));
				 }
    	    }
    	    else if (pageType == 2)
    	    {
    	    	serverFavoriteServerAddRemove = database.AddRemoveFavorite("" + al_allMusicId.get(position),"" + al_allMusicTitle.get(position),preferences.getString("user_GuidId", ""));
    	    	try
        		{
    	    		serverFavoriteServerId = al_allMusicId.get(position).toString().replace(".mp3","");
        		}
        		catch (Exception ex)
        		{
        			
        		}
    	    	// The library is reloaded from Database because its rows carry flags stored there,
    	    	// not looked up per row.
    	    	al_allMusicId.clear();
   			 	al_allMusicTitle.clear();
   			 	
   			 	jobject = new JSONObject(database.AllMusicList(preferences.getString("user_GuidId", ""))); // AllMusic
   			 	
   			 	jarray = jobject.getJSONArray("AllMusic"); // AllMusic
   			 	
   			 	for (int i = 0; i < jarray.length(); i++)
   			 	{
   				 jObje = jarray.getJSONObject(i);
   				 	
					 al_allMusicId.add(jObje.getString("MusicId"));
					 al_allMusicTitle.add(jObje.getString("Title"));
					 searchMusics.add(new MusicListProperty(((i + 1) + ". " + jObje.getString("Title")), Integer.parseInt(jObje.getString("Favorite")),Integer.parseInt(jObje.getString("PlayList")),1,1));
				}
    	    }
    	    else if (pageType == 4)
    	    {
    	    	// On a playlist, the favorite toggle uses the opened playlist's lists, and rows
    	    	// are rebuilt from them with fresh lookups.
    	    	serverFavoriteServerAddRemove = database.AddRemoveFavorite("" + al_playListMusicId.get(position),"" + al_playListMusicTitle.get(position),preferences.getString("user_GuidId", ""));
    	    	try
        		{
    	    		serverFavoriteServerId = al_playListMusicId.get(position).toString().replace(".mp3","");
        		}
        		catch (Exception ex)
        		{
        			
        		}
    	    	for (int i = 0; i < al_playListMusicId.size(); i++)
				 {
					 searchMusics.add(new MusicListProperty(((i + 1) + ". " + al_playListMusicTitle.get(i)), database.FavoriteExist(preferences.getString("user_GuidId", ""), "" + al_playListMusicId.get(i)),database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_playListMusicId.get(i)),1,0));
				 }
    	    }
    	    musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
			lv_musicList.setAdapter(musicListAdaptor);
    	    database.close();
    	    
    	    // Replacing the adapter scrolls to the top, so the last remembered first visible row
    	    // is restored.
    	    if (scrollBarFirstVisibleItem > 0)
    	    	lv_musicList.setSelection(scrollBarFirstVisibleItem);
    	    
    	    // Sends serverFavoriteServerId with the mode returned above.
    	    AsyncTaskFavoriteServerProcess asyncTaskFavoriteServerProcess = new AsyncTaskFavoriteServerProcess();
			asyncTaskFavoriteServerProcess.execute();
    	}
    	catch (Exception ex)
    	{
    		
    	}
	}
	//endregion

	//region Playlist Add/Remove Process
    public void musicPlayListAddRemove(View v)
	{
    	// Shows a single-choice dialog of playlists for the tapped row; picking one adds the track
    	// to it or moves it there, then refreshes rows and informs the server. The row position is
    	// kept in a field so the dialog's click handler can read it later.
    	playListToMusicId = lv_musicList.getPositionForView((View) v.getParent());
    	// -1 means no preselected item in the dialog.
    	int selectedIndex = -1;
    	
    	database.open();
        // Asks Database which playlist already holds this track, so the dialog can preselect it.
        if (pageType == 1)
        	playListId = "" + database.MusicToPlayListIndex("" + al_searchMusicId.get(playListToMusicId));
	    else if (pageType == 2)
	        playListId = "" + database.MusicToPlayListIndex("" + al_allMusicId.get(playListToMusicId));
	    else if (pageType == 3)
	        playListId = "" + database.MusicToPlayListIndex("" + al_favoriMusicId.get(playListToMusicId));
	    else if (pageType == 4)
	    	playListId = "" + database.MusicToPlayListIndex("" + al_playListMusicId.get(playListToMusicId));
        
	    // Turns that playlist id into a dialog index. For example, if the track is in the playlist
	    // stored at al_playListId index 2, item 2 is preselected.
	    for(int i = 0; i < al_playListId.size(); i++)  
        {
        	if (playListId.equals("" + al_playListId.get(i)))
        		selectedIndex = i;
        }
        database.close();
	    
        // With no playlists, a toast asks the user to create one first.
        if (al_playListTitle.size() > 0)
        {
        	// Titles keep the same order as al_playListId, so the clicked item index picks the
        	// matching id.
        	CharSequence[] cs_playLists = new String[al_playListTitle.size()];
            for(int i = 0; i < al_playListTitle.size(); i++)  
            {
            	cs_playLists[i] = "" + al_playListTitle.get(i);
            }
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Bir liste seç");
        	builder.setSingleChoiceItems(cs_playLists, selectedIndex, new DialogInterface.OnClickListener()
        	{
			    public void onClick(DialogInterface dialog, int item)
			    {
			    	database.open();
			    	// Each page branch writes the membership, records serverMusicId and rebuilds
			    	// that list's rows with fresh favorite and playlist flags.
			    	if (pageType == 1)
	        	    {
	        	    	database.AddUpdatePlayListMusic("" + al_playListId.get(item),"" + al_searchMusicId.get(playListToMusicId),"" + al_searchMusicTitle.get(playListToMusicId),preferences.getString("user_GuidId", ""));
	        	    	serverMusicId = al_searchMusicId.get(playListToMusicId).toString();
	        	    	searchMusics.clear();
	        	    	for (int i = 0; i < al_searchMusicId.size(); i++)
        				{
	        				searchMusics.add(new MusicListProperty(((i + 1) + ". " + al_searchMusicTitle.get(i)), database.FavoriteExist(preferences.getString("user_GuidId", ""), "" + al_searchMusicId.get(i)),database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_searchMusicId.get(i)),1,1));
        				}
	        	    }
	        	    else if (pageType == 2)
	        	    {
	        	    	database.AddUpdatePlayListMusic("" + al_playListId.get(item),"" + al_allMusicId.get(playListToMusicId),"" + al_allMusicTitle.get(playListToMusicId),preferences.getString("user_GuidId", ""));
	        	    	serverMusicId = al_allMusicId.get(playListToMusicId).toString();
	        	    	searchMusics.clear();
	        	    	for (int i = 0; i < al_allMusicId.size(); i++)
           			    {
	        	    		searchMusics.add(new MusicListProperty(((i + 1) + ". " + al_allMusicTitle.get(i)), database.FavoriteExist(preferences.getString("user_GuidId", ""), "" + al_allMusicId.get(i)),database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_allMusicId.get(i)),1,1));
           				}
	        	    }
	        	    else if (pageType == 3)
	        	    {
	        	    	database.AddUpdatePlayListMusic("" + al_playListId.get(item),"" + al_favoriMusicId.get(playListToMusicId),"" + al_favoriMusicTitle.get(playListToMusicId),preferences.getString("user_GuidId", ""));
	        	    	serverMusicId = al_favoriMusicId.get(playListToMusicId).toString();
	        	    	searchMusics.clear();
	        	    	for (int i = 0; i < al_favoriMusicId.size(); i++)
           			    {
	        	    		searchMusics.add(new MusicListProperty(((i + 1) + ". " + al_favoriMusicTitle.get(i)), database.FavoriteExist(preferences.getString("user_GuidId", ""), "" + al_favoriMusicId.get(i)),database.PlayListMusicExist(preferences.getString("user_GuidId", ""), "" + al_favoriMusicId.get(i)),0,1));
           				}
	        	    }
			    	musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
					lv_musicList.setAdapter(musicListAdaptor);
	        	    database.close();
	        	    // Closes the dialog passed in and then the stored playListDialog.
	        	    dialog.dismiss();
	        	    if (scrollBarFirstVisibleItem > 0)
		    	    	lv_musicList.setSelection(scrollBarFirstVisibleItem);
	        	    playListDialog.dismiss();
	        	    // Mode 1 with the chosen playlist id and serverMusicId tells the server to add
	        	    // the track.
	        	    serverPlayListServerAddRemove = 1;
	        	    playListPId = al_playListId.get(item).toString();
	        	    AsyncTaskPlayListMusicServerProcess asyncTaskPlayListMusicServerProcess = new AsyncTaskPlayListMusicServerProcess();
					asyncTaskPlayListMusicServerProcess.execute();
			    }       
        	});
        	playListDialog = builder.create();
        	playListDialog.show();
        }
        else
        	Toast.makeText(getApplicationContext(), "Eklenecek hiçbir çalma listesi yok, en az 1 adet liste oluşturmalısın.", Toast.LENGTH_LONG).show();
	}
    //endregion
	
    //region nextMusicPlay
	private void nextMusicPlay()
	{
		// Auto-advance, called by the poller when a track reaches its end. Repeat one restarts the
		// track; otherwise the next index is sequential or a shuffle pick that avoids already
		// played ids. With repeat off, playback stops after the last track.
		try
    	{
			// Does nothing while a track is preparing, so repeated end-of-track ticks cannot start
			// several tasks.
			if (!musicPreparing)
			{
				if (playingMusicPageType == 1 ) // Normal Arama
				{	
					if (repeatType == 2) // Play One
					{
						// Repeat one seeks to 1 ms and keeps the same player, with no new
						// download.
						MediaPlayerControl.seekTo(1);
					}
					else if (repeatType == 1 || repeatType == 3) // Repeat off - Repeat All
					{
						if (randomType == 1) // Random kapalı
						{
							// Sequential mode: with repeat all the last index wraps to 0;
							// otherwise the index moves on. For example, in a list of 5, index 4
							// becomes 0 with repeat all and 5 with repeat off.
							if (al_searchMusicId.size() == (selectPlayingId + 1) && repeatType == 3)
								selectPlayingId = 0;
							else
								selectPlayingId++;
							
							// The range check ends playback after the last track when repeat is
							// off; continuing the example, 5 + 1 <= 5 fails and nothing new is
							// started.
							if ((selectPlayingId +  1) <= al_searchMusicId.size())
							{
								MediaPlayerControl.stop(); 
								playingMusicId = al_searchMusicId.get(selectPlayingId) + ".mp3";
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
						else if (randomType == 2)  // Random açık
						{	
							// Repeat all with shuffle clears the history once it holds as many ids
							// as the list, so a new round can begin.
							if (repeatType == 3 && al_playingIds.size() >= al_searchMusicId.size())
								al_playingIds.clear();
							
							// With repeat off and every track played, no further track is chosen.
							if (al_playingIds.size() < al_searchMusicId.size())
							{
								// Collects the ids of this list not yet in the history, comparing
								// without the ".mp3" suffix.
								ArrayList al_calmamisSarkilar = new ArrayList();
								boolean exist;
								for (int i = 0; i < al_searchMusicId.size(); i++)
								{
									exist = false;
									for (int x = 0; x < al_playingIds.size(); x++)
									{
										if (al_searchMusicId.get(i).toString().replace(".mp3", "").equals(al_playingIds.get(x).toString().replace(".mp3", "")))
										{
											exist = true;
											break;
										}
									}
									
									if (!exist)
										al_calmamisSarkilar.add(al_searchMusicId.get(i).toString());
								}
								
								MediaPlayerControl.stop();
								// Picks uniformly among the unplayed ids. For example, with ids A,
								// B, C and history [B], the pick is A or C.
								playingMusicId = "" + al_calmamisSarkilar.get(rnd.nextInt(al_calmamisSarkilar.size())) + ".mp3";
									
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										// Şarkı indisi atanıyor...
										for (int i = 0; i < al_searchMusicId.size(); i++)  
										{
											// Finds the picked id's index so the title lookup in
											// onPreExecute and later next/back presses work from
											// this track.
											if (al_searchMusicId.get(i).equals(playingMusicId.replace(".mp3", "")))
												selectPlayingId = i;
										}
										
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if (playingMusicPageType == 2) // Tüm Müzikler
				{	
					// The library, favorites and playlist branches below repeat the search-list
					// logic on their own id lists.
					if (repeatType == 2) // Play One
					{
						MediaPlayerControl.seekTo(1);
					}
					else if (repeatType == 1 || repeatType == 3) // Repeat off - Repeat All
					{
						if (randomType == 1) // Random kapalı
						{
							if (al_allMusicId.size() == (selectPlayingId + 1) && repeatType == 3)
								selectPlayingId = 0;
							else
								selectPlayingId++;
							
							if ((selectPlayingId +  1) <= al_allMusicId.size())
							{
								MediaPlayerControl.stop(); 
								playingMusicId = "" + al_allMusicId.get(selectPlayingId) + ".mp3";
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
						else if (randomType == 2)  // Random açık
						{	
							if (repeatType == 3 && al_playingIds.size() >= al_allMusicId.size())
								al_playingIds.clear();
							
							if (al_playingIds.size() < al_allMusicId.size())
							{
								ArrayList al_calmamisSarkilar = new ArrayList();
								boolean exist;
								for (int i = 0; i < al_allMusicId.size(); i++)
								{
									exist = false;
									for (int x = 0; x < al_playingIds.size(); x++)
									{
										if (al_allMusicId.get(i).toString().replace(".mp3", "").equals(al_playingIds.get(x).toString().replace(".mp3", "")))
										{
											exist = true;
											break;
										}
									}
									
									if (!exist)
										al_calmamisSarkilar.add(al_allMusicId.get(i).toString());
								}
								
								MediaPlayerControl.stop();
								playingMusicId = "" + al_calmamisSarkilar.get(rnd.nextInt(al_calmamisSarkilar.size())) + ".mp3";
									
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										// Şarkı indisi atanıyor...
										for (int i = 0; i < al_allMusicId.size(); i++)  
										{
											if (al_allMusicId.get(i).equals(playingMusicId.replace(".mp3", "")))
												selectPlayingId = i;
										}
										
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if (playingMusicPageType == 3) // Farorilerim
				{	
					if (repeatType == 2) // Play One
					{
						MediaPlayerControl.seekTo(1);
					}
					else if (repeatType == 1 || repeatType == 3) // Repeat off - Repeat All
					{
						if (randomType == 1) // Random kapalı
						{
							if (al_favoriMusicId.size() == (selectPlayingId + 1) && repeatType == 3)
								selectPlayingId = 0;
							else
								selectPlayingId++;
							
							if ((selectPlayingId +  1) <= al_favoriMusicId.size())
							{
								MediaPlayerControl.stop(); 
								playingMusicId = "" + al_favoriMusicId.get(selectPlayingId) + ".mp3";
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
						else if (randomType == 2)  // Random açık
						{	
							if (repeatType == 3 && al_playingIds.size() >= al_favoriMusicId.size())
								al_playingIds.clear();
							
							if (al_playingIds.size() < al_favoriMusicId.size())
							{
								ArrayList al_calmamisSarkilar = new ArrayList();
								boolean exist;
								for (int i = 0; i < al_favoriMusicId.size(); i++)
								{
									exist = false;
									for (int x = 0; x < al_playingIds.size(); x++)
									{
										if (al_favoriMusicId.get(i).toString().replace(".mp3", "").equals(al_playingIds.get(x).toString().replace(".mp3", "")))
										{
											exist = true;
											break;
										}
									}
									
									if (!exist)
										al_calmamisSarkilar.add(al_favoriMusicId.get(i).toString());
								}
								
								MediaPlayerControl.stop();
								playingMusicId = "" + al_calmamisSarkilar.get(rnd.nextInt(al_calmamisSarkilar.size())) + ".mp3";
									
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										// Şarkı indisi atanıyor...
										for (int i = 0; i < al_favoriMusicId.size(); i++)  
										{
											if (al_favoriMusicId.get(i).equals(playingMusicId.replace(".mp3", "")))
												selectPlayingId = i;
										}
										
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if (playingMusicPageType == 4) // Calma Listesi
				{	
					if (repeatType == 2) // Play One
					{
						MediaPlayerControl.seekTo(1);
					}
					else if (repeatType == 1 || repeatType == 3) // Repeat off - Repeat All
					{
						if (randomType == 1) // Random kapalı
						{
							if (al_playListMusicId.size() == (selectPlayingId + 1) && repeatType == 3)
								selectPlayingId = 0;
							else
								selectPlayingId++;
							
							if ((selectPlayingId +  1) <= al_playListMusicId.size())
							{
								MediaPlayerControl.stop(); 
								playingMusicId = "" + al_playListMusicId.get(selectPlayingId) + ".mp3";
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
						else if (randomType == 2)  // Random açık
						{	
							if (repeatType == 3 && al_playingIds.size() >= al_playListMusicId.size() )
								al_playingIds.clear();
							
							if (al_playingIds.size() < al_playListMusicId.size())
							{
								ArrayList al_calmamisSarkilar = new ArrayList();
								boolean exist;
								for (int i = 0; i < al_playListMusicId.size(); i++)
								{
									exist = false;
									for (int x = 0; x < al_playingIds.size(); x++)
									{
										if (al_playListMusicId.get(i).toString().replace(".mp3", "").equals(al_playingIds.get(x).toString().replace(".mp3", "")))
										{
											exist = true;
											break;
										}
									}
									
									if (!exist)
										al_calmamisSarkilar.add(al_playListMusicId.get(i).toString());
								}
								
								MediaPlayerControl.stop();
								playingMusicId = "" + al_calmamisSarkilar.get(rnd.nextInt(al_calmamisSarkilar.size())) + ".mp3";
									
								if (InternetAccess())
								{
									if (!musicPreparing)
									{
										// Şarkı indisi atanıyor...
										for (int i = 0; i < al_playListMusicId.size(); i++)
										{
											if (al_playListMusicId.get(i).equals(playingMusicId.replace(".mp3", "")))
												selectPlayingId = i;
										}
										
										AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
										asyncTaskMusicPlay.execute();
									}
								}
								else
									Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
    	}
    	catch (Exception ex)
    	{
    	}
	}
	//endregion
	
	class AsyncTaskMusicPlay extends AsyncTask<String, String, String>
	{
		/**
		 * str_Result holds the service reply: "1" means the file can be streamed, "-1" is set on
		 * any exception, and any other value is treated as failure.
		 */
		String str_Result = "",t_musicTitle = "";
		int favoriExist = 0;
		int playListExist = 0;
 	  
		@Override
		protected void onPreExecute()
		{
			// Fetches one track. onPreExecute marks it as preparing and captures its title and
			// flags, doInBackground asks the service to ready the file, and onPostExecute streams
			// it into a new player or skips to another track on failure.
			tv_musicTitle.setText("Yükleniyor...");
			tv_musicStartFinishTime.setText("-");
			// Disables play/pause until the new player is set up, and musicPreparing blocks other
			// play requests until preparation ends.
			mediaPlayerFull = false;
			musicPreparing = true;
			
			// The title is read through selectPlayingId from the playing list, so callers must set
			// the index before calling execute.
			if (playingMusicPageType == 1)
				t_musicTitle = "" + al_searchMusicTitle.get(selectPlayingId);
			else if (playingMusicPageType == 2)
				t_musicTitle = "" + al_allMusicTitle.get(selectPlayingId);
			else if (playingMusicPageType == 3)
				t_musicTitle = "" + al_favoriMusicTitle.get(selectPlayingId);
			else if (playingMusicPageType == 4)
				t_musicTitle = "" + al_playListMusicTitle.get(selectPlayingId);
				
			try
			{
				database.open();
		  	    // Favorite and playlist flags are read up front for the icons shown once the
		  	    // service confirms the track.
		  	    favoriExist = database.FavoriteExist(preferences.getString("user_GuidId", ""), playingMusicId.replace(".mp3",""));
		  	    playListExist = database.PlayListMusicExist(preferences.getString("user_GuidId", ""), playingMusicId.replace(".mp3",""));
		  	    database.close();
			}
			catch (Exception ex)
			{ 
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
   	  			// SOAP 1.1 request with .NET-style encoding, sending the user id and the ".mp3"
   	  			// file name.
   	  			SoapObject request = new SoapObject("http://tempuri.org/", "Mp3DownloadV2");
   	  			request.addProperty("userGuidId", preferences.getString("user_GuidId", ""));
   	  			request.addProperty("videoId", playingMusicId);
   	  			request.addProperty("password", "SERVICE_PASSWORD");
   			    SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
   			    sse.dotNet = true;
   			    sse.setOutputSoapObject(request);
   			    // This call uses the transport's default timeout, whereas the other requests pass
   			    // 60,000 ms.
   			    HttpTransportSE transport = new HttpTransportSE("http://music.example/WebService.asmx");
   			    transport.call("http://tempuri.org/Mp3DownloadV2", sse);
   			 	Object result = sse.getResponse();
   			    // The reply is kept in the field; doInBackground returns null, and onPostExecute
   			    // reads the field instead.
   			    str_Result = result.toString();
			}
			catch (Exception ex)
			{
				str_Result = "-1";
			}
			return null;
		}

	  	protected void onPostExecute(String param)
	  	{
	  		try
            {
	  			// Only a reply of exactly "1" leads to streaming.
	  			if (str_Result.equals("1"))
	  			{
	  				if (favoriExist == 1)
	  					iv_musicFavoriExist.setImageResource(R.drawable.favori_add_aktif);
	  				else
	  					iv_musicFavoriExist.setImageResource(R.drawable.favori_add);
	  				
	  				if (playListExist == 1)
	  					iv_musicPlayListExist.setImageResource(R.drawable.play_list_add_aktif);
	  				else
	  					iv_musicPlayListExist.setImageResource(R.drawable.play_list_add);
	  				
					// The suffix is stripped and added again, so ids with or without ".mp3" give
					// the same URL.
					String url = "http://music.example/Arsive/" + playingMusicId.replace(".mp3","") + ".mp3";
					// The old player is released before the static field is replaced; the
					// controls, onTouch and the poller then act on the new one.
					MediaPlayerControl.release();
					MediaPlayerControl = new MediaPlayer();
			        MediaPlayerControl.setAudioStreamType(AudioManager.STREAM_MUSIC);
			        
	  				try
	  				{
				        MediaPlayerControl.setDataSource(url);
				       
				        // prepareAsync returns at once; playback starts only in the onPrepared
				        // callback below.
				        MediaPlayerControl.prepareAsync(); // prepare async to not block main thread
				        MediaPlayerControl.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				            public void onPrepared(MediaPlayer mp) {
				            	
				            	mp.start();
				            	// Clearing the flag here reopens next, back, taps and
				            	// auto-advance.
				            	musicPreparing = false; 
				            	tv_musicTitle.setText(t_musicTitle);
				            	
				            	// Şarkı al_playingIds ye ekleniyor...
			            		boolean exist = false;
			            		// Adds the id to the play history only once, which keeps its size
			            		// comparable with the list size in nextMusicPlay.
			            		for (int i = 0; i < al_playingIds.size(); i++)
			            		{
			            			if (al_playingIds.get(i).toString().equals(playingMusicId.replace(".mp3","")))
				        			{
				        				exist = true;
				        				break;
				        			}
			            		}
			            		
			            		if (!exist)
		        			      al_playingIds.add(playingMusicId.replace(".mp3",""));
			            		// Şarkı al_playingIds ye eklendi...
				            }
				        });
				        
				        MediaPlayerControl.setOnErrorListener(new MediaPlayer.OnErrorListener()
				        {
				            @Override
				            public boolean onError(MediaPlayer mp, int what, int extra)
				            {
				            	// A playback error clears the preparing flag and shows the
				            	// failure, but it does not skip to another track.
				            	musicPreparing = false;
				            	tv_musicTitle.setText("Parça Yüklenemedi");
				                return false;
				            }
				        });
	  				}
	  				catch (IllegalArgumentException ex)
	  				{
	  					 // Each setup failure clears musicPreparing before ErrorMusicProcess,
	  					 // because that method does nothing while the flag is set.
	  					 ex.printStackTrace();
	  					 musicPreparing = false;
	  					 tv_musicTitle.setText("Parça Yüklenemedi");
	  					 ErrorMusicProcess();
	  				} 
	  				catch (SecurityException ex)
	  				{
	  					ex.printStackTrace();
	  					musicPreparing = false;
	  					tv_musicTitle.setText("Parça Yüklenemedi");
	  					ErrorMusicProcess();
	  				} 
	  				catch (IllegalStateException ex)
	  				{
	  					ex.printStackTrace();
	  					musicPreparing = false;
	  					tv_musicTitle.setText("Parça Yüklenemedi");
	  					ErrorMusicProcess();
	  				} 
	  				catch (IOException ex)
	  				{
	  					ex.printStackTrace();
	  					musicPreparing = false;
	  					tv_musicTitle.setText("Parça Yüklenemedi");
	  					ErrorMusicProcess();
	  				}
	  				
	  				// Removes any pending tick before posting, so only one 100 ms polling chain
	  				// runs at a time.
	  				durationHandler.removeCallbacks(updateSeekBarTime);
	  				durationHandler.postDelayed(updateSeekBarTime, 100);
	  				// Set as soon as the source is assigned, so play/pause works on this player
	  				// even while it is still preparing.
	  				mediaPlayerFull = true;
	  			}
	  			else
	  			{
	  				// A non-"1" reply, including "-1" from a failed call, skips on to another
	  				// track.
	  				tv_musicTitle.setText("Parça Yüklenemedi");
	  				musicPreparing = false;
	  				ErrorMusicProcess();
	  			}
            }
            catch (Exception ex)
            {
            	// Any other exception in this method is treated the same way as a failed reply.
            	tv_musicTitle.setText("Parça Yüklenemedi");
            	musicPreparing = false;
            	ErrorMusicProcess();
            }
	  	}
	}
	
	/**
	 * Skips to another track after a failed load, using the same choice as the next button:
	 * sequential with wrap-around, or a random index different from the current one. It runs only
	 * when musicPreparing is false. If each track keeps failing, it keeps moving through the list;
	 * without a connection it shows a toast and stops.
	 */
	private void ErrorMusicProcess()
    {
    	try
    	{
			if (!musicPreparing)
			{
				if (playingMusicPageType == 1 ) // Normal Arama
	 			{	
					if (al_searchMusicId.size() > 0)
					{
						if (randomType == 1) // Random kapalı
						{
							// Sequential mode: for example, in a list of 3, index 2 wraps to 0.
							if ((selectPlayingId + 1) >= al_searchMusicId.size())
								selectPlayingId = 0;
							else
								selectPlayingId = selectPlayingId + 1;
							
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_searchMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
								asyncTaskMusicPlay.execute();
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
						}
						else if (randomType == 2)  // Random açık
						{	
							// A single item keeps index 0 and is retried, since no other index
							// exists.
							if (al_searchMusicId.size() == 1)
								selectPlayingId = 0;
							else
							{
								int randomPlayListId;
	    		  				do
	    		  				{
	    		  					randomPlayListId = rnd.nextInt(al_searchMusicId.size());
	    		  				} while(randomPlayListId == selectPlayingId); 
	    		  				
	    		  				selectPlayingId = randomPlayListId;
							}
	    		  			
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_searchMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
						}
					}
	 			}
	 			else if (playingMusicPageType == 2) // Tüm Müzikler
	 			{	
					if (al_allMusicId.size() > 0)
					{
						if (randomType == 1) // Random kapalı
						{
							if ((selectPlayingId + 1) >= al_allMusicId.size())
								selectPlayingId = 0;
							else
								selectPlayingId = selectPlayingId + 1;
							
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_allMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
						}
						else if (randomType == 2)  // Random açık
						{	
							if (al_allMusicId.size() == 1)
								selectPlayingId = 0;
							else
							{
								int randomPlayListId;
	    		  				do
	    		  				{
	    		  					randomPlayListId = rnd.nextInt(al_allMusicId.size());
	    		  				} while(randomPlayListId == selectPlayingId); 
	    		  				
	    		  				selectPlayingId = randomPlayListId;
							}
	    		  			
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_allMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
						}
					}
	 			}
	 			else if (playingMusicPageType == 3) // Favoriler Listesi
	 			{	
					if (al_favoriMusicId.size() > 0)
					{
						if (randomType == 1) // Random kapalı
						{
							if ((selectPlayingId + 1) >= al_favoriMusicId.size())
								selectPlayingId = 0;
							else
								selectPlayingId = selectPlayingId + 1;
							
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_favoriMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
						}
						else if (randomType == 2)  // Random açık
						{	
							if (al_favoriMusicId.size() == 1)
								selectPlayingId = 0;
							else
							{
								int randomPlayListId;
	    		  				do
	    		  				{
	    		  					randomPlayListId = rnd.nextInt(al_favoriMusicId.size());
	    		  				} while(randomPlayListId == selectPlayingId); 
	    		  				
	    		  				selectPlayingId = randomPlayListId;
							}
	    		  			
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_favoriMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
						}
					}
	 			}
	 			else if (playingMusicPageType == 4) // Calma Listesi
	 			{	
	 				if (al_playListMusicId.size() > 0)
					{
	 					if (randomType == 1) // Random kapalı
						{
		 					if ((selectPlayingId + 1) >= al_playListMusicId.size())
								selectPlayingId = 0;
							else
								selectPlayingId = selectPlayingId + 1;
									
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_playListMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
	 					}
	 					else if (randomType == 2)  // Random açık
						{	
	 						if (al_playListMusicId.size() == 1)
								selectPlayingId = 0;
							else
							{
								int randomPlayListId;
	    		  				do
	    		  				{
	    		  					randomPlayListId = rnd.nextInt(al_playListMusicId.size());
	    		  				} while(randomPlayListId == selectPlayingId); 
	    		  				
	    		  				selectPlayingId = randomPlayListId;
							}
	    		  			
							MediaPlayerControl.stop(); 
							playingMusicId = "" + al_playListMusicId.get(selectPlayingId) + ".mp3";
							if (InternetAccess())
							{
								if (!musicPreparing)
								{
									AsyncTaskMusicPlay asyncTaskMusicPlay = new AsyncTaskMusicPlay();
									asyncTaskMusicPlay.execute();
								}
							}
							else
								Toast.makeText(getApplicationContext(), "Internet Bağlantısı Bulunmamaktadır.", Toast.LENGTH_LONG).show();
				 		}
					}
	 			}
			}
    	}
    	catch (Exception ex)
    	{
    	}
    }

	/**
	 * Fetches one page of search results and appends it. Ids, titles and rows are added to the
	 * existing lists, so callers clear them for a new query and leave them for paging.
	 */
	class AsyncTaskSearch extends AsyncTask<String, String, String>
	{
 	  String str_Result = "";
 	  
		@Override
		protected void onPreExecute()
		{
			// Set before the request so MusicSearch refuses another search until onPostExecute
			// clears it.
			searchState = true;
		    if (getCurrentFocus() != null)
			 {
			    //Soft Keyboard is Hide Here
	    	    InputMethodManager inputMethodManager = (InputMethodManager) MusicActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			 } 
		}

  		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Runs on the background thread. The first request after a reset sends page 1, the
				// next page 2, and so on.
				searchPageIndis++;
				// Turns off HTTP keep-alive for the whole process before the call.
				System.setProperty("http.keepAlive", "false");
	   	  		SoapObject request = new SoapObject("http://tempuri.org/", "AndroidSearchV2");
	   	  		request.addProperty("q", searchText);
	   	  		request.addProperty("userGuidId", preferences.getString("user_GuidId", ""));
	   	  		request.addProperty("page", searchPageIndis);
	   	  		request.addProperty("password", "SERVICE_PASSWORD");
	   			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   			sse.dotNet = true;
	   			sse.setOutputSoapObject(request);
	   				
	   			// A 60,000 ms timeout bounds how long searchState stays set.
	   			HttpTransportSE transport = new HttpTransportSE("http://music.example/WebService.asmx",60000);
	   			
	 	  		transport.call("http://tempuri.org/AndroidSearchV2", sse);
	 	  		Object result = sse.getResponse();
	 	  		str_Result = result.toString();
			}
			catch (Exception ex)
			{
	  			str_Result = "-1";
			}
			return null;
		}

	  	protected void onPostExecute(String param)
	  	{
	  		// Cleared first, so even a failed page lets the next search or scroll request through.
	  		searchState = false;
            try
            {
            	database.open();
            	// A "-1" reply leaves the lists and the view untouched.
            	if (!str_Result.equals("-1"))
    			{
            		jobject = new JSONObject(str_Result);
		   			jarray = jobject.getJSONArray("Mp3List"); // Mp3List
		   			
		    		for (int i = 0; i < jarray.length(); i++)
		    		{
					    jObje = jarray.getJSONObject(i);
					 
					    al_searchMusicId.add(jObje.getString("Id"));
					    al_searchMusicTitle.add(jObje.getString("Title"));
					    // Numbering continues across pages from the current row count. For
					    // example, after 20 rows the next title becomes "21. ".
					    searchMusics.add(new MusicListProperty(((searchMusics.size() + 1) + ". " + jObje.getString("Title")),database.FavoriteExist(preferences.getString("user_GuidId", ""),jObje.getString("Id")),database.PlayListMusicExist(preferences.getString("user_GuidId", ""), jObje.getString("Id")),1,1));
					}
		    		
		    		// Replacing the adapter resets the scroll, so the selection is set again
		    		// below.
		    		musicListAdaptor = new MusicListAdapter(MusicActivity.this,searchMusics);
					lv_musicList.setAdapter(musicListAdaptor);
					
					// The first page starts at the top; later pages return to the remembered first
					// visible row plus one, near where the user was.
					if (searchPageIndis == 1)
						 lv_musicList.setSelection(0);
		 			else
		 				lv_musicList.setSelection(scrollBarFirstVisibleItem + 1);
    			}
            }
            catch (Exception ex)
            {
            }
            database.close();
	  	}
	}
	
	@Override
	public void onBackPressed()
	{
		// While a track list is shown, back returns to the playlist grid instead of leaving. Only
		// when the list is hidden does back fall through to the default behaviour.
		if (lv_musicList.getVisibility() == View.VISIBLE)
		{
			gv_playList.setVisibility(View.VISIBLE);
			lv_musicList.setVisibility(View.GONE);
		}
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the polling chain before the player it reads is released.
		durationHandler.removeCallbacks(updateSeekBarTime);
		MediaPlayerControl.release();
		super.onDestroy();
	}
	
	// PlayList
	class AsyncTaskPlayListServerProcess extends AsyncTask<String, String, String>
	{ 	  
		/**
		 * Mirrors a playlist add (1), rename (2) or delete (0) to the server, using playListPId,
		 * playListTitle and the mode. The fields are read when doInBackground runs, and the reply
		 * and any failure are ignored.
		 */
		@Override
		protected void onPreExecute()
		{
			 
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Turns off HTTP keep-alive for the whole process, as the search does.
				System.setProperty("http.keepAlive", "false");
	   	  		SoapObject request = new SoapObject("http://tempuri.org/", "PlaylistServerProcess");
	   	  		request.addProperty("userGuidId", preferences.getString("user_GuidId", ""));
	   	  		request.addProperty("playListId", playListPId);
	   	  		request.addProperty("title", playListTitle);
	   	  		request.addProperty("addRemove", serverPlayListServerAddRemove);
	   	  		request.addProperty("password", "SERVICE_PASSWORD");
	   			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   			sse.dotNet = true;
	   			sse.setOutputSoapObject(request);
	   			HttpTransportSE transport = new HttpTransportSE("http://music.example/WebService.asmx",60000);
	 	  		transport.call("http://tempuri.org/PlaylistServerProcess", sse);
			}
			catch (Exception ex)
			{
			}
			return null;
		}

	  	protected void onPostExecute(String param)
	  	{
	  		 
	  	}
	}
	
	// PlayListMusic
	class AsyncTaskPlayListMusicServerProcess extends AsyncTask<String, String, String>
	{ 	  
		/**
		 * Mirrors adding (1) or removing (0) one track in a playlist, sending playListPId,
		 * serverMusicId and the mode. The reply and any failure are ignored.
		 */
		@Override
		protected void onPreExecute()
		{
			 
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				System.setProperty("http.keepAlive", "false");
	   	  		SoapObject request = new SoapObject("http://tempuri.org/", "PlaylistMusicServerProcess");
	   	  		request.addProperty("userGuidId", preferences.getString("user_GuidId", ""));
	   	  		request.addProperty("playListId", playListPId);
	   	  		request.addProperty("musicId", serverMusicId);
	   	  		request.addProperty("addRemove", serverPlayListServerAddRemove);
	   	  		request.addProperty("password", "SERVICE_PASSWORD");
	   			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   			sse.dotNet = true;
	   			sse.setOutputSoapObject(request);
	   			HttpTransportSE transport = new HttpTransportSE("http://music.example/WebService.asmx",60000);
	 	  		transport.call("http://tempuri.org/PlaylistMusicServerProcess", sse);
			}
			catch (Exception ex)
			{
			}
			return null;
		}

	  	protected void onPostExecute(String param)
	  	{
	  		 
	  	}
	}
	
	
	// Favorite
	class AsyncTaskFavoriteServerProcess extends AsyncTask<String, String, String>
	{ 	  
		/**
		 * Mirrors a favorite change, sending serverFavoriteServerId and the mode set by the
		 * caller: the AddRemoveFavorite result, or 0 on removal. The reply and any failure are
		 * ignored.
		 */
		@Override
		protected void onPreExecute()
		{
			 
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				System.setProperty("http.keepAlive", "false");
	   	  		SoapObject request = new SoapObject("http://tempuri.org/", "FavoriteServerProcess");
	   	  		request.addProperty("userGuidId", preferences.getString("user_GuidId", ""));
	   	  		request.addProperty("favoriteId", serverFavoriteServerId);
	   	  		request.addProperty("addRemove", serverFavoriteServerAddRemove);
	   	  		request.addProperty("password", "SERVICE_PASSWORD");
	   			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   			sse.dotNet = true;
	   			sse.setOutputSoapObject(request);
	   			HttpTransportSE transport = new HttpTransportSE("http://music.example/WebService.asmx",60000);
	 	  		transport.call("http://tempuri.org/FavoriteServerProcess", sse);
			}
			catch (Exception ex)
			{
			}
			return null;
		}

	  	protected void onPostExecute(String param)
	  	{
	  		 
	  	}
	}
}
