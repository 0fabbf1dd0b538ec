/*
 * Shows an audio playlist in a list and drives playback through a bound AudioService, while a
 * bound AudioCacheService keeps per-track download records that a background task checks against
 * the files on disk. The playlist is either built at once from resource arrays or, when
 * expandable, requested from the playlist manager service, whose local broadcasts hand back a
 * loaded or expanded list that is then matched against the service's own list and shown. onStart
 * binds both services and registers three local broadcast receivers; onStop saves an expandable
 * playlist, cancels the sync task, unbinds and unregisters, so playback broadcasts reach the
 * screen only while it is started. Shuffle and repeat modes are kept in shared preferences and
 * pushed to both the local playlist and the service's playlist. Track context-menu actions set
 * ringtones or alert sounds after write-settings and storage permission steps, share, download,
 * and look up track info shown through two managed dialogs.
 */
package com.ixlerel.dev397790.app740100;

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
import com.ixlerel.dev397790.app740100.Playlist.PlaylistBuilder;
import com.ixlerel.dev397790.app740100.Playlist.RepeatMode;
import com.ixlerel.dev397790.app740100.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the player buttons, and also the track-click listener
 * and context-menu creator handed to every PlaylistAdapter it builds, so taps and long presses on
 * rows come back to onTrackClick and onCreateTrackContextMenu here.
 */
