/*
 * Runs a playlist audio player screen that lists a playlist, binds to a playback service and an
 * audio cache service, and keeps buttons, seek bar, times and title in step with their local
 * broadcasts. The playlist is built from array resources or, when those resources are expandable,
 * requested from a playlist manager service whose broadcasts swap a new playlist in and pass it to
 * the playback service. Auto-play requests and sound choices that wait for permission are held in
 * fields and cleared once consumed. Track details load behind a progress dialog into fields that a
 * details dialog shows and the saved state preserves.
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

/**
 * One instance owns all player interaction on this screen. It is the click listener for every
 * transport and mode button wired in onCreate, and it is the track click handler and context menu
 * builder that PlaylistAdapter calls back.
 */
public class Audioplayer_1589546215_76157ccb84 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator
{
	private static boolean initialized = true;
	/**
	 * Shared by all instances. isParentReachable asks it whether a parent screen can be reached
	 * with the "material" style.
	 */
	private static ParentReachability themeHelper = new ParentReachability();
	/**
	 * The six track info strings are what the details dialog shows. A section whose string is null
	 * or empty is hidden. All six are written to the saved instance state and read back from it.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched. A non-null value marks a fetch in progress:
	 * onSaveInstanceState stores it, onCreate then treats track info as pending, and
	 * onPrepareDialog for the progress dialog reads it to choose the fetch route.
	 */
	AudioItem pendingInfoItem;
	/**
	 * The running details task. It is kept so that cancelling the progress dialog or destroying
	 * the screen can cancel it. The result callbacks set it back to null once results arrive.
	 */
	TrackInfoTask metadataTask;
	/**
	 * The text handed to the last remote stats error callback. isNewHtml compares a stream URI
	 * with it, and a match makes the progress dialog skip the remote fetch and show empty stats.
	 * Because the field is volatile, a write from another thread is seen by later reads.
	 */
	volatile String lastBadHtml;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * True while the details dialog is meant to be visible. Its OK button or cancelling clears it.
	 * The flag is saved across recreation, and onCreate uses it to stop a saved playlist from
	 * being reused by age.
	 */
	boolean showingTrackInfo;
	/**
	 * Keeps the refresh entry in the options menu. It is set whenever the playlist is expandable.
	 */
	private boolean needRefresh;
	/**
	 * True when the playlist comes from the manager service instead of fixed resources. onStop
	 * then saves the playlist, and onRestart reloads ads.
	 */
	private boolean playlistExpandable;
	/**
	 * Vertical scroll offset of the details dialog. onSaveInstanceState captures it and the dialog
	 * reapplies it after it is prepared. It is reset to 0 whenever fresh details are loaded.
	 */
	int trackInfoScrollY;
	/**
	 * The playlist this screen shows. When the playback service already holds a playlist with the
	 * same identity, the service's instance replaces this one, so both share one current index and
	 * one state.
	 */
	private Playlist playlist;
	/**
	 * Set only on a fresh launch that did not come from a notification. The service connection or
	 * refreshAdapter consumes it by playing track 0, at most once.
	 */
	private boolean autoPlayPending;
	private boolean retainingConfig;
	/**
	 * Remembers that refresh progress was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can start the progress once the menu is built. It is also saved across
	 * recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Null when the options menu has not been built or the refresh item was removed. In that case
	 * startRefreshProgress and stopRefreshProgress only change the flag.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * The cache reconciliation task, started after the cache service connects. onStop cancels it.
	 */
	private UpdateCacheTask cacheUpdateTask;
	/**
	 * LocalBroadcastManager delivers only within this app's process. All three receivers register
	 * with it in onStart.
	 */
	private LocalBroadcastManager broadcastManager;
	private AudioCacheApi itemHolder;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	/**
	 * These view references are looked up lazily and cached. onStop clears seekBar and
	 * trackTitleView so they are found again on the next start.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private int toolbarColor;
	/**
	 * While a permission decision is outstanding, pendingRingtoneType holds the request code 1, 2
	 * or 3 (ringtone, notification, alarm) and pendingItemIndex holds the playlist index. A value
	 * of -1 in either means nothing is pending.
	 */
	private int pendingItemIndex;
	private int pendingRingtoneType;
	/**
	 * Stays -1 until onCreate resolves the app name resource. Share texts fall back to the app
	 * name when no track text exists.
	 */
	int appNameResId;
	private PlayerType streamType;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. Several
	 * paths compare it with the no_track string to decide whether a service-supplied title may
	 * replace it.
	 */
	private String statusText;
	/**
	 * Runs the blink runnable built in the constructor. It is started when playback is paused on
	 * this playlist and stopped otherwise.
	 */
	private BlinkController blinker;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * showToast creates this toast lazily and reuses it, so each new mode message updates the same
	 * toast.
	 */
	private Toast toast;
	/**
	 * Both colors start with the same default, and applyToolbarColors replaces them. activeColor
	 * tints enabled controls and modes that are on; inactiveColor tints modes that are off.
	 */
	private int activeColor;
	private int inactiveColor;
	/**
	 * serviceBound follows the connection callbacks. bindRequested is set as soon as bindService
	 * is called, so onStart and playTrack do not bind twice before the callback arrives. onStop
	 * unbinds if either flag is set.
	 */
	private boolean serviceBound;
	private boolean bindRequested;
	/**
	 * These five flags gate the context menu entries and the share option. The constructor sets
	 * each one true, and the handlers check them again before acting.
	 */
	private boolean ringtoneMenuEnabled;
	private boolean notificationMenuEnabled;
	private boolean alarmMenuEnabled;
	private boolean shareMenuEnabled;
	private boolean shareOptionEnabled;
	/**
	 * Inflated once when the details dialog is created. It is kept for onPrepareDialog and
	 * onSaveInstanceState, which look up its child views.
	 */
	private View trackInfoView;
	/**
	 * The next visibility the blink runnable applies to the current time label.
	 */
	private boolean blinkVisible;
	/**
	 * A Handler made with no Looper argument is tied to the thread that constructs the activity.
	 * Posts from task callbacks therefore run their dialog changes on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation recorded in onCreate. It is -1 until then.
	 */
	private int displayRotation;
	/**
	 * The track index from the launch intent's AutoPlayTrack extra. It is read only when there is
	 * no saved state, so recreation never replays it. A value of -1 means none.
	 */
	private int autoPlayTrackIndex;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	/**
	 * A self-reposting task that moves the seek bar and the current time once per second while the
	 * service reports playing.
	 */
	private Runnable progressUpdater;
	
	/**
	 * Sets every -1 sentinel and default flag. The service connections and runnables are built
	 * here, so each one captures this instance before any lifecycle callback can use it.
	 */
	public Audioplayer_1589546215_76157ccb84()
	{
		super();
		appNameResId = -1;
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
		streamType = PlayerType.STREAM;
		toast = null;
		activeColor = 0xDFFFFFFF;
		inactiveColor = 0xDFFFFFFF;
		serviceBound = false;
		bindRequested = false;
		ringtoneMenuEnabled = true;
		notificationMenuEnabled = true;
		alarmMenuEnabled = true;
		shareMenuEnabled = true;
		shareOptionEnabled = true;
		blinkVisible = false;
		displayRotation = -1;
		autoPlayTrackIndex = -1;
		// On connect, this callback records the service and refreshes the controls. It then
		// reconciles this screen's playlist with the service's and consumes any pending auto-play
		// request.
		playerConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
			{
				// The binder exposes the service through serviceRef. The result may be null, and
				// the checks below allow for that.
				audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
				serviceBound = true;
				// Refreshes the seek bar, times and buttons at once, now that the service can be
				// queried.
				updateSeekBar();
				if( audioService != null && isCurrentPlaylistPlaying()
						&& audioService.getState() == AudioService.PlaybackState.Paused )
					startBlinking();
				if( playlist != null && audioService != null )
				{
					Playlist activePlaylist = audioService.getPlaylist();
					// A non-empty service playlist with the same identity is adopted, so the
					// activity and the service share one instance. An empty or missing service
					// playlist is replaced by this screen's playlist.
					if( activePlaylist != null && activePlaylist.size() != 0 )
					{
						boolean playlistEqual = playlist.isSameAs(activePlaylist);
						if( playlistEqual )
						{
							playlist = activePlaylist;
							// The start index is reset and the auto-play flag cleared before any
							// explicit play request below.
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
							if( playlistAdapter != null )
								playlistAdapter.setPlaylist(activePlaylist);
						}
					}
					else
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
					}
					// An explicit track index from the launch intent wins over the generic
					// auto-play of track 0. Both requests are cleared once consumed so a later
					// reconnect does not play again. As in refreshAdapter, playback already running,
					// or paused on this same playlist, is never interrupted.
					boolean playlistEqual = playlist.isSameAs(audioService.getPlaylist());
					// && binds tighter than ||, so this reads: stopped, or paused on another
					// playlist. For example, when the service is paused and isSameAs is false, the
					// result is true and the requested track plays. When it is paused on this
					// playlist or already playing, the result is false and only the request is
					// cleared.
					boolean mustPlayTrack = audioService.isStopped() || audioService.isPaused() && !playlistEqual;
					if( autoPlayTrackIndex >= 0 )
					{
						if( mustPlayTrack )
							playTrack(autoPlayTrackIndex);
						autoPlayTrackIndex = -1;
						autoPlayPending = false;
					}
					else
					{
						if( autoPlayPending )
						{
							if( mustPlayTrack )
								playTrack(0);
							autoPlayPending = false;
						}
					}
				}
				// Icons are refreshed here because, with the service known, the mode fallbacks in
				// getShuffleMode and getRepeatMode may now read from it.
				updateModeIcons();
			}

