/*
 * Shows a playlist of audio tracks and controls playback through a bound AudioService, with a
 * bound AudioCacheService for downloads and cache state. onCreate either builds the playlist from
 * bundled resource arrays or asks the playlist manager service to load it from a JSON file, and
 * the manager answers through local broadcasts handled by PlaylistManagerReceiver. onStart binds
 * both services and registers three local receivers, and onStop undoes all of this, saving an
 * expandable playlist first. When the audio service connects, the activity's playlist and the
 * service's playlist are reconciled and any pending auto-play runs once. Service broadcasts then
 * drive the seek bar, time labels, play/pause buttons and the blinking paused time, while
 * per-track context menu entries dispatch by group id to ringtone, share, track info and cache
 * actions.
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
import android.media.RingtoneManager;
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
import android.text.format.DateUtils;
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1589545475_e08a34d7c0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {
	/**
	 * Dialog ids for showDialog and removeDialog; onCreateDialog builds each dialog once and
	 * onPrepareDialog fills it again on every show.
	 */
	private final static int TRACK_INFO_DIALOG_ID = 2;
	private final static int GETTING_TRACK_INFO_DIALOG_ID = 3;

	private static boolean cachingEnabled = true;

	/**
	 * Shared by all instances; isParentReachable asks it about the "material" key.
	 */
	private static ParentReachability parentChecker = new ParentReachability();

	/**
	 * -1 means not resolved yet; onCreate fills it from AppInfo, and the share fallbacks use it to
	 * name the app when no track text exists.
	 */
	int appId = -1;

	/**
	 * Last text passed to setTrackTitle, even when no view was found. It is saved in the instance
	 * state and compared with the no_track string to decide whether later updates may replace the
	 * title.
	 */
	private String statusText;

	// Pending ringtone request
	private int pendingType = -1;
	/**
	 * Together with pendingType, remembers which track and which sound type (1 ringtone, 2
	 * notification, 3 alarm) wait for a permission. -1 in either means nothing is pending, and
	 * every grant, denial or cancel path resets both.
	 */
	private int pendingIndex = -1;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created lazily by showToast with empty text and then reused, with only its text changed for
	 * each message.
	 */
	private Toast toast = null;

	/**
	 * Both colors are replaced by applyThemeColors, which onCreate always calls. Play, pause,
	 * prev, next and the time and title labels use activeColor; the shuffle and repeat indicators
	 * use inactiveColor while their mode is off.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;

	/**
	 * Set only by onToolbarSwatchReady when a swatch arrives, and used as the control bar
	 * background.
	 */
	private int toolbarColor;

	/**
	 * serviceBinding is set when bindService is called and serviceBound when the connection
	 * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
	 * a bind still in progress is also released.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Each switch gates both adding its context menu entry and acting on it in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When true the share item is pinned to the toolbar with an icon; when false
	 * onCreateOptionsMenu removes it.
	 */
	private boolean showShareAction = true;

	// Playlist
	protected RecyclerView recyclerView;
	/**
	 * Playlist shown in the list. It stays null until built from resources or delivered by the
	 * playlist manager, and onServiceConnected may swap it for the service's own instance so both
	 * share one current index and state.
	 */
	private Playlist currentPlaylist;

	/**
	 * Views below are looked up lazily. onStop nulls trackTitleView and seekBar so the next use
	 * finds them again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;

	/**
	 * Decides what the next blink tick does: true shows the current-time label, false hides it.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, and used by task callbacks to post dialog and toast work back to
	 * the UI thread.
	 */
	private final Handler handler = new Handler();

	private int rotation = -1;

	// Track info dialog
	private View trackInfoView;
	/**
	 * trackInfoScrollY and the trackInfo strings hold the content of the track info dialog. They
	 * are saved and restored across recreation so onPrepareDialog can fill the dialog again after
	 * a rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; non-null while the progress dialog is up. It is saved in
	 * the instance state so a recreated activity can treat the fetch as pending.
	 */
	AudioItem gettingTrackInfo;

	/**
	 * Running info fetch; cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True while the track info dialog is open; its OK button and cancel listener clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * URI of the last live stream whose stats check failed with a code other than 200.
	 * isNewBadHtml compares against it so a failing stream is not queried again. It is declared
	 * volatile and is written in the stats callback.
	 */
	volatile String lastBadHtml;
	/**
	 * Track index from the AutoPlayTrack extra on a fresh launch, -1 for none. It is consumed
	 * once, by onServiceConnected or refreshPlaylistAdapter, whichever runs first with a service
	 * and a playlist.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True when the playlist goes through the playlist manager (load, expand, save) instead of
	 * being built from resources. It decides whether onStop saves the playlist and whether
	 * onRestart reloads the ad.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks for track 0 to start once the service and playlist are both ready; true only on a fresh
	 * launch not opened from the notification.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected LinearLayoutManager layoutManager;
	/**
	 * When false onCreateOptionsMenu removes the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show refresh progress made before the refresh menu item existed;
	 * onCreateOptionsMenu applies it and showRefreshProgress clears it.
	 */
	private boolean progressWhenReady;
	/**
	 * Kept from onCreateOptionsMenu so showRefreshProgress and hideRefreshProgress can expand and
	 * collapse its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Keys in the getPrefs file. The stored values are enum names, read back with valueOf.
	 */
	public static final String SHUFFLE_MODE = "PLAYLIST_MODE";
	public static final String REPEAT_MODE = "REPEAT_MODE";
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set in onCreate, which must run before onStart registers the receivers with it.
	 */
	private LocalBroadcastManager localBroadcastManager;

	private AudioCacheApi cacheObserver;
	/**
	 * Set both when the cache bind is requested and when it connects; onStop unbinds while it is
	 * true.
	 */
	private boolean cacheBound;
	/**
	 * Started each time the cache service connects and cancelled in onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	private AudioService audioService;
	private AudioCacheService audioCacheService;

	/**
	 * Reconciles the activity with the audio service once it is bound: UI refresh, paused
	 * blinking, playlist hand-over and any pending auto-play, in that order.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			// The binder carries a reference to the service; the steps below check audioService
			// for null before using it.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

			serviceBound = true;

			// update the UI if we were waiting for the service to connect
			updateUi();

			// Blink the time while paused
			if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			// If the service already holds a non-empty playlist matching ours, the activity adopts
			// the service's instance so the list shows its position and state. If the service's
			// playlist is empty or null, ours is handed over. A non-empty but different service
			// playlist is left alone.
			if (currentPlaylist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (currentPlaylist.isSameAs(servicePlaylist)) {
						currentPlaylist = servicePlaylist;

						// Every hand-over in this class resets startIndex to 0 and turns the
						// service's own auto-play off, leaving any start to the explicit play
						// intents below.
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(currentPlaylist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}

				// A pending auto-play is consumed here at most once. Clearing both flags keeps
				// refreshPlaylistAdapter from starting a second track when the playlist loads
				// later. As there, auto-play starts only when the service is stopped, or paused on
				// a different playlist.
				boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
				// Example: service paused on another playlist gives true, so the requested track
				// starts; paused on this playlist gives false, so resuming is left to the user;
				// playing gives false.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}

					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}

			// Runs last so the indicators reflect a playlist that may just have been adopted from
			// the service.
			updateIndicators();
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * When the cache service connects, it switches to the shared cache file, merges the
	 * per-activity cache file into it, and only then starts a CacheSyncTask that reads the cache
	 * entries.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();

			cacheBound = true;

			audioCacheService.switchCache("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Audioplayer_1589545475_e08a34d7c0_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			// Must be set before execute, since doInBackground dereferences it without a check.
			cacheSyncTask.activity = Audioplayer_1589545475_e08a34d7c0.this;
			cacheSyncTask.execute();
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// cacheBound is left set, so onStop still unbinds.
			cacheObserver = null;
			audioCacheService = null;
		}
	};

	/**
	 * Each run of this runnable flips the current-time label between visible and invisible;
	 * startBlinking and stopBlinking control the controller.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			if (timeCurrentView != null) {
				// Example: blinkVisible starts false, so the first tick hides the label, the
				// second shows it, and so on.
				if (blinkVisible)
					timeCurrentView.setVisibility(View.VISIBLE);
				else
					timeCurrentView.setVisibility(View.INVISIBLE);

				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position once a second while it plays. It schedules itself again only
	 * while isPlaying is true, so the chain ends by itself after a pause or stop; updateUi starts
	 * it.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has none; the label then shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeCurrent("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	private static String getAnalyticsEvent() {
		// Lowercases the type, giving "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589545475_e08a34d7c0_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected void onToolbarSwatchReady(int rgbToolbar, int rgbText) {
		// -1 means no swatch, so the control bar keeps its layout background; the text colors are
		// applied in both cases, and a -1 rgbText makes applyThemeColors look the color up in the
		// theme.
		if (rgbToolbar != -1) {
			toolbarColor = rgbToolbar;

			LinearLayout layout = findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(rgbText);
	}

	@Override
	public void onStart() {
		// Binds both services once per start, registers each receiver only if it is not registered
		// yet, then refreshes the UI for a service that may already be bound.
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to Service
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			// Player type 0 is also what the play intents send.
			final Intent serviceIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			// Marked bound at once, so onStop unbinds even if the connection never arrives.
			cacheBound = true;
		}

		// A null receiver means not registered; onStop unregisters and nulls each one, so every
		// start and stop pair registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// update the UI if the service already happened to be bound
		updateUi();
	}

	@Override
	public void onStop() {
		// Tears down in reverse: saves the playlist, stops the sync task, unbinds both services,
		// stops blinking, unregisters the receivers and drops cached views.
		super.onStop();

		// An expandable playlist is saved to its JSON file, except while the manager is already
		// saving or expanding.
		if (playlistExpandable && !Audioplayer_1589545475_e08a34d7c0_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}

		// Cancelled here because the task reads the activity's fields and redraws its list.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		stopBlinking();

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Nulled so setTrackTitle and updateUi look them up again after the next start.
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh action and clears progressWhenReady, so no stale progress shows on
		// return.
		hideRefreshProgress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up views and listeners, restores saved dialog and refresh state, decides auto-play,
		// and starts the playlist either from resources or through the playlist manager.
		super.onCreate(savedInstanceState);

		// Must come before onStart, which registers receivers with it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589545475_e08a34d7c0_activity_title);

		// Replaces the stub with the music_controls layout; with NO_ID the inflated root keeps the
		// id set in its own layout. If inflation yields nothing, the stub is hidden.
		ViewStub stub = findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		final ImageButton repeatButton = findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Fixed size tells RecyclerView that adapter changes do not change its own dimensions.
		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appId == -1) {
			appId = AppInfo.getNameResId(this);
		}

		boolean savedShowingTrackInfo = false;
		if (savedInstanceState != null) {
			// Keys must match those written in onSaveInstanceState, including "LastBad7Html".
			showingTrackInfo = savedShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was in progress counts as showing track info for the playlist load age
			// below.
			if (gettingTrackInfo != null) {
				savedShowingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title text before the service connects.
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean autoPlay = false;

		Intent intent = getIntent();
		if (intent != null) {
			// Example: a fresh launch with AutoPlayTrack 3 gives 3; a recreated activity always
			// gives -1 so the track does not start again.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			autoPlay = intent.getBooleanExtra("fromNotification", false);
		}

		// A recreated activity, or one opened from the notification, does not start track 0 by
		// itself. An AutoPlayTrack extra applies only on a fresh launch.
		autoPlayPending = savedInstanceState == null && !autoPlay;

		// When the manager is idle, the activity decides where the playlist comes from. An
		// expandable playlist is loaded from the JSON file by the manager, which answers with
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Otherwise the playlist is built here from the
		// four resource arrays.
		if (!Audioplayer_1589545475_e08a34d7c0_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589545475_e08a34d7c0_track_types, R.array.Audioplayer_1589545475_e08a34d7c0_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Example: 0 when the info dialog was showing or a fetch was pending, otherwise
				// one day (86,400,000 ms); passed to the manager as MAX_AGE_MILLISECS.
				long maxAge = showingTrackInfo || savedShowingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;

				// No playlist in memory, try to load from file
				Intent playlistIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.action.LOAD", null, this, Audioplayer_1589545475_e08a34d7c0_PlaylistManager.class);
				playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589545475_e08a34d7c0_playlist.json");
				playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(playlistIntent);
			}
			else {
				// Build the playlist from the bundled track resources
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// Same id as expandPlaylist uses for this activity's playlist.
				builder.id = "Audioplayer_1589545475_e08a34d7c0/playlist_2";
				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1589545475_e08a34d7c0_track_files, R.array.Audioplayer_1589545475_e08a34d7c0_track_titles, R.array.Audioplayer_1589545475_e08a34d7c0_track_descriptions, R.array.Audioplayer_1589545475_e08a34d7c0_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();

				currentPlaylist = resourceBuilder.build();

				// The service is usually not connected yet, so any auto-play is left pending for
				// onServiceConnected.
				refreshPlaylistAdapter();
			}
		}
		else {
			// The manager is busy, so its broadcast will deliver the playlist. A recreated
			// activity keeps its restored flags, and a fresh one recomputes them; progress shows
			// only while expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589545475_e08a34d7c0_track_types, R.array.Audioplayer_1589545475_e08a34d7c0_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audioplayer_1589545475_e08a34d7c0_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

		// -1 makes applyThemeColors take the colors from the toolbar theme until a swatch arrives.
		applyThemeColors(-1);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the list scroll position and playback state each time the activity leaves the
		// foreground.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves dialog, fetch, refresh and title state for onCreate to restore.
		super.onSaveInstanceState(outState);

		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is read only while the dialog is showing with its view;
		// otherwise no offset is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The intent carries only the file name; the playlist itself is handed to the manager through
	 * its static setter before the service starts.
	 */
	private void savePlaylistToFile() {
		Intent saveIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.action.SAVE", null, this, Audioplayer_1589545475_e08a34d7c0_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589545475_e08a34d7c0_playlist.json");
		Audioplayer_1589545475_e08a34d7c0_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(saveIntent);
	}

	/**
	 * Stores the first fully visible row (0 when none is), plus the playlist's state name and
	 * current index, into the activity's private preferences; commit writes synchronously.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int first = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (first == RecyclerView.NO_POSITION) {
				first = 0;
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor prefEditor = preferences.edit();
				if (prefEditor != null) {
					prefEditor.putInt("listIndex", first);

					if (currentPlaylist != null) {
						prefEditor.putString("playerState", currentPlaylist.playbackState.name());
						prefEditor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}

					prefEditor.commit();
				}
			}
		}
	}

	private void restoreListScroll() {
		// Scrolls the list back to the stored row, 0 if none was stored.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void restorePlaylistState(Playlist newPlaylist) {
		// Hands a freshly loaded or expanded playlist to the service while keeping the track that
		// is playing. Without a service or a new playlist nothing happens.
		if (audioService == null || newPlaylist == null) {
			return;
		}

		// If a playlist is already playing, see if the current track is in the new playlist
		Playlist servicePlaylist = audioService.getPlaylist();
		// If the service's playlist is not equal to ours, the new playlist must be the same as the
		// service's; otherwise the service keeps playing its own list untouched.
		if (servicePlaylist != null) {
			if (!servicePlaylist.isEqualTo(currentPlaylist)) {
				if (!servicePlaylist.isSameAs(newPlaylist)) {
					return;
				}

				// The service's index is kept when its item is still the service's current item.
				// Otherwise the current item is looked up in the new playlist, first as an item
				// and then by URI. Example: index -1 with current item found at 5 in the new list
				// gives 5.
				int curPos = servicePlaylist.getCurrentIndex();
				if (curPos == -1 || !AudioItem.areSame(servicePlaylist.getItem(curPos), audioService.getCurrentItem())) {
					AudioItem item = audioService.getCurrentItem();
					if (item != null) {
						curPos = newPlaylist.indexOf(item);
						if (curPos == -1) {
							curPos = newPlaylist.indexOfUri(item.uri);
						}
					}
					else {
						curPos = -1;
					}
				}

				// An index that is -1 or out of range leaves the new playlist's current index as
				// it was.
				if (newPlaylist.isValidIndex(curPos)) {
					newPlaylist.setCurrentIndex(curPos);
				}
			}

			// The new playlist takes over the service's playback state whenever the service has a
			// playlist.
			newPlaylist.playbackState = audioService.getState();
		}

		audioService.setPlaylist(newPlaylist);
		audioService.startIndex = 0;
	}

	private void updateIndicators() {
		// Refreshes both control bar indicators from the effective modes.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void startBlinking() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	private void resetSeekBar() {
		// Sets the seek bar and the current-time label back to zero, finding the seek bar first if
		// it was dropped.
		if (seekBar == null) {
			seekBar = findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case TRACK_INFO_DIALOG_ID:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface dialog, final int which) {
								showingTrackInfo = false;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(final DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).create();
				break;
			case GETTING_TRACK_INFO_DIALOG_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfo = null;
							removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
						}
					}
				});

				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case TRACK_INFO_DIALOG_ID:
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView;
					final View artistHeading;
					final View artistLine;
					final View albumHeading;
					final View albumLine;
					final View yearHeading;
					final View yearLine;
					final View shoutcastHeading;
					final View shoutcastLine;
					final View descrHeading;
					final View descrLine;

					textView = trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// Example: a null or empty title shows the track_has_no_title string.
						textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					artistLine = trackInfoView.findViewById(R.id.artist_line);
					textView = trackInfoView.findViewById(R.id.artist_text);
					// This and each section below hide heading, divider and text together when its
					// value is null or empty, so the dialog lists only known details.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					albumHeading = trackInfoView.findViewById(R.id.album_heading);
					albumLine = trackInfoView.findViewById(R.id.album_line);
					textView = trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					yearHeading = trackInfoView.findViewById(R.id.year_heading);
					yearLine = trackInfoView.findViewById(R.id.year_line);
					textView = trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					descrHeading = trackInfoView.findViewById(R.id.description_heading);
					descrLine = trackInfoView.findViewById(R.id.description_line);
					textView = trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descrHeading != null) {
							descrHeading.setVisibility(View.VISIBLE);
						}
						if (descrLine != null) {
							descrLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// The scroll is posted so it runs after layout. trackInfoScrollY is 0
							// for newly fetched info and the saved offset after a rotation, and it
							// is applied only when a description is shown.
							final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public final void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else {
						if (descrHeading != null) {
							descrHeading.setVisibility(View.GONE);
						}
						if (descrLine != null) {
							descrLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			case GETTING_TRACK_INFO_DIALOG_ID:
				if (gettingTrackInfo != null) {
					final AudioItem item = gettingTrackInfo;
					// A live stream is queried for its stats unless its URI is the one that failed
					// last. Example: stream U fails with a non-200 code, so lastBadHtml becomes U
					// and the next request for U shows the basic info at once without a query.
					if (item.type.isLiveStream()) {
						// Shoutcast stream, get live info
						if (isNewBadHtml(item.uri)) {
							gettingTrackInfo = item;
							RemoteInfoTask2.ResultCallback resultCallback = new RemoteInfoTask2.ResultCallback() {
								@Override
								public final void run() {
									removeDialog(GETTING_TRACK_INFO_DIALOG_ID);

									trackInfoTask = null;
									gettingTrackInfo = null;

									// A null listenerStats means the query failed; a toast reports
									// it.
									if (listenerStats == null) {
										// A failed check is remembered only while the info dialog
										// is not showing.
										if (!showingTrackInfo && httpCode != 200) {
											lastBadHtml = item.uri;
										}
										if (handler != null) {
											handler.post(new Runnable() {
												@Override
												public final void run() {
													Toast.makeText(Audioplayer_1589545475_e08a34d7c0.this, R.string.metadata_check_failed, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
									else {
										showTrackInfo(item, listenerStats);
									}
								}
							};

							RemoteInfoTask2 remoteInfoTask2 = new RemoteInfoTask2(resultCallback);
							trackInfoTask = remoteInfoTask2;
							remoteInfoTask2.execute(item.uri);
						}
						else {
							// Empty stats leave the stats section empty, so onPrepareDialog hides
							// it.
							showTrackInfo(item, ListenerStats.empty());
						}
					}
					else {
						// Non-live items are read by AssetInfoTask, from an asset file descriptor
						// or from the URI, and the callback fills the dialog from the result on
						// the handler.
						gettingTrackInfo = item;
						TrackInfoCallback resultCallback = new TrackInfoCallback() {
							@Override
							public final void onTrackInfo(final TrackInfo trackInfo) {
								removeDialog(GETTING_TRACK_INFO_DIALOG_ID);

								trackInfoTask = null;
								gettingTrackInfo = null;

								if (trackInfo != null) {
									if (handler != null) {
										handler.post(new Runnable() {
											@Override
											public final void run() {
												// Title and description come from the playlist item
												// and album, artist and year from the read metadata;
												// the stats text is emptied so that section stays
												// hidden.
												trackInfoTitle = item.title;
												trackInfoAlbum = trackInfo.album;
												trackInfoArtist = trackInfo.artist;
												trackInfoYear = trackInfo.year;
												trackInfoShoutcast = "";
												trackInfoDescription = item.description;
												showingTrackInfo = true;
												showDialog(TRACK_INFO_DIALOG_ID);
											}
										});
									}
								}
								else {
									if (handler != null) {
										handler.post(new Runnable() {
											@Override
											public final void run() {
												Toast.makeText(Audioplayer_1589545475_e08a34d7c0.this, R.string.metadata_check_failed, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}
						};

						if (item.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(resultCallback);
							trackInfoTask = assetInfoTask;
							try {
								String filename = item.uri;
								// Asset names are relative to the playlist folder. Example: folder
								// "audio" and file "a.mp3" open "audio/a.mp3", and a null or empty
								// folder opens "a.mp3".
								String path = currentPlaylist != null ? currentPlaylist.folder : null;
								if (path != null && !"".equals(path)) {
									filename = path + '/' + filename;
								}
								assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
							}
							catch (IOException e) {
								e.printStackTrace();

								trackInfoTask = null;
								gettingTrackInfo = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public final void run() {
											Toast.makeText(Audioplayer_1589545475_e08a34d7c0.this, R.string.metadata_check_failed, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}
						else {
							AssetInfoTask remoteInfoTask = new AssetInfoTask(resultCallback);
							trackInfoTask = remoteInfoTask;
							remoteInfoTask.execute(item.uri);
						}
					}
				}
				else {
					// No track to look up, close the progress dialog
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
								Toast.makeText(Audioplayer_1589545475_e08a34d7c0.this, R.string.metadata_check_failed, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu, keeps or removes the share and refresh items, then lets the
		// super class finish the menu.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept for showRefreshProgress, and a progress request made before the
		// menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu radio items that match the effective shuffle and repeat modes each
		// time the menu opens; any shuffle mode other than SEQUENTIAL checks "on".
		MenuItem submenuItem;
		SubMenu submenu;
		int submenuItemId;
		MenuItem item;

		submenuItem = menu.findItem(R.id.shuffle_mode);
		if (submenuItem != null) {
			submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				submenuItemId = R.id.shuffle_mode_off;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode != Playlist.ShuffleMode.SEQUENTIAL) {
					submenuItemId = R.id.shuffle_mode_on;
				}
				item = submenu.findItem(submenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		submenuItem = menu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				submenuItemId = R.id.repeat_mode_off;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						submenuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						submenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						submenuItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				item = submenu.findItem(submenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the toolbar actions: goto, refresh, shuffle, repeat, share and stop; unhandled
		// items go to the super class.
		Playlist.RepeatMode repeatMode;
		Playlist.ShuffleMode shuffleMode;
		boolean handled = false;

		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
			case R.id.refresh:
				// Saves the scroll position so the list can return to it once the expanded
				// playlist arrives.
				saveListState();

				expandPlaylist();

				getAnalyticsEvent();
				getActivityTitleForAnalytics();

				handled = true;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.repeat_mode_off:
				if (currentPlaylist != null) {
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (currentPlaylist != null) {
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (currentPlaylist != null) {
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.share:
				// Builds the share text. With a prepared service it is "listening to" plus the
				// now-playing text, unless that is empty or the no_track string, followed by the
				// current URI when shareable. Without one it formats the playlist's current item.
				// Example: an empty result shares "listening to" with the app name.
				String text = "";

				if (audioService != null && audioService.isPrepared()) {
					final String trackName = audioService.getNowPlayingText();
					if (trackName != null && trackName.length() > 0) {
						if (!trackName.equals(getString(R.string.no_track))) {
							text = getString(R.string.listening_to, trackName);
						}
					}

					final AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (text.length() > 0) {
							text = text + ' ';
						}
						text = text + currentItem.uri;
					}
				}
				else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
					text = formatNowPlaying(currentPlaylist.getCurrentItem());
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to, AppInfo.getName(this, appId));
				}

				Intent sendIntent;
				sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(sendIntent);

				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					// Stopping goes through a service intent with the service's own stop action.
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		// Ads are reloaded on restart only for expandable playlists.
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reload();
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// The running info task is cancelled and the service reference dropped before the super
		// class tears the activity down.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;

		audioService = null;

		super.onDestroy();
	}

	private boolean isPlayingThisPlaylist() {
		// True only when the service holds a playlist that isSameAs ours; it gates seek, prev and
		// next through the service, button states and every service broadcast.
		return audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist());
	}

	@Override
	public void onClick(View v) {
		// Control bar clicks. Play hands our playlist to the service and plays its current index,
		// or 0 without a playlist. Pause and stop go to the service.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.startIndex = 0;

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
					startService(intent);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, prev and next go through it. Otherwise
				// only the playlist's own cursor moves and the list is redrawn, without playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (currentPlaylist != null) {
						currentPlaylist.previous();

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (currentPlaylist != null) {
						currentPlaylist.next(Playlist.AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Each tap cycles the repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
				// a toast naming the new mode.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	private void updateUi() {
		// Syncs the control bar with the service. When the service does not play this playlist,
		// everything is reset to zero and "no track". Otherwise the seek range, position, labels
		// and buttons come from the service.
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setTimeCurrent("0:00");
				setTimeTotal("0:00");
				setTrackTitle(getString(R.string.no_track));

				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					// The title is replaced only when no view is cached or the status is null or
					// no_track, so text set by broadcasts stays; playTrack nulls the view to force
					// a new title.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();
					String timeText;
					if (position != -1) {
						seekBar.setProgress(position);
						timeText = TimeFormatter.format(position);
					}
					else {
						seekBar.setProgress(0);
						timeText = "0:00";
					}
					setTimeCurrent(timeText);

					position = audioService.getDuration();
					timeText = position != -1 ? TimeFormatter.format(position) : "0:00";
					setTimeTotal(timeText);

					if (audioService.isPlaying()) {
						// Starts the once-a-second position polling for a playing track.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A fresh listener is set on each call. A user drag seeks only while this playlist
				// plays, but the time label follows the thumb in every case.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar sb, int value, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(value);
							}
							setTimeCurrent(TimeFormatter.format(value));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar sb) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar sb) {
					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	// Context menu handling

	@Override
	public final void onTrackClick(int i) {
		// Negative positions are ignored; any other position plays that track.
		if (i < 0) {
			return;
		}

		playTrack(i);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	private void playTrack(int index) {
		// The playlist's cursor moves first, and the item is then read from the adapter, so
		// nothing plays before the adapter exists or for a position it has no item for.
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(index);
		}

		// Hands our playlist to the service and sends a play intent with the index.
		if (item != null && audioService != null) {
			audioService.setPlaylist(currentPlaylist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached title view makes updateUi write the new track's text.
			trackTitleView = null;

			// When the service is not bound, the same play intent is used to bind again, and
			// onServiceConnected refreshes the UI; otherwise the UI is refreshed now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateUi();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id holds the track position and the group id the action, as added in
		// onCreateTrackContextMenu. An id of -1 goes to the super class.
		int trackIndex = menuItem.getItemId();
		if (trackIndex != -1) {
			AudioItem item;

			int groupId = menuItem.getGroupId();

			Intent intent;
			switch (groupId) {
				case 1:
					// Groups 1 to 3 set the track as ringtone, notification or alarm sound, first
					// asking for system write-settings access when it is missing.
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							setRingtoneOrSound(1, trackIndex);
						}
						else {
							requestWriteSettingsPermission(1, trackIndex);
						}
					}
					break;
				case 2:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							setRingtoneOrSound(2, trackIndex);
						}
						else {
							requestWriteSettingsPermission(2, trackIndex);
						}
					}
					break;
				case 3:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							setRingtoneOrSound(3, trackIndex);
						}
						else {
							requestWriteSettingsPermission(3, trackIndex);
						}
					}
					break;
				case 4:
					// Shares the formatted text for the track, falling back to the app name; a
					// missing item or playlist shows an error toast instead.
					if (shareEnabled) {
						intent = null;
						String text = "";
						int messageResId = 0;
						if (currentPlaylist != null) {
							item = currentPlaylist.getItem(trackIndex);

							if (item != null) {
								text = formatNowPlaying(item);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, AppInfo.getName(this, appId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								messageResId = R.string.error_could_not_get_selected_item;
							}
						}
						else {
							messageResId = R.string.error_no_playlist;
						}

						if (messageResId != 0) {
							Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// Shows the progress dialog, whose onPrepareDialog starts the info fetch for
					// this item.
					if (currentPlaylist != null) {
						item = currentPlaylist.getItem(trackIndex);
						if (item != null) {
							gettingTrackInfo = item;
							showDialog(GETTING_TRACK_INFO_DIALOG_ID);
						}
					}
					break;
				case 11:
					if (currentPlaylist != null) {
						item = currentPlaylist.getItem(trackIndex);
						if (item != null && item.isDownloadable()) {
							if (!item.type.isLiveStream()) {
								// Download and then play: a PLAY intent for the audio service
								// carries the track index, playlist id, manager prefix and title,
								// plus a PendingIntent that reloads the playlist JSON. Fresh
								// request codes from IdGenerator keep each PendingIntent from
								// matching an earlier one.
								final int downloadIntentId = IdGenerator.next();

								final Playlist playlist = currentPlaylist;
								final String title = item.title;

								Intent autoplayLoadIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
								autoplayLoadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
								autoplayLoadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
								if (playlist != null) {
									autoplayLoadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", playlist.id);
								}
								autoplayLoadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589545475_e08a34d7c0_PlaylistManager.getActionPrefix());
								if (title != null && !title.isEmpty()) {
									autoplayLoadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);
								}
								Intent playlistLoadIntent = Audioplayer_1589545475_e08a34d7c0_PlaylistManager.createLoadIntent(this, "Audioplayer_1589545475_e08a34d7c0_playlist.json");
								PendingIntent playlistPendingIntent = PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0);
								autoplayLoadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT", playlistPendingIntent);

								final PendingIntent autoplayPendingIntent = PendingIntent.getService(this, downloadIntentId, autoplayLoadIntent, 0);
								if (autoplayPendingIntent != null) {
									// A bound cache service is called directly; otherwise a
									// DOWNLOAD intent with autoplay on starts the cache service.
									if (audioCacheService != null) {
										audioCacheService.download(item.uri, false, true, autoplayPendingIntent);
									}
									else {
										intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", item.uri);
										intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
										intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
										startService(intent);
									}
									getAnalyticsEvent();
									getActivityTitleForAnalytics();
								}
								else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					break;
				case 12:
					// Download only, through the bound cache service or a DOWNLOAD intent with
					// autoplay off; downloadable items that are not live streams only.
					if (currentPlaylist != null) {
						item = currentPlaylist.getItem(trackIndex);
						if (item != null && item.isDownloadable()) {
							if (!item.type.isLiveStream()) {
								if (audioCacheService == null) {
									intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", item.uri);
									intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
									startService(intent);
								}
								else {
									audioCacheService.downloadAudio(item.uri);
								}
							}
						}
					}
					break;
				case 13:
					if (currentPlaylist != null && audioCacheService != null) {
						item = currentPlaylist.getItem(trackIndex);
						if (item != null) {
							audioCacheService.cancelDownload(item.uri);
						}
					}
					break;
				case 14:
				case 15:
					playTrack(trackIndex);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					break;
				case 16:
					// Pause and stop act only when this is the current track of the playlist the
					// service plays.
					if (audioService != null && currentPlaylist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean playlistIsPlaying = currentPlaylist.isSameAs(servicePlaylist);

						if (playlistIsPlaying && currentPlaylist.isCurrentIndex(trackIndex)) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);

							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && currentPlaylist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean playlistIsPlaying = currentPlaylist.isSameAs(servicePlaylist);

						if (playlistIsPlaying && currentPlaylist.isCurrentIndex(trackIndex)) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);

							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					// Restarts a track from its beginning. The current playing track seeks to 0
					// and its stored progress resets; any other track only has its stored progress
					// reset, which needs the cache service. The list is redrawn when anything
					// changed.
					boolean cacheChanged = false;
					if (audioService != null && currentPlaylist != null) {
						boolean playlistIsPlaying = currentPlaylist.isSameAs(audioService.getPlaylist());

						if (playlistIsPlaying && currentPlaylist.isCurrentIndex(trackIndex)) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								String from = currentPlaylist.getUri(trackIndex);
								audioCacheService.setItemProgress(from, 0);
							}
							cacheChanged = true;
						}
						else if (audioCacheService != null) {
							String from = currentPlaylist.getUri(trackIndex);
							audioCacheService.setItemProgress(from, 0);
							cacheChanged = true;
						}

						if (cacheChanged) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Deletes the cached file, through the bound cache service or a DELETE intent
					// to the cache service.
					if (currentPlaylist != null) {
						item = currentPlaylist.getItem(trackIndex);
						if (item != null) {
							if (audioCacheService == null) {
								intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", item.uri);
								startService(intent);
							}
							else {
								audioCacheService.deleteCache(item.uri);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
		}
		else {
			return super.onContextItemSelected(menuItem);
		}

		return true;
	}

	// Context menu adapter

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		// Builds the long-press menu for a valid position. The info entry appears only for a
		// non-null item, and the ringtone entry only on devices with telephony.
		if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
			AudioItem item = currentPlaylist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	private void applyThemeColors(int rgbText) {
		// A -1 rgbText takes the active color from the toolbar theme's primary text. The inactive
		// color is derived from the active one; when the theme attribute does not resolve, it
		// equals the active color.
		if (rgbText == -1) {
			int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, theme));
			}
		}
		else {
			activeColor = rgbText;
		}

		inactiveColor = activeColor;
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), activeColor);
		}

		final ImageView play = findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView pause = findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView;
		textView = findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}

		textView = findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}

		final ImageView prev = findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView next = findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView shuffle = findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView repeat = findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		textView = findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
	}

	private void stopBlinking() {
		// Forces the label visible when stopping, so a blink stopped mid-cycle never leaves the
		// time hidden.
		if (blinkController != null && timeCurrentView != null) {
			blinkController.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	// Utility functions

	private void setTrackTitle(String title) {
		// Recorded before the view check, so the title survives in the instance state even without
		// a view.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	private void setTimeTotal(String time) {
		if (timeTotalView == null) {
			timeTotalView = findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one of play and pause is visible. Example: playing a different playlist still
		// shows play, since pause needs both the playing flag and this playlist.
		boolean playingCorrectTrack = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingCorrectTrack) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingCorrectTrack) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The stored preference wins and defaults to SEQUENTIAL, so the playlist and service
		// fallbacks below are reached only when getPrefs returns null.
		Playlist.ShuffleMode shuffleMode = readShuffleModePref();
		if (shuffleMode == null) {
			if (currentPlaylist != null) {
				shuffleMode = currentPlaylist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		// Same order as getShuffleMode: the stored preference, defaulting to OFF, then the
		// playlist, then the service.
		Playlist.RepeatMode repeatMode = readRepeatModePref();
		if (repeatMode == null) {
			if (currentPlaylist != null) {
				repeatMode = currentPlaylist.repeatMode;
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	private Playlist.RepeatMode readRepeatModePref() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			// Enum valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant.
			repeatMode = Playlist.RepeatMode.valueOf(preferences.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode readShuffleModePref() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(preferences.getString(SHUFFLE_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffleMode;
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		// SEQUENTIAL sets the plain icon in the inactive color; SHUFFLE keeps the current icon and
		// tints it with the active color.
		ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			int shuffleColor = inactiveColor;
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleColor = inactiveColor;
					break;
				case SHUFFLE:
					shuffleColor = activeColor;
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleColor = inactiveColor;
					shuffleIndicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			shuffleIndicator.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		// OFF shows the plain repeat icon in the inactive color, ONE_TRACK the repeat-one icon and
		// ALL_TRACKS the plain icon, both in the active color.
		ImageView repeatIndicator = findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int repeatColor = inactiveColor;
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatColor = inactiveColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatColor = activeColor;
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatColor = activeColor;
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatColor = inactiveColor;
					repeatIndicator.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			repeatIndicator.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private SharedPreferences getPrefs() {
		// A named preferences file, separate from getPreferences, which saveListState uses.
		return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
	}

	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		// Shuffling reorders the activity's playlist first.
		if (currentPlaylist != null) {
			currentPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				currentPlaylist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's playlist is shuffled only when its order differs from ours.
				// Example: after onServiceConnected adopts the service's instance both are one
				// object, hasSameOrder holds, and it is not shuffled a second time.
				boolean shuffle = currentPlaylist != null ? !servicePlaylist.hasSameOrder(currentPlaylist) : true;
				if (shuffle) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// The mode is persisted, so getShuffleMode returns it from now on.
		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			SharedPreferences.Editor prefEditor = preferences.edit();
			if (prefEditor != null) {
				prefEditor.putString(SHUFFLE_MODE, mode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		// The service, the playlist, the indicator and the preference all get the new mode; a
		// toast shows only for a non-empty message, which only the control bar button passes.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (currentPlaylist != null) {
			currentPlaylist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);

		SharedPreferences preferences = getPrefs();
		if (preferences != null) {
			SharedPreferences.Editor prefEditor = preferences.edit();
			if (prefEditor != null) {
				prefEditor.putString(REPEAT_MODE, mode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		// Reuses the single toast, changing only its text.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audioplayer_1589545475_e08a34d7c0.this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Example: title "Song", album "Best", artist "Band", no shoutcast gives "Song (Best, Band)",
	 * followed by a space and the URI when it may be shared. Without a title the URI alone is
	 * used. Without either, the result is an empty string.
	 */
	private String formatNowPlaying(AudioItem item) {
		String itemTitle = "";
		if (item != null) {
			final String title = item.title;
			if (title != null && title.length() > 0) {
				String nowPlaying;
				nowPlaying = title;

				final String Album = item.album;
				final boolean HAS_Album = Album != null && Album.length() > 0;
				final String Artist = item.artist;
				final boolean HAS_Artist = Artist != null && Artist.length() > 0;
				// The third detail in the parentheses comes from item.year.
				final String shoutcast = item.year;
				final boolean HAS_shoutcast = shoutcast != null && shoutcast.length() > 0;

				if (HAS_Album || HAS_Artist || HAS_shoutcast) {
					nowPlaying = nowPlaying + " (";

					if (HAS_Album) {
						nowPlaying = nowPlaying + Album;

						if (HAS_Artist) {
							nowPlaying = nowPlaying + ", " + Artist;
						}

						if (HAS_shoutcast) {
							nowPlaying += ", " + shoutcast;
						}
					}
					else if (HAS_Artist) {
						nowPlaying = nowPlaying + Artist;

						if (HAS_shoutcast) {
							nowPlaying += ", " + shoutcast;
						}
					}
					else if (HAS_shoutcast) {
						nowPlaying = nowPlaying + shoutcast;
					}

					nowPlaying = nowPlaying + ")";
				}

				if (item.hasShareableUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += ' ';
					}
					nowPlaying += item.uri;
				}

				itemTitle = nowPlaying;
			}
			else {
				String path = item.uri;
				if (path != null && path.length() > 0) {
					itemTitle = item.uri;
				}
			}
		}
		// An empty text stays empty, so callers fall back to the app name.
		if (itemTitle.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, itemTitle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 comes back from the write-settings screen. If access is now granted the
		// pending request runs again, otherwise it is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingIndex != -1) {
					setRingtoneOrSound(pendingType, pendingIndex);
				}
			}
			else {
				pendingType = -1;
				pendingIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean canWriteSettings() {
		// From API 23 writing system settings needs Settings.System.canWrite; earlier versions
		// always allow it.
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony; otherwise any phone type other than NONE
		// does.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void expandPlaylist() {
		// Asks the manager to rebuild the playlist from the four resource arrays and save it to
		// the JSON file afterwards. The builder's empty playlist carries the id, modes and owner
		// through the static setter, and the answer arrives as PLAYLIST_EXPANDED or ERROR.
		Intent playlistIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589545475_e08a34d7c0_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audioplayer_1589545475_e08a34d7c0/playlist_2";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();

		Audioplayer_1589545475_e08a34d7c0_PlaylistManager.setCurrentPlaylist(builder.build());
		playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589545475_e08a34d7c0_track_files);
		playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589545475_e08a34d7c0_track_titles);
		playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589545475_e08a34d7c0_track_descriptions);
		playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589545475_e08a34d7c0_track_types);
		playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589545475_e08a34d7c0_playlist.json");
		playlistIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(playlistIntent);

		showRefreshProgress();
	}

	private void showRefreshProgress() {
		// Without a menu item yet, the request is remembered for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}

	private void refreshPlaylistAdapter() {
		// Creates the adapter on first use, otherwise swaps in the current playlist, then restores
		// the scroll position.
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1589545475_e08a34d7c0));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(currentPlaylist);
			}
		}

		restoreListScroll();

		// Consumes a pending auto-play once the service and playlist both exist, using the same
		// rule as onServiceConnected. Example: autoPlayTrack 2 with the service stopped plays
		// track 2; with nothing pending it returns at once. Without a service the flags wait for
		// onServiceConnected.
		if (currentPlaylist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean userRequestPlaying = currentPlaylist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !userRequestPlaying)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else if (autoPlayPending) {
				boolean userRequestPlaying = currentPlaylist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !userRequestPlaying)) {
					playTrack(0);
				}
			}
			else {
				return;
			}

			autoPlayPending = false;
		}
	}

	private static boolean cacheFileExists(Audioplayer_1589545475_e08a34d7c0 activity, final String filename) {
		// Needs the cache service to turn a cache file name into a path; a null or empty name
		// gives false.
		return activity.audioCacheService != null && filename != null && filename.length() > 0
				&& new File(activity.audioCacheService.getCachePathFor(filename)).exists();
	}

	// Requests missing permissions before setting ringtone
	private void setRingtoneOrSound(final int type, final int index) {
		// Records the request first, since the permission callbacks read pendingIndex. The
		// permission request code is the sound type itself (1 to 3), which
		// onRequestPermissionsResult maps back.
		pendingType = type;
		pendingIndex = index;

		if (ContextCompat.checkSelfPermission(Audioplayer_1589545475_e08a34d7c0.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1589545475_e08a34d7c0.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(
									final DialogInterface dialogInterface, final int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audioplayer_1589545475_e08a34d7c0.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
										break;
									default:
										// Close dialog
										pendingType = -1;
										pendingIndex = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(final DialogInterface dialog) {
								pendingType = -1;
								pendingIndex = -1;
							}
						});
			}
			else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(Audioplayer_1589545475_e08a34d7c0.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else {
			// Example: type 2 sets the track as TYPE_NOTIFICATION; the pending values are cleared
			// afterwards.
			switch (type) {
				case 1:
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingType = -1;
			pendingIndex = -1;
		}
	}

	// Handle request permissions callback

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Maps request codes 1, 2 and 3 to the three sound types; the pending values are cleared
		// after every result, including codes passed to the super class.
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingType = -1;
		pendingIndex = -1;
	}

	private void requestWriteSettingsPermission(final int type, final int index) {
		// Opens the system write-settings screen for this package with request code 50; declining
		// or cancelling drops the pending request.
		pendingType = type;
		pendingIndex = index;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialogInterface, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						settingsIntent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
						startActivityForResult(settingsIntent, 50);
						break;
					default:
						pendingType = -1;
						pendingIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialog) {
				pendingType = -1;
				pendingIndex = -1;
			}
		});
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		// One listener serves both buttons and tells them apart by the which argument.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private String getSoundTypeName(int type) {
		int resId = 0;
		// Only the three RingtoneManager types have a name; any other type throws.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(resId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Applies service broadcasts to the control bar, ignoring all of them unless the service plays
	 * this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateName);
				// Preparing shows the new title with pause visible and the time at zero; Stopped
				// resets the seek bar and clears the title; Playing runs a full updateUi; Paused
				// shows play and blinks the time. The list is redrawn after each state change.
				switch (playbackState) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopBlinking();

						// Example: stopping with the title "Song" blanks it, while a no_track
						// title stays.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateUi();

						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;
					default:
						break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String displayText = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
				if (displayText == null || displayText.length() == 0) {
					displayText = getString(R.string.no_track);
				}
				else {
					// Matches the Stopped case: new text that arrives while stopped is blanked
					// unless the title already shows no_track.
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							displayText = "";
						}
					}
				}
				setTrackTitle(displayText);
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Applies playlist manager answers: a loaded or expanded playlist replaces the current one, a
	 * missing file triggers an expansion, and an expansion error hides the progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before currentPlaylist is replaced, so it tells whether the service had
				// no playlist or was playing the old one.
				boolean userRequestPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Audioplayer_1589545475_e08a34d7c0_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					// Copy the current modes over to the loaded playlist
					currentPlaylist = playlist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					restorePlaylistState(currentPlaylist);
					refreshPlaylistAdapter();

					updateIndicators();

					savePlaylistToFile();

					// The new playlist goes to the service only if the service had none or was on
					// the old one.
					if (userRequestPlaying) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startIndex = 0;
					}

					updateUi();

					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							startBlinking();
						}
					}
				}
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable file, so the playlist is rebuilt from resources.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean userRequestPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Audioplayer_1589545475_e08a34d7c0_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					// Copy the current modes over to the expanded playlist
					currentPlaylist = playlist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					restorePlaylistState(currentPlaylist);
					refreshPlaylistAdapter();

					updateIndicators();

					if (userRequestPlaying) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startIndex = 0;
					}
				}
				hideRefreshProgress();
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589545475_e08a34d7c0.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus; only ERROR_EXPANDING acts.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	private void setAsRingtone(int index, int type) {
		// Checks external storage, the playlist, the index, that the item is not a live stream,
		// and telephony for the ringtone type, each with its own toast; then the service gets the
		// item, the playlist folder and the type.
		if (isExternalStorageMounted()) {
			if (currentPlaylist != null) {
				AudioItem item = null;
				if (currentPlaylist.isValidIndex(index)) {
					item = currentPlaylist.getItem(index);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
						intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reconciles cache entries with files on disk and with the player state of each track, off the
	 * UI thread. It reads the activity's fields once at the start, is cancelled in onStop, and the
	 * cancel flag is checked before every item. activity must be set before execute, since
	 * doInBackground uses it without a check. The result tells onPostExecute whether the list
	 * needs redrawing.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The owning activity; read once per run in doInBackground and again in onPostExecute.
		 */
		Audioplayer_1589545475_e08a34d7c0 activity;

		@Override
		protected final Boolean doInBackground(final Void... params) {
			boolean changed = false;
			// Snapshots the three references once, so the whole pass uses the same playlist and
			// services.
			final Playlist playlist = activity.currentPlaylist;
			final AudioService service = activity.audioService;
			final AudioCacheService cacheService = activity.audioCacheService;

			if (playlist != null && cacheService != null) {
				boolean cacheEnabled = CacheSettings.isAvailable();
				boolean cachingActive = CacheSettings.canDownload();

				if (service != null) {
					boolean userRequestPlaying = playlist.isSameAs(service.getPlaylist());
					AudioItem currentItem = userRequestPlaying ? service.getCurrentItem() : AudioItem.empty();

					int count = playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;

							boolean currentTrack = item.matches(currentItem);
							if (cacheService.hasItem(uri)) {
								CacheItem cacheItem = cacheService.getCacheItem(uri);
								// A cached entry whose file is gone, or any cached entry while the
								// cache is unavailable, loses its mark. Example: a DOWNLOADED
								// entry with its file present gets marked cached; one without the
								// file goes back to NONE.
								if (cacheItem.cached) {
									// Entry is marked available, clear the mark if the file is gone
									if (!cacheEnabled || !cacheFileExists(activity, cacheItem.fileName)) {
										cacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// Entry is marked as downloaded, check the file first before marking as found
									if (!cacheEnabled || !cacheFileExists(activity, cacheItem.fileName)) {
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									else {
										cacheService.setItemFlag(uri, true);
									}
									changed = true;
								}

								// If queued and caching enabled, try to download
								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued downloadable items that are not live streams start
								// downloading when downloads are allowed. A PLAYING or STREAMING
								// mark on any track other than the service's current one becomes
								// STOPPED.
								if (cachingActive && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										cacheService.downloadAudio(item.uri);
									}
								}
								// If not current track, mark stream or player as stopped
								else if (cacheState == CacheItem.CacheState.PLAYING
										|| cacheState == CacheItem.CacheState.STREAMING) {
									if (!userRequestPlaying || !currentTrack) {
										cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// The current track's mark follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused.
							if (userRequestPlaying && currentTrack) {
								// If we're playing the file, mark cacheItem as streaming or playing
								if (service.isPlaying()) {
									if (service.isStreaming()) {
										cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
									}
									else {
										cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								// If we're paused, mark cacheItem as paused
								else if (service.isPaused()) {
									cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					// Without the audio service only the file checks run, and no play state is
					// changed.
					int count = playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;

							if (cacheService.hasItem(uri)) {
								CacheItem cacheItem = cacheService.getCacheItem(uri);
								if (cacheItem.cached) {
									// Entry is marked available, clear the mark if the file is gone
									if (!cacheEnabled || !cacheFileExists(activity, cacheItem.fileName)) {
										cacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// Entry is marked as downloaded, check the file first before marking as found
									if (!cacheEnabled || !cacheFileExists(activity, cacheItem.fileName)) {
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									else {
										cacheService.setItemFlag(uri, true);
									}
									changed = true;
								}
							}
						}
					}
				}
			}

			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(final Boolean changed) {
			// The list is redrawn only when the run changed something and was not cancelled.
			if (!isCancelled()) {
				if (changed && activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void showTrackInfo(final AudioItem item, final ListenerStats listenerStats) {
		// The fetch state is cleared at once; the rest is posted so the dialogs change on the UI
		// thread, with the progress removed before the info dialog shows.
		trackInfoTask = null;
		gettingTrackInfo = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GETTING_TRACK_INFO_DIALOG_ID);

					fillTrackInfo(item, listenerStats);

					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(TRACK_INFO_DIALOG_ID);

					isNewBadHtml(item.uri);
				}
			});
		}
	}

	private void fillTrackInfo(final AudioItem item, final ListenerStats listenerStats) {
		// Stats are used only when they are not the shared empty instance, compared by reference.
		// Example: item "Station" with song "Live Set" gives the title "Station", two line breaks,
		// then "Live Set", followed by lines for online or offline status, listeners, peak,
		// maximum and bitrate.
		String shoutcastInfo;

		if (listenerStats != null && listenerStats != ListenerStats.empty()) {
			String newline = System.getProperty("line.separator");
			trackInfoTitle = listenerStats.getSongTitle().length() > 0 ? item.title + newline + newline + listenerStats.getSongTitle()
					: item.title;
			shoutcastInfo = getString(listenerStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline;
			shoutcastInfo += getString(R.string.metadata_current_listeners, listenerStats.currentListeners, listenerStats.uniqueListeners) + newline;
			shoutcastInfo += getString(R.string.metadata_peak_listeners, listenerStats.peakListeners) + newline;
			shoutcastInfo += getString(R.string.metadata_max_listeners, listenerStats.maxListeners) + newline;
			shoutcastInfo += getString(R.string.metadata_bitrate, listenerStats.bitrate);
		}
		else {
			trackInfoTitle = item.title;
			shoutcastInfo = "";
		}

		trackInfoShoutcast = shoutcastInfo;
		// Artist, album and year are blanked, so those sections stay hidden for live streams.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private boolean isNewBadHtml(String uri) {
		// True when the URI is non-null and differs from the last failed one. Example: lastBadHtml
		// U, asked for U gives false, asked for V gives true, and a null URI always gives false.
		boolean newBadInfo = false;
		if (uri != null) {
			String oldUri = lastBadHtml;
			if (!uri.equals(oldUri)) {
				newBadInfo = true;
			}
		}
		return newBadInfo;
	}
	// Steps of the track-info flow, for the satellite callbacks (the player's _StatsCallback,
	// _TrackInfoLoadedCallback, _EmptyTrackInfoRunnable and _TrackInfoErrorRunnable classes).
	static void applyListenerStats(Audioplayer_1589545475_e08a34d7c0 owner, AudioItem item, ListenerStats listenerStats) {
		owner.showTrackInfo(item, listenerStats);
	}

	static void clearDialogState(Audioplayer_1589545475_e08a34d7c0 owner) {
		// Clears the fetch state without removing the progress dialog.
		owner.trackInfoTask = null;
		owner.gettingTrackInfo = null;
	}

	static void applyTrackFields(Audioplayer_1589545475_e08a34d7c0 owner) {
		// Resets the stored scroll so the next info dialog opens at the top.
		owner.trackInfoScrollY = 0;
	}

	/** The dialog is filled by onPrepareDialog when it is shown; nothing to do before. */
	static void prepareDialog(Audioplayer_1589545475_e08a34d7c0 owner) {
	}
}