public class Audioplayer_1589550775_920e9322a9 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
PlaylistAdapter.ContextMenuCreator {
	
	private static boolean sFlag = true;
	/**
	 * Static, so one helper is shared by every instance; isParentReachable asks it about this
	 * activity with the "material" key.
	 */
	private static AndromoActivity.ParentReachability navHelper = new AndromoActivity.ParentReachability();
	
	/**
	 * Returned as the analytics activity type and lowercased to build the event name, giving
	 * "audio_event".
	 */
	private static final String AUDIO_TYPE_NAME = "Audio";
	
	/**
	 * Stays -1 until onCreate resolves the app name resource; share actions fall back to that name
	 * when no track text can be built.
	 */
	int appTitle = -1;
	/**
	 * Vertical scroll offset of the track-info dialog; it is read from the dialog's scroll view
	 * when state is saved, restored in onCreate, and set back to 0 whenever a new lookup finishes.
	 */
	int trackInfoScrollY;
	/**
	 * These strings hold the text shown by the track-info dialog; showTrackInfo fills them,
	 * onPrepareDialog reads them, and they survive recreation through the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being looked up; it is set before the progress dialog is shown, cleared
	 * when the lookup ends, fails or is cancelled, and saved with the instance state so a
	 * recreated activity knows a lookup was under way.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running lookup task, kept so the progress dialog's cancel listener and onDestroy can
	 * cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose stats lookup came back empty; isNewHtml compares against
	 * it so that stream is not queried again. Declared volatile so a read on one thread sees a
	 * write made on another.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the track-info dialog should be displayed; the dialog's OK button and cancel
	 * listener clear it.
	 */
	boolean showingTrackInfo;
	
	private int toolbarColor;
	private String statusText;
	/**
	 * True between the cache service connecting and onStop or a disconnect; onStop uses it to
	 * decide whether the cache connection must be unbound.
	 */
	private boolean cacheBound;
	/**
	 * Whether the playlist comes from the playlist manager rather than straight from resource
	 * arrays; it gates saving in onStop and is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request to start the first track once both the playlist and the service exist; it
	 * is cleared by whichever of the two paths acts on it first.
	 */
	private boolean autoPlayOnStart;
	/**
	 * Set while the activity is being retained across a configuration change and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh spinner was asked for before the refresh menu item existed, so
	 * onCreateOptionsMenu can start it once the item is there.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh action stays in the options menu; onCreateOptionsMenu removes it when
	 * false.
	 */
	private boolean needRefresh;
	/**
	 * The playlist this screen shows; it may be the same object the service plays, in which case
	 * index and state changes made by either side are shared.
	 */
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private AudioCacheApi pendingAction;
	/**
	 * Inflated content of the track-info dialog, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll position.
	 */
	private View trackInfoView;
	
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Set in onServiceConnected from the binder and cleared in onDestroy; most actions do nothing
	 * or fall back while it is null.
	 */
	private AudioService audioService;
	/**
	 * Set when the cache service connects; while it is null, download and delete requests are sent
	 * to the service as intents instead.
	 */
	private AudioCacheService cacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Background reconciliation of cache records, started on each cache-service connection and
	 * cancelled in onStop.
	 */
	private Audioplayer_1589550775_920e9322a9.CacheSyncTask cacheSyncTask;
	/**
	 * Ringtone request waiting on a permission step: the type is 1, 2 or 3 and the index is a
	 * playlist position, with -1 meaning nothing is pending; both are cleared once the request is
	 * carried out, refused or cancelled.
	 */
	private int pendingRingtoneType = -1;
	private int pendingItemIndex = -1;
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Created once and reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * Placeholder tints that applyToolbarTheme replaces during onCreate and again when the toolbar
	 * swatch arrives.
	 */
	private int accentColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * serviceBound turns true when the player connection arrives; bindInProgress turns true as
	 * soon as bindService is called, so onStart does not bind twice before the connection lands.
	 * onStop clears both.
	 */
	private boolean serviceBound = false;
	private boolean bindInProgress = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * Phase flag of the blinking current-time text; the blinker runnable flips it on every tick.
	 */
	private boolean blinkVisible = false;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the main
	 * thread; lookup callbacks use it to touch dialogs.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launch intent's "AutoPlayTrack" extra, read only on first creation; -1
	 * means none.
	 */
	private int pendingAutoPlayTrack = -1;
	
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder from AudioCacheService is a ServiceBinder holding a reference to the
			// service itself, so the activity can call it directly.
			cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			cacheBound = true;
			
			// Switch cache
			cacheService.switchCache("audio_cache.dat");
			// Folds records from this activity's own cache file into the cache file just selected
			// by switchCache and removes the old file; it has to follow switchCache so the merge
			// goes into the right file.
			cacheService.mergeAndDeleteCache("Audioplayer_1589550775_920e9322a9_cache.dat");
			// The sync task starts only here because it needs cacheService; it returns early when
			// the playlist has not arrived yet.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1589550775_920e9322a9.this;
			cacheSyncTask.execute();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The connection is gone, so cached-service calls must stop and any queued action is
			// dropped.
			cacheBound = false;
			pendingAction = null;
		}
	};
	
	/**
	 * Builds the share line for one track. With a title it gives "title (parts)", where parts are
	 * artist, album and year in that order, joined by ", " and skipping empty ones; for example
	 * title "Intro", no artist, album "Live", year "1999" gives "Intro (Live, 1999)". A shareable
	 * uri is then added after a space, and the result is wrapped in the listening_to string.
	 */
	private String formatNowPlaying(AudioItem item) {
		String text = "";
		
		if (item != null) {
			final String title = item.title;
			
			if (title != null && title.length() > 0) {
				final String artist = item.artist;
				final String album = item.album;
				final String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Parentheses are added only when at least one of artist, album or year is
				// present; otherwise the bare title is used.
				if (hasArtist || hasAlbum || hasYear) {
					StringBuilder b = new StringBuilder();
					
					b.append(title);
					b.append(" (");

					if (hasArtist) {
						b.append(artist);
						
						if (hasAlbum) {
							b.append(", ");
							b.append(album);
						}
						
						if (hasYear) {
							b.append(", ");
							b.append(year);
						}
					}
					else {
						if (hasAlbum) {
							b.append(album);
		
							if (hasYear) {
								b.append(", ");
								b.append(year);
							}
						}
						else {
							if (hasYear) {
								b.append(year);
							}
						}
					}
					
					b.append(")");
					
					text = b.toString();
				}
				else {
					text = title;
				}
					
				// The uri is appended only for items that report a shareable uri, so local files
				// do not leak their paths into shared text.
				if (item.hasShareableUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			}
			else {
				// Without a title the raw uri is the whole text, and no shareable check is made in
				// this branch.
				final String url = item.uri;
				
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}
		
		// An empty text stays empty, so callers fall back to the app name.
		if (text.length() == 0) {
			return "";
		}
		// The listening_to format string wraps the text; the empty-string return above lets
		// callers substitute the app name instead.
		return getString(R.string.listening_to, text);
	}

	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			serviceBound = true;
			// Refreshes the controls first so they reflect the service before any auto-play below
			// changes its state.
			refreshPlayerUi();

			// A service paused on this playlist starts the blinking time display, just as a Paused
			// broadcast does.
			if (audioService != null && isCurrentPlaylistPlaying()
					&& audioService.getState() == PlaybackState.Paused) {
				if (blinker != null) {
					blinker.start();
				}
			}

			if (playlist != null && audioService != null) {
				final Playlist svcPlaylist = audioService.getPlaylist();
				
				// A service with no list or an empty list is given the local one. A service
				// on some other list keeps it; an auto-play below replaces it through
				// playTrackAtIndex only when that list is stopped or paused.
				if (svcPlaylist == null || svcPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}
				else if (playlist.isSameAs(svcPlaylist)) {
					// The local list is replaced by the service's instance of the same playlist,
					// so the current index and state the service updates show up in the rows.
					playlist = svcPlaylist;
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(svcPlaylist);
					}
				}
				
				// A track index from the launch intent takes priority over the plain
				// start-at-first-track request. Both flags are cleared so auto-play fires at most
				// once per launch. As in refreshPlaylistView, it only starts when the service is
				// stopped, or is paused on a different list.
				boolean p = playlist.isSameAs(audioService.getPlaylist());
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !p);
				if (pendingAutoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrackAtIndex(pendingAutoPlayTrack);
					}
					pendingAutoPlayTrack = -1;
					autoPlayOnStart = false;
				}
				else if (autoPlayOnStart) {
					if (canAutoPlay) {
						playTrackAtIndex(0);
					}
					autoPlayOnStart = false;
				}
			}

			// Indicators are redrawn after the playlist may have been replaced, because the mode
			// getters fall back on the playlist and the service when no saved mode exists.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};
	
	/**
	 * Runs off the main thread over the playlist, correcting each cache record so its downloaded
	 * flag matches whether the file exists and its playback status matches the service, then
	 * returns true when anything changed so onPostExecute can redraw the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Assigned by the creator before execute; the task reads the activity's fields through it.
		 */
		Audioplayer_1589550775_920e9322a9 activity;
		
		@Override
		protected Boolean doInBackground (Void[] params) {
			boolean needReload = false;
			// The playlist and service are read once at the start, so the whole pass works on one
			// consistent pair even if the fields change meanwhile.
			Playlist playlist = activity.playlist;
			AudioService audioService = activity.audioService;
			
			if (playlist == null || activity.cacheService == null) {
				if (activity.playlist != null) {
					AudioCacheService cSvc = activity.cacheService;
					
					return false;
				}
				return false;
			}
			
			// For each item in playlist check if it is cached
			final boolean caching = CacheSettings.isAvailable();
			final boolean downloadAllowed = CacheSettings.canDownload();
			 // With a service present the pass also corrects playback statuses; without one it
			 // only checks files.
			 if (audioService != null) {
                 final boolean playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
               
                 // When the service plays some other list, the current item is AudioItem.empty(),
                 // which the items are compared against instead of a real track.
                 AudioItem cur = playingCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                 final int count = playlist.size();
                 
                 for (int i = 0; i < count && !isCancelled(); i++) {
                     final AudioItem item = playlist.getItem(i);
                     
                     if (item == null) {
                         continue;
                     }
                     
                     final String fromUrl = item.uri;
                     final boolean isCurrent = item.matches(cur);
                     
                     // Check if file is already present in cache
                     if (activity.cacheService.hasItem(fromUrl)) {
                         final CacheItem cacheItem = activity.cacheService.getCacheItem(fromUrl);
                         
                         // Verify physical state of cache item
                         if (!cacheItem.cached) {
                             if (cacheItem.state == CacheState.DOWNLOADED) {
                                 boolean ok = caching && activity.isCachedFileAvailable(cacheItem.fileName);
                                 if (ok) {
                                     activity.cacheService.setItemFlag(fromUrl, true);
                                 }
                                 else {
                                     activity.cacheService.setItemStatus(fromUrl, CacheState.NONE);
                                 }
                                 needReload = true;
                             }
                         }
                         else {
                             // A record flagged as cached whose file has gone loses its flag.
                             boolean ok = caching && activity.isCachedFileAvailable(cacheItem.fileName);
                             if (!ok) {
                                 activity.cacheService.setItemFlag(fromUrl, false);
                                 needReload = true;
                             }
                         }
                         
                         // Resume downloads that are still queued
                         CacheState currState = cacheItem.state;
                         // Queued downloads are restarted only when downloads are allowed now and
                         // the item is downloadable and not a live stream.
                         if (downloadAllowed && currState == CacheState.QUEUED) {
                             if (item.isDownloadable() && !item.type.isLiveStream()) {
                                 activity.cacheService.downloadAudio(item.uri);
                             }
                         }
                         else if (currState == CacheState.PLAYING || currState == CacheState.STREAMING) {
                             // A PLAYING or STREAMING mark on any track other than the one the
                             // service is playing from this list is stale and becomes STOPPED.
                             if (!playingCurrentPlaylist || !isCurrent) {
                                 activity.cacheService.setItemStatus(fromUrl, CacheState.STOPPED);
                                 needReload = true;
                             }
                         }
                     }
                     
                     // The track the service is on gets its live status: STREAMING or PLAYING
                     // while playing, PAUSED while paused; in any other state the record is left
                     // alone and no redraw is requested for it.
                     if (playingCurrentPlaylist && isCurrent) {
                         if (audioService.isPlaying()) {
                             if (audioService.isStreaming()) {
                                 activity.cacheService.setItemStatus(fromUrl, CacheState.STREAMING);
                             }
                             else {
                                 activity.cacheService.setItemStatus(fromUrl, CacheState.PLAYING);
                             }
                         }
                         else if (audioService.isPaused()) {
                             activity.cacheService.setItemStatus(fromUrl, CacheState.PAUSED);
                         }
                         else {
                             continue;
                         }

                         needReload = true;
                     }
                 }
             }
             else {
                 // Without a service only the file-versus-flag checks run; playback statuses are
                 // left untouched.
                 final int count = playlist.size();
                 for (int i = 0; i < count && !isCancelled(); i++) {
                     final AudioItem item = playlist.getItem(i);
                     
                     if (item == null) {
                         continue;
                     }
                     
                     final String fromUrl = item.uri;
                     
                     // Check if file is already present in cache
                     if (activity.cacheService.hasItem(fromUrl)) {
                         final CacheItem cacheItem = activity.cacheService.getCacheItem(fromUrl);
                         
                         // Verify physical state of cache item
                         if (!cacheItem.cached) {
                             if (cacheItem.state == CacheState.DOWNLOADED) {
                                 boolean ok = caching && activity.isCachedFileAvailable(cacheItem.fileName);
                                 if (ok) {
                                     activity.cacheService.setItemFlag(fromUrl, true);
                                 }
                                 else {
                                     activity.cacheService.setItemStatus(fromUrl, CacheState.NONE);
                                 }
                                 needReload = true;
                             }
                         }
                         else {
                             boolean ok = caching && activity.isCachedFileAvailable(cacheItem.fileName);
                             if (!ok) {
                                 activity.cacheService.setItemFlag(fromUrl, false);
                                 needReload = true;
                             }
                         }
                     }
                 }
             }
             return needReload;
		}
		
		@Override
		protected void onCancelled() {

		}
		
		@Override
		protected void onPostExecute(Boolean needReload) {
			if (isCancelled()) {
				return;
			}
			
			// A full redraw is used because any row may have changed.
			if (needReload && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Each tick flips the current-time text between visible and invisible; it is started while
	 * paused and stopped by stopBlinking.
	 */
	private BlinkController blinker = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Moves the seek bar and time text to the service's position; a position of -1 is shown as
	 * "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null && seekBar != null) {
				final int position = audioService.getCurrentPosition();
				
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				
				if (audioService.isPlaying()) {
					// Reposts itself one second later only while the service is playing, so the
					// loop ends by itself on pause or stop; refreshPlayerUi starts it again.
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};
	
	/**
	 * True only when the cache service is bound, the name is non-empty and the file at the
	 * service's cache path for that name exists.
	 */
	private boolean isCachedFileAvailable(String path) {
		return cacheService != null && path != null && path.length() > 0
				&& new File(cacheService.getCachePathFor(path)).exists();
	}
	
	private static String getAnalyticsEventName() {
		return AUDIO_TYPE_NAME.toLowerCase() + "_event";
	}
	
	/**
	 * Carries out ringtone request type 1, 2 or 3 (ringtone, notification, alarm) for the track at
	 * the given position once storage write permission is held. The type is also the permission
	 * request code, so onRequestPermissionsResult can map the answer back; for example type 2
	 * comes back as request code 2 and becomes TYPE_NOTIFICATION. The pending fields stay set
	 * while a permission answer is awaited and are cleared once the request runs.
	 */
	private void setRingtoneWithPermission (int type, final int at) {
		pendingRingtoneType = type;
		pendingItemIndex = at;
		
		int permissionCheck = ContextCompat.checkSelfPermission(this,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		// Without permission the method either explains first or asks at once, then returns with
		// the pending fields still set, because the permission result arrives later.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				
				// Explain why the permission is needed before asking for it again.
				showPermissionDialog(
					getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
										Audioplayer_1589550775_920e9322a9.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRingtoneType
									);
									break;
								// Declining, or any other button, drops the pending request.
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingRingtoneType = -1;
									pendingItemIndex = -1;
									break;
							}
						}
					}, 
					new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingRingtoneType = -1;
							pendingItemIndex = -1;
						}
					}
				);
			}
			else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										type);
			}
			
			return;
		}
			
		// An unrecognised type sets nothing but still falls through to clear the pending fields.
		switch (type) {
			case 1:
				setRingtoneOrSound(at, RingtoneManager.TYPE_RINGTONE);
				break;
				
			case 2:
				setRingtoneOrSound(at, RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case 3:
				setRingtoneOrSound(at, RingtoneManager.TYPE_ALARM);
				break;
		}
		
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}
	
	/**
	 * Takes RingtoneManager type constants, not the 1-3 request types, and throws for any other
	 * value.
	 */
	private String getRingtoneTypeLabel (int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
				
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
				
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position is valid,
	 * the track is not a live stream, and, for ringtones only, that the device has telephony; each
	 * failure shows a toast and stops. On success it hands the item, the playlist folder and the
	 * type to SetRingtoneService.
	 */
	private void setRingtoneOrSound (int at, int type) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
				Toast.LENGTH_LONG).show();
			return;
		}
		
		AudioItem item = null;
		Playlist targetPlaylist = playlist;
		
		if (targetPlaylist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		
		// An out-of-range position leaves the item null, which ends in the could-not-get-item
		// toast.
		if (targetPlaylist.isValidIndex(at)) {
			item = targetPlaylist.getItem(at);
		}
		
		if (item != null) {
			if (item.type.isLiveStream()) {
				Toast.makeText(
					this,
					getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
					Toast.LENGTH_LONG
				).show();
				return;
			}
			
			// Only the ringtone type needs telephony; notification and alarm sounds are allowed on
			// devices without it.
			if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(
					this,
					R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG
				).show();
				return;
			}
			
			Intent svc = new Intent(Audioplayer_1589550775_920e9322a9.this, SetRingtoneService.class);
			svc.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
			svc.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", targetPlaylist.folder);
			svc.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", type);
			startService(svc);
		}
		else {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * statusText is stored even when the view cannot be found, so onSaveInstanceState can still
	 * keep the title; the view is looked up lazily because titleView is nulled in playTrackAtIndex
	 * and onStop.
	 */
	private void setTrackTitle (String text) {
		statusText = text;
		
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (titleView != null) {
			titleView.setText(text);
		}
	}
	
	@Override
	public void onTrackClick (int at) {
		// Negative positions such as an unbound row are ignored.
		if (at < 0) {
			return;
		}
		
		playTrackAtIndex(at);
		
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
	
	/**
	 * The menu item id carries the track position and the group id chooses the action. For example
	 * group 2 with id 5 sets track 5 as notification sound, going through the write-settings
	 * screen first when that is not yet allowed. The method returns true for every handled group,
	 * even when the action ended in a toast.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the position of the track in the list
		int position = item.getItemId();
		
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		
		switch (item.getGroupId()) {
			case 1:
				// Each sound type needs write-settings access (checked on API 23 and later) before
				// the storage permission step in setRingtoneWithPermission.
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(1, position);
					}
					else {
						requestWriteSettingsPermission(1, position);
					}
				}
				break;
				
			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(2, position);
					}
					else {
						requestWriteSettingsPermission(2, position);
					}
				}
				break;
				
			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(3, position);
					}
					else {
						requestWriteSettingsPermission(3, position);
					}
				}
				break;
				
			case 4:
				if (shareEnabled) {
					Intent i = null;
					
					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					else {
						AudioItem current = playlist.getItem(position);
						
						if (current != null) {
							// Shares the formatted line for the chosen track, falling back to the
							// app name when the track has neither title nor uri.
							String statusText = formatNowPlaying(current);
							
							if (statusText.length() == 0) {
								statusText = getString(R.string.listening_to, AppInfo.getName(this, appTitle));
							}
							
							i = new Intent(Intent.ACTION_SEND);
							
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, statusText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					
					if (i != null) {
						startActivity(i);
					}
				}
				break;
				
				
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);

					if (trackItem != null) {
						// The chosen track is stored before showing the progress dialog, because
						// onPrepareDialog for that dialog starts the lookup from this field.
						pendingTrackInfoItem = trackItem;

						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					
					if (trackItem != null) {
						// Downloads the track, then plays it: a PLAY intent for this track is
						// wrapped in a PendingIntent and passed with the download request,
						// directly to the bound cache service or through a DOWNLOAD intent when it
						// is not bound.
						if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
							// PendingIntents that differ only in extras are matched as the same
							// one, so a fresh request code from IdGenerator keeps this track's
							// extras from being mixed with another's.
							int requestCode = IdGenerator.next();
							Playlist targetPlaylist = playlist;
							String playlistTitle = trackItem.title;
							
							Intent action = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, Audioplayer_1589550775_920e9322a9.this, AudioService.class);
							action.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", position);
							action.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
							
							if (targetPlaylist != null) {
								action.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", targetPlaylist.id);
							}
							
							// The playlist manager's action prefix and a PendingIntent that loads
							// the saved playlist file travel with the PLAY intent, so the playlist
							// can be restored when the PLAY intent is later sent.
							action.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589550775_920e9322a9_PlaylistManager.getActionPrefix());

							if (playlistTitle != null && !playlistTitle.isEmpty()) {
								action.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", playlistTitle);
							}
							
							Intent loadIntent = Audioplayer_1589550775_920e9322a9_PlaylistManager.createLoadIntent(Audioplayer_1589550775_920e9322a9.this, "Audioplayer_1589550775_920e9322a9_playlist.json");
							action.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
											PendingIntent.getService(Audioplayer_1589550775_920e9322a9.this, IdGenerator.next(), loadIntent, 0));

							PendingIntent autoplayIntent = PendingIntent.getService(Audioplayer_1589550775_920e9322a9.this,
											requestCode, action, 0);
							
							if (autoplayIntent != null) {
								if (cacheService != null) {
									cacheService.download(trackItem.uri, false, true, autoplayIntent);
								}
								else {
									Intent i = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									
									i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
									i.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
									i.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", autoplayIntent);
									
									startService(i);									
								}
								
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								return true;
							}
						}
					}
				}
				break;
				
			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					
					if (trackItem != null) {
						// Plain download without autoplay, again preferring the bound service and
						// otherwise starting it with a DOWNLOAD intent.
						if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadAudio(trackItem.uri);
							}
							else {
								Intent i = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								
								i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
								i.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
								
								startService(i);
							}
						}
					}
				}
				break;
				
			case 13:
				// Cancelling needs the bound service; with none bound the request is ignored.
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(position);
					
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.uri);
					} 
				}
				break;
				
			case 14:
			case 15:
				playTrackAtIndex(position);
				
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
				
			case 16:
				// Pause, like stop below, acts only when the service plays this playlist and the
				// chosen position is its current track.
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						
						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;
				
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;
				
			case 18:
				// Rewind: the current track of a playing list is seeked to 0, and with the cache
				// service bound the stored progress for the track's uri is reset to 0 whether or
				// not it is current; the list is redrawn if either happened.
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getUri(position), 0);
						}
						
						refresh = true;
					}
					else if (cacheService != null) {
						cacheService.setItemProgress(playlist.getUri(position), 0);
						refresh = true;
					}
					
					if (refresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:
				// Deletes the cached copy, through the bound service or a DELETE intent when it is
				// not bound.
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					
					if (trackItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(trackItem.uri);
						}
						else {
							Intent i = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
							i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", trackItem.uri);
							
							startService(i);
						}
					}
				}
				break;
				
			// Groups this screen does not handle go to the base class.
			default:
				return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. The auto-play check below mirrors the one in playerConnection:
	 * whichever of the playlist or the service becomes available second triggers it, and both
	 * flags are cleared so it fires once.
	 */
	private void refreshPlaylistView () {
        if (recyclerView == null) {
            return;
        }
        
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1589550775_920e9322a9));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();
		
		if (playlist != null && audioService != null)
        {
            if (pendingAutoPlayTrack >= 0) {
                boolean p = playlist.isSameAs(audioService.getPlaylist());
                
                // Auto-play starts only when the service is stopped, or paused on a different
                // list, so a session the user paused on this list is not overridden.
                if (audioService.isStopped() || (audioService.isPaused() && !p)) {
                    playTrackAtIndex(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
                autoPlayOnStart = false;
            }
            else if (autoPlayOnStart) {
                boolean p = playlist.isSameAs(audioService.getPlaylist());
                
                if (audioService.isStopped() || (audioService.isPaused() && !p)) {
                    playTrackAtIndex(0);
                }
                autoPlayOnStart = false;
            }
        }
	}
	
	/**
	 * Named preferences file shared by every activity that opens the same name; it holds
	 * PLAYLIST_MODE and REPEAT_MODE, while list scroll and player state go to this activity's own
	 * getPreferences file.
	 */
	private SharedPreferences getPrefs() {
		return this.getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", MODE_PRIVATE);
	}
	
	/**
	 * Written with commit, so the value is on disk before the method returns; the result is the
	 * commit's success.
	 */
	private boolean savePlaylistShuffleMode (ShuffleMode mode) {
		boolean result = false;
		SharedPreferences prefs = getPrefs();
		
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				result = ed.commit();
			}
		}
		
		return result;
	}
	
	/**
	 * Missing keys default to SEQUENTIAL; a stored name that is not a ShuffleMode constant makes
	 * valueOf throw. The result is null only when no preferences object was returned.
	 */
	private ShuffleMode loadShuffleMode() {
		ShuffleMode result = null;
		SharedPreferences prefs = getPrefs();
		
		if (prefs != null) {
			result = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		
		return result;
	}
	
	/**
	 * A saved mode wins; without one the playlist's mode is used, then the service's, then
	 * SEQUENTIAL.
	 */
	private ShuffleMode getShuffleMode() {
		ShuffleMode result = loadShuffleMode();
		
		if (result == null) {
			if (this.playlist != null) {
				result = this.playlist.shuffleMode;
			}
			else if (audioService != null) {
				result = audioService.getShuffleMode();
			}
			else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	/**
	 * Missing keys default to OFF; as with shuffle, an unknown stored name makes valueOf throw.
	 */
	private RepeatMode loadRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getPrefs();
		
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		return result;
	}
	
	/**
	 * Same fallback chain as the shuffle getter, ending at OFF.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode result = loadRepeatMode();
		
		if (result == null) {
			if (this.playlist != null) {
				result = this.playlist.repeatMode;
			}
			else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
			else {
				result = RepeatMode.OFF;
			}
		}
		
		return result;
	}
	
	/**
	 * Scrolls to the row saved by saveListState, or to the top when nothing was saved.
	 */
	private void restoreListScroll() {
		final int index;
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		
		if (prefs != null) {
			index = prefs.getInt("listIndex", 0);
			
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	/**
	 * Saves the first fully visible row, using 0 when none is fully visible, plus the playlist's
	 * playback state name and current index, committing synchronously. It runs in onPause and
	 * before a refresh.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				
				if (editor != null) {
					editor.putInt("listIndex", index);
					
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
	 * Despite its name, true whenever the service holds this same playlist, whatever its playback
	 * state.
	 */
	private boolean isCurrentPlaylistPlaying () {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Before API 23 the write-settings permission is granted at install, so no runtime check is
	 * needed.
	 */
	private boolean canWriteSettings () {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		else {
			return Settings.System.canWrite(this);
		}
	}
	
	/**
	 * A missing telephony manager counts as having a phone; only PHONE_TYPE_NONE reports a device
	 * without telephony.
	 */
	private boolean hasPhoneService () {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Until the options menu has created the refresh item the request is only recorded; expanding
	 * the item's action view shows the spinner.
	 */
	private void startRefreshAnimation () {
		if (refreshMenuItem == null) {
			progressPending = true;
		}
		else {
			progressPending = false;
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}
	
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		
		progressPending = false;
	}
	
	/**
	 * Visibility is restored after stopping, because the blinker may have stopped in its hidden
	 * phase.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
    
	@Override
	public void onClick (View view) {
		if (view == null) {
			return;
		}

		final int id = view.getId();

		if (id == R.id.play) {
			if (audioService == null) {
				return;
			}

			// Play hands the local playlist to the service and starts at that playlist's current
			// index, or 0 without a playlist.
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			i.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			i.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
			
			startService(i);

			getAnalyticsEventName();
			getActivityTitleForAnalytics();
		}
		else if (id == R.id.pause) {
			if (audioService == null) {
				return;
			}

			Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			startService(i);
		}
		else if (id == R.id.stop) {
			if (audioService == null) {
				return;
			}

			Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			startService(i);
		}
		else if (id == R.id.prev) {
			// While the service plays this list, previous and next go to the service; otherwise
			// only the local cursor moves and the list is redrawn to show the new current row.
			if (isCurrentPlaylistPlaying()) {
				Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(i);
			}
			else {
				Playlist targetPlaylist = this.playlist;
				
				if (targetPlaylist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				else {
					targetPlaylist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(i);
			}
			else {
				Playlist targetPlaylist = this.playlist;
				
				if (targetPlaylist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				else {
					targetPlaylist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if (id == R.id.indicator_shuffle) {
			// The shuffle button toggles between the two modes and announces the new one in a
			// toast.
			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat) {
			RepeatMode mode = getRepeatMode();
			
			// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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
	 * Applies the mode to the service and the local playlist, redraws the indicator, saves
	 * REPEAT_MODE, and shows the message when it is non-empty; menu callers pass null for no
	 * toast.
	 */
	private void setRepeatMode (RepeatMode option, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(option);
		}
		
		if (playlist != null) {
			playlist.repeatMode = option;
		}
		
		updateRepeatIndicator(option);
		
		SharedPreferences prefs = getPrefs();
		
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
				ed.putString("REPEAT_MODE", option.name());
				ed.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Sets the mode on the local playlist and shuffles it when turning shuffle on, then sets the
	 * service's playlist the same way, then redraws the indicator, saves the mode and shows the
	 * message if any.
	 */
	private void setShuffleMode(ShuffleMode option, String msg) {
		Playlist targetPlaylist;
		
		if (playlist != null) {
			playlist.shuffleMode = option;
			
			if (option == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		if (audioService != null) {
			targetPlaylist = audioService.getPlaylist();
		}
		else {
			targetPlaylist = null;
		}
		
		if (targetPlaylist != null) {
			targetPlaylist.shuffleMode = option;
			
			// The service's list is shuffled only when hasSameOrder reports it differs from the
			// local order, so a list already shuffled above, or one in that same order, is not
			// shuffled a second time.
			if (option == ShuffleMode.SHUFFLE
					&& (playlist == null ? true : !targetPlaylist.hasSameOrder(playlist))) {
				targetPlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(option);
		
		savePlaylistShuffleMode(option);
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	private void setCurrentTime (String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	private void setTotalTime (String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * ONE_TRACK gets the repeat-one icon and ALL_TRACKS the plain repeat icon, both tinted with
	 * the accent colour; OFF keeps the plain icon in the inactive tint.
	 */
	private void updateRepeatIndicator (RepeatMode mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (image == null) {
			return;
		}
		
		int color = inactiveColor;
		
		switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				break;
				
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				color = accentColor;
				break;
				
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				image.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				color = accentColor;
				break;
				
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				image.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
		}
		
		image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * SHUFFLE keeps the current icon and tints it with the accent colour; SEQUENTIAL resets the
	 * icon and uses the inactive tint.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		ImageButton ib = (ImageButton)findViewById(R.id.indicator_shuffle);
		
		if (ib == null) {
			return;
		}
		
		int color = inactiveColor;
		
		switch (mode) {
			case SEQUENTIAL:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				break;
				
			case SHUFFLE:
				color = accentColor;
				break;
				
			default:
				ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				
				ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				return;
		}
		
		ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * Marks the index as current in the local playlist first, so the list highlights it, then
	 * stops if the adapter has no item there, for example an out-of-range index. Otherwise the
	 * service is given this playlist and a PLAY intent with the index.
	 */
	private void playTrackAtIndex (int index) {
		Playlist targetPlaylist = this.playlist;
		
		if (targetPlaylist != null) {
			targetPlaylist.setCurrentIndex(index);
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;
        if (item == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
        	
			Intent i = new Intent(audioService.getPlayAction(), null, Audioplayer_1589550775_920e9322a9.this, audioService.getClass());

			i.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", index);
			
			startService(i);
			
			// Forces setTrackTitle to look the title view up again.
			titleView = null;
			
			// When not yet bound, the PLAY intent is also used to bind, and the connection
			// callback refreshes the UI; when bound, the UI is refreshed now.
			if (!serviceBound) {
				bindInProgress = true;
				bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlayerUi();
			}
		}
	}

	/**
	 * One Toast is reused, so each new message replaces the text of the one being shown instead of
	 * creating another toast.
	 */
	private void showToast (String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * The same listener is attached to both buttons and tells them apart by the button id it
	 * receives.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		(new AlertDialog.Builder(this))
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}

	/**
	 * Opens the system write-settings screen for this package with request code 50;
	 * onActivityResult retries the stored ringtone request when the user returns.
	 */
	private void requestWriteSettingsPermission(final int type, final int at) {
		pendingRingtoneType = type;
		pendingItemIndex = at;
		
		showPermissionDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
							startActivityForResult(intent, 50);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRingtoneType = -1;
							pendingItemIndex = -1;
							break;
						}
					}
				}, 
				new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
					}
				}
		);
	}

	/**
	 * Shows exactly one of play or pause: pause only when the service is playing and holds this
	 * playlist, so a service playing another list leaves play visible here.
	 */
	private void updatePlayPauseButtons (boolean isPlaying) {
		boolean playing = isPlaying && isCurrentPlaylistPlaying();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Finds the seek bar again on each call, because onStop drops it. When the service is missing
	 * or on another list, the controls are reset to "0:00" and the no_track title. Otherwise a
	 * prepared service sets the range, position, times and, if needed, the title, and starts the
	 * once-a-second updater while playing.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar == null) {
			return;
		}
		
		if (audioService == null || !isCurrentPlaylistPlaying()) {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopBlinking();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;	
		}

		seekBar.setEnabled(true);
		
		if (audioService.isPrepared()) {
			seekBar.setMax(audioService.getDuration());
			
			// The title is only taken from the service when none is shown yet or it still reads
			// no_track, so a title set by a broadcast is not overwritten.
			if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			
			final int position = audioService.getCurrentPosition();
			
			if (position != -1) {
				seekBar.setProgress(position);
				
				String pstr = TimeFormatter.format(position);
				
				setCurrentTime(pstr);
			}
			else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			
			final int duration = audioService.getDuration();
			
			String dstr = "0:00";
			
			if (duration != -1) {
				dstr = TimeFormatter.format(duration);
			}
			
			setTotalTime(dstr);
			
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else {
			seekBar.setProgress(0);
		}
		
		// A new listener is set on every refresh. Only user drags are acted on: the service seeks
		// only while it plays this list, but the time text follows the drag in any case.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
				if (fromUser && audioService != null) {
					if (isCurrentPlaylistPlaying()) {
						audioService.seekTo(value);
					}
					
					String pstr = TimeFormatter.format(value);
					
					setCurrentTime(pstr);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * Updates the controls from playback broadcasts and ignores everything while the service holds
	 * another playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!isCurrentPlaylistPlaying()) {
				return;
			}
			
			if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
				PlaybackState next = PlaybackState.valueOf(intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE"));
				intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				
				// Preparing shows the pause button and resets the time; Playing runs a full
				// refresh, which restarts the progress updater; Paused starts the blinking time;
				// Stopped resets position and buttons and blanks the title.
				switch (next) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						
						updatePlayPauseButtons(true);
						stopBlinking();
						
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						
						setCurrentTime("0:00");
						break;
						
					case Playing:
						refreshPlayerUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
						
					case Paused:
						updatePlayPauseButtons(false);
						
						if (blinker != null) {
							blinker.start();
						}
						break;
						
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						
						setCurrentTime("0:00");
						
						updatePlayPauseButtons(false);
						stopBlinking();
						
						// On stop the title is blanked, unless it already reads no_track.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
				}

				// Every state change redraws the list so the rows reflect the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					final int value = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
					seekBar.setProgress(value);
					
					String pstr = TimeFormatter.format(value);
					
					setCurrentTime(pstr);
				}
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String msg = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes no_track; while the service is stopped, any other title is
				// replaced by a blank unless no_track is already shown.
				if (msg == null || msg.length() == 0) {
					msg = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						msg = "";
					}
				}
				
				setTrackTitle(msg);
			}
			else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
				
				if (msg != null) {
					setTrackTitle(msg);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!"com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	/**
	 * Prepares a newly loaded playlist for the service. When the service already holds a list that
	 * is not equal to this one, the loaded list is only used if it is the same playlist, and its
	 * current index is found from the service's current item: first the service's own index if it
	 * still points at that item, then a search by item, then by uri. For example a service index
	 * of 3 whose item now sits at 5 in the loaded list moves the loaded cursor to 5. The loaded
	 * list then copies the service's playback state and is handed to the service.
	 */
	private void syncServicePlaylist(Playlist loaded) {
		if (audioService != null && loaded != null) {
			final Playlist svcPlaylist = audioService.getPlaylist();
			
			if (svcPlaylist != null) {
				
				if (!svcPlaylist.isEqualTo(playlist)) {
					if (!svcPlaylist.isSameAs(loaded)) {
						// A service playing some other playlist is left alone, and the loaded list
						// is not handed over.
						return;
					}
					
					// Try to find the playing item in the loaded playlist
					int currentIndex = svcPlaylist.getCurrentIndex();
					
					if (currentIndex == -1
							|| !AudioItem.areSame(svcPlaylist.getItem(currentIndex),
											audioService.getCurrentItem())) {
						
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null) {
							currentIndex = loaded.indexOf(item);
							
							if (currentIndex == -1) {
								currentIndex = loaded.indexOfUri(item.uri);
							}
						}
						else {
							currentIndex = -1;
						}
					}
					
					// The loaded list's index is changed only when a valid position was found; -1
					// leaves it as loaded.
					if (loaded.isValidIndex(currentIndex)) {
						loaded.setCurrentIndex(currentIndex);
					}
				}
				
				// Copy player state
				loaded.playbackState = audioService.getState();
			}
			
			audioService.setPlaylist(loaded);
			audioService.startIndex = 0;
		}
	}
	
	/**
	 * Receives results from the playlist manager service and installs the loaded or expanded list
	 * on this screen and, where appropriate, in the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive (Context context, Intent intent) {
			boolean needServiceUpdate = false;
			final String action = intent.getAction();
			
			if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				if (audioService != null) {
					Playlist svcPl = audioService.getPlaylist();
					// Computed before the local playlist is replaced, comparing the service's list
					// with the old local one: true when the service had no list or was on this
					// one.
					needServiceUpdate =
							svcPl == null || svcPl.isSameAs(playlist);
				}
				
				// The saved modes are read first and applied to the loaded list, so they override
				// whatever modes came from the manager's copy.
				RepeatMode loadedRepeatMode = getRepeatMode();
				ShuffleMode loadedShuffleMode = getShuffleMode();
				final Playlist loaded = Audioplayer_1589550775_920e9322a9_PlaylistManager.getCurrentPlaylist();
				
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = loadedRepeatMode;
					playlist.shuffleMode = loadedShuffleMode;
					
					syncServicePlaylist(playlist);
					
					refreshPlaylistView();
					
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					
					// After a load the playlist is written back through the manager.
					savePlaylist();
					
					// audioService is non-null here, because needServiceUpdate can only become
					// true inside the null check above.
					if (needServiceUpdate) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					
					refreshPlayerUi();
					
					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == PlaybackState.Paused) {
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand the playlist because we couldn't load the saved one
				expandPlaylist();
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				RepeatMode loadedRepeatMode;
				ShuffleMode loadedShuffleMode;
				Playlist loaded;
				
				if (audioService != null) {
					Playlist svcPl = audioService.getPlaylist();
					needServiceUpdate = svcPl == null || svcPl.isSameAs(playlist);
				}
				
				loadedRepeatMode = getRepeatMode();
				loadedShuffleMode = getShuffleMode();
				loaded = Audioplayer_1589550775_920e9322a9_PlaylistManager.getCurrentPlaylist();
				
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = loadedRepeatMode;
					playlist.shuffleMode = loadedShuffleMode;
					
					syncServicePlaylist(playlist);
					
					refreshPlaylistView();
					
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					
					if (needServiceUpdate) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				
				// The spinner started by expandPlaylist stops whether or not an expanded list came
				// back.
				stopRefreshAnimation();
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			}
			else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.ERROR".equals(action)) {
				PlaylistStatus ps;
				String psLabel = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
				
				if (psLabel != null) {
					ps = PlaylistStatus.valueOf(psLabel);
					
					// Of the error statuses, only a failed expansion is acted on, by stopping the
					// refresh spinner.
					switch (ps) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// When enabled, share is kept as an always-visible action with its icon; otherwise it is
		// removed from the menu.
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
		
		// Keeps the refresh item only when needRefresh is set, and starts a spinner that was
		// requested before the menu existed.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				startRefreshAnimation();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(inflater, menu, false);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.share:
				// A prepared service supplies the now-playing text (skipped when it is no_track)
				// plus the shareable uri of its current item; otherwise the local current track is
				// formatted; if both give nothing, the app name is used.
				String statusText = "";
				
				if (audioService != null && audioService.isPrepared()) {
					String nowPlaying = audioService.getNowPlayingText();
					
					if (nowPlaying != null && nowPlaying.length() > 0
							&& !nowPlaying.equals(getString(R.string.no_track))) {
						
						statusText = getString(R.string.listening_to, nowPlaying);
					}
					
					AudioItem currentItem = audioService.getCurrentItem();
					
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (statusText.length() > 0) {
							statusText += " ";
						}
						statusText += currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					statusText = formatNowPlaying(playlist.getCurrentItem());
				}
				
				if (statusText.length() == 0) {
					statusText = getString(R.string.listening_to, AppInfo.getName(this, appTitle));
				}
				
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, statusText);
				startActivity(i);
				break;
				
			case R.id.refresh:
				// The scroll position is saved before the list is rebuilt by the expansion.
				saveListState();
				expandPlaylist();
				
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
				
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
				
			case R.id.stop:
				if (audioService != null) {
					Intent action = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(action);
				}
				
				break;
				
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				// A false result also passes the item on to the base class.
				result = false;
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				result = false;
				break;
				
			case R.id.repeat_mode_off:
				// The repeat items act only with a playlist; otherwise they are passed on to the
				// base class.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					result = false;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					result = false;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					result = false;
				}
				break;
				
			default:
				result = false;
				break;
		}
		
		if (result) {
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle inState) {
		super.onRestoreInstanceState(inState);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keys written here must match those read in onCreate; a pending lookup item is saved so
		// recreation knows to resume the lookup.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read live from the dialog only while it is showing; otherwise the
		// field's last value is not written, and the restore reads 0.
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
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance () {
		// Marks that the activity is being kept across a configuration change; onPause clears the
		// mark.
		retainingConfig = true;
		
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	protected void setContentView () {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Audioplayer_1589550775_920e9322a9_activity_title);
		
		// The music controls layout is inflated in place of the stub; if inflation yields nothing,
		// the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID keeps the layout's own root id instead of
			// replacing it with the stub's.
			stub.setInflatedId(View.NO_ID);
			
			View inflated = stub.inflate();
			
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
		
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		
		imageButton = (ImageButton)findViewById(R.id.next);
		
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		
		imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		
		imageButton = (ImageButton)findViewById(R.id.indicator_repeat);
		
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The list's size does not depend on its content, letting RecyclerView skip relayout of
		// the list itself when rows change.
		recyclerView.setHasFixedSize(true);
        
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		if (appTitle == -1) {
			appTitle = AppInfo.getNameResId(this);
		}
		
		// The local flag is also true when a lookup was pending, while the field keeps only the
		// saved dialog flag; both feed the max-age choice below.
		boolean showingTrackInfo = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;
			
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (pendingTrackInfoItem != null) {
				showingTrackInfo = true;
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
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		boolean fromNotification = false;
		
		if (intent != null) {
			// The auto-play index is taken only on first creation, so recreating the activity, for
			// example after rotation, does not start the track again.
			pendingAutoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		
		// The first track auto-plays only on a fresh launch that did not come from the
		// notification.
		autoPlayOnStart = (savedInstanceState == null && !fromNotification);
		
		// Asynchronously load or expand the playlist
		
		if (!Audioplayer_1589550775_920e9322a9_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589550775_920e9322a9_track_types,
					R.array.Audioplayer_1589550775_920e9322a9_track_files);
			
			if (playlistExpandable) {
				needRefresh = true;
				
				// The LOAD request carries a max age of 86400000 ms (24 hours) when no track-info
				// dialog is showing or pending, and 0 otherwise.
				long maxAge = !this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L;
				
				Intent i = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.action.LOAD", null, this, Audioplayer_1589550775_920e9322a9_PlaylistManager.class);
				i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589550775_920e9322a9_playlist.json");
				i.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				
				startService(i);
			}
			else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				builder.id = "Audioplayer_1589550775_920e9322a9/playlist_13";
				
				PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1589550775_920e9322a9_track_files, R.array.Audioplayer_1589550775_920e9322a9_track_titles,
						R.array.Audioplayer_1589550775_920e9322a9_track_descriptions, R.array.Audioplayer_1589550775_920e9322a9_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				
				playlist = resourceBuilder.build();

				refreshPlaylistView();
			}
		}
		else {
			// A load is already running, for example after recreation; the expandable flag is
			// computed only on first creation, since otherwise it comes from the saved state, and
			// the spinner resumes if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589550775_920e9322a9_track_types,
						R.array.Audioplayer_1589550775_920e9322a9_track_files);
				
				needRefresh = playlistExpandable;
			}
			
			if (Audioplayer_1589550775_920e9322a9_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			lastRotation = display.getRotation();
		}
		
		// -1 asks applyToolbarTheme to take the colours from the toolbar theme.
		applyToolbarTheme(-1);
	}
	
	/**
	 * Chooses the accent colour, from the toolbar theme's primary text colour when passed -1 or
	 * from the given colour otherwise, derives the inactive colour from it, and tints the
	 * controls. Play, pause, previous, next, title and times get the accent colour; shuffle and
	 * repeat start inactive until their indicator updates tint them.
	 */
	private void applyToolbarTheme (int color) {
		if (color == -1) {
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			
			if (themeId != 0) {
				accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
			}
		}
		else {
			accentColor = color;
		}
		
		inactiveColor = accentColor;
		
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		
		if (themeId != 0) {
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
		}
		
		/*
		 * Tint the player controls with the toolbar colours
		 */
		ImageView view = (ImageView)findViewById(R.id.play);
		if (view != null) {
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		view = (ImageView)findViewById(R.id.pause);
		if (view != null) {
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
		
		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
		
		view = (ImageView)findViewById(R.id.prev);
		if (view != null) {
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		view = (ImageView)findViewById(R.id.next);
		if (view != null) {
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		
		view = (ImageView)findViewById(R.id.indicator_shuffle);
		if (view != null) {
			view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		
		view = (ImageView)findViewById(R.id.indicator_repeat);
		if (view != null) {
			view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(accentColor);
		}
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589550775_920e9322a9_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return AUDIO_TYPE_NAME;
	}
	
	@Override
	protected boolean isDetailActivity () {
		return false;
	}
	
	/**
	 * Request 50 comes back from the write-settings screen; if writing is now allowed the stored
	 * request is retried, which may still ask for storage permission, and otherwise it is dropped.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {	
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
						setRingtoneWithPermission(pendingRingtoneType, pendingItemIndex);
					}
				} else {
					pendingRingtoneType = -1;
					pendingItemIndex = -1;
				}
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Request codes 1, 2 and 3 are the ringtone types used by setRingtoneWithPermission; a grant
	 * carries out the stored request. The pending fields are cleared afterwards in every case,
	 * including denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;

			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;

			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}
	
	/**
	 * Each entry uses the tapped position as its item id and the action as its group, which
	 * onContextItemSelected decodes; the info entry needs a non-null item, and the ringtone entry
	 * is left out on devices without telephony.
	 */
	@Override
	public void onCreateTrackContextMenu (ContextMenu menu, int tapPosition) {
		if (playlist != null && playlist.isValidIndex(tapPosition)) {
			AudioItem item = playlist.getItem(tapPosition);
			
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, tapPosition, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, tapPosition, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, tapPosition, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, tapPosition, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, tapPosition, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * A colour of -1 leaves the controls' background unchanged, while the text colour is always
	 * passed on, where -1 again means the theme colour.
	 */
	@Override
	protected void onToolbarSwatchReady (int color, int textColor) {
		if (color != -1) {
			toolbarColor = color;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		
		applyToolbarTheme(textColor);
	}
	
	@Override
	protected void onUserLeaveHint () {
	}
	
	/**
	 * Cancels a running lookup and drops the service reference; the service binding itself was
	 * already released in onStop.
	 */
	@Override
	public void onDestroy () {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	@Override
	protected void onRestart () {
		super.onRestart();
		
		if (playlistExpandable) {
			AdManager.reload();
		}
	}
	
	@Override
	public void onResume () {
		super.onResume();
	}
	
	@Override
	public void onPause () {
		super.onPause();
		// The scroll position is saved on every pause so restoreListScroll can return to it.
		saveListState();
		retainingConfig = false;
	}
	
	@Override
	public void onStart () {
		super.onStart();
		
		playerMode = PodcastPreferences.getPlayerType(this);
		
		// Binds the player with a START intent and the cache service together; bindInProgress
		// stops a second pair of binds before the first connection arrives.
		if (!serviceBound && !bindInProgress) {
			bindInProgress = true;
			{
				Intent action = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, Audioplayer_1589550775_920e9322a9.this, AudioService.class);
				action.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				bindService(action, playerConnection, Context.BIND_AUTO_CREATE);
				bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		// Each receiver is registered once, with the local broadcast manager, and unregistered in
		// onStop; the filters list the actions the receivers compare against.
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
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Run at once, before the service has connected, so the controls show the reset state
		// until the connection refreshes them.
		refreshPlayerUi();
	}

	@Override
	public void onStop () {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving.
		if (playlistExpandable && !Audioplayer_1589550775_920e9322a9_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Computed before the flags are cleared: a bind was issued but the cache connection has
		// not arrived, so it still has to be unbound.
		boolean cachePending = bindInProgress && !cacheBound;
		if (serviceBound || bindInProgress) {
			unbindService(playerConnection);
			serviceBound = false;
			bindInProgress = false;
		}
		if (cacheBound || cachePending) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		stopBlinking();
		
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

		// The views are dropped so they are looked up again when the screen returns.
		titleView = null;
		seekBar = null;

		this.stopRefreshAnimation();
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Checks the submenu entries that match the current shuffle and repeat modes, so the menu
		// reflects changes made with the indicator buttons.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu submenu;
		
		if (item != null) {
			submenu = item.getSubMenu();
			
			if (submenu != null) {
				ShuffleMode mode = getShuffleMode();
				int id;
				
				if (mode == ShuffleMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				else {
					id = R.id.shuffle_mode_on;
				}
				
				item = submenu.findItem(id);
				
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null) {
			submenu = item.getSubMenu();
			
			if (submenu != null) {
				RepeatMode loaded = getRepeatMode();
				int id = R.id.repeat_mode_off;
				
				switch (loaded) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
				
				item = submenu.findItem(id);
				
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Dialog 2 shows the track info and dialog 3 is the spinner shown during the lookup; both are
	 * managed dialogs filled or started in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialog;
		
		switch (id) {
			case 2:
				// The view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.audio_context_menu_track_info)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				})
				.create();
				break;
				
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Cancelling stops the lookup and removes the dialog, so the next request
						// builds a fresh one.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Every section is shown only when its text is non-empty, and its heading, divider and
			// text are hidden together otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// Restore the scroll position once the layout is done
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// Posted so the scroll is applied after layout; the scroll is only
							// restored when there is a description to show.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						return;
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Starts the lookup for the pending item. A live stream not known to lack stats is
			// queried for listener stats; one that came back empty before is shown at once with
			// empty stats. Other tracks have their tags read by AssetInfoTask, from an asset file
			// descriptor for assets or from the uri otherwise.
			final AudioItem item = this.pendingTrackInfoItem;
			
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (isNewHtml(item.uri)) {
						this.pendingTrackInfoItem = item;
						
						RemoteInfoTask2.Listener listener = new RemoteInfoTask2.Listener() {
							@Override
							public void onLoaded(ListenerStats stats) {
								showTrackInfo(item, stats, null);
							}
						};
						
						RemoteInfoTask2 task = new RemoteInfoTask2(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
						return;
					}
					
					showTrackInfo(item, ListenerStats.empty(), null);
					return;
				}
				
				this.pendingTrackInfoItem = item;
				
				TrackInfoCallback listener = new TrackInfoCallback() {
					@Override
					public void onTrackInfo(TrackInfo info) {
						showTrackInfo(item, null, info);
					}
				};
				
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(listener);
					trackInfoTask = task;
					
					try {
						String uri = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Asset paths are prefixed with the playlist folder when it is set; for
						// example folder "audio" and uri "a.mp3" give "audio/a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					}
					catch (IOException e) {
						e.printStackTrace();
						
						trackInfoTask = null;
						this.pendingTrackInfoItem = null;
						
						// On failure the spinner is removed through a posted runnable, since this
						// code runs while that same dialog is being prepared.
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
								}
							});
						}
						return;
					}
				}
				
				AssetInfoTask task = new AssetInfoTask(listener);
				trackInfoTask = task;
				task.execute(new String[]{item.uri});
				return;
			}
			
			// With no pending item, for example after recreation, the spinner is simply removed.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
		}
	}
	
	private void savePlaylist() {
		Intent action = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.action.SAVE", null, this, Audioplayer_1589550775_920e9322a9_PlaylistManager.class);
		
		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589550775_920e9322a9_playlist.json");
		
		Audioplayer_1589550775_920e9322a9_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(action);
	}

	private void expandPlaylist () {
		final Intent action = new Intent(
				"com.ixlerel.dev397790.app740100.Audioplayer_1589550775_920e9322a9.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audioplayer_1589550775_920e9322a9_PlaylistManager.class);
		
		final PlaylistBuilder builder = new PlaylistBuilder(this);
		builder.id = "Audioplayer_1589550775_920e9322a9/playlist_13";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		
		Audioplayer_1589550775_920e9322a9_PlaylistManager.setCurrentPlaylist(builder.build());

		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589550775_920e9322a9_track_files);
		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589550775_920e9322a9_track_titles);
		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589550775_920e9322a9_track_descriptions);
		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589550775_920e9322a9_track_types);
		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589550775_920e9322a9_playlist.json");
		action.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
		startService(action);
		
		startRefreshAnimation();
	}

	/**
	 * Takes a uri: true when it is non-null and differs from the last live stream that returned no
	 * stats.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/** Clears the finished lookup, as showTrackInfo does first. */
	static void clearTrackInfoLookup(Audioplayer_1589550775_920e9322a9 activity) {
		activity.trackInfoTask = null;
		activity.pendingTrackInfoItem = null;
	}

	static void resetTrackInfoScroll(Audioplayer_1589550775_920e9322a9 activity) {
		// Resets the stored scroll offset so the track-info dialog opens at its top.
		activity.trackInfoScrollY = 0;
	}

	/** Nothing to do: dialog 2 is filled by onPrepareDialog. */
	static void prepareTrackInfoDialog(Audioplayer_1589550775_920e9322a9 activity) {
	}

	/**
	 * Called by the lookup callbacks. It clears the lookup fields at once and posts the dialog
	 * work to the main-thread handler: the spinner is removed, the title and stats text are
	 * filled, and the info dialog is shown.
	 */
	void showTrackInfo(final AudioItem item, final ListenerStats stats, final TrackInfo info) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		final Handler handler = this.handler;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);

					// Stats are compared by reference, so only the object returned by
					// ListenerStats.empty() counts as no stats.
					if (stats != null && stats != ListenerStats.empty()) {
						String separator = System.getProperty("line.separator");
						StringBuilder ssb = new StringBuilder();
						
						// A current song title goes below the track title after two line
						// separators; for example "Radio" with song "Tune" becomes "Radio", a
						// blank line, then "Tune".
						trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title
								+ separator + separator + stats.getSongTitle() : item.title;
						
						// Five lines: online or offline depending on a non-zero status, current
						// and unique listeners, peak listeners, maximum listeners, and bitrate.
						ssb.append(
								getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
						.append(separator)
						.append(getString(
								R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners))
						.append(separator)
						.append(getString(R.string.metadata_peak_listeners, stats.peakListeners))
						.append(separator)
						.append(getString(R.string.metadata_max_listeners, stats.maxListeners))
						.append(separator)
						.append(getString(R.string.metadata_bitrate, stats.bitrate));
								
						trackInfoShoutcast = ssb.toString();
					}
					else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
						
						// A live stream that returned no stats is remembered, so later requests
						// for it skip the network lookup.
						if (item.type.isLiveStream()) {
							lastBadHtml = item.uri;
						}
					}
					
					// Artist, album and year come from the fetched tags. Without tags they are emptied
					// so values from an earlier track are not shown. The scroll is reset to the top.
					trackInfoArtist = (info != null) ? info.artist : "";
					trackInfoAlbum = (info != null) ? info.album : "";
					trackInfoYear = (info != null) ? info.year : "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The class names come from a resource array shared through the activity_000_classes name.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return navHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
}
