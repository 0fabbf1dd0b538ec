/*
 * Runs a playlist audio player screen. It builds or loads a playlist, shows it in a RecyclerView,
 * and passes play, pause, seek and track-change requests to a bound AudioService through intents
 * and direct calls. onStart binds the player and cache services and registers three local
 * broadcast receivers. onStop saves an expandable playlist, cancels the cache sync task, unbinds
 * both services and unregisters the receivers. Broadcasts from the audio service and the playlist
 * manager update the title, seek bar, buttons and rows, while a CacheSyncTask reconciles the cache
 * state of each track. Shuffle and repeat modes are stored in shared preferences and copied onto
 * both the local and the service playlist.
 */
package com.ixlerel.dev397790.app740100;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.dev397790.app740100.AudioService.PlaybackState;
import com.ixlerel.dev397790.app740100.CacheItem.CacheState;
import com.ixlerel.dev397790.app740100.Playlist.RepeatMode;
import com.ixlerel.dev397790.app740100.Playlist.ShuffleMode;

import java.io.IOException;

/**
 * Serves as the click listener for the bottom-bar buttons and as the PlaylistAdapter row-tap and
 * context-menu callback; refreshList passes this activity to the adapter in both roles.
 */
public class Audioplayer_1589550665_158f73d620 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {
	/**
	 * getAnalyticsEventName lower-cases this and appends a suffix, giving "audio_event".
	 */
	private static final String ANALYTICS_ACTIVITY_TYPE = "Audio";
	/**
	 * Preference keys in the file opened by getAudioPreferences. The values are enum constant
	 * names read back with valueOf, so a stored name that no longer matches a constant makes
	 * valueOf throw.
	 */
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Managed dialog ids. The progress dialog (3) is shown while track info is fetched, then
	 * removed and replaced by the info dialog (2).
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult uses it to resume the
	 * ringtone flow.
	 */
	private static final int WRITE_SETTINGS_REQUEST = 50;
	/**
	 * Permission request codes. requestStoragePermission and onRequestPermissionsResult map each
	 * one to a RINGTONE_TYPE value, for example 3 to RINGTONE_TYPE_ALARM (4), so the two sets of
	 * numbers differ and must not be swapped.
	 */
	private static final int WRITE_STORAGE_PERMISSION_REQUEST_RINGTONE = 1;
	private static final int WRITE_STORAGE_PERMISSION_REQUEST_NOTIFICATION = 2;
	private static final int WRITE_STORAGE_PERMISSION_REQUEST_ALARM = 3;
	// Ringtone types passed to SetRingtoneService
	private static final int RINGTONE_TYPE_RINGTONE = 1;
	private static final int RINGTONE_TYPE_NOTIFICATION = 2;
	private static final int RINGTONE_TYPE_ALARM = 4;
	// Context menu groups
	private static final int RINGTONE_GROUP = 1;
	/**
	 * Group ids given to menu.add and switched on in onContextItemSelected. In every group the
	 * menu item id is the track index, not an action id.
	 */
	private static final int NOTIFICATION_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	/**
	 * Each of the groups from 11 to 19 has a case in onContextItemSelected that looks the track up
	 * through the item id.
	 */
	private static final int DOWNLOAD_AND_PLAY_GROUP = 11;
	private static final int DOWNLOAD_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_GROUP = 13;
	private static final int PLAY_GROUP = 14;
	private static final int STREAM_GROUP = 15;
	private static final int PAUSE_GROUP = 16;
	private static final int STOP_GROUP = 17;
	private static final int RESET_PROGRESS_GROUP = 18;
	private static final int DELETE_DOWNLOAD_GROUP = 19;

	private static boolean firstRun = true;

	// Reachability
	private static AndromoActivity.ParentReachability navigationChecker = new AndromoActivity.ParentReachability();

	// App name resource
	int appNameResId = -1;

	// Color theme
	private int toolbarColor;
	// Permissions
	private int pendingPermissionRequest = -1;
	/**
	 * Holds the track index chosen in the context menu while permissions are requested; callers
	 * pass that index in the ringtoneType parameter. -1 means nothing is pending. The refusal,
	 * cancel and completion paths reset both fields to -1.
	 */
	private int pendingRingtoneType = -1;
	// Services
	private boolean cacheBound;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	// Broadcast receivers
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is non-null only while registered: onStart creates and registers it only
	 * when null, and onStop unregisters it and sets it back to null, so a second onStart does not
	 * register twice.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Created once and reused by showToast, so quick taps on shuffle or repeat change the text of
	 * one toast instead of queueing several.
	 */
	private Toast toast = null;
	// Track list views
	private View trackInfoView;
	/**
	 * Vertical offset of the info dialog's ScrollView. It is saved across recreation and applied
	 * by a posted scrollTo in onPrepareDialog, and each new lookup resets it to 0.
	 */
	int trackInfoScrollY;

	// Track metadata
	String trackInfoTitle;
	/**
	 * Text for the info dialog, filled by fillTrackInfo or the TrackInfoCallback and saved across
	 * recreation. A null or empty field hides its heading, divider and value.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. A non-null value at save time makes onCreate request the
	 * playlist with maxAge 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup. It is cancelled in onDestroy and when the progress dialog is cancelled, and
	 * cleared when a result arrives.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Last text passed to setTrackTitle, saved across recreation. Other methods compare it with
	 * the no_track string to decide whether the shown title may be replaced or cleared.
	 */
	private String statusText;

	// Sync
	private CacheSyncTask cacheSyncTask;
	
	/**
	 * Uri of the last live stream whose stats lookup returned null. isDifferentBadHtml rejects
	 * that same uri, so it is not queried again and the dialog shows empty stats instead.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource arrays make the playlist expandable through the PlaylistManager. It
	 * keeps the refresh action, triggers a save in onStop and an ad reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set on a fresh launch that did not come from the notification. onServiceConnected or
	 * refreshList, whichever first sees both a playlist and a service, plays track 0 and clears
	 * it.
	 */
	private boolean autoPlayPending;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * The adapter is created lazily by refreshList once a playlist exists; other methods fetch it
	 * through getAdapter.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	// Misc
	private int activeColor = -536870913;
	/**
	 * Both colors start equal and are replaced by applyThemeColors, which runs from onCreate and
	 * again from onToolbarSwatchReady.
	 */
	private int inactiveColor = -536870913;
	/**
	 * bindRequested is true from bindService until onStop; serviceBound is true only after
	 * onServiceConnected. onStart binds only when both are false, and onStop unbinds when either
	 * is true, so a bind whose connection has not yet arrived is still undone.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	// Option menu
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh animation requested before the options menu created refreshMenuItem;
	 * onCreateOptionsMenu starts it then. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * onCreateOptionsMenu keeps the refresh item only when this is true.
	 */
	private boolean needRefreshAction;

	// Context menu
	private boolean ringtoneMenuEnabled = true;
	/**
	 * Checked twice: when the row context menu is built and again when the chosen item is handled.
	 */
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Controls the toolbar share action, separately from the per-row share item.
	 */
	private boolean shareActionEnabled = true;
	/**
	 * True while the info dialog is open. OK and cancel clear it; a saved true value makes
	 * onCreate request the playlist with maxAge 0.
	 */
	boolean showingTrackInfo;