			@Override
			public final void onServiceDisconnected(ComponentName componentName)
			{
				// Only the flag is cleared. audioService keeps its last reference until onDestroy.
				serviceBound = false;
			}
		};
		// On connect, this callback prepares the cache files and starts the reconciliation task.
		cacheConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
			{
				// Uses the same binder convention as the player connection: the cache service
				// comes from serviceRef.
				audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
				cacheBound = true;
				// The cache file is switched and the per-screen cache merged before the
				// reconciliation task starts, so the task reads the service after both calls.
				audioCacheService.switchCache("audio_cache.dat");
				audioCacheService.mergeAndDeleteCache("Audioplayer_1589546215_76157ccb84_cache.dat");
				cacheUpdateTask = new UpdateCacheTask();
				// owner must be set before execute, because doInBackground reads the playlist, the
				// services and the helper methods through it.
				cacheUpdateTask.owner = Audioplayer_1589546215_76157ccb84.this;
				cacheUpdateTask.execute();
			}

			@Override
			public final void onServiceDisconnected(ComponentName componentName)
			{
				itemHolder = null;
			}
		};
		// toggles the current time display while playback is paused
		blinker = new BlinkController(new Runnable()
		{
			@Override
			public final void run()
			{
				if( currentTimeView != null )
				{
					// The label alternates on each run. blinkVisible starts false, so the first
					// run hides the label, the second shows it, and so on. stopBlinking forces it
					// visible again.
					int blinkState;
					if( blinkVisible )
						blinkState = View.VISIBLE;
					else
						blinkState = View.INVISIBLE;
					currentTimeView.setVisibility(blinkState);
					blinkVisible = !blinkVisible;
				}
			}
		});
		progressUpdater = new Runnable()
		{
			@Override
			public final void run()
			{
				if( audioService != null && seekBar != null )
				{
					int currentPosition = audioService.getCurrentPosition();
					// getCurrentPosition returns -1 when no position is known. The bar is then
					// given -1, which ProgressBar clamps to 0, and the label shows 0:00.
					if( currentPosition != -1 )
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					// Because the task reposts only while playing, the loop ends by itself once
					// playback pauses or stops.
					if( isPlaying )
						seekBar.postDelayed(this, 1000L);
				}
			}
		};
		return;
	}
	
	/**
	 * Builds the share text for one item. With a title, the result is "title (album, artist,
	 * year)" with empty parts left out, or just the title when all three are empty. The URI is
	 * then added after a space when hasShareableUri is true. Without a title, the URI alone is
	 * used. Example: title "A", album empty, artist "B" and year "1999" give "A (B, 1999)".
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String songInfo = "";
		if( audioItem != null )
		{
			String title = audioItem.title;
			if( title != null && title.length() > 0 )
			{
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// The opening parenthesis is written only when at least one of album, artist or
				// year is present, so a bare title never gets "()".
				if( haveAlbum || haveArtist || haveYear )
				{
					songInfo = title + " (";
					if( haveAlbum )
					{
						songInfo = songInfo + album;
						if( haveArtist )
							songInfo = songInfo + ", " + artist;
						if( haveYear )
							songInfo = songInfo + ", " + year;
					}
					else
					{
						if( haveArtist )
						{
							songInfo = songInfo + artist;
							if( haveYear )
								songInfo = songInfo + ", " + year;
						}
						else
						{
							if( haveYear )
								songInfo = songInfo + year;
						}
					}
					songInfo = songInfo + ")";
				}
				else
					songInfo = title;
				if( audioItem.hasShareableUri() )
				{
					boolean haveTitle = songInfo.length() > 0;
					if( haveTitle )
						songInfo = songInfo + " ";
					songInfo = songInfo + audioItem.uri;
				}
			}
			else
			{
				// An item without a title falls back to its raw URI, without the shareable check
				// applied above.
				String uri = audioItem.uri;
				if( uri != null && uri.length() > 0 )
					songInfo = audioItem.uri;
			}
		}
		// The song text is wrapped in the listening_to format string. An empty one stays empty,
		// so callers fall back to the app name.
		if( songInfo.length() == 0 )
			return "";
		String nowPlayingText = this.getString(R.string.listening_to, songInfo);
		return nowPlayingText;
	}
	
	/**
	 * The code 1, 2 or 3 is both the sound type selector and the runtime permission request code,
	 * so onRequestPermissionsResult can finish the same action. If storage write permission is
	 * already granted, the sound is set at once and the pending values are cleared. Otherwise a
	 * rationale dialog or a direct request is shown, and the pending values stay set for the
	 * result callback.
	 */
	private void setSoundWithPermission(int permissionCode, int itemIndex)
	{
		this.pendingRingtoneType = permissionCode;
		this.pendingItemIndex = itemIndex;
		boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if( !hasPermission )
		{
			// shouldShowRequestPermissionRationale is true after an earlier denial. In that case
			// the explanation dialog comes first, and the request follows only a positive answer.
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if( shouldShowRationale )
			{
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogAction = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialogInterface, int action)
					{
						switch( action )
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								// pendingRingtoneType is read when the button is pressed. This
								// gives the same request code as the direct request below.
								ActivityCompat.requestPermissions(Audioplayer_1589546215_76157ccb84.this,
																  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
																  pendingRingtoneType);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default:
							{
								// Cancel or any other button abandons the request, so a later
								// result cannot act on a stale index.
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
							}
						}
						return;
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialogInterface)
					{
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						return;
					}
				};
				showPermissionDialog(message, dialogAction, cancelListener);
			}
			else
			{
				ActivityCompat.requestPermissions(this,
												  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												  permissionCode);
			}
		}
		else
		{
			switch( permissionCode )
			{
				case 1:
				{
					this.setSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2:
				{
					this.setSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3:
				{
					this.setSound(itemIndex, RingtoneManager.TYPE_ALARM);
					break;
				}
				default:
				{
					break;
				}
			}
			// Cleared after setSound so the pending values do not outlive a completed action.
			this.pendingRingtoneType = -1;
			this.pendingItemIndex = -1;
		}
	}
	
	/**
	 * The final step of the fetch routes that end here. It clears the task and the pending item,
	 * then posts to the handler so the progress dialog is removed and the details dialog shown on
	 * the handler's thread, whichever thread calls this. Stats may be null or
	 * ListenerStats.empty(); fillTrackInfo treats both as no stats.
	 */
	void loadTrackInfo(final AudioItem audioItem, final ListenerStats trackInfoStats)
	{
		metadataTask = null;
		pendingInfoItem = null;
		if( this.handler != null )
		{
			this.handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					// Removing the progress dialog discards it, so the next request builds a fresh
					// one.
					removeDialog(3);
					fillTrackInfo(audioItem, trackInfoStats);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(audioItem.uri);
					return;
				}
			});
		}
		return;
	}
	
	/**
	 * Stats count only when they are non-null and not the very instance returned by
	 * ListenerStats.empty(), compared by reference. With stats, the stream's song title is added
	 * to the title after a blank line, so "Radio" and "Song" give "Radio", two line separators,
	 * then "Song". A five-line block of status, listeners, peak, max and bitrate is also built.
	 * Artist, album and year are cleared here, and the description comes from the item.
	 */
	private void fillTrackInfo(AudioItem audioItem, ListenerStats trackInfoStats)
	{
		String shoutcastText;
		if( trackInfoStats != null && trackInfoStats != ListenerStats.empty() )
		{
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = trackInfoStats.getSongTitle().length() > 0
					? audioItem.title + lineSeparator + lineSeparator + trackInfoStats.getSongTitle()
					: audioItem.title;
			shoutcastText = getString(trackInfoStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners, trackInfoStats.currentListeners,
								trackInfoStats.uniqueListeners)
					+ lineSeparator
					+ getString(R.string.metadata_peak_listeners, trackInfoStats.peakListeners)
					+ lineSeparator
					+ getString(R.string.metadata_max_listeners, trackInfoStats.maxListeners)
					+ lineSeparator
					+ getString(R.string.metadata_bitrate, trackInfoStats.bitrate);
		}
		else
		{
			trackInfoTitle = audioItem.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
		return;
	}
	
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode)
	{
		// A shuffle mode tints the current drawable with activeColor. Any other mode restores the
		// standard shuffle drawable and tints it with inactiveColor.
		final ImageButton shuffleIcon = (ImageButton) this.findViewById(R.id.indicator_shuffle);
		if( shuffleIcon != null )
		{
			int shuffleIconTint;
			if( shuffleMode != Playlist.ShuffleMode.SEQUENTIAL )
			{
				switch( shuffleMode )
				{
					case SHUFFLE:
					{
						shuffleIconTint = activeColor;
						shuffleIcon.setColorFilter(shuffleIconTint, PorterDuff.Mode.SRC_IN);
						break;
					}
					default:
					{
						shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
						shuffleIconTint = inactiveColor;
						shuffleIcon.setColorFilter(shuffleIconTint, PorterDuff.Mode.SRC_IN);
						break;
					}
				}
			}
			else
			{
				shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleIconTint = inactiveColor;
				shuffleIcon.setColorFilter(shuffleIconTint, PorterDuff.Mode.SRC_IN);
			}
		}
		return;
	}
	
	/**
	 * Sets the mode on this screen's playlist and on the service's. It then refreshes the icon,
	 * stores the mode name under PLAYLIST_MODE and shows the message when it is non-empty. commit
	 * writes synchronously before it returns.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage)
	{
		Playlist audioServicePlaylist = null;
		if( playlist != null )
		{
			playlist.shuffleMode = shuffleMode;
			if( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
				playlist.shuffle();
		}
		if( audioService != null )
			audioServicePlaylist = audioService.getPlaylist();
		if( audioServicePlaylist != null )
		{
			audioServicePlaylist.shuffleMode = shuffleMode;
			if( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
			{
				// When both playlists already have the same order, as when they are one shared
				// instance just shuffled above, the service playlist is left as it is. Otherwise,
				// or when this screen has no playlist, the service playlist is shuffled on its
				// own.
				boolean shouldCallShufflePlaylist = playlist == null || !audioServicePlaylist.hasSameOrder(playlist);
				if( shouldCallShufflePlaylist )
					audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences preferences = getPrefs();
		if( preferences != null )
		{
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null )
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if( toastMessage != null && toastMessage.length() > 0 )
			this.showToast(toastMessage);
		return;
	}
	
	/**
	 * OFF shows the plain repeat drawable in inactiveColor. ONE_TRACK shows the repeat-one
	 * drawable in activeColor. ALL_TRACKS shows the plain drawable in activeColor.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
	{
		final ImageView repeatIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
		if( repeatIcon != null )
		{
			switch( repeatMode )
			{
				case OFF:
				{
					repeatIcon.setImageDrawable(this.getResources()
												.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ONE_TRACK:
				{
					repeatIcon.setImageDrawable(this.getResources()
												.getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ALL_TRACKS:
				{
					repeatIcon.setImageDrawable(this.getResources()
												.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				}
				default:
				{
					repeatIcon.setImageDrawable(this.getResources()
												.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
		return;
	}
	
	/**
	 * Pushes the mode to the service first, then to this screen's playlist, the icon and the
	 * REPEAT_MODE preference. A null or empty message shows no toast, which the options menu
	 * relies on.
	 */
	private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
	{
		if( audioService != null )
			audioService.setRepeatMode(repeatMode);
		if( playlist != null )
			playlist.repeatMode = repeatMode;
		updateRepeatIcon(repeatMode);
		SharedPreferences preferences = getPrefs();
		if( preferences != null )
		{
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null )
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if( toastMessage != null && toastMessage.length() > 0 )
			this.showToast(toastMessage);
		return;
	}
	
	/**
	 * One click listener serves both buttons and tells them apart by the button argument. Back or
	 * an outside touch reaches the cancel listener instead.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}
	
	/**
	 * Pause is shown only when the caller reports playing and the service holds this screen's
	 * playlist; otherwise play is shown. When both views exist, exactly one of the two is visible.
	 * The views are looked up lazily and cached.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		boolean trueIsPlaying = isPlaying && this.isCurrentPlaylistPlaying();
		if( this.playButton == null )
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if( this.playButton != null )
		{
			if( trueIsPlaying )
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if( this.pauseButton == null )
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if( this.pauseButton != null )
		{
			if( trueIsPlaying )
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
		return;
	}
	
	/**
	 * Returns false when the cache service is not bound or the name is null or empty. Otherwise it
	 * returns true only if a file exists at the path the service gives for that name.
	 */
	private boolean isCachedFileAvailable(String fileName)
	{
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCachePathFor(fileName)).exists();
	}
	
	/**
	 * Returns true for any non-null URI that differs from lastBadHtml. Example: while lastBadHtml
	 * is null, every non-null URI counts as new; after an error records "u", asking for "u" gives
	 * false.
	 */
	private boolean isNewHtml(String html)
	{
		boolean newHtml = false;
		if( html != null && !html.equals(lastBadHtml) )
		{
			newHtml = true;
		}
		return newHtml;
	}
	
	/**
	 * Permission to write system settings is granted on a system settings screen, not by a runtime
	 * request. A positive answer therefore opens that screen for this package with request code
	 * 50, and onActivityResult rechecks and continues with setSoundWithPermission. The pending
	 * values are stored first so that the continuation knows what to set.
	 */
	private void requestSettingsPermission(int permissionCode, int itemIndex)
	{
		this.pendingRingtoneType = permissionCode;
		this.pendingItemIndex = itemIndex;
		String message = this.getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener dialogAction = new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialogInterface, int action)
			{
				switch( action )
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						Uri uri = Uri.parse("package:com.ixlerel.dev397790.app740100");
						intent.setData(uri);
						startActivityForResult(intent, 50);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default:
					{
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						break;
					}
				}
				return;
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialogInterface)
			{
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
				return;
			}
		};
		this.showPermissionDialog(message, dialogAction, cancelListener);
	}
	
	// Hands the loaded playlist to the service, keeping the service's current track where possible.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if( audioService != null && newPlaylist != null )
		{
			Playlist activePlaylist = audioService.getPlaylist();
			if( activePlaylist != null )
			{
				if( !activePlaylist.isEqualTo(this.playlist) )
				{
					if( !activePlaylist.isSameAs(newPlaylist) )
						return;
					// The service playlist's own index is trusted only if its item matches the
					// service's current item. Otherwise the current item is searched for in the
					// new playlist, first by item and then by URI. An index of -1 or out of range
					// leaves the new playlist's index as it was.
					int trackIndex = activePlaylist.getCurrentIndex();
					if( trackIndex == -1 || !AudioItem.areSame(activePlaylist.getItem(trackIndex), audioService.getCurrentItem()) )
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if( currentItem != null )
						{
							trackIndex = newPlaylist.indexOf(currentItem);
							if( trackIndex == -1 )
								trackIndex = newPlaylist.indexOfUri(currentItem.uri);
						}
						else
							trackIndex = -1;
					}
					if( newPlaylist.isValidIndex(trackIndex) )
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// Copying the service's playback state lets the list show the right state for the
				// current row.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
		return;
	}
	
	/**
	 * Each failed precondition ends in a long toast: no mounted storage, no playlist, an invalid
	 * index, a live stream, or a ringtone request on a device without telephony. Otherwise the
	 * item, the playlist folder and the RingtoneManager type are passed to SetRingtoneService,
	 * which is started to do the work.
	 */
	private void setSound(int itemIndex, int soundType)
	{
		boolean storageMounted = isStorageMounted();
		if( storageMounted )
		{
			if( this.playlist != null )
			{
				AudioItem audioItem = null;
				if( this.playlist.isValidIndex(itemIndex) )
					audioItem = this.playlist.getItem(itemIndex);
				if( audioItem != null )
				{
					if( audioItem.type.isLiveStream() == false )
					{
						// Notification and alarm sounds are allowed on any device. Only the
						// ringtone needs phone service.
						boolean canSetSound = this.hasPhoneService() || soundType != RingtoneManager.TYPE_RINGTONE;
						if( canSetSound == false )
						{
							int messageResource = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this, messageResource, Toast.LENGTH_LONG)
							     .show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
							intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", soundType);
							this.startService(intent);
						}
					}
					else
					{
						int messageResource = R.string.unable_to_set_live_stream;
						Toast.makeText(this, getString(messageResource, getSoundTypeName(soundType)),
									   Toast.LENGTH_LONG)
						     .show();
					}
				}
				else
				{
					int messageResource = R.string.error_could_not_get_selected_item;
					Toast.makeText(this, messageResource, Toast.LENGTH_LONG)
					     .show();
				}
			}
			else
			{
				int messageResource = R.string.error_no_playlist;
				Toast.makeText(this, messageResource, Toast.LENGTH_LONG)
				     .show();
			}
		}
		else
		{
			int messageResource = R.string.unable_to_set_no_external_storage;
			Toast.makeText(this, getString(messageResource, getSoundTypeName(soundType)),
						   Toast.LENGTH_LONG)
			     .show();
		}
		return;
	}
	
	private void setTotalTime(String totalTime)
	{
		if( this.totalTimeView == null )
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		if( this.totalTimeView != null )
			this.totalTimeView.setText(totalTime);
		return;
	}
	
	/**
	 * The item comes from the adapter, not the playlist, and nothing happens without both an item
	 * and a service. The play request goes through startService, and the same intent is used to
	 * bind when no connection exists yet.
	 */
	private void playTrack(int index)
	{
		if( playlist != null )
			playlist.setCurrentIndex(index);
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if( playlistAdapter != null )
			audioItem = (AudioItem) playlistAdapter.getItem(index);
		if( audioItem != null && audioService != null )
		{
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);
			// The action string comes from the service instance, and TRACK_INDEX carries the
			// chosen row.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", index);
			this.startService(playIntent);
			// Dropping the cached title view makes updateSeekBar treat the title as unset and
			// refill it from the service.
			trackTitleView = null;
			if( !serviceBound )
			{
				bindRequested = true;
				int flags = Context.BIND_AUTO_CREATE;
				bindService(playIntent, playerConnection, flags);
			}
			else
				updateSeekBar();
		}
		return;
	}
	
	private void setCurrentTime(String currentTime)
	{
		if( this.currentTimeView == null )
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		if( this.currentTimeView != null )
			this.currentTimeView.setText(currentTime);
		return;
	}
	
	private static String getEventName()
	{
		// Lower-cases "Audio" and appends "_event", giving "audio_event".
		String activityType = "Audio".toLowerCase();
		String suffix = "_event";
		return activityType + suffix;
	}
	
	/**
	 * Maps a RingtoneManager type to its display name. Any type other than ringtone, notification
	 * or alarm throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		String name;
		if( soundType != RingtoneManager.TYPE_ALARM )
		{
			switch( soundType )
			{
				case RingtoneManager.TYPE_RINGTONE:
				{
					name = this.getString(R.string.ringtone);
					break;
				}
				case RingtoneManager.TYPE_NOTIFICATION:
				{
					name = this.getString(R.string.notification_sound);
					break;
				}
				default:
				{
					throw new IllegalArgumentException("Invalid type: " + soundType);
				}
			}
		}
		else
		{
			name = this.getString(R.string.alarm_sound);
		}
		return name;
	}
	
	private void setTrackTitle(String title)
	{
		// statusText is set before the view lookup, so the text is kept and saved even when the
		// view is missing.
		this.statusText = title;
		if( this.trackTitleView == null )
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if( this.trackTitleView != null )
			this.trackTitleView.setText(title);
		return;
	}
	
	/**
	 * Asks the manager service to rebuild the playlist from the array resources and to save it
	 * afterwards. The template playlist is stored through the manager's static setter before the
	 * service starts. The outcome arrives in PlaylistManagerReceiver as PLAYLIST_EXPANDED or
	 * ERROR.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager" +
								   ".action.EXPAND", null, this.getApplicationContext(),
									   Audioplayer_1589546215_76157ccb84_PlaylistManager.class);
		
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.id = "Audioplayer_1589546215_76157ccb84/playlist_5";
		playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = this.getShuffleMode();
		playlistBuilder.repeatMode = this.getRepeatMode();
		playlistBuilder.ownerClassName = this.getClass().getName();
		Playlist templatePlaylist = playlistBuilder.build();
		Audioplayer_1589546215_76157ccb84_PlaylistManager.setCurrentPlaylist(templatePlaylist);
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audioplayer_1589546215_76157ccb84_track_files);
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audioplayer_1589546215_76157ccb84_track_titles);
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audioplayer_1589546215_76157ccb84_track_descriptions);
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audioplayer_1589546215_76157ccb84_track_types);
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
						"Audioplayer_1589546215_76157ccb84_playlist.json");
		boolean saveAfterExpanding = true;
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						saveAfterExpanding);
		this.startService(intent);
		// Shows refresh progress, or remembers the request until the menu exists.
		this.startRefreshProgress();
		return;
	}
	
	/**
	 * Creates the adapter on first use, or swaps the playlist into the existing one, and restores
	 * the saved scroll position. It then consumes a pending auto-play request when the service is
	 * known. Without a bound service, the requests stay set for the connection callback.
	 */
	private void refreshAdapter()
	{
		if( recyclerView != null )
		{
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if( adapter == null )
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
						R.layout.audio_list_row_audioplayer_1589546215_76157ccb84));
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if( playlistAdapter != null )
					playlistAdapter.setPlaylist(playlist);
			}
			restoreListPosition();
			if( playlist != null && audioService != null )
			{
				if( autoPlayTrackIndex >= 0 )
				{
					Playlist activePlaylist = audioService.getPlaylist();
					boolean playlistEqual = playlist.isSameAs(activePlaylist);
					boolean serviceIsStopped = audioService.isStopped();
					boolean mustPlayTrack = serviceIsStopped || audioService.isPaused() && !playlistEqual;
					// Applies the same rule as the connection callback: play when stopped, or when
					// paused on a different playlist.
					if( mustPlayTrack )
						playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
				}
				else
				{
					if( autoPlayPending )
					{
						Playlist activePlaylist = audioService.getPlaylist();
						boolean playlistEqual = playlist.isSameAs(activePlaylist);
						boolean serviceIsStopped = audioService.isStopped();
						boolean mustPlayTrack = serviceIsStopped || audioService.isPaused() && !playlistEqual;
						if( mustPlayTrack )
							playTrack(0);
					}
					else
						return;
				}
				// Reached after either branch, so the generic auto-play request is dropped once
				// any auto-play decision has been made.
				autoPlayPending = false;
			}
		}
		return;
	}
	
	/**
	 * A named preferences file for the player modes. It is separate from getPreferences, which
	 * stores the list position and is private to this activity class.
	 */
	private SharedPreferences getPrefs()
	{
		return this.getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity", 
										 MODE_PRIVATE);
	}
	
	/**
	 * The stored mode comes first. The playlist, the service and OFF are fallbacks used only when
	 * loadRepeatMode returns null, which happens only when there is no preferences object.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = this.loadRepeatMode();
		if( repeatMode == null )
		{
			if( playlist != null )
				repeatMode = playlist.repeatMode;
			else
			{
				if( audioService != null )
					repeatMode = audioService.getRepeatMode();
				else
					repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = this.loadShuffleMode();
		if( shuffleMode == null )
		{
			if( playlist != null )
				shuffleMode = playlist.shuffleMode;
			else
			{
				if( audioService != null )
					shuffleMode = audioService.getShuffleMode();
				else
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	private Playlist.RepeatMode loadRepeatMode()
	{
		SharedPreferences preferences = this.getPrefs();
		String repeatModeId = null;
		Playlist.RepeatMode repeatMode = null;
		if( preferences != null )
		{
			// With no stored value the OFF name is read, so a fresh install starts with repeat
			// off. valueOf throws IllegalArgumentException for a stored name that is not a
			// constant.
			repeatModeId = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(repeatModeId);
		}
		return repeatMode;
	}
	
	private Playlist.ShuffleMode loadShuffleMode()
	{
		SharedPreferences preferences = this.getPrefs();
		String shuffleModeId = null;
		Playlist.ShuffleMode shuffleMode = null;
		if( preferences != null )
		{
			// Uses the same scheme as the repeat mode, stored under PLAYLIST_MODE with SEQUENTIAL
			// as the default.
			shuffleModeId = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeId);
		}
		return shuffleMode;
	}
	
	private void restoreListPosition()
	{
		int listIndex = 0;
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if( preferences != null )
		{
			// Position 0 is used when nothing was saved.
			listIndex = preferences.getInt("listIndex", listIndex);
			if( this.layoutManager != null )
				this.layoutManager.scrollToPosition(listIndex);
		}
		return;
	}
	
	private void saveListPosition()
	{
		LinearLayoutManager layoutMgr = this.layoutManager;
		if( layoutMgr != null )
		{
			// A value of -1 means no row is fully visible, and it is stored as 0. When a playlist
			// exists, its playback state name and current index are saved with it.
			int listIndex = layoutMgr.findFirstCompletelyVisibleItemPosition();
			if( listIndex == -1 )
				listIndex = 0;
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if( preferences != null )
			{
				SharedPreferences.Editor editor = preferences.edit();
				if( editor != null )
				{
					editor.putInt("listIndex", listIndex);
					if( playlist != null )
					{
						String playerStateName = playlist.playbackState.name();
						editor.putString("playerState", playerStateName);
						int trackIndex = playlist.getCurrentIndex();
						editor.putInt("currentTrack", trackIndex);
					}
					editor.commit();
				}
			}
		}
		return;
	}
	
	private void resetProgress()
	{
		// The bar may have been cleared in onStop, so it is looked up again when needed.
		if( seekBar == null )
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if( seekBar != null )
			seekBar.setProgress(0);
		setCurrentTime("0:00");
		return;
	}
	
	/**
	 * Tests identity only. The result is true whenever the service holds a playlist that isSameAs
	 * this one, whatever the playback state, and false when either side is missing.
	 */
	private boolean isCurrentPlaylistPlaying()
	{
		boolean currentPlaylistPlaying = false;
		if( audioService != null && playlist != null )
		{
			Playlist serviceList = audioService.getPlaylist();
			currentPlaylistPlaying = playlist.isSameAs(serviceList);
		}
		return currentPlaylistPlaying;
	}
	
	private boolean canWriteSettings()
	{
		boolean allow = true;
		// Writing settings became a special permission at API 23. Earlier versions are treated as
		// allowed.
		if( Build.VERSION.SDK_INT >= 23 )
		{
			allow = Settings.System.canWrite(this);
		}
		return allow;
	}
	
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
		// A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE rules it
		// out.
		boolean hasPhoneService = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhoneService;
	}
	
	private void startBlinking()
	{
		if( blinker != null )
			blinker.start();
		return;
	}
	
	private static boolean isStorageMounted()
	{
		boolean isMounted = false;
		String state = Environment.getExternalStorageState();
		// Only the plain MEDIA_MOUNTED state counts. Read-only or shared storage is treated as
		// unavailable.
		if( Environment.MEDIA_MOUNTED.equals(state) )
			isMounted = true;
		return isMounted;
	}
	
	/**
	 * If the refresh item exists, its action view is expanded to show progress. If not, the
	 * request is kept in refreshInProgress and replayed by onCreateOptionsMenu.
	 */
	private void startRefreshProgress()
	{
		MenuItem progressItem = this.refreshMenuItem;
		if( progressItem != null )
		{
			MenuItemCompat.expandActionView(progressItem);
			this.refreshInProgress = false;
		}
		else
			this.refreshInProgress = true;
		return;
	}
	
	private void stopRefreshProgress()
	{
		MenuItem progressItem = this.refreshMenuItem;
		if( progressItem != null )
			MenuItemCompat.collapseActionView(progressItem);
		this.refreshInProgress = false;
		return;
	}
	
	/**
	 * A value of -1 means no swatch color. The active color is then taken from the toolbar theme's
	 * primary text color, and left as it was when that theme attribute is missing. The inactive
	 * color is derived from the active one through the same theme, and the two tint the controls.
	 * Shuffle and repeat start inactive until updateModeIcons sets them.
	 */
	private void applyToolbarColors(int color)
	{
		if( color == -1 )
		{
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if( toolbarTheme != 0 )
			{
				color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				this.activeColor = color;
			}
		}
		else
			this.activeColor = color;
		inactiveColor = this.activeColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if( toolbarTheme != 0 )
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.activeColor);
		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if( playIcon != null )
			playIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if( pauseIcon != null )
			pauseIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		TextView titleText = (TextView) findViewById(R.id.track_title);
		if( titleText != null )
			titleText.setTextColor(this.activeColor);
		TextView currentTimeText = (TextView) findViewById(R.id.time_current);
		if( currentTimeText != null )
			currentTimeText.setTextColor(this.activeColor);
		ImageView prevIcon = (ImageView) findViewById(R.id.prev);
		if( prevIcon != null )
			prevIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		ImageView nextIcon = (ImageView) findViewById(R.id.next);
		if( nextIcon != null )
			nextIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if( shuffleIcon != null )
			shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if( repeatIcon != null )
			repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		TextView totalTimeText = (TextView) findViewById(R.id.time_total);
		if( totalTimeText != null )
			totalTimeText.setTextColor(this.activeColor);
		return;
	}
	
	private void updateSeekBar()
	{
		// Looked up on every call, because onStop clears the cached bar.
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if( this.seekBar != null )
		{
			if( audioService != null && this.isCurrentPlaylistPlaying() )
			{
				this.seekBar.setEnabled(true);
				boolean shouldTrackProgress = audioService.isPrepared();
				if( shouldTrackProgress )
				{
					this.seekBar.setMax(audioService.getDuration());
					// The service's title is used only when no title view is cached, no text is
					// set, or the no_track placeholder is shown. This keeps a title or error from
					// a broadcast from being overwritten.
					if( trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)) )
					{
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int currentPosition = audioService.getCurrentPosition();
					String progressString;
					// A value of -1 means the service has no position yet, and the label then
					// shows 0:00.
					if( currentPosition != -1 )
					{
						this.seekBar.setProgress(currentPosition);
						progressString = TimeFormatter.format(currentPosition);
					}
					else
					{
						this.seekBar.setProgress(0);
						progressString = "0:00";
					}
					setCurrentTime(progressString);
					int duration = audioService.getDuration();
					if( duration != -1 )
						progressString = TimeFormatter.format(duration);
					else
						progressString = "0:00";
					setTotalTime(progressString);
					boolean isPlaying = audioService.isPlaying();
					// Starts the one-second update loop while playing.
					if( isPlaying )
						this.seekBar.postDelayed(this.progressUpdater, 1000L);
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				// The listener is replaced on every refresh. Only user drags act, and they seek
				// the service only if it still holds this playlist at the time of the drag. The
				// time label follows the drag either way.
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public final void onProgressChanged(final SeekBar seekBar, int progress, boolean fromTouch)
					{
						if( fromTouch )
						{
							if( audioService != null )
							{
								if( isCurrentPlaylistPlaying() )
									audioService.seekTo(progress);
								setCurrentTime(TimeFormatter.format(progress));
								return;
							}
						}
						return;
					}

					@Override
					public final void onStartTrackingTouch(final SeekBar seekBar)
					{
						return;
					}
					
					@Override
					public final void onStopTrackingTouch(final SeekBar seekBar)
					{
						return;
					}
				});
				boolean isPlaying = audioService.isPlaying();
				updatePlayButtons(isPlaying);
			}
			else
			{
				// With no service, or with another playlist active, the controls reset to an idle
				// state that shows no_track.
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if( adapter != null )
					adapter.notifyDataSetChanged();
			}
		}
		return;
	}
	
	private void savePlaylistToFile()
	{
		Intent intent = new Intent(  "com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager"
								   + ".action.SAVE", null, this,
									   Audioplayer_1589546215_76157ccb84_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
						"Audioplayer_1589546215_76157ccb84_playlist.json");
		Audioplayer_1589546215_76157ccb84_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
		return;
	}
	
	private void updateModeIcons()
	{
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
		return;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 50 belongs to the settings screen opened by requestSettingsPermission. On
		// return, the permission is checked directly instead of relying on the result code.
		// Success continues the same sound request; failure drops it.
		if( requestCode == 50 )
		{
			boolean isGranted = canWriteSettings();
			if( isGranted )
			{
				boolean isSpecified = pendingRingtoneType != -1 && pendingItemIndex != -1;
				if( isSpecified )
					setSoundWithPermission(this.pendingRingtoneType, this.pendingItemIndex);
			}
			else
			{
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		return;
	}
	
	private void stopBlinking()
	{
		// Acts only once the time label has been looked up, and leaves the label visible so that
		// stopping never leaves it hidden.
		if( blinker != null && currentTimeView != null )
		{
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
		return;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		return;
	}
	
	@Override
	public final void onTrackClick(int index)
	{
		// Negative indexes are ignored.
		if( index < 0 )
			return;
		this.playTrack(index);
		getEventName();
		this.getActivityTitleForAnalytics();
		return;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Codes 1 to 3 are those issued by setSoundWithPermission; any other code goes to the
		// superclass. The pending values are cleared afterwards, whatever the outcome.
		switch( requestCode )
		{
			case 1:
			{
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
					this.setSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2:
			{
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
					this.setSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3:
			{
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
					this.setSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
		return;
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1589546215_76157ccb84_activity_title);
		// The controls come from a stub. If inflation returns null, the stub is hidden.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if( controlsStub != null )
		{
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout instead
			// of taking one from the stub.
			controlsStub.setInflatedId(View.NO_ID);
			if( controlsStub.inflate() == null )
				controlsStub.setVisibility(View.GONE);
		}
		// play and pause are cached in fields for updatePlayButtons. The other buttons only need a
		// listener.
		if( playButton == null )
			playButton = (ImageButton) findViewById(R.id.play);
		if( playButton != null )
			playButton.setOnClickListener(this);
		if( pauseButton == null )
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if( pauseButton != null )
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if( prevButton != null )
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if( nextButton != null )
			nextButton.setOnClickListener(this);
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if( shuffleButton != null )
			shuffleButton.setOnClickListener(this);
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if( repeatButton != null )
			repeatButton.setOnClickListener(this);
		// The recycler and its layout manager are set up before any playlist is assigned, because
		// refreshAdapter and restoreListPosition use both.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Resolved once, so a value that is already set is kept.
		if( appNameResId == -1 )
			appNameResId = AppInfo.getNameResId(this);
		boolean trackInfoPending;
		if( bundle != null )
		{
			// trackInfoPending starts from the saved dialog flag and becomes true when a fetch was
			// in progress. It only affects the saved playlist's maximum age below.
			trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			// These keys must match those written in onSaveInstanceState, including the spelling
			// "LastBad7Html".
			lastBadHtml = bundle.getString("LastBad7Html");
			pendingInfoItem = bundle.getParcelable("GettingTrackInfo");
			if( pendingInfoItem != null )
				trackInfoPending = true;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if( statusText != null )
				setTrackTitle(statusText);
			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefresh = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		else
			trackInfoPending = false;
		Intent intent = getIntent();
		boolean fromNotification;
		if( intent != null )
		{
			// The track index is taken only on a fresh start, so recreation does not play it
			// again.
			autoPlayTrackIndex = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		else
			fromNotification = false;
		autoPlayPending = bundle == null && !fromNotification;
		// When the manager is idle, the screen either starts a load for an expandable playlist,
		// answered by PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, or builds the playlist from
		// resources at once. When the manager is busy, the flags are recomputed on a fresh start
		// and refresh progress is shown while it expands. Its broadcast reaches the receiver
		// registered in onStart.
		if( !Audioplayer_1589546215_76157ccb84_PlaylistManager.isLoading(this) )
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1589546215_76157ccb84_track_types,
					R.array.Audioplayer_1589546215_76157ccb84_track_files);
			if( playlistExpandable )
			{
				needRefresh = true;
				// a saved playlist is only reused if it is younger than one day, unless track info is being restored
				long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				Intent loadIntent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.action.LOAD",
						null, this, Audioplayer_1589546215_76157ccb84_PlaylistManager.class);
				loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
						"Audioplayer_1589546215_76157ccb84_playlist.json");
				loadIntent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);
			}
			else
			{
				Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
				playlistBuilder.id = "Audioplayer_1589546215_76157ccb84/playlist_5";
				Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this,
						R.array.Audioplayer_1589546215_76157ccb84_track_files,
						R.array.Audioplayer_1589546215_76157ccb84_track_titles,
						R.array.Audioplayer_1589546215_76157ccb84_track_descriptions,
						R.array.Audioplayer_1589546215_76157ccb84_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				// If the service is not bound yet, refreshAdapter leaves the auto-play requests
				// for the connection callback.
				playlist = resourceBuilder.build();
				refreshAdapter();
			}
		}
		else
		{
			if( bundle == null )
			{
				needRefresh = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1589546215_76157ccb84_track_types,
						R.array.Audioplayer_1589546215_76157ccb84_track_files);
			}
			if( Audioplayer_1589546215_76157ccb84_PlaylistManager.isExpanding(this) )
				startRefreshProgress();
		}
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if( defaultDisplay != null )
			displayRotation = defaultDisplay.getRotation();
		// Theme colors apply until onToolbarSwatchReady supplies others.
		applyToolbarColors(-1);
		return;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Saving here stores the scroll position and the current track for the next restore.
		this.saveListPosition();
		this.retainingConfig = false;
		return;
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		this.retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		// The item is stored only while a fetch is running, so onCreate can mark track info as
		// pending.
		if( pendingInfoItem != null )
			outstate.putParcelable("GettingTrackInfo", pendingInfoItem);
		outstate.putString("LastBad7Html", this.lastBadHtml);
		outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise no
		// offset is stored, and onCreate falls back to 0.
		if( showingTrackInfo && trackInfoView != null )
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if( scrollView != null )
			{
				trackInfoScrollY = scrollView.getScrollY();
				outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outstate.putString("TrackInfoTitle", trackInfoTitle);
		outstate.putString("TrackInfoAlbum", trackInfoAlbum);
		outstate.putString("TrackInfoArtist", trackInfoArtist);
		outstate.putString("TrackInfoYear", trackInfoYear);
		outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outstate.putString("TrackInfoDescription", trackInfoDescription);
		outstate.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outstate.putBoolean("NeedRefreshAction", needRefresh);
		outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outstate.putString("StatusText", statusText);
		return;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The player type preference is read on every start.
		streamType = PodcastPreferences.getPlayerType(this);
		if( !serviceBound )
		{
			// bindRequested blocks a second bind before the connection callback sets serviceBound.
			// Both services are bound together.
			if( !bindRequested )
			{
				bindRequested = true;
				Intent playIntent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this, AudioService.class);
				playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				int flags = Context.BIND_AUTO_CREATE;
				bindService(playIntent, playerConnection, flags);
				// cacheBound records whether the bind was accepted, so onStop unbinds only a
				// connection that exists.
				cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, flags);
			}
		}
		// Each receiver is created and registered only when null. onStop unregisters and clears
		// all three, so they are live only between onStart and onStop.
		if( audioReceiver == null )
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if( audioReceiver != null )
				broadcastManager.registerReceiver(audioReceiver, filter);
		}
		if( ringtoneReceiver == null )
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if( ringtoneReceiver != null )
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if( playlistReceiver == null )
		{
			IntentFilter filter =
				new IntentFilter("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if( playlistReceiver != null )
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		// Refreshes from whatever service reference is still held from an earlier connection.
		updateSeekBar();
		return;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// The playlist is saved on stop only if it is expandable and the manager is not already
		// saving.
		boolean shouldSavePlaylist = playlistExpandable && Audioplayer_1589546215_76157ccb84_PlaylistManager.isSaving(this) == false;
		if( shouldSavePlaylist )
			savePlaylistToFile();
		if( cacheUpdateTask != null )
		{
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}
		// Unbinds even when only a request is pending, matching the bind made in onStart or
		// playTrack.
		if( serviceBound || bindRequested )
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if( cacheBound )
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		stopBlinking();
		if( audioReceiver != null )
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if( ringtoneReceiver != null )
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if( playlistReceiver != null )
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped so they are looked up again on the next start.
		trackTitleView = null;
		seekBar = null;
		this.stopRefreshProgress();
		return;
	}
	
	private void showToast(String message)
	{
		// Null or empty messages show nothing.
		if( message != null && message.length() > 0 )
		{
			if( toast == null )
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if( toast != null )
			{
				toast.setText(message);
				toast.show();
			}
		}
		return;
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString(R.string.Audioplayer_1589546215_76157ccb84_activity_title);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return themeHelper.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.audio_main);
		return;
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		return;
	}
	
	@Override
	protected void onToolbarSwatchReady(int iconColor, int textColor)
	{
		// A value of -1 means there is no swatch icon color, and the controls keep their
		// background. The text color is passed on even when it is -1, which applyToolbarColors
		// treats as a request to use the theme.
		if( iconColor != -1 )
		{
			this.toolbarColor = iconColor;
			LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
			if( controlLayout != null )
			{
				int backgroundColor = this.toolbarColor;
				controlLayout.setBackgroundColor(backgroundColor);
			}
		}
		this.applyToolbarColors(textColor);
		return;
	}
	
	/**
	 * Dispatches by view id. Play hands this screen's playlist to the service and plays its
	 * current index, or 0 without a playlist; pause and stop go to the service. Previous and next
	 * go to the service when it holds this playlist and otherwise only move the selection here.
	 * Shuffle toggles between sequential and shuffle, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF.
	 */
	@Override
	public void onClick(View v)
	{
		if( v != null )
		{
			int id = v.getId();
			if( id != R.id.play )
			{
				if( id != R.id.pause )
				{
					if( id != R.id.stop )
					{
						if( id != R.id.prev )
						{
							if( id != R.id.next )
							{
								if( id == R.id.indicator_shuffle )
								{
									Playlist.ShuffleMode shuffleMode = this.getShuffleMode();
									if( shuffleMode == Playlist.ShuffleMode.SEQUENTIAL )
									{
										shuffleMode = Playlist.ShuffleMode.SHUFFLE;
										String toastMessage = this.getString(R.string.audio_shuffle_is_on);
										this.applyShuffleMode(shuffleMode, toastMessage);
									}
									else
									{
										shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
										String toastMessage = this.getString(R.string.audio_shuffle_is_off);
										this.applyShuffleMode(shuffleMode, toastMessage);
									}
								}
								else
								{
									if( id == R.id.indicator_repeat )
									{
										Playlist.RepeatMode repeatMode = this.getRepeatMode();
										switch( repeatMode )
										{
											case OFF:
											{
												repeatMode = Playlist.RepeatMode.ONE_TRACK;
												String toastMessage = this.getString(R.string.repeating_current_song);
												this.applyRepeatMode(repeatMode, toastMessage);
												break;
											}
											case ONE_TRACK:
											{
												repeatMode = Playlist.RepeatMode.ALL_TRACKS;
												String toastMessage = this.getString(R.string.repeating_all_songs);
												this.applyRepeatMode(repeatMode, toastMessage);
												break;
											}
											case ALL_TRACKS:
											{
												repeatMode = Playlist.RepeatMode.OFF;
												String toastMessage = this.getString(R.string.repeat_is_off);
												this.applyRepeatMode(repeatMode, toastMessage);
												break;
											}
											default:
											{
												break;
											}
										}
									}
								}
							}
							else
							{
								// isCurrentPlaylistPlaying returns true only when audioService is
								// non-null, so the next line can use it.
								if( this.isCurrentPlaylistPlaying() )
								{
									Intent playIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
									this.startService(playIntent);
								}
								else
								{
									if( this.playlist != null )
									{
										// While the service is busy elsewhere, the local selection
										// moves and the list is redrawn without starting playback.
										this.playlist.next(Playlist.AdvanceReason.MANUAL);
										RecyclerView.Adapter adapter = recyclerView.getAdapter();
										if( adapter != null )
											adapter.notifyDataSetChanged();
									}
									else
									{
										int messageResource = R.string.error_no_playlist;
										Toast.makeText(this, messageResource, Toast.LENGTH_LONG)
										     .show();
									}
								}
							}
						}
						else
						{
							if( this.isCurrentPlaylistPlaying() )
							{
								Intent playIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
								this.startService(playIntent);
							}
							else
							{
								if( this.playlist != null )
								{
									this.playlist.previous();
									RecyclerView.Adapter adapter = recyclerView.getAdapter();
									if( adapter != null )
										adapter.notifyDataSetChanged();
								}
								else
								{
									int messageResource = R.string.error_no_playlist;
									Toast.makeText(this, messageResource, Toast.LENGTH_LONG)
									     .show();
								}
							}
						}
					}
					else
					{
						if( audioService != null )
						{
							Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							this.startService(playIntent);
						}
					}
				}
				else
				{
					if( audioService != null )
					{
						Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						this.startService(playIntent);
					}
				}
			}
			else
			{
				if( audioService != null )
				{
					int trackIndex;
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					if( playlist != null )
						trackIndex = playlist.getCurrentIndex();
					else
						trackIndex = 0;
					playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
					this.startService(playIntent);
					getEventName();
					this.getActivityTitleForAnalytics();
				}
			}
		}
		return;
	}
	
	/**
	 * Dialog 2 shows track details in the view kept in trackInfoView; its OK button or cancelling
	 * clears showingTrackInfo. Dialog 3 is an indeterminate progress dialog shown while details
	 * load. Cancelling it cancels the running task and removes the dialog, so the next request
	 * builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		int messageId;
		Dialog dialog;
		switch( id )
		{
			case 2:
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this)).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public final void onClick(DialogInterface dialogInterface, int dialogAction)
							{
								showingTrackInfo = false;
								return;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public final void onCancel(DialogInterface dialogInterface)
							{
								showingTrackInfo = false;
								return;
							}
						})
						.create();
				break;
			}
			case 3:
			{
				messageId = R.string.getting_track_info;
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(messageId));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialogInterface)
					{
						// Only a fetch with a running task is cancelled. Otherwise cancelling just
						// closes the dialog.
						if( metadataTask != null )
						{
							metadataTask.cancel(true);
							metadataTask = null;
							pendingInfoItem = null;
							removeDialog(3);
						}
						return;
					}
				});
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	
	/**
	 * Runs before each showing. For dialog 2 it fills the sections from the track info fields. For
	 * dialog 3 it starts the fetch for pendingInfoItem, whose route can end in dialog 2 once
	 * results arrive.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if( id == 2 )
		{
			if( showingTrackInfo && trackInfoView != null )
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if( titleText != null )
				{
					// A missing title shows the track_has_no_title text instead of an empty line.
					boolean titleIsValid = trackInfoTitle != null && trackInfoTitle.length() > 0;
					String titleToSet;
					if( titleIsValid )
						titleToSet = trackInfoTitle;
					else
					{
						int titleRes = R.string.track_has_no_title;
						titleToSet = getString(titleRes);
					}
					titleText.setText(titleToSet);
				}
				View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
				View artistUnderscore = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				boolean artistIsValid = trackInfoArtist != null && trackInfoArtist.length() > 0;
				// Each section hides its heading, separator and text together when its value is
				// null or empty, so no empty heading is left on screen.
				if( artistIsValid )
				{
					if( artistLabel != null )
						artistLabel.setVisibility(View.VISIBLE);
					if( artistUnderscore != null )
						artistUnderscore.setVisibility(View.VISIBLE);
					if( artistText != null )
					{
						String textToSet = trackInfoArtist;
						artistText.setText(textToSet);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if( artistLabel != null )
						artistLabel.setVisibility(View.GONE);
					if( artistUnderscore != null )
						artistUnderscore.setVisibility(View.GONE);
					if( artistText != null )
						artistText.setVisibility(View.GONE);
				}
				View albumLabel = trackInfoView.findViewById(R.id.album_heading);
				View albumUnderscore = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				boolean albumIsValid = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
				if( albumIsValid )
				{
					if( albumLabel != null )
						albumLabel.setVisibility(View.VISIBLE);
					if( albumUnderscore != null )
						albumUnderscore.setVisibility(View.VISIBLE);
					if( albumText != null )
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if( albumLabel != null )
						albumLabel.setVisibility(View.GONE);
					if( albumUnderscore != null )
						albumUnderscore.setVisibility(View.GONE);
					if( albumText != null )
						albumText.setVisibility(View.GONE);
				}
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View yearUnderscore = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				boolean yearIsValid = trackInfoYear != null && trackInfoYear.length() > 0;
				if( yearIsValid )
				{
					if( yearLabel != null )
						yearLabel.setVisibility(View.VISIBLE);
					if( yearUnderscore != null )
						yearUnderscore.setVisibility(View.VISIBLE);
					if( yearText != null )
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if( yearLabel != null )
						yearLabel.setVisibility(View.GONE);
					if( yearUnderscore != null )
						yearUnderscore.setVisibility(View.GONE);
					if( yearText != null )
						yearText.setVisibility(View.GONE);
				}
				View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastUnderscore = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				boolean shoutcastIsValid = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
				if( shoutcastIsValid )
				{
					if( shoutcastLabel != null )
						shoutcastLabel.setVisibility(View.VISIBLE);
					if( shoutcastUnderscore != null )
						shoutcastUnderscore.setVisibility(View.VISIBLE);
					if( shoutcastText != null )
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if( shoutcastLabel != null )
						shoutcastLabel.setVisibility(View.GONE);
					if( shoutcastUnderscore != null )
						shoutcastUnderscore.setVisibility(View.GONE);
					if( shoutcastText != null )
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
				View descriptionUnderscore = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				boolean descriptionIsValid = trackInfoDescription != null && trackInfoDescription.length() > 0;
				if( descriptionIsValid )
				{
					if( descriptionLabel != null )
						descriptionLabel.setVisibility(View.VISIBLE);
					if( descriptionUnderscore != null )
						descriptionUnderscore.setVisibility(View.VISIBLE);
					if( descriptionText != null )
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if( scrollView != null )
						{
							// The scroll is posted so it runs after the dialog content has been
							// set up.
							scrollView.post(new Runnable()
							{
								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if( descriptionLabel != null )
						descriptionLabel.setVisibility(View.GONE);
					if( descriptionUnderscore != null )
						descriptionUnderscore.setVisibility(View.GONE);
					if( descriptionText != null )
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			if( id == 3 )
			{
				final AudioItem audioItem = pendingInfoItem;
				if( audioItem != null )
				{
					// Live streams fetch remote listener stats unless their URI matches the last
					// recorded error, in which case empty stats are shown at once.
					boolean audioIsStream = audioItem.type.isLiveStream();
					if( audioIsStream )
					{
						boolean isNewHtml = isNewHtml(audioItem.uri);
						if( isNewHtml )
						{
							pendingInfoItem = audioItem;
							final RemoteInfoTask2.LoadCallback taskCallback = new RemoteInfoTask2.LoadCallback()
							{
								@Override
								public final void onLoaded(ListenerStats trackInfoStats)
								{
									loadTrackInfo(audioItem, trackInfoStats);
									return;
								}

								@Override
								public final void onError(String errorHtml, int code)
								{
									// Records the error text in lastBadHtml for isNewHtml.
									lastBadHtml = errorHtml;
									return;
								}
							};
							RemoteInfoTask2 remoteInfoTask = new RemoteInfoTask2(taskCallback);
							metadataTask = remoteInfoTask;
							remoteInfoTask.execute(new String[]{audioItem.uri});
							return;
						}
						loadTrackInfo(audioItem, ListenerStats.empty());
						return;
					}
					pendingInfoItem = audioItem;
					// The callback shared by both file routes. It clears the task markers, fills
					// the fields from the metadata or from the item alone, and posts the switch
					// from the progress dialog to the details dialog.
					TrackInfoCallback metadataReader = new TrackInfoCallback()
					{
						@Override
						public final void onTrackInfo(TrackInfo info)
						{
							metadataTask = null;
							pendingInfoItem = null;
							if( info != null )
							{
								String lineSeparator = System.getProperty("line.separator");
								String title = info.title;
								trackInfoTitle = audioItem.title;
								// When present, the metadata title goes after the item title and a
								// blank line, as it does for streams.
								if( title != null && title.length() > 0 )
									trackInfoTitle = trackInfoTitle + lineSeparator + lineSeparator + title;
								trackInfoAlbum = info.album;
								trackInfoArtist = info.artist;
								trackInfoYear = info.year;
								trackInfoDescription = audioItem.description;
							}
							else
							{
								// Without metadata, only the item title remains, and the
								// description is cleared too.
								trackInfoTitle = audioItem.title;
								trackInfoAlbum = "";
								trackInfoArtist = "";
								trackInfoYear = "";
								trackInfoDescription = "";
							}
							trackInfoShoutcast = "";
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							if( handler != null )
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(3);
										showDialog(2);
									}
								});
							}
							return;
						}
					};
					// Packaged assets are opened as a file descriptor. Any other item passes its
					// URI string to the same task type.
					if( audioItem.isAsset() )
					{
						AssetInfoTask assetTask = new AssetInfoTask(metadataReader);
						metadataTask = assetTask;
						try
						{
							String audioUri = audioItem.uri;
							String assetFolder = playlist != null ? playlist.folder : null;
							// Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null
							// or empty folder leaves "a.mp3".
							String assetFilePath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + audioUri : audioUri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFilePath)});
							return;
						}
						catch( IOException ioException )
						{
							// An asset that cannot be opened still ends in the details dialog,
							// which loadTrackInfo builds from the item alone with null stats.
							ioException.printStackTrace();
							metadataTask = null;
							pendingInfoItem = null;
							if( handler != null )
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										loadTrackInfo(audioItem, null);
									}
								});
							}
							return;
						}
					}
					AssetInfoTask fileTask = new AssetInfoTask(metadataReader);
					metadataTask = fileTask;
					fileTask.execute(new String[]{audioItem.uri});
					return;
				}
				// With no item to fetch, the progress dialog is removed again.
				if( handler != null )
				{
					handler.post(new Runnable()
					{
						@Override
						public final void run()
						{
							removeDialog(3);
						}
					});
				}
			}
		}
		return;
	}
	
	/**
	 * The group id carries the action and the item id carries the track index;
	 * onContextItemSelected reads both back. The details entry needs a non-null item, and the
	 * ringtone entry also needs phone service.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex)
	{
		boolean indexExists = this.playlist != null && this.playlist.isValidIndex(trackIndex);
		if( indexExists )
		{
			AudioItem audioItem = this.playlist.getItem(trackIndex);
			if( audioItem != null )
			{
				String contextMenuTitle = audioItem.title;
				contextMenu.setHeaderTitle(contextMenuTitle);
				int trackInfoMenuGroup = 6;
				int trackInfoMenuText = R.string.audio_context_menu_track_info;
				contextMenu.add(trackInfoMenuGroup, trackIndex, 0, trackInfoMenuText);
			}
			else
			{
				int contextMenuTitle = R.string.audio_context_menu_title;
				contextMenu.setHeaderTitle(contextMenuTitle);
			}
			if( this.ringtoneMenuEnabled && this.hasPhoneService() )
			{
				int ringtoneMenuGroup = 1;
				int ringtoneMenuText = R.string.audio_context_menu_ringtone;
				contextMenu.add(ringtoneMenuGroup, trackIndex, 0, ringtoneMenuText);
			}
			if( this.notificationMenuEnabled )
			{
				int notificationMenuGroup = 2;
				int notificationMenuText = R.string.audio_context_menu_notification_sound;
				contextMenu.add(notificationMenuGroup, trackIndex, 0, notificationMenuText);
			}
			if( this.alarmMenuEnabled )
			{
				int alarmMenuGroup = 3;
				int alarmMenuText = R.string.audio_context_menu_alarm_sound;
				contextMenu.add(alarmMenuGroup, trackIndex, 0, alarmMenuText);
			}
			if( this.shareMenuEnabled )
			{
				int shareMenuGroup = 4;
				int shareMenuText = R.string.audio_context_menu_share;
				contextMenu.add(shareMenuGroup, trackIndex, 0, shareMenuText);
			}
		}
		return;
	}
	
	/**
	 * The item id is the track index and the group id is the action. An item id of -1, or an
	 * unknown group, goes to the superclass; every handled group returns true. Groups 1 to 3 need
	 * the write-settings permission first and then storage permission before setSound runs.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		int trackIndex = item.getItemId();
		if( trackIndex != -1 )
		{
			int groupId = item.getGroupId();
			switch( groupId )
			{
				case 1:
				{
					if( this.ringtoneMenuEnabled )
					{
						// Write settings is checked first. Without it, the settings screen is
						// offered, and the storage check follows on return.
						boolean isGranted = canWriteSettings();
						if( isGranted )
							this.setSoundWithPermission(1, trackIndex);
						else
							this.requestSettingsPermission(1, trackIndex);
					}
					break;
				}
				case 2:
				{
					if( this.notificationMenuEnabled )
					{
						boolean isGranted = canWriteSettings();
						if( isGranted )
							this.setSoundWithPermission(2, trackIndex);
						else
							this.requestSettingsPermission(2, trackIndex);
					}
					break;
				}
				case 3:
				{
					if( this.alarmMenuEnabled )
					{
						boolean isGranted = canWriteSettings();
						if( isGranted )
							this.setSoundWithPermission(3, trackIndex);
						else
							this.requestSettingsPermission(3, trackIndex);
					}
					break;
				}
				case 4:
				{
					if( this.shareMenuEnabled )
					{
						Intent shareIntent = null;
						if( this.playlist != null )
						{
							AudioItem audioItem = this.playlist.getItem(trackIndex);
							if( audioItem != null )
							{
								// Uses the same fallback as the share option: the item's text, or
								// the app name in the listening_to format when that text is empty.
								String nowPlaying = this.buildNowPlayingText(audioItem);
								String sendText;
								if( nowPlaying.length() != 0 )
									sendText = nowPlaying;
								else
								{
									String shareText = AppInfo.getName(this, appNameResId);
									sendText = this.getString(R.string.listening_to, shareText);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);
							}
							else
							{
								int messageResource = R.string.error_could_not_get_selected_item;
								Toast.makeText(this, messageResource, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							int messageResource = R.string.error_no_playlist;
							Toast.makeText(this, messageResource, Toast.LENGTH_LONG).show();
						}
						if( shareIntent != null )
							this.startActivity(shareIntent);
					}
					break;
				}
				case 6:
				{
					if( this.playlist != null )
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if( audioItem != null )
						{
							// The progress dialog reads pendingInfoItem when it is prepared, so
							// the field must be set before showDialog.
							pendingInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				}
				case 11:
				{
					if( this.playlist != null )
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						// Only downloadable items that are not live streams are handled here.
						if( audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
						{
							// Distinct request codes keep this PendingIntent and the playlist load
							// PendingIntent apart. The play intent carries the track index,
							// playlist id, manager prefix, title and the load PendingIntent, and
							// it is handed to the cache service as the auto-play intent.
							int pendingIntentId = IdGenerator.next();
							Playlist currentPlaylist = this.playlist;
							String audioItemTitle = audioItem.title;
							Intent intent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
							if( currentPlaylist != null )
								intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", currentPlaylist.id);
							intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX",
											Audioplayer_1589546215_76157ccb84_PlaylistManager.getPrefix());
							if( audioItemTitle != null && !audioItemTitle.isEmpty() )
								intent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", audioItemTitle);
							Intent playlistLoadIntent = Audioplayer_1589546215_76157ccb84_PlaylistManager.createLoadIntent(this,
									"Audioplayer_1589546215_76157ccb84_playlist.json");
							intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
											PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));
							PendingIntent pendingIntent = PendingIntent.getService(this, pendingIntentId, intent, 0);
							if( pendingIntent != null )
							{
								// A bound cache service is called directly. Otherwise the same
								// request goes out as a DOWNLOAD intent.
								if( this.audioCacheService != null )
								{
									boolean autoPlay = true;
									this.audioCacheService.download(audioItem.uri, false, autoPlay, pendingIntent);
								}
								else
								{
									Intent downloadIntent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null,
																	   this.getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
									boolean autoPlay = true;
									downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", autoPlay);
									downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", pendingIntent);
									this.startService(downloadIntent);
								}
								getEventName();
								this.getActivityTitleForAnalytics();
							}
							else
							{
								int messageResource = R.string.error_unable_to_start_audio_service;
								Toast.makeText(this, messageResource, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}
				case 12:
				{
					if( this.playlist != null )
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if( audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
						{
							// Downloads without auto-play, either directly or through a DOWNLOAD
							// intent with AUTOPLAY false.
							if( this.audioCacheService != null )
								this.audioCacheService.downloadAudio(audioItem.uri);
							else
							{
								Intent intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD", null,
														   this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				}
				case 13:
				{
					if( this.playlist != null )
					{
						// Cancelling needs the bound cache service; without it nothing happens.
						if( this.audioCacheService != null )
						{
							AudioItem audioItem = this.playlist.getItem(trackIndex);
							if( audioItem != null )
								this.audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				}
				case 14:
				case 15:
				{
					// Groups 14 and 15 both play the chosen track.
					this.playTrack(trackIndex);
					getEventName();
					this.getActivityTitleForAnalytics();
					break;
				}
				case 16:
				{
					boolean activePlaylist = audioService != null && this.playlist != null;
					if( activePlaylist )
					{
						// Pause and stop act only when the service holds this playlist and the
						// chosen track is its current one.
						boolean canPause = this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
						if( canPause )
						{
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							this.startService(pauseIntent);
						}
					}
					break;
				}
				case 17:
				{
					boolean activePlaylist = audioService != null && this.playlist != null;
					if( activePlaylist )
					{
						boolean canStop = this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
						if( canStop )
						{
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							this.startService(stopIntent);
						}
					}
					break;
				}
				case 18:
				{
					boolean removed = false;
					if( audioService != null && this.playlist != null )
					{
						// For the current track, the service seeks to 0 and the stored progress is
						// reset. For any other track, only the stored progress is reset, which
						// needs the bound cache service. The list is redrawn only when something
						// was reset.
						boolean exists = this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
						if( exists )
						{
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if( this.audioCacheService != null )
								this.audioCacheService.setItemProgress(this.playlist.getUri(trackIndex), 0);
							removed = true;
						}
						else
						{
							if( this.audioCacheService != null )
							{
								this.audioCacheService.setItemProgress(this.playlist.getUri(trackIndex), 0);
								removed = true;
							}
						}
						if( removed )
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if( adapter != null )
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19:
				{
					if( this.playlist != null )
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if( audioItem != null )
						{
							// Deletes the cached copy through the bound service, or through a
							// DELETE intent when the service is not bound.
							if( this.audioCacheService != null )
								this.audioCacheService.deleteCache(audioItem.uri);
							else
							{
								Intent intent = new Intent("com.ixlerel.dev397790.app740100.AudioCache.action.DELETE", null,
														   this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
								this.startService(intent);
							}
						}
					}
					break;
				}
				default:
				{
					return super.onContextItemSelected(item);
				}
			}
		}
		else
			return super.onContextItemSelected(item);
		return true;
	}
	
	/**
	 * The refresh item stays only while needRefresh is set. Its reference is kept so refresh
	 * progress can expand it, and a request made before the menu existed is replayed here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if( this.shareOptionEnabled )
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if( shareItem != null )
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if( shareItem != null )
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		if( this.needRefresh )
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if( this.refreshInProgress )
				this.startRefreshProgress();
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menuInflater, menu, false);
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch( item.getItemId() )
		{
			// This entry only shows the no_current_track toast.
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.stop:
			{
				if( audioService != null )
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				this.applyShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				this.applyShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.repeat_mode_off:
			{
				boolean activePlaylist = this.playlist != null;
				if( activePlaylist )
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					this.applyRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				boolean activePlaylist = this.playlist != null;
				if( activePlaylist )
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					this.applyRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				boolean activePlaylist = this.playlist != null;
				if( activePlaylist )
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					this.applyRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			}
			case R.id.share:
			{
				// Prefers the service's text when the service is prepared, skipping the no_track
				// placeholder and adding a shareable URI. Otherwise the text is built from this
				// playlist's selected item, and the app name is the last fallback.
				String nowPlayingText = "";
				boolean audioServiceNotNull = audioService != null;
				if( audioServiceNotNull && audioService.isPrepared() )
				{
					String songInfo = audioService.getNowPlayingText();
					if( songInfo != null && songInfo.length() > 0 )
					{
						String noTrackText = getString(R.string.no_track);
						if( songInfo.equals(noTrackText) == false )
						{
							String listeningText = getString(R.string.listening_to, songInfo);
							nowPlayingText = listeningText;
						}
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if( audioItem != null && audioItem.hasShareableUri() )
					{
						if( nowPlayingText.length() > 0 )
							nowPlayingText = nowPlayingText + " ";
						nowPlayingText = nowPlayingText + audioItem.uri;
					}
				}
				else
				{
					if( playlist != null )
					{
						boolean trackSelected = playlist.getCurrentIndex() != -1;
						if( trackSelected )
						{
							AudioItem audioItem = playlist.getCurrentItem();
							nowPlayingText = buildNowPlayingText(audioItem);
						}
					}
				}
				String sendText;
				if( nowPlayingText.length() != 0 )
					sendText = nowPlayingText;
				else
				{
					String shareText = AppInfo.getName(this, appNameResId);
					sendText = this.getString(R.string.listening_to, shareText);
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);
				this.startActivity(shareIntent);
				handled = true;
				break;
			}
			case R.id.refresh:
			{
				// The list position is saved before the playlist is rebuilt, so refreshAdapter can
				// restore it when the new playlist arrives.
				this.saveListPosition();
				this.expandPlaylist();
				getEventName();
				this.getActivityTitleForAnalytics();
				handled = true;
				break;
			}
		}
		boolean result;
		if( handled != false || super.onOptionsItemSelected(item) != false )
			result = true;
		else
			result = false;
		return result;
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Ads reload on restart only for an expandable playlist.
		if( playlistExpandable )
			AdManager.reload();
		return;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		return;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		return;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the current shuffle and repeat modes each time the
		// menu opens.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if( shuffleModeItem != null )
		{
			SubMenu shuffleSubMenu = shuffleModeItem.getSubMenu();
			if( shuffleSubMenu != null )
			{
				int checkedMenuId;
				MenuItem checkedItem;
				if( this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL )
					checkedMenuId = R.id.shuffle_mode_off;
				else
					checkedMenuId = R.id.shuffle_mode_on;
				checkedItem = shuffleSubMenu.findItem(checkedMenuId);
				if( checkedItem != null )
					checkedItem.setChecked(true);
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if( repeatModeItem != null )
		{
			SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
			if( repeatSubMenu != null )
			{
				Playlist.RepeatMode repeatMode = this.getRepeatMode();
				int checkedMenuId = R.id.repeat_mode_off;
				switch( repeatMode )
				{
					case ONE_TRACK:
					{
						checkedMenuId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS:
					{
						checkedMenuId = R.id.repeat_mode_all;
						break;
					}
					default:
					{
						break;
					}
				}
				MenuItem checkedItem = repeatSubMenu.findItem(checkedMenuId);
				if( checkedItem != null )
					checkedItem.setChecked(true);
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	public void onDestroy()
	{
		// Cancels a running details task and drops the item and service references before the
		// superclass tears down.
		if( metadataTask != null )
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		super.onDestroy();
		return;
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
		return;
	}
	
	/**
	 * Handles the playlist manager's replies. LOADED and EXPANDED adopt the manager's current
	 * playlist with the stored modes, sync it to the service and refresh the list; LOADED also
	 * saves it, and EXPANDED stops the refresh progress. NOT_LOADED falls back to expanding, and
	 * an ERROR with status ERROR_EXPANDING stops the progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean shouldActivatePlaylist = true;
			if( "com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
			{
				// Reads as: no service, or the service has a playlist and it differs from the one
				// shown before the swap. A service playing another playlist is not switched over.
				if( audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist) )
					shouldActivatePlaylist = false;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager hands its playlist over through a static field, not through the
				// intent.
				Playlist targetPlaylist = Audioplayer_1589546215_76157ccb84_PlaylistManager.getCurrentPlaylist();
				if( targetPlaylist != null )
				{
					playlist = targetPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					updateModeIcons();
					savePlaylistToFile();
					if( shouldActivatePlaylist )
					{
						// shouldActivatePlaylist is false whenever audioService is null, so the
						// service is non-null here.
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updateSeekBar();
					// Blinking resumes when the newly adopted playlist is paused in the service.
					if( audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.PlaybackState.Paused )
						startBlinking();
				}
				return;
			}
			if( "com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
			{
				expandPlaylist();
				return;
			}
			if( "com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
			{
				if( audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist) )
					shouldActivatePlaylist = false;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist targetPlaylist = Audioplayer_1589546215_76157ccb84_PlaylistManager.getCurrentPlaylist();
				if( targetPlaylist != null )
				{
					playlist = targetPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					updateModeIcons();
					if( shouldActivatePlaylist )
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				stopRefreshProgress();
				return;
			}
			if( !"com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev397790.app740100.Audioplayer_1589546215_76157ccb84.PlaylistManager.broadcast.ERROR".equals(action) )
			{
				String statusAsString = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
				if( statusAsString != null )
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusAsString);
					switch( status )
					{
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if( !"com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action) )
				"com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action);
		}
	}
	
	/**
	 * Ignores all broadcasts unless the service holds this screen's playlist. State changes update
	 * the buttons, blinking, title and progress, then redraw the list. Position changes move the
	 * seek bar, text changes set the title, and errors show their message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean isCurrentPlaylist = Audioplayer_1589546215_76157ccb84.this.isCurrentPlaylistPlaying();
			if( isCurrentPlaylist == false )
				return;
			if( "com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action) )
			{
				String audioServiceState = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				switch( AudioService.PlaybackState.valueOf(audioServiceState) )
				{
					// Preparing shows the pause button early and restarts the progress at zero.
					case Preparing:
						if( audioService != null )
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayButtons(true);
						Audioplayer_1589546215_76157ccb84.this.stopBlinking();
						if( Audioplayer_1589546215_76157ccb84.this.seekBar != null )
							Audioplayer_1589546215_76157ccb84.this.seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayButtons(false);
						Audioplayer_1589546215_76157ccb84.this.stopBlinking();
						// A stopped player clears the title unless the no_track placeholder is
						// already shown.
						if( statusText != null && statusText.equals(getString(R.string.no_track)) == false )
							setTrackTitle("");
						break;
					case Playing:
						updateSeekBar();
						updatePlayButtons(true);
						Audioplayer_1589546215_76157ccb84.this.stopBlinking();
						break;
					case Paused:
						updatePlayButtons(false);
						startBlinking();
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if( adapter != null )
					adapter.notifyDataSetChanged();
				return;
			}
			if( "com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action) )
			{
				if( seekBar != null )
				{
					// A missing extra reads as position 0.
					int seekPosition = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
				return;
			}
			if( "com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
			{
				String text = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
				if( text != null && text.length() != 0 )
				{
					// While the player is stopped, new text blanks the title unless the
					// placeholder is shown. An empty or missing text becomes the no_track
					// placeholder.
					if( audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && statusText.equals(getString(R.string.no_track)) == false )
						text = "";
				}
				else
					text = getString(R.string.no_track);
				setTrackTitle(text);
				return;
			}
			if( !"com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action) )
			{
				String message = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
				if( message != null )
					setTrackTitle(message);
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	
	// Brings the cache states of the playlist items in line with the cached files and the player state.
	final class UpdateCacheTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Must be set before execute, because the task reads the screen's fields through it.
		 */
		Audioplayer_1589546215_76157ccb84 owner;
		
		@Override
		protected final Object doInBackground(Object[] params)
		{
			// Runs on a background thread and reads the screen's playlist and services once at the
			// start. For each item the cache service knows, the cached flag is kept in line with
			// the file on disk and with whether caching is available. With a service, queued items
			// also start downloading when allowed, stale playing or streaming states become
			// STOPPED, and the active track gets the player's state. The result is true whenever a
			// status or flag changed.
			Playlist ownerPlaylist = owner.playlist;
			AudioService ownerService = owner.audioService;
			boolean needFlagUpdate = false;
			if( ownerPlaylist != null && owner.audioCacheService != null )
			{
				boolean cacheEnabled = CacheSettings.isAvailable();
				boolean downloadQueued = CacheSettings.canDownload();
				if( ownerService != null )
				{
					boolean isCurrentPlaylist = ownerPlaylist.isSameAs(ownerService.getPlaylist());
					// A placeholder stands in for the active track when the service plays another
					// playlist. isActiveTrack only matters together with isCurrentPlaylist.
					AudioItem activeTrack = isCurrentPlaylist ? ownerService.getCurrentItem() : AudioItem.empty();
					int count = ownerPlaylist.size();
					for( int i = 0; i < count && !isCancelled(); i++ )
					{
						AudioItem item = ownerPlaylist.getItem(i);
						if( item != null )
						{
							String itemUri = item.uri;
							boolean isActiveTrack = item.matches(activeTrack);
							if( owner.audioCacheService.hasItem(itemUri) )
							{
								CacheItem cachedItem = owner.audioCacheService.getCacheItem(itemUri);
								// A flagged item loses its flag when caching is unavailable or its
								// file is gone.
								if( cachedItem.cached )
								{
									if( !(cacheEnabled && owner.isCachedFileAvailable(cachedItem.fileName)) )
									{
										owner.audioCacheService.setItemFlag(itemUri, false);
										needFlagUpdate = true;
									}
								}
								else if( cachedItem.state == CacheItem.CacheState.DOWNLOADED )
								{
									// A downloaded item without the flag gets it when the file
									// exists, or is reset to NONE when the file does not exist.
									if( cacheEnabled && owner.isCachedFileAvailable(cachedItem.fileName) )
										owner.audioCacheService.setItemFlag(itemUri, true);
									else
										owner.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
									needFlagUpdate = true;
								}
								CacheItem.CacheState itemState = cachedItem.state;
								// Queued items start downloading only when CacheSettings allows
								// it, and only if they are downloadable and not live streams.
								if( downloadQueued && itemState == CacheItem.CacheState.QUEUED )
								{
									if( item.isDownloadable() && !item.type.isLiveStream() )
										owner.audioCacheService.downloadAudio(item.uri);
								}
								else if( (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING)
										&& (!isCurrentPlaylist || !isActiveTrack) )
								{
									// A playing or streaming state left on a track that is no
									// longer active is set to STOPPED.
									owner.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
									needFlagUpdate = true;
								}
							}
							if( isCurrentPlaylist && isActiveTrack )
							{
								CacheItem.CacheState playerItemState;
								if( ownerService.isPlaying() )
								{
									if( ownerService.isStreaming() )
										playerItemState = CacheItem.CacheState.STREAMING;
									else
										playerItemState = CacheItem.CacheState.PLAYING;
								}
								else
								{
									// When the player is neither playing nor paused, the active
									// track's state is left unchanged.
									if( !ownerService.isPaused() )
										continue;
									playerItemState = CacheItem.CacheState.PAUSED;
								}
								owner.audioCacheService.setItemStatus(itemUri, playerItemState);
								needFlagUpdate = true;
							}
						}
					}
				}
				else
				{
					// Without the service, only the cached flags are reconciled, and playback
					// states are left alone.
					int count = ownerPlaylist.size();
					for( int i = 0; i < count && !isCancelled(); i++ )
					{
						AudioItem item = ownerPlaylist.getItem(i);
						if( item != null )
						{
							String itemUri = item.uri;
							if( owner.audioCacheService.hasItem(itemUri) )
							{
								CacheItem cachedItem = owner.audioCacheService.getCacheItem(itemUri);
								if( cachedItem.cached )
								{
									if( cacheEnabled && owner.isCachedFileAvailable(cachedItem.fileName) )
										continue;
									owner.audioCacheService.setItemFlag(itemUri, false);
								}
								else
								{
									if( cachedItem.state != CacheItem.CacheState.DOWNLOADED )
										continue;
									if( cacheEnabled && owner.isCachedFileAvailable(cachedItem.fileName) )
										owner.audioCacheService.setItemFlag(itemUri, true);
									else
										owner.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
								}
								needFlagUpdate = true;
							}
						}
					}
				}
			}
			else if( owner.playlist != null )
			{
				AudioCacheService cacheService = owner.audioCacheService;
			}
			return needFlagUpdate;
		}
		
		@Override
		protected final void onPostExecute(Object retval)
		{
			// doInBackground returns a boxed Boolean, so this cast holds. The list is redrawn only
			// when something changed and the task was not cancelled.
			Boolean cacheChanged = (Boolean) retval;
			if( isCancelled() == false && cacheChanged && owner.recyclerView != null )
			{
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if( adapter != null )
					adapter.notifyDataSetChanged();
			}
			return;
		}

		@Override
		protected final void onCancelled()
		{
			return;
		}
	}
	
	// Steps of the track-info flow, for the satellite callbacks (the player's _StatsCallback,
	// _TrackInfoLoadedCallback, _EmptyTrackInfoRunnable and _TrackInfoErrorRunnable classes): each
	// does what the inline flow does at that step.
	void clearTrackInfo()
	{
		// These are the same two resets that loadTrackInfo starts with. Afterwards,
		// onSaveInstanceState no longer stores a fetch in progress.
		metadataTask = null;
		pendingInfoItem = null;
	}
	
	void prepareTrackInfoFields()
	{
		// Matches the reset made before the details dialog shows new content, so the dialog opens
		// at the top.
		trackInfoScrollY = 0;
	}
	
	/** Nothing runs here in the inline flow: onPrepareDialog fills the dialog when it is shown. */
	void refreshTrackInfoView()
	{
	}
}