	// Data
	private Playlist playlist;
	private AudioCacheApi pendingCache;
	// Views
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	// Services
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * Player binding callback. It adopts the service, reconciles the two playlist copies and then
	 * runs any pending autoplay request.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// audioService can still be null after this line, which is why the later steps check
			// it.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			// Redraws the seek bar, times, title and buttons from the newly bound service.
			refreshPlaybackUi();
			
			// Resumes the blinking time when reconnecting to a service that is paused on this
			// list.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				PlaybackState state = audioService.getState();
				if (state == PlaybackState.Paused) {
					if (titleBlinker != null)
						titleBlinker.start();
				}
			}
			
			// A service with no list takes this one without starting playback. A service holding
			// the same list keeps its own copy, and the activity switches to that copy so both
			// sides share the current index and states.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				} else {
					// If the service holds a different list it is left alone here; only the
					// autoplay check below may replace it.
					if (playlist.isSameAs(servicePlaylist)) {
						// This is the local copy of the same list.
						playlist = servicePlaylist;
						
						// startIndex 0 and autoplay off keep the handover from starting playback
						// by itself.
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						
						// The adapter is pointed at the service copy too, so rows read the same
						// instance the service advances.
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				
				// An explicit track from the launching intent wins over the plain
				// start-at-first-track request. Both are cleared here so that a later reconnect
				// does not start playback again. As in refreshList, a service that is playing, or
				// paused on this same list, is not interrupted.
				boolean isSame = playlist.isSameAs(audioService.getPlaylist());
				// Example: a service paused on another list gives canAutoPlay true; a service
				// paused on this list, or playing, gives false.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isSame);
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					autoPlayPending = false;
				}
			}

			// The icons come from the saved preferences first, so they are correct even when no
			// playlist exists yet.
			updateShuffleIcon(getPlaylistMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// audioService is left as it was, and bindRequested stays true, so onStart does not
			// bind again until onStop has cleared it.
			serviceBound = false;
		}
	};
	/**
	 * Cache binding callback. It selects the shared cache, merges in this player's own cache file,
	 * then starts a sync of the playlist rows against the cache.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The sync task starts only after the switch and merge calls have returned.
			cacheService.switchCache("audio_cache.dat");
			cacheService.mergeAndDeleteCache("Audioplayer_1589550665_158f73d620_cache.dat");
			// A new task is started for each connection; the field keeps it so onStop can cancel
			// it.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1589550665_158f73d620.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only pendingCache is cleared here; cacheService and cacheBound keep their values.
			pendingCache = null;
		}
	};

	// Blinks the current time while playback is paused
	private BlinkController titleBlinker = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			// Each run flips currentTimeView between visible and invisible; BlinkController
			// decides when it runs.
			if (currentTimeView == null)
				return;

			// titleBlinkOn is the visibility to apply on this tick; it is inverted afterwards for
			// the next one.
			if (titleBlinkOn) {
				currentTimeView.setVisibility(View.VISIBLE);
			} else {
				currentTimeView.setVisibility(View.INVISIBLE);
			}
			titleBlinkOn = !titleBlinkOn;
		}
	});

	/**
	 * Starts false, so the first tick hides the time.
	 */
	private boolean titleBlinkOn = false;
	/**
	 * Created with the thread's looper during construction, so runnables posted from lookup
	 * callbacks run on the UI thread, where dialogs may be changed.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	
	/**
	 * Track index from the launching intent's AutoPlayTrack extra on a fresh launch, otherwise -1.
	 * It is reset to -1 once onServiceConnected or refreshList handles it.
	 */
	private int autoPlayTrack = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Used in onStart and onStop to register and unregister the three receivers.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Toolbar
		setToolbarTitle(R.string.Audioplayer_1589550665_158f73d620_activity_title);

		// Inflate bottom bar controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The bottom controls replace the stub. A stub that inflates nothing is hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID makes the inflated root keep its own id rather than take one from the
			// stub.
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Every control is optional in the layout and missing ones are skipped. Play and pause are
		// kept in fields because updatePlayPauseButtons toggles their visibility.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// setHasFixedSize tells the RecyclerView that adapter content changes do not change its
		// own size.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Get the app name resource
		if (appNameResId == -1) {
			// -1 means the app name resource has not been looked up yet.
			appNameResId = AppInfo.getNameResId(this);
		}

		// If we have saved state, restore it...
		boolean waitForPlaylistManager = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// If the info dialog was open or a lookup was running at save time, the playlist load
			// below uses maxAge 0.
			waitForPlaylistManager = showingTrackInfo || trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored status text is shown at once, before any service connects.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			// These flags restore the refresh action and its animation; playlistExpandable is
			// recomputed below when the manager is idle.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// AutoPlayTrack is honoured only on a fresh launch, so recreating the activity, for
			// example on rotation, does not request the track again.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			
			// Are we starting the player from the app internals or from the notification?
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Example: a first launch from inside the app sets autoPlayPending; a launch from the
		// notification or a recreation leaves it false.
		autoPlayPending = savedInstanceState == null && !fromNotification;
		
		// When the manager is idle, an expandable list is requested from it and any other list is
		// built straight from resources. When it is busy, its later broadcast delivers the list.
		if (!Audioplayer_1589550665_158f73d620_PlaylistManager.isLoading(this)) {
			// Make sure we have the list before anything else...
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589550665_158f73d620_track_types,
					R.array.Audioplayer_1589550665_158f73d620_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean forceRefresh = showingTrackInfo || waitForPlaylistManager;
				// maxAge is 0 when a refresh is forced, otherwise 86400000 ms (24 hours).
				long maxAge = forceRefresh ? 0L : 86400000L;

				Intent i = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.LOAD",
						null, this, Audioplayer_1589550665_158f73d620_PlaylistManager.class);
				i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
						"Audioplayer_1589550665_158f73d620_playlist.json");
				i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				// The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
				// PlaylistManagerReceiver, which onStart registers.
				startService(i);
			} else {
				// A non-expandable list is built from the four resource arrays with the saved
				// shuffle and repeat modes. Its id is the same one expandPlaylist sets.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Audioplayer_1589550665_158f73d620/playlist_12";
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
						R.array.Audioplayer_1589550665_158f73d620_track_files,
						R.array.Audioplayer_1589550665_158f73d620_track_titles,
						R.array.Audioplayer_1589550665_158f73d620_track_descriptions,
						R.array.Audioplayer_1589550665_158f73d620_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();

				// audioService is still null at this point because binding starts in onStart, so
				// refreshList only shows the rows and onServiceConnected runs the autoplay.
				refreshList();
			}
		} else {
			// While the manager is busy, a fresh launch recomputes expandability and a recreation
			// keeps the restored flag; a running expansion shows the refresh animation.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1589550665_158f73d620_track_types,
						R.array.Audioplayer_1589550665_158f73d620_track_files);
			}
			
			// If the menu does not exist yet, startRefreshAnimation only records the request.
			if (Audioplayer_1589550665_158f73d620_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Ads
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
		
		// -1 makes applyThemeColors take its colors from the toolbar theme.
		int color = -1; // -> use toolbar/theme color
		applyThemeColors(color);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here must match the reads in onCreate, including "LastBad7Html".
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The offset is read from the live dialog so onPrepareDialog can restore the same
				// position after recreation.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stores the first visible row, the playback state and the current track in the activity's
		// own preferences.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return navigationChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int actionColor) {
		// -1 means the swatch gave no toolbar color: the controls bar keeps its background, but
		// the tints are still applied from actionColor.
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;

			LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
			if (ll != null)
				ll.setBackgroundColor(this.toolbarColor);
		}

		applyThemeColors(actionColor);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The PLAYER_TYPE extra sent below is 0 whatever this returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// Fire up the music player
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			// BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later,
			// not during this call.
			Intent i = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			// Tells onStop to unbind cacheConnection.
			cacheBound = true;
		}

		// Register broadcast receivers
		if (audioServiceReceiver == null) {
			// All five actions go to AudioServiceReceiver, which ignores them unless the service
			// is playing this activity's list.
			IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, setRingtoneFilter);
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
		}

		// Shows idle controls until the service connects, or refreshes from a service that is
		// already bound.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Ads are reloaded on restart only for expandable playlists.
		if (playlistExpandable) {
			AdManager.reload();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable list is handed to the manager for saving unless a save is already running.
		if (playlistExpandable) {
			if (!Audioplayer_1589550665_158f73d620_PlaylistManager.isSaving(this))
				savePlaylist();
		}

		// cancel(true) also interrupts the background thread, and the task checks isCancelled
		// between rows.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Detach player UI from the player
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		// Leaves the time label visible, since a blink could stop in its hidden phase.
		resetTitleBlink();

		// Put away broadcast receivers
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Allow UI elements to be garbage collected...
		titleView = null;
		// setTrackTitle and resetSeekBar look these views up again when needed, and
		// refreshPlaybackUi always looks the seek bar up afresh.
		seekBar = null;

		// Also clears startProgressWhenReady, so a deferred animation does not start on the next
		// menu creation.
		stopRefreshAnimation();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated rather than finished; onPause clears the
		// flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onDestroy() {
		// Cancelling the lookup keeps its callback from posting dialogs for a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		// Dropped so later callbacks see no service.
		audioService = null;
		
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// The inflated view is kept in trackInfoView because the managed dialog is created
			// once and onPrepareDialog refills that view each time the dialog is shown.
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int which) {
								// OK and cancel both clear showingTrackInfo, so a later recreation
								// does not reopen the dialog or force a reload.
								showingTrackInfo = false;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						}).create();
				break;

			case DIALOG_GETTING_TRACK_INFO: {
				// The spinner only waits; onPrepareDialog starts the actual lookup each time this
				// dialog is shown.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						// Cancelling stops the lookup and removes the dialog, so the next request
						// builds a new one instead of reusing it.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	// Option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Sharing
		if (shareActionEnabled) {
			// Share is always shown on the toolbar with its own icon when shareActionEnabled is
			// set.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Only for the player...
		if (needRefreshAction) {
			// The item is kept so the refresh animation can be expanded and collapsed later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshAnimation();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	// Option menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shuffle mode
		MenuItem shuffleGroup = menu.findItem(R.id.shuffle_mode);
		if (shuffleGroup != null) {
			SubMenu shuffleSubMenu = shuffleGroup.getSubMenu();
			if (shuffleSubMenu != null) {
				// The checked item follows getPlaylistMode, which prefers the saved preference
				// over either playlist.
				int item = (getPlaylistMode() == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem modeItem = shuffleSubMenu.findItem(item);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}
		// Repeat mode
		MenuItem repeatGroup = menu.findItem(R.id.repeat_mode);
		if (repeatGroup != null) {
			SubMenu repeatSubMenu = repeatGroup.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				// Stays on repeat_mode_off for OFF and for any value not listed.
				int item = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						break;
					case ALL_TRACKS:
						item = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						item = R.id.repeat_mode_single;
						break;
				}

				MenuItem modeItem = repeatSubMenu.findItem(item);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	// Option menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = false;

		switch (item.getItemId()) {
			// Stopping is sent to the service as an intent, not called on it directly.
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				done = true;
				break;

			// The shuffle items leave done false, so the super handler also receives them after
			// the mode changes.
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;

			// Repeat changes are applied from the menu only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					done = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					done = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					done = true;
				}
				break;

			// The text is chosen in order: the service's now-playing title (unless it is the
			// no_track text) plus the item's shareable uri; otherwise describeTrack of the local
			// current item; otherwise the app-name sentence. Example: title "Intro" gives
			// listening_to("Intro"), a space, then the uri.
			case R.id.share: {
				Intent intent = null;
				String text = "";

				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0) {
						if (!title.equals(getString(R.string.no_track))) {
							// Example: [#] is listening to [track]
							text = getString(R.string.listening_to, title);
						}
					}

					// The uri is appended even when no title text was built.
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (currentItem.hasShareableUri()) {
							if (text.length() > 0)
								text += " ";
							text += currentItem.uri;
						}
					}
				} else if (playlist != null) {
					// -1 means the local list has no current track.
					if (playlist.getCurrentIndex() != -1)
						text = describeTrack(playlist.getCurrentItem());
				}

				// Falls back to naming the app.
				if (text.length() == 0) {
					// This app is listening to
					text = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);

				startActivity(intent);

				done = true;
				break;
			}

			case R.id.refresh:
				// The scroll position is saved first so refreshList can restore it when the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				done = true;
				break;
				
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				done = true;
				break;
		}
		// Unhandled items, and shuffle items whose done stays false, go to the base activity.
		return done || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_TRACK_INFO:
				// Runs every time the info dialog is shown, refilling the reused view from the
				// trackInfo fields.
				if (showingTrackInfo && trackInfoView != null) {
					// Title
					TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
					// The title row is always shown, with a placeholder text when the title is
					// empty.
					if (view != null)
						view.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle
								: getString(R.string.track_has_no_title));
					// Artist
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					// Artist, album, year, trackInfoShoutcast and description each show their
					// heading, divider and text only when the string is non-empty, and otherwise
					// hide all three.
					View line = trackInfoView.findViewById(R.id.artist_line);
					view = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoArtist);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (view != null)
							view.setVisibility(View.GONE);
					}

					// Album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					view = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoAlbum);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (view != null)
							view.setVisibility(View.GONE);
					}

					// Year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					view = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoYear);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (view != null)
							view.setVisibility(View.GONE);
					}

					// Shoutcast
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoShoutcast);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (view != null)
							view.setVisibility(View.GONE);
					}

					// Description
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					view = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (view != null) {
							view.setText(trackInfoDescription);
							view.setVisibility(View.VISIBLE);

							// The saved offset is applied only in the description branch, since
							// that text is what makes the view scroll.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								final ScrollView scroll = scrollView;
								// Posting delays scrollTo until the new text has been laid out; an
								// immediate call could clamp against the old height.
								scrollView.post(new Runnable() {
									@Override
									public final void run() {
										scroll.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (view != null)
							view.setVisibility(View.GONE);
					}
				}
				break;

			case DIALOG_GETTING_TRACK_INFO:
				// Each showing starts a lookup for trackInfoItem: live streams use
				// RemoteInfoTask2, other items AssetInfoTask. Each path that completes removes
				// this dialog through the handler, including a null item.
				final AudioItem item = trackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						String html = item.uri;
						// A uri equal to lastBadHtml is not queried again; the dialog shows only
						// the title and description.
						if (isDifferentBadHtml(html)) {
							trackInfoItem = item;

							RemoteInfoTask2 task = new RemoteInfoTask2(new RemoteInfoTask2.Listener() {
								@Override
								public void onLoaded(ListenerStats stats) {
									if (stats == null) {
										// Remember the address so it is not queried again
										lastBadHtml = item.uri;
										// Null stats become the empty sentinel, which
										// fillTrackInfo treats as no stats.
										stats = ListenerStats.empty();
									}
									// showTrackInfo clears the lookup fields and posts the dialog
									// swap, so it can be called from the task's callback thread.
									showTrackInfo(item, stats);
								}
							});
							trackInfoTask = task;
							task.execute(new String[] { html });
						} else {
							// Same result as a failed query, without contacting the stream again.
							showTrackInfo(item, ListenerStats.empty());
						}
					} else {
						trackInfoItem = item;

						TrackInfoCallback listener = new TrackInfoCallback() {
							@Override
							public void onTrackInfo(final TrackInfo info) {
								trackInfoTask = null;
								trackInfoItem = null;
								// After the post the progress dialog is removed and replaced by
								// the filled info dialog.
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											trackInfoTitle = info != null ? info.title : item.title;
											trackInfoAlbum = info != null ? info.album : item.album;
											trackInfoArtist = info != null ? info.artist : item.artist;
											trackInfoYear = info != null ? info.year : item.year;
											trackInfoShoutcast = "";
											trackInfoDescription = item.description;
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						};
						// Asset items are opened from the app's assets through a file descriptor;
						// the other items give the task their uri string.
						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(listener);
							trackInfoTask = task;

							try {
								String fileName = item.uri;
								String folderName = playlist != null ? playlist.folder : null;
								// Example: uri "a.mp3" in folder "audio" opens "audio/a.mp3"; a
								// null or empty folder opens "a.mp3".
								if (folderName != null && !"".equals(folderName))
									fileName = folderName + "/" + fileName;

								AssetFileDescriptor descriptor = getAssets().openFd(fileName);
								task.execute(new AssetFileDescriptor[] { descriptor });
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											showTrackInfo(item, null);
										}
									});
								}
							}
						} else {
							// The same task type receives the uri string instead of a descriptor.
							AssetInfoTask task = new AssetInfoTask(listener);
							trackInfoTask = task;
							task.execute(new String[] { item.uri });
						}
					}
				} else {
					// With no item to look up, the spinner is simply removed.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						});
					}
				}
				break;
		}
	}

	// Event handlers...
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onUserLeaveHint() {

	}

	// Activity result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Back from the system write-settings screen: if writing is now allowed, the storage step
		// resumes with the remembered request and track; otherwise both are dropped.
		switch (requestCode) {
			case WRITE_SETTINGS_REQUEST:
				if (canWriteSettings()) {
					if (pendingPermissionRequest != -1 && pendingRingtoneType != -1) {
						requestStoragePermission(pendingPermissionRequest, pendingRingtoneType);
					}
				} else {
					pendingPermissionRequest = -1;
					pendingRingtoneType = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		
		int viewId = v.getId();
		// Hands the local list to the service and asks it to play the list's current index, or 0
		// with no list.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;

				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// The index goes in an extra, so the service chooses the track when it handles the
				// intent.
				i.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				i.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				startService(i);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(i);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
		} else if (viewId == R.id.prev) {
			// When the service is not on this list, prev and next only move the local current
			// index and redraw the rows; playback is not started.
			if (isPlayingCurrentPlaylist()) {
				Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(i);
			} else {
				if (playlist != null) {
					playlist.previous();
					
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (viewId == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(i);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (viewId == R.id.indicator_shuffle) {
			// Toggles between the two modes and shows the matching toast.
			if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat) {
			// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
			// OFF.
			RepeatMode mode = getRepeatMode();
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	/**
	 * Turns local broadcasts from the audio service into changes to the controls and rows.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The service is shared by every list, so events are handled only while it plays this
			// activity's list.
			if (!isPlayingCurrentPlaylist()) {
				// We got a random broadcast from the single global audio service
				// but we are not quite sure it's ours.
				return;
			}
			
			if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlaybackState constant name; valueOf throws on a null
				// or unknown one.
				switch (PlaybackState.valueOf(stateName)) {
					// A track is starting: show its title and the pause button, stop blinking and
					// zero the seek bar and time.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						resetTitleBlink();

						if (seekBar != null)
							seekBar.setProgress(0);

						setCurrentTime("0:00");
						break;

					// The no_track text is kept; any other title, including an error message, is
					// cleared.
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						resetTitleBlink();

						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;

					// refreshPlaybackUi sets the seek bar range and starts the one-second progress
					// updater.
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						resetTitleBlink();
						break;

					// Paused playback keeps the play button and blinks the time.
					case Paused:
						updatePlayPauseButtons(false);
						if (titleBlinker != null)
							titleBlinker.start();
						break;

					default:
						break;
				}

				// Rows are redrawn after every state change so they can show the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position is in the same unit as getDuration, which refreshPlaybackUi
					// uses as the seek bar maximum.
					int seekPos = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text shows no_track. While the service is stopped, a new non-empty text is
				// blanked unless the current title is no_track.
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0)
					nowPlaying = getString(R.string.no_track);
				else if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						nowPlaying = "";
				}
				setTrackTitle(nowPlaying);
			} else if ("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
				// The error message replaces the title; a broadcast without a message changes
				// nothing.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * The views are looked up on first use; a layout without them is skipped silently.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Stops the blinking and forces the time visible, since it may have stopped while hidden. Does
	 * nothing until currentTimeView has been looked up.
	 */
	private void resetTitleBlink() {
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * statusText is updated even when the view is absent, so saved state and later comparisons
	 * still see the latest title.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}

	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Accepts only the three RINGTONE_TYPE values and throws on any other, for example a request
	 * code or a track index.
	 */
	private String getSetTypeName(int type) {
		int typeName;
		switch (type) {
			case RINGTONE_TYPE_ALARM:
				typeName = R.string.alarm_sound;
				break;
			case RINGTONE_TYPE_RINGTONE:
				typeName = R.string.ringtone;
				break;
			case RINGTONE_TYPE_NOTIFICATION:
				typeName = R.string.notification_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(typeName);
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * PHONE_TYPE_NONE means no phone radio; a null manager is treated as having one.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		else
			return true;
	}

	/**
	 * Stores the request and track, then either starts the ringtone service at once when storage
	 * permission is held, asks the system, or first shows a rationale dialog. A system answer
	 * arrives in onRequestPermissionsResult.
	 */
	private void requestStoragePermission(final int requestCode, final int ringtoneType) {
		pendingPermissionRequest = requestCode;
		pendingRingtoneType = ringtoneType;

		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// True after an earlier refusal; the user sees an explanation before the system
			// prompt.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
													// The prompt reuses pendingPermissionRequest, which
													// still holds the requestCode stored above.
													case DialogInterface.BUTTON_POSITIVE:
														// Go ahead
														ActivityCompat.requestPermissions(Audioplayer_1589550665_158f73d620.this,
																new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
														break;
													case DialogInterface.BUTTON_NEGATIVE:
													default:
														pendingPermissionRequest = -1;
														pendingRingtoneType = -1;
														break;
												}
											}
										}, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										pendingPermissionRequest = -1;
										pendingRingtoneType = -1;
									}
								});
			} else {
				// This app has not been asked yet for this
				// permission or the "Never ask again" option is set.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		} else {
			// This app already has the needed permission. Go ahead!
			switch (requestCode) {
				// ringtoneType holds the track index here; the RINGTONE_TYPE value comes from the
				// request code.
				case WRITE_STORAGE_PERMISSION_REQUEST_RINGTONE:
					startSetRingtoneService(ringtoneType, RINGTONE_TYPE_RINGTONE);
					break;
				case WRITE_STORAGE_PERMISSION_REQUEST_NOTIFICATION:
					startSetRingtoneService(ringtoneType, RINGTONE_TYPE_NOTIFICATION);
					break;
				case WRITE_STORAGE_PERMISSION_REQUEST_ALARM:
					startSetRingtoneService(ringtoneType, RINGTONE_TYPE_ALARM);
					break;
			}
			// Done at once in this path, so nothing stays pending.
			pendingPermissionRequest = -1;
			pendingRingtoneType = -1;
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument; cancelling goes
	 * to cancelListener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
			final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Reached after the system permission prompt.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case WRITE_STORAGE_PERMISSION_REQUEST_RINGTONE:
				// An empty result array, as when the prompt is interrupted, counts as a refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtoneService(pendingRingtoneType, RINGTONE_TYPE_RINGTONE);
				}
				break;

			case WRITE_STORAGE_PERMISSION_REQUEST_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtoneService(pendingRingtoneType, RINGTONE_TYPE_NOTIFICATION);
				}
				break;

			case WRITE_STORAGE_PERMISSION_REQUEST_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtoneService(pendingRingtoneType, RINGTONE_TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Cleared after every result, including codes handed to super.
		pendingPermissionRequest = -1;
		pendingRingtoneType = -1;
	}

	/**
	 * Before Android M this check is not needed and always passes.
	 */
	private boolean canWriteSettings() {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? true : Settings.System.canWrite(this);
	}

	/**
	 * Explains the need, then opens the system screen for this package; onActivityResult continues
	 * the flow.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int ringtoneType) {
		pendingPermissionRequest = requestCode;
		pendingRingtoneType = ringtoneType;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Opens the system page where the user can allow this app to change system
						// settings.
						Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						settingsIntent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
						startActivityForResult(settingsIntent, WRITE_SETTINGS_REQUEST);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionRequest = -1;
						pendingRingtoneType = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionRequest = -1;
				pendingRingtoneType = -1;
			}
		});
	}

	// Context menu handling
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track index set in onCreateTrackContextMenu; an id of -1 goes to the
		// base activity.
		int trackIndex = item.getItemId();
		if (trackIndex == -1)
			return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			// showDialog triggers onPrepareDialog, which starts the lookup for trackInfoItem.
			case CONTEXT_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						trackInfoItem = trackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// If system settings cannot be written yet, that permission is asked for first, and
			// onActivityResult then moves on to storage.
			case RINGTONE_GROUP:
				if (ringtoneMenuEnabled) {
					// The track index is passed as the ringtoneType argument.
					if (canWriteSettings())
						requestStoragePermission(WRITE_STORAGE_PERMISSION_REQUEST_RINGTONE, trackIndex);
					else
						requestWriteSettingsPermission(WRITE_STORAGE_PERMISSION_REQUEST_RINGTONE, trackIndex);
				}
				break;

			case NOTIFICATION_GROUP:
				if (notificationMenuEnabled) {
					if (canWriteSettings())
						requestStoragePermission(WRITE_STORAGE_PERMISSION_REQUEST_NOTIFICATION, trackIndex);
					else
						requestWriteSettingsPermission(WRITE_STORAGE_PERMISSION_REQUEST_NOTIFICATION, trackIndex);
				}
				break;

			case ALARM_GROUP:
				if (alarmMenuEnabled) {
					if (canWriteSettings())
						requestStoragePermission(WRITE_STORAGE_PERMISSION_REQUEST_ALARM, trackIndex);
					else
						requestWriteSettingsPermission(WRITE_STORAGE_PERMISSION_REQUEST_ALARM, trackIndex);
				}
				break;

			// Shares describeTrack's text for the chosen row, or the app-name sentence when that
			// text is empty.
			case SHARE_GROUP:
				if (shareMenuEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem sharedItem = playlist.getItem(trackIndex);
						if (sharedItem != null) {
							// describeTrack returns an already wrapped sentence or "".
							String text = describeTrack(sharedItem);
							if (text.length() == 0) {
								// This app is listening to
								text = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
						startActivity(intent);
				}
				break;

			// Downloadable, non-live items are downloaded with a PLAY intent for AudioService
			// wrapped in a PendingIntent and given to the cache service as the delivery intent
			// with autoplay on.
			case DOWNLOAD_AND_PLAY_GROUP:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						// A new IdGenerator value for each PendingIntent keeps it from matching an
						// earlier one with the same intent.
						int requestId = IdGenerator.next();
						Playlist callbackPlaylist = playlist;
						String title = trackItem.title;

						Intent play = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
						play.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
						play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
						if (callbackPlaylist != null)
							play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", callbackPlaylist.id);
						play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1589550665_158f73d620_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
							play.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);

						// Also carries a PendingIntent that asks the manager to load this playlist
						// file.
						Intent load = Audioplayer_1589550665_158f73d620_PlaylistManager.createLoadIntent(this,
								"Audioplayer_1589550665_158f73d620_playlist.json");
						play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(), load, 0));

						// With flags 0, getService can return null, which is reported below.
						PendingIntent deliveryIntent = PendingIntent.getService(this, requestId, play, 0);
						if (deliveryIntent != null) {
							// The bound service is called directly; otherwise a DOWNLOAD intent
							// with AUTOPLAY true starts the cache service.
							if (cacheService != null) {
								cacheService.download(trackItem.uri, false, true, deliveryIntent);
							} else {
								Intent service = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								service.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
								service.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
								service.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", deliveryIntent);
								startService(service);
							}

							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Same item rules as above but without autoplay; the bound service is called directly
			// when available.
			case DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						if (cacheService == null) {
							Intent service = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
							service.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
							startService(service);
						} else {
							cacheService.downloadAudio(trackItem.uri);
						}
					}
				}
				break;

			// Only a bound cache service can cancel; without one this item does nothing.
			case CANCEL_DOWNLOAD_GROUP:
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.uri);
					}
				}
				break;

			// Both play and stream go through playTrackAt with the chosen index.
			case PLAY_GROUP:
			case STREAM_GROUP:
				playTrackAt(trackIndex);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;

			// Pause and stop act only when the chosen row is the service's current track on this
			// list; startIndex 0 and autoplay off keep the service from restarting.
			case PAUSE_GROUP:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;

			case STOP_GROUP:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;

			// For the current track the service seeks to 0 and the stored progress is cleared. For
			// other tracks only the stored progress is cleared, and only with a bound cache
			// service.
			case RESET_PROGRESS_GROUP:
				if (audioService != null && playlist != null) {
					boolean needUpdate = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setItemProgress(playlist.getUri(trackIndex), 0);
						needUpdate = true;
					} else {
						// needUpdate stays false when nothing changed, so the rows are not
						// redrawn.
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getUri(trackIndex), 0);
							needUpdate = true;
						}
					}

					if (needUpdate) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			// Deletes the cached file through the bound service, or through a DELETE intent when
			// it is not bound.
			case DELETE_DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						if (cacheService == null) {
							Intent service = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
							startService(service);
						} else {
							cacheService.deleteCache(trackItem.uri);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Pause is shown only when asked for and the service is on this list; otherwise play. Example:
	 * a service playing another list keeps play visible.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		boolean behaveAsPause = showPause && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (behaveAsPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (behaveAsPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the mode to the local list (shuffling it when SHUFFLE), then to the service's list,
	 * updates the icon and stores the mode.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		// The service list is shuffled only when hasSameOrder reports that its order differs from
		// the freshly shuffled local list.
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(mode);

		// commit writes synchronously, so getSavedPlaylistMode sees the new value at once.
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * A null uri counts as not different, so it is never queried.
	 */
	private boolean isDifferentBadHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}

	/** Clears the finished lookup, as showTrackInfo does first. */
	void clearTrackInfoDisplay() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	void refreshTrackInfoText() {
		trackInfoScrollY = 0;
	}

	/** Nothing to do: dialog 2 is filled by onPrepareDialog. */
	void prepareTrackInfoDialog() {
	}

	/**
	 * Clears the lookup fields at once, then on the handler thread swaps the progress dialog for
	 * the filled info dialog.
	 */
	private void showTrackInfo(final AudioItem item, final ListenerStats stats) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// Posting lets this be called from a task callback on another thread.
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfo(item, stats);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentBadHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * With real stats, the title gets the stream's song title after two line separators, and
	 * trackInfoShoutcast gets five lines: status, current and unique listeners, peak, maximum and
	 * bitrate. Example: title "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
	 */
	private void fillTrackInfo(AudioItem item, ListenerStats stats) {
		String trackInfoMetadata;

		// ListenerStats.empty() is compared by reference, as a sentinel for "no stats".
		if (stats != null && stats != ListenerStats.empty()) {
			// The platform line separator joins the lines.
			String sep = System.getProperty("line.separator");
			if (stats.getSongTitle().length() > 0) {
				// [title] <br /><br /> [server name]
				trackInfoTitle = item.title + sep + sep + stats.getSongTitle();
			} else {
				// [title]
				trackInfoTitle = item.title;
			}

			// Current stream status: Online.
			trackInfoMetadata = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep;
			// Current listeners: X. Unique listeners: X.
			trackInfoMetadata += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + sep;
			// Peak listeners: X.
			trackInfoMetadata += getString(R.string.metadata_peak_listeners, stats.peakListeners) + sep;
			// Maximum listeners: X.
			trackInfoMetadata += getString(R.string.metadata_max_listeners, stats.maxListeners) + sep;
			// Bitrate: X kbps.
			trackInfoMetadata += getString(R.string.metadata_bitrate, stats.bitrate);
		} else {
			trackInfoTitle = item.title;
			trackInfoMetadata = "";
		}

		// Artist, album and year are always blanked here, so the dialog shows only the title,
		// stream lines and description.
		trackInfoShoutcast = trackInfoMetadata;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts in that order, adds a
	 * shareable uri, and wraps the result in listening_to. Without a title the bare uri is used.
	 */
	private String describeTrack(AudioItem item) {
		String text = "";

		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: "Intro" with album "Live" and artist "Band" becomes "Intro (Live,
				// Band)"; with only artist "Band" it becomes "Intro (Band)".
				if (hasAlbum || hasArtist || hasYear) {
					if (hasAlbum) {
						title += " (" + album;
						if (hasArtist) {
							title += ", " + artist;
							if (hasYear) {
								title += ", " + year;
							}
						} else if (hasYear) {
							title += ", " + year;
						}
						title += ")";
					} else if (hasArtist) {
						title += " (" + artist;
						if (hasYear) {
							title += ", " + year;
						}
						title += ")";
					} else if (hasYear) {
						title += " (" + year + ")";
					}
				}
				text = title;

				// The uri is appended after a space, even when no part was added in brackets.
				if (item.hasShareableUri()) {
					if (text.length() > 0)
						text += " ";
					text += item.uri;
				}
			} else {
				// An item with neither title nor uri leaves text empty.
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}

		// The result is wrapped in the "listening to" text. An empty one stays empty, so callers
		// fall back to the app name.
		if (text.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, text);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589550665_158f73d620_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return ANALYTICS_ACTIVITY_TYPE;
	}

	/**
	 * Returns "audio_event".
	 */
	private static String getAnalyticsEventName() {
		return ANALYTICS_ACTIVITY_TYPE.toLowerCase() + "_event";
	}

	/**
	 * Checks in order: storage mounted, playlist present, valid index, not a live stream, and
	 * telephony for the ringtone type, with a toast for each failure; then starts
	 * SetRingtoneService with the item, folder and type.
	 */
	private void startSetRingtoneService(int trackIndex, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if (item != null) {
					// Live streams have no file to install.
					if (item.type.isLiveStream()) {
						String typeName = getSetTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						return;
					}

					// Only the ringtone type needs a phone radio; notification and alarm sounds
					// are allowed without one.
					if (!hasTelephony() && type == RINGTONE_TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					// The result comes back as a local broadcast to SetRingtoneReceiver.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getSetTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * SHUFFLE only recolours the current drawable; the other modes also reset the drawable to the
	 * plain shuffle icon.
	 */
	private void updateShuffleIcon(ShuffleMode mode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (mode) {
				case SHUFFLE:
					shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;

				case SEQUENTIAL:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * OFF uses the inactive tint; ALL_TRACKS and ONE_TRACK use activeColor, and ONE_TRACK switches
	 * to the repeat-one drawable.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;

				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the local list, updates the icon and stores the mode so
	 * getRepeatMode returns it next time.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;

		updateRepeatIcon(mode);

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	/**
	 * Gives the manager a playlist built without fromResources that carries the id and modes,
	 * together with the resource ids, and asks it to expand and save. The answer comes back as
	 * PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent i = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1589550665_158f73d620_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audioplayer_1589550665_158f73d620/playlist_12";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		// The playlist is handed over through the manager's static current playlist before the
		// intent is sent.
		Audioplayer_1589550665_158f73d620_PlaylistManager.setCurrentPlaylist(builder.build());
		
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1589550665_158f73d620_track_files);
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1589550665_158f73d620_track_titles);
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1589550665_158f73d620_track_descriptions);
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1589550665_158f73d620_track_types);
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589550665_158f73d620_playlist.json");
		// The manager is asked to save the list after expanding it.
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(i);

		// The animation runs until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop stops
		// it.
		startRefreshAnimation();
	}
	
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}
	
	/**
	 * Without a menu item yet, the request is recorded and onCreateOptionsMenu starts the
	 * animation.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			// Started once the refresh action becomes available
			startProgressWhenReady = true;
		}
	}

	/**
	 * Stores the first fully visible row, plus the playback state name and current index when a
	 * playlist exists.
	 */
	private void saveListPosition() {
		int index = 0;
		
		if (layoutManager != null) {
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION, as with an empty list or no fully visible row, is stored as 0.
			if (index == RecyclerView.NO_POSITION)
				index = 0;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					// The current index can be -1 when the list has no current track.
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

    /**
     * Scrolls to the row stored by saveListPosition, or row 0 if none was stored.
     */
    private void restoreScrollPosition() {
        // Get last list scroll position...
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            	layoutManager.scrollToPosition(index);
        }
	}
	
	/**
	 * Creates the adapter once and later only swaps its playlist, restores the scroll position,
	 * then applies the same autoplay rule as onServiceConnected when both the playlist and the
	 * service exist.
	 */
	private void refreshList() {
		if (recyclerView == null)
			return;
		
		// The adapter receives this activity as its click listener and context-menu creator.
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589550665_158f73d620);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		
		// Restores the position saved by saveListPosition.
		restoreScrollPosition();

		// Start the requested track once the list is available
		if (playlist != null && audioService != null) {
			// An explicit track wins over the plain start-at-first-track request.
			if (autoPlayTrack >= 0) {
				boolean isSame = playlist.isSameAs(audioService.getPlaylist());

				// Playback starts only if the service is stopped, or is paused on a
				// different list. A service that is already playing this list is not interrupted.
				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
					playTrackAt(autoPlayTrack);
				}

				autoPlayTrack = -1;
				
			} else if (autoPlayPending) {
				// Same check as above, but plays the first track.
				boolean isSame = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
					playTrackAt(0);
				}
			} else {
				return;
			}
			
			autoPlayPending = false;
		}
	}

	/**
	 * Returns SEQUENTIAL when nothing has been stored yet.
	 */
	private Playlist.ShuffleMode getSavedPlaylistMode() {
		SharedPreferences prefs = getAudioPreferences();
		return (prefs != null)
				? Playlist.ShuffleMode.valueOf(prefs.getString(PREFS_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()))
				: null;
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences prefs = getAudioPreferences();
		return (prefs != null)
				? Playlist.RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE, Playlist.RepeatMode.OFF.name()))
				: null;
	}

	/**
	 * The saved preference wins; the local list, the service and SEQUENTIAL are used in that order
	 * only when none could be read.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		ShuffleMode mode = getSavedPlaylistMode();

		if (mode == null) {
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		RepeatMode mode = getSavedRepeatMode();

		if (mode == null) {
			if (playlist != null)
				mode = playlist.repeatMode;
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Sends the manager a SAVE for this list to the playlist file.
	 */
	private void savePlaylist() {
		Intent i = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1589550665_158f73d620_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589550665_158f73d620_playlist.json");
		// Set before the intent is sent so it is in place when the manager handles it.
		Audioplayer_1589550665_158f73d620_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Looks the seek bar up again on each call. With the service on this list it shows duration,
	 * position, title and buttons; otherwise it resets everything to the idle no_track state.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only while the service plays this list.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					// Only replace the title when nothing meaningful is shown yet
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());
					int currPos = audioService.getCurrentPosition();
					String curr;
					// -1 means no position is known, which is shown as 0:00.
					if (currPos != -1) {
						seekBar.setProgress(currPos);
						curr = TimeFormatter.format(currPos);
					} else {
						seekBar.setProgress(0);
						curr = "0:00";
					}
					setCurrentTime(curr);

					int totalTime = audioService.getDuration();
					setTotalTime(totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00");

					// Start the progress updater...
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				} else {
					seekBar.setProgress(0);
				}

				// Only user drags seek, and only while the service is on this list; the time label
				// follows the drag in every case.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist())
								audioService.seekTo(progress);

							setCurrentTime(TimeFormatter.format(progress));
						}
					}
				});
				
				// Shows pause only while the service is actually playing.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Idle state: disabled seek bar, zero times, no_track title and play button, with
				// the rows redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetTitleBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * An actionColor of -1 means the toolbar theme's primary text color is used. inactiveColor is
	 * derived from activeColor by ThemeUtils; shuffle and repeat start inactive and the other
	 * controls active.
	 */
	private void applyThemeColors(int actionColor) {
		if (actionColor == -1) {
			int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeRes != 0) {
				activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarThemeRes));
			}
		} else {
			activeColor = actionColor;
		}

		// Without a toolbar theme the inactive color stays equal to the active one.
		inactiveColor = activeColor;

		int toolbarThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarThemeRes != 0) {
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarThemeRes), activeColor);
		}

		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null)
			textView.setTextColor(activeColor);

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(activeColor);

		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null)
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null)
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(activeColor);
	}

	/**
	 * Shared by every activity that opens this same file name, so the modes stored here reach them
	 * too.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
	}
	
	/**
	 * Guard used by the receivers, buttons and UI refresh: the service must exist and hold the
	 * same list as this activity.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Moves the seek bar and time once a second while the service plays; it returns without
	 * reposting once the service or the seek bar is null.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService == null)
				return;

			if (seekBar == null)
				return;

			int currPos = audioService.getCurrentPosition();
			if (currPos != -1) {
				seekBar.setProgress(currPos);
				setCurrentTime(TimeFormatter.format(currPos));
			} else {
				seekBar.setProgress(currPos);
				setCurrentTime("0:00");
			}

			// Stops reposting once playback is paused or stopped.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000L);
		}
	};
	
	/**
	 * Sets the local current index, finds the item through the adapter, gives the list to the
	 * service and sends PLAY with the index. An adapter without that item sends nothing.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

		// With no adapter yet, as before the first refreshList, nothing is played.
		AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);
			
			Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			play.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
			startService(play);
			
			// Forces setTrackTitle to look the title view up again.
			titleView = null;

			// If not yet bound, the play intent also binds, so onServiceConnected refreshes the
			// controls.
			if (!serviceBound) {
				bindRequested = true;
				bindService(play, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	@Override
	public final void onTrackClick(int layoutPosition) {
		if (layoutPosition < 0)
			return;
		
		playTrackAt(layoutPosition);
		
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
	
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		int layoutPosition = position;
		
		if (playlist != null && playlist.isValidIndex(layoutPosition)) {
			AudioItem item = playlist.getItem(layoutPosition);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_GROUP_TRACK_INFO, layoutPosition, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item appears only on devices with a phone radio.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(RINGTONE_GROUP, layoutPosition, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(NOTIFICATION_GROUP, layoutPosition, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(ALARM_GROUP, layoutPosition, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(SHARE_GROUP, layoutPosition, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
	// Brings the cache states of the playlist items in line with the cache and the player
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Set by cacheConnection before execute; the background thread reads the activity's fields
		 * through it.
		 */
		Audioplayer_1589550665_158f73d620 activity;

		@Override
		protected final Object doInBackground(Object... params) {
			boolean changed = false;
			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;

			if (playlist != null && activity.cacheService != null) {
				// Missing storage makes every cached file count as absent.
				boolean storageAvailable = CacheSettings.isAvailable();
				boolean startQueued = CacheSettings.canDownload();

				if (audioService != null) {
					boolean fromSameList = playlist.isSameAs(audioService.getPlaylist());
					AudioItem currentItem;
					// With another list playing, the empty item matches no row, so no row counts
					// as current.
					if (fromSameList) {
						currentItem = audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}

					int numItems = playlist.size();
					for (int i = 0; i < numItems; ++i) {
						if (isCancelled())
							break;

						AudioItem audioItem = playlist.getItem(i);
						if (audioItem == null)
							continue;

						String uri = audioItem.uri;
						boolean isCurrentItem = audioItem.matches(currentItem);
						// A cached flag without its file clears the flag; a DOWNLOADED state
						// without the flag sets the flag if the file exists, or resets the state
						// to NONE.
						if (activity.cacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
							if (cacheItem.cached) {
								boolean hasCache = storageAvailable && isCacheFileExisting(activity, cacheItem.fileName);
								if (!hasCache) {
									activity.cacheService.setItemFlag(uri, false);
									changed = true;
								}
							} else {
								// Counted as a change in both cases.
								if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean hasCache = storageAvailable && isCacheFileExisting(activity, cacheItem.fileName);
									if (hasCache)
										activity.cacheService.setItemFlag(uri, true);
									else
										activity.cacheService.setItemStatus(uri, CacheState.NONE);
									changed = true;
								}
							}

							CacheState state = cacheItem.state;
							// Queued downloads resume only when CacheSettings allows it, and only
							// for downloadable non-live items. Other rows still marked PLAYING or
							// STREAMING become STOPPED.
							if (startQueued && (state == CacheState.QUEUED)) {
								if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
									activity.cacheService.downloadAudio(audioItem.uri);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!fromSameList || !isCurrentItem)) {
								activity.cacheService.setItemStatus(uri, CacheState.STOPPED);
								changed = true;
							}
						}

						// Only the service's current row goes on to take the playback state.
						if (!fromSameList || !isCurrentItem)
							continue;

						CacheState cacheState;
						// Playing maps to STREAMING or PLAYING and paused maps to PAUSED; any
						// other service state leaves the row as it is.
						if (audioService.isPlaying()) {
							if (audioService.isStreaming()) {
								cacheState = CacheState.STREAMING;
							} else {
								cacheState = CacheState.PLAYING;
							}
						} else if (audioService.isPaused()) {
							cacheState = CacheState.PAUSED;
						} else {
							continue;
						}

						activity.cacheService.setItemStatus(uri, cacheState);
						changed = true;
					}
				} else {
					// Without a service only the disk checks run; no play states change.
					int numItems = playlist.size();
					for (int i = 0; i < numItems; ++i) {
						if (isCancelled())
							break;

						AudioItem audioItem = playlist.getItem(i);
						if (audioItem == null)
							continue;

						String uri = audioItem.uri;
						if (activity.cacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
							if (cacheItem.cached) {
								boolean hasCache = storageAvailable && isCacheFileExisting(activity, cacheItem.fileName);
								if (!hasCache) {
									activity.cacheService.setItemFlag(uri, false);
									changed = true;
								}
							} else {
								if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean hasCache = storageAvailable && isCacheFileExisting(activity, cacheItem.fileName);
									if (hasCache)
										activity.cacheService.setItemFlag(uri, true);
									else
										activity.cacheService.setItemStatus(uri, CacheState.NONE);
									changed = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}

			return changed;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The row list is redrawn only if the task was not cancelled and changed something.
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * True only with a bound cache service, a non-empty file name and an existing file at the
	 * cache path.
	 */
	private static boolean isCacheFileExisting(Audioplayer_1589550665_158f73d620 a, String fileName) {
		return a.cacheService != null && fileName != null && fileName.length() > 0
				&& new java.io.File(a.cacheService.getCachePathFor(fileName)).exists();
	}
	
	/**
	 * Both actions are received and ignored.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do
			} else if ("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Handles the playlist manager's answers: a loaded or expanded list replaces the local one and
	 * is synced with the service, a failed load starts an expansion, and an expansion error stops
	 * the animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// A service with no list also counts as same, so it adopts the new list below.
				boolean isSame = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				
				// The modes are read before the list is replaced, so they carry over onto the new
				// list.
				RepeatMode repeatMode = getRepeatMode();
		        ShuffleMode shuffleMode = getPlaylistMode();
		        
				// Returns the list the manager built; null leaves everything unchanged.
				Playlist playlistFromList = Audioplayer_1589550665_158f73d620_PlaylistManager.getCurrentPlaylist();
				if (playlistFromList != null) {
					// We have a true, new playlist...
					playlist = playlistFromList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshList();
					updateShuffleIcon(getPlaylistMode());
					updateRepeatIcon(getRepeatMode());

					// The newly loaded list is handed straight back to the manager for saving.
					savePlaylist();
					
					// Only a service that was on this list, or had none, is given the new list.
					if (isSame) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					
					refreshPlaybackUi();
					
		            if (audioService != null && isPlayingCurrentPlaylist()) {
		    			PlaybackState state = audioService.getState();
		    			if (state == PlaybackState.Paused) {
		    				if (titleBlinker != null)
		    					titleBlinker.start();
		    			}
		    		}
				}
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
 				// Loading failed, so the list is rebuilt from the resource arrays.
 				expandPlaylist();
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isSame = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				
				RepeatMode repeatMode = getRepeatMode();
		        ShuffleMode shuffleMode = getPlaylistMode();
		        
				// Same handling as a load, without the save, since the expand request asked the
				// manager to save.
				Playlist playlistFromList = Audioplayer_1589550665_158f73d620_PlaylistManager.getCurrentPlaylist();
				if (playlistFromList != null) {
					// We have a true, new playlist...
					playlist = playlistFromList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshList();
					updateShuffleIcon(getPlaylistMode());
					updateRepeatIcon(getRepeatMode());
					
					if (isSame) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				// Stopped even when no list came back.
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550665_158f73d620.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// The STATUS extra must be a PlaylistStatus name; valueOf throws on any other.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Makes a new copy of the service's list take over the service's current track and playback
	 * state, then hands it to the service. A service on an unrelated list keeps it and nothing
	 * changes.
	 */
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				
				// Callers assign playlist before calling, so this compares the service list with
				// the new copy; an equal list skips the index carry-over.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					
					// The service's index is kept while it still points at the service's current
					// item; otherwise the item is found in the new list, by object and then by
					// uri. Example: index 3 no longer matching, with the item at 5 in the new
					// list, gives 5.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(item.uri);
						} else {
							currentIndex = -1;
						}
					}
					
					// An index that was not found (-1) leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				
				// Preserve state...
				newPlaylist.playbackState = audioService.getState();
			}
			
			// Also reached when the service had no list at all.
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}
}
