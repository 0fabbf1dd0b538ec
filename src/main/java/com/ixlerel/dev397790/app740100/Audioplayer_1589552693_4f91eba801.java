/*
 * Activity that lists one playlist of audio tracks and drives playback through a bound
 * AudioService, sending play, pause, stop, previous and next as service intents. The playlist is
 * either built directly from resource arrays or loaded and expanded by the playlist manager
 * service. That service's local broadcasts replace the playlist and hand it to the audio service
 * through syncServicePlaylist. Audio service broadcasts update the seek bar, times, title and
 * play/pause buttons, but only while the service is playing this activity's playlist. Services are
 * bound and receivers registered in onStart and released in onStop, and shuffle and repeat modes
 * are kept in shared preferences.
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

public class Audioplayer_1589552693_4f91eba801 extends AndromoActivity implements PlaylistAdapter.OnTrackClickListener,
		PlaylistAdapter.ContextMenuCreator, View.OnClickListener {

	/**
	 * Registered in onStart for the ringtone-set and error actions and unregistered in onStop;
	 * neither action changes any state here.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	};

	/**
	 * Reacts to the playlist manager's local broadcasts. A loaded or expanded playlist replaces
	 * the activity's playlist and is pushed to the audio service, a missing one triggers expansion
	 * from resources, and an expansion error stops the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// yet or is playing the old local list, which decides below whether the new list
				// is also forced onto the service.
				boolean equivalent = false;
				if (audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist))) {
					equivalent = true;
				}
				// Resolved before the swap, so the new list inherits the modes in effect now
				// (saved preferences first, then the old list), not whatever modes the manager
				// stored.
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

				Playlist newList = Audioplayer_1589552693_4f91eba801_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// At this point the field already holds newList, so syncServicePlaylist
					// compares the service list against the new list when deciding whether to
					// carry the service's current track over.
					syncServicePlaylist(playlist);

					refreshTrackList();
					updateShuffleIndicator(resolveShuffleMode());
					updateRepeatIndicator(resolveRepeatMode());
					// Only the LOADED branch saves; the expand request sent by expandPlaylist
					// already asks the manager to save after expanding.
					savePlaylist();

					// equivalent can only be true when audioService was non-null, so this
					// dereference cannot see a null service.
					if (equivalent) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updateProgressUi();

					// A paused player restarts the blinking of the time text, because the receiver
					// that normally starts it only fires on a state change.
					if (audioService != null && isPlayingCurrentPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (titleBlinker != null) {
								titleBlinker.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No stored playlist could be loaded, so it is rebuilt from the resource arrays;
				// the result comes back as PLAYLIST_EXPANDED or ERROR.
				expandPlaylist();
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same replacement steps as PLAYLIST_LOADED but without saving and without
				// updating the progress UI; the spinner is stopped even when the manager returns
				// no playlist.
				boolean equivalent = false;
				if (audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist))) {
					equivalent = true;
				}
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

				Playlist newList = Audioplayer_1589552693_4f91eba801_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshTrackList();
					updateShuffleIndicator(resolveShuffleMode());
					updateRepeatIndicator(resolveRepeatMode());

					if (equivalent) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				stopRefreshSpinner();
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status extra must name a PlaylistStatus constant, since valueOf throws on an
				// unknown name. Only ERROR_EXPANDING has an effect here.
				String sStatus = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
				if (sStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	};

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * Every broadcast is ignored unless the service's playlist is this activity's playlist, so
	 * another player screen's playback never changes this screen's controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
				String sState = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				// The STATE extra must be present and must name a PlaybackState constant; valueOf
				// throws for null or an unknown name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(sState);
				switch (state) {
				case Paused:
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						titleBlinker.start();
					}
					break;
				case Playing:
					updateProgressUi();
					updatePlayPauseButtons(true);
					resetTitleBlink();
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop clears the cached
					// reference.
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					resetTitleBlink();
					// The title is blanked on stop unless it already shows the "no track" text,
					// which is kept.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Preparing:
					if (audioService != null) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					updatePlayPauseButtons(true);
					resetTitleBlink();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				default:
					break;
				}

				// Redraws every row so the playlist reflects the new playback state; trackList is
				// set in onCreate, before this receiver is registered in onStart.
				RecyclerView.Adapter adapt = trackList.getAdapter();
				if (adapt != null) {
					adapt.notifyDataSetChanged();
				}

			} else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int pos = intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to "no track". A non-empty text is replaced
				// by "" while the service is stopped, unless the title currently reads "no track".
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					// Keep the title blank while the player is stopped
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	};

	/**
	 * Background reconciliation of cache records with files on disk and with the live playback
	 * state. The activity field must be set before execute, which cacheConnection does. The result
	 * is a Boolean telling onPostExecute whether the track list needs redrawing.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Void, Object> {
		Audioplayer_1589552693_4f91eba801 activity;

		@Override
		protected Object doInBackground(Object... params) {
			boolean refresh = false;
			final Playlist playlist = activity.playlist;
			final AudioService audioService = activity.audioService;
			// Nothing is checked until the cache service is connected; the task is only created in
			// its onServiceConnected.
			if (playlist != null && activity.audioCacheService != null) {
				final boolean useCache = CacheSettings.isAvailable();
				final boolean downloadWhileStreaming = CacheSettings.canDownload();
				if (audioService != null) {
					// When the service plays another list, the current item is a placeholder from
					// AudioItem.empty(), and later status updates for the current track are
					// skipped because psCurrent is false.
					final boolean psCurrent = playlist.isSameAs(audioService.getPlaylist());
					final AudioItem current = psCurrent ? audioService.getCurrentItem() : AudioItem.empty();
					final int count = playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}
						final String rowKey = item.uri;
						final boolean areSame = item.matches(current);
						// A record marked cached keeps its flag only when caching is available and
						// the file named by fileName exists under the cache path. Otherwise the
						// flag is cleared and a redraw requested, for example when the cached file
						// was deleted outside the app.
						if (activity.audioCacheService.hasItem(rowKey)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(rowKey);
							if (cacheItem.cached) {
								boolean keepFlag = false;
								if (useCache) {
									if (activity.audioCacheService != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String newPath = activity.audioCacheService.getCachePathFor(cacheItem.fileName);
											File f = new File(newPath);
											if (f.exists()) {
												keepFlag = true;
											}
										}
									}
								}
								if (!keepFlag) {
									activity.audioCacheService.setItemFlag(rowKey, false);
									refresh = true;
								}
							} else {
								// A DOWNLOADED record that is not yet flagged becomes cached if
								// its file exists, and otherwise is reset to NONE; a redraw is
								// requested in both cases.
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean keepDownload = false;
									if (useCache) {
										if (activity.audioCacheService != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												String newPath = activity.audioCacheService.getCachePathFor(cacheItem.fileName);
												File f = new File(newPath);
												if (f.exists()) {
													keepDownload = true;
												}
											}
										}
									}
									if (keepDownload) {
										activity.audioCacheService.setItemFlag(rowKey, true);
									} else {
										activity.audioCacheService.setItemStatus(rowKey, CacheItem.CacheState.NONE);
									}
									refresh = true;
								}
							}
							
							// Queued rows start downloading only when downloading while streaming
							// is allowed and the item is downloadable and not a live stream; rows
							// still shown as playing or streaming are stopped unless they are the
							// service's current item.
							CacheItem.CacheState state = cacheItem.state;
							if (downloadWhileStreaming && state == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									activity.audioCacheService.downloadAudio(item.uri);
								}
							} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
								if (!psCurrent || !areSame) {
									activity.audioCacheService.setItemStatus(rowKey, CacheItem.CacheState.STOPPED);
									refresh = true;
								}
							}
						}
						// The service's current row takes its status from the live player:
						// STREAMING or PLAYING while playing, PAUSED while paused. Any other
						// player state leaves the stored status as is.
						if (psCurrent && areSame) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									activity.audioCacheService.setItemStatus(rowKey, CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService.setItemStatus(rowKey, CacheItem.CacheState.PLAYING);
								}
								refresh = true;
							} else if (audioService.isPaused()) {
								activity.audioCacheService.setItemStatus(rowKey, CacheItem.CacheState.PAUSED);
								refresh = true;
							}
						}
					}
				} else {
					// Without a bound audio service only the file checks run, and a redraw is
					// requested only when one of them actually changed a record.
					final int count = playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}
						final String rowKey = item.uri;
						if (activity.audioCacheService.hasItem(rowKey)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(rowKey);
							if (cacheItem.cached) {
								boolean keepFlag = false;
								if (useCache) {
									if (activity.audioCacheService != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String newPath = activity.audioCacheService.getCachePathFor(cacheItem.fileName);
											File f = new File(newPath);
											if (f.exists()) {
												keepFlag = true;
											}
										}
									}
								}
								if (!keepFlag) {
									activity.audioCacheService.setItemFlag(rowKey, false);
								} else {
									// Flag confirmed by an existing file: nothing changed, so this
									// row does not request a redraw.
									continue;
								}
							} else {
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean keepDownload = false;
									if (useCache) {
										if (activity.audioCacheService != null) {
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
												String newPath = activity.audioCacheService.getCachePathFor(cacheItem.fileName);
												File f = new File(newPath);
												if (f.exists()) {
													keepDownload = true;
												}
											}
										}
									}
									if (keepDownload) {
										activity.audioCacheService.setItemFlag(rowKey, true);
									} else {
										activity.audioCacheService.setItemStatus(rowKey, CacheItem.CacheState.NONE);
									}
								} else {
									// Records that are neither cached nor DOWNLOADED are left
									// alone and do not request a redraw.
									continue;
								}
							}
							refresh = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				if (activity.audioCacheService != null) {
				}
			}
			return refresh;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A cancelled task returns before touching the list; a completed one redraws only when
			// some record changed.
			Boolean refresh = (Boolean) result;
			if (isCancelled()) {
				return;
			}
			if (refresh) {
				if (activity != null) {
					if (activity.trackList != null) {
						RecyclerView.Adapter adapt = activity.trackList.getAdapter();
						if (adapt != null) {
							adapt.notifyDataSetChanged();
						}
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	private static boolean initialized = true;
	/**
	 * Shared helper used by isParentReachable to test the parent screen with the "material" key.
	 */
	private static AndromoActivity.ParentReachability appHelper = new AndromoActivity.ParentReachability();

	/**
	 * Returns "audio_event"; callers invoke it together with getActivityTitleForAnalytics on play,
	 * refresh and download.
	 */
	private static String getAudioEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Name of the shared preferences file that holds REPEAT_MODE and PLAYLIST_MODE. The list
	 * scroll position goes to the activity's own getPreferences file instead.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev397790.app740100.AudioActivity";

	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate; the values must stay
	 * unchanged for a saved state to be restored.
	 */
	private static final String INSTANCE_STATUS = "StatusText";
	private static final String INSTANCE_HAS_PROGRESS = "StartProgressWhenActionReady";
	private static final String INSTANCE_EXPANDABLE = "PlaylistIsExpandable";
	private static final String INSTANCE_NEEDS_REFRESH = "NeedRefreshAction";
	private static final String INSTANCE_TRACK_TITLE = "TrackInfoTitle";
	private static final String INSTANCE_TRACK_ALBUM = "TrackInfoAlbum";
	private static final String INSTANCE_TRACK_ARTIST = "TrackInfoArtist";
	private static final String INSTANCE_TRACK_YEAR = "TrackInfoYear";
	private static final String INSTANCE_TRACK_SHOUTCAST = "TrackInfoShoutcast";
	private static final String INSTANCE_TRACK_DESCRIPTION = "TrackInfoDescription";
	private static final String INSTANCE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String INSTANCE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String INSTANCE_LIST_SCROLL_Y = "TrackInfoScrollY";
	private static final String INSTANCE_GETTING_INFO = "GettingTrackInfo";

	/**
	 * -1 means not resolved yet; onCreate fills it from AppInfo, and share text uses it as the
	 * fallback app name.
	 */
	int appNameResId = -1;
	private int toolbarSwatchColor;

	private String statusText;

	/**
	 * A color of -1 means "use the toolbar theme": activeTint becomes the theme's primary text
	 * color. Any other value is used as is. inactiveTint is derived from activeTint through the
	 * theme, and equals activeTint when the theme attribute is missing.
	 */
	private void applyToolbarTheme(int customSwatchColor) {
		if (customSwatchColor == -1) {
			int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				activeTint = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, theme));
			}
		} else {
			activeTint = customSwatchColor;
		}
		// With no toolbar theme, activeTint also keeps its previous value in the -1 case, and both
		// tints stay equal.
		inactiveTint = activeTint;
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			inactiveTint = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), activeTint);
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(activeTint);
		}

		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(activeTint);
		}

		ImageView prevView = (ImageView) findViewById(R.id.prev);
		if (prevView != null) {
			prevView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextView = (ImageView) findViewById(R.id.next);
		if (nextView != null) {
			nextView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(activeTint);
		}
	}

	/**
	 * Ringtone request kept across the permission and settings round-trips. The type (1 ringtone,
	 * 2 notification, 3 alarm) doubles as the permission request code, and -1 in either field
	 * means no request is pending.
	 */
	private int pendingRequestType = -1;
	private int pendingItemId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Initial tint used until applyToolbarTheme runs at the end of onCreate.
	 */
	private int activeTint = -536870913;
	private int inactiveTint = -536870913;

	/**
	 * serviceBinding is set when bindService is requested and serviceBound once connected. onStop
	 * unbinds when either is set, so an unfinished bind is still released.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;

	private boolean shareActionEnabled = true;

	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * starts the spinner when this is true and the item is kept.
	 */
	private boolean progressWhenReady;

	/**
	 * When false, onCreateOptionsMenu removes the refresh item; it is set for playlists that can
	 * be expanded.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched; onPrepareDialog for dialog 3 reads it to start the fetch,
	 * and it is saved in the instance state so a recreated activity resumes the lookup.
	 */
	AudioItem pendingTrack;
	TrackInfoTask trackInfoTask;
	/**
	 * Both are consumed once, by whichever of refreshTrackList or onServiceConnected first sees
	 * both a playlist and a service. The index, taken from the "AutoPlayTrack" extra, wins over
	 * the pending flag, which means "start track 0".
	 */
	private boolean autoPlayPending;
	private int autoPlayTrackIndex = -1;
	private Playlist playlist;
	private AudioService audioService;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean lastRotation;

	protected RecyclerView trackList;
	protected LinearLayoutManager trackLayoutManager;
	private boolean playlistExpandable;

	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private AudioCacheApi cacheHandle;
	private CacheSyncTask cacheTask;

	private Toast toast = null;
	private MenuItem refreshMenuItem;

	private View trackInfoView;
	/**
	 * Vertical scroll of the track info description; saved from the live dialog and applied again
	 * in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;

	private int lastRotationIndex = -1;

	/**
	 * URL compared by hasHtmlChanged; a live stream whose URL equals it gets empty stats instead
	 * of a new fetch. volatile makes a write from another thread visible to the UI thread.
	 */
	volatile String lastBadHtml;

	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView titleView;

	private LocalBroadcastManager localBroadcastManager;

	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;

	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service comes from the binder's serviceRef; the code below checks audioService
			// for null before using it.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateProgressUi();
			if (audioService != null && isPlayingCurrentPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
			}
			// An empty service receives this list without auto-play. When the service already
			// holds the same list, the activity adopts the service's instance so both share one
			// current index and playback state, and the adapter is pointed at it.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				} else {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				// A pending auto-play runs once, and a requested index wins over track 0. As in
				// refreshTrackList, it starts only when stopped, or paused on a different list.
				boolean playLists = playlist.isSameAs(audioService.getPlaylist());
				boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playLists;
				if (autoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrackAt(autoPlayTrackIndex);
					}
					autoPlayTrackIndex = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					autoPlayPending = false;
				}
			}

			// Runs even without a playlist so the indicators reflect the saved modes once the
			// service is known.
			updateShuffleIndicator(resolveShuffleMode());
			updateRepeatIndicator(resolveRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The cache store is switched to the shared file and this screen's own cache file is
			// merged into it and deleted, before the sync task reads any records.
			audioCacheService.switchCache("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Audioplayer_1589552693_4f91eba801_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Audioplayer_1589552693_4f91eba801.this;
			cacheTask.execute();
		}

		// Only cacheHandle is cleared; audioCacheService and cacheBound keep their values until
		// onStop.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheHandle = null;
		}
	};

	/**
	 * Each tick flips the current-time text between visible and invisible, not the title. It is
	 * started when playback pauses, and resetTitleBlink stops it and leaves the text visible.
	 */
	private BlinkController titleBlinker = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (titleBlinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	private boolean titleBlinkVisible = false;

	private final Handler handler = new Handler();

	/**
	 * Refreshes seek bar and time once, then reposts itself every 1000 ms while the service is
	 * playing. The chain ends when playback stops, the service is gone or onStop has cleared
	 * seekBar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int seekPosition = audioService.getCurrentPosition();
				// A position of -1 is passed to the seek bar, which clamps it to its minimum of 0,
				// and the text shows 0:00.
				if (seekPosition != -1) {
					seekBar.setProgress(seekPosition);
					final String time = TimeFormatter.format(seekPosition);
					setCurrentTimeText(time);
				} else {
					seekBar.setProgress(seekPosition);
					final String time = "0:00";
					setCurrentTimeText(time);
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * The pause button is shown only while playing and while the service plays this activity's
	 * playlist; otherwise the play button is shown. Exactly one of the two is visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing;
		if (playing) {
			if (!isPlayingCurrentPlaylist()) {
				showPause = false;
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads REPEAT_MODE with OFF as default. valueOf throws if the stored text is not a RepeatMode
	 * name, so only names written by setRepeatMode belong there.
	 */
	private Playlist.RepeatMode readSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(modeName);
		}
		return repeatMode;
	}

	/**
	 * The adapter is created on first use with this screen's row layout; later calls only swap in
	 * the current playlist. The list then scrolls to the saved row before any pending auto-play is
	 * handled.
	 */
	private void refreshTrackList() {
		if (trackList == null) {
			return;
		}
		if (trackList.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this,
					this, playlist,
					R.layout.audio_list_row_audioplayer_1589552693_4f91eba801);
			trackList.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListScroll();
		
		if (playlist == null || audioService == null) {
			return;
		}
		
		// Auto-play starts only when the service is stopped, or paused on a different list. For
		// example, AutoPlayTrack=3 with a stopped service plays track 3, while a paused service on
		// this list just clears the request.
		if (autoPlayTrackIndex >= 0) {
			Playlist servicePlaylist = audioService.getPlaylist();
			boolean playLists = playlist.isSameAs(servicePlaylist);
			if (audioService.isStopped() || audioService.isPaused() && !playLists) {
				playTrackAt(autoPlayTrackIndex);
			}
			autoPlayTrackIndex = -1;
			autoPlayPending = false;
		} else if (autoPlayPending) {
			Playlist servicePlaylist = audioService.getPlaylist();
			boolean playLists = playlist.isSameAs(servicePlaylist);
			if (audioService.isStopped() || audioService.isPaused() && !playLists) {
				playTrackAt(0);
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Sets the list's current index, hands the whole list to the service and sends a play intent
	 * with the index. The track comes from the adapter, so nothing is played when the adapter has
	 * no row at that position. trackList must already be set.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter
				.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", index);
			startService(i);
			
			// Cleared so the next setTrackTitle looks the title view up again.
			titleView = null;
			
			// If the service is not bound yet, binding with the play intent leads to
			// onServiceConnected, which refreshes the progress UI; otherwise it is refreshed right
			// away.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(i, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateProgressUi();
			}
		}
	}

	/**
	 * Stores the first fully visible row (0 when none is fully visible), plus the playback state
	 * and current index, in the activity's private preferences. commit writes synchronously before
	 * onPause returns.
	 */
	private void saveListState() {
		if (trackLayoutManager != null) {
			int index = trackLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor edits = prefs.edit();
				if (edits != null) {
					edits.putInt("listIndex", index);
					if (playlist != null) {
						edits.putString("playerState", playlist.playbackState.name());
						edits.putInt("currentTrack", playlist.getCurrentIndex());
					}
					edits.commit();
				}
			}
		}
	}

	/**
	 * Only the row index is restored; the stored playback state and current track are not read
	 * here.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (trackLayoutManager != null) {
				trackLayoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Order of precedence: saved preference, then the local playlist, then the service, then OFF.
	 */
	private Playlist.RepeatMode resolveRepeatMode() {
		Playlist.RepeatMode repeatMode = readSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = Playlist.RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode readSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
		}
		return shuffleMode;
	}

	/**
	 * Same precedence as resolveRepeatMode, ending in SEQUENTIAL.
	 */
	private Playlist.ShuffleMode resolveShuffleMode() {
		Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					shuffleMode = audioService.getShuffleMode();
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	/**
	 * The seek bar is looked up on each call. It is enabled only while the service plays this
	 * list, otherwise everything is reset to "no track" and 0:00.
	 */
	private void updateProgressUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				// Until the player is prepared the bar stays at 0 and max, title and total time
				// keep their previous values.
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (titleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						String nowPlaying = audioService.getNowPlayingText();
						setTrackTitle(nowPlaying);
					}
					int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						final String time = TimeFormatter.format(seekPosition);
						setCurrentTimeText(time);
					} else {
						seekBar.setProgress(0);
						final String time = "0:00";
						setCurrentTimeText(time);
					}
					// A duration of -1 is shown as 0:00.
					duration = audioService.getDuration();
					String time = "0:00";
					if (duration != -1) {
						time = TimeFormatter.format(duration);
					}
					setTotalTimeText(time);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each call. A user drag seeks only
				// while this list is current, but the time text follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
							final String time = TimeFormatter
									.format(progress);
							setCurrentTimeText(time);
						}
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				final String noTrack = getString(R.string.no_track);
				setTrackTitle(noTrack);
				resetTitleBlink();
				RecyclerView.Adapter adapt = trackList.getAdapter();
				if (adapt != null) {
					adapt.notifyDataSetChanged();
				}
			}
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * statusText is stored even when the view is missing; it is saved in the instance state and
	 * used to detect the "no track" text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private SharedPreferences getPlayerPrefs() {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	/**
	 * Identity of the list is decided by Playlist.isSameAs; false whenever the service or the
	 * playlist is missing.
	 */
	private boolean isPlayingCurrentPlaylist() {
		boolean isCurrent = false;

		if (audioService != null && playlist != null) {
			if (playlist.isSameAs(audioService.getPlaylist())) {
				isCurrent = true;
			}
		}

		return isCurrent;
	}

	/**
	 * Does nothing until currentTimeView has been looked up, since there is no text to make
	 * visible again.
	 */
	private void resetTitleBlink() {
		if (titleBlinker != null) {
			if (currentTimeView != null) {
				titleBlinker.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Hands the freshly loaded playlist to the audio service, keeping the service's current track
	private void syncServicePlaylist(Playlist newList) {
		// If the service has no list, it simply receives newList. If its list is neither equal to
		// this.playlist nor the same list as newList, the method returns without touching the
		// service. Callers set this.playlist to newList before calling, so the equality test is
		// against the new list.
		if (audioService != null && newList != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The service list is the same list but with different contents, so its current
				// track has to be located again in newList.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newList)) {
						return;
					}
					// The service index is trusted only if it still points at the service's
					// current item. Otherwise the item is searched in newList, first by item and
					// then by uri. For example, if the current item moved from 2 to 5 after
					// expansion, newList's index becomes 5. An index that is still invalid leaves
					// newList's own index as it was.
					int current = servicePlaylist.getCurrentIndex();
					if (current == -1 || !AudioItem.areSame(servicePlaylist.getItem(current), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							current = newList.indexOf(item);
							if (current == -1) {
								current = newList.indexOfUri(item.uri);
							}
						} else {
							current = -1;
						}
					}
					if (newList.isValidIndex(current)) {
						newList.setCurrentIndex(current);
					}
				}
				// The new list takes the service's playback state whenever the service had a list.
				newList.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newList);
			audioService.startIndex = 0;
		}
	}

	/**
	 * The local list is shuffled at once. The service list is shuffled only when its order differs
	 * from the local list's new order, which covers the case where both are the same instance,
	 * adopted in onServiceConnected. The mode is saved as PLAYLIST_MODE, and a toast appears only
	 * for a non-empty label.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String label) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// Switching to SEQUENTIAL sets the mode on both lists but does not reorder them.
				boolean needsShuffle = true;
				if (playlist != null) {
					if (servicePlaylist.hasSameOrder(playlist)) {
						needsShuffle = false;
					}
				}
				if (needsShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edits = prefs.edit();
			if (edits != null) {
				edits.putString("PLAYLIST_MODE", shuffleMode.name());
				edits.commit();
			}
		}
		if (label != null && label.length() > 0) {
			showToast(label);
		}
	}

	/**
	 * Applies the mode to the service and the local list, updates the indicator and saves it as
	 * REPEAT_MODE; the toast appears only for a non-empty label.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String label) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edits = prefs.edit();
			if (edits != null) {
				edits.putString("REPEAT_MODE", repeatMode.name());
				edits.commit();
			}
		}
		if (label != null && label.length() > 0) {
			showToast(label);
		}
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
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589552693_4f91eba801_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * The list is handed over through the manager's static current playlist, and the intent
	 * carries only the file name, so the static must be set before startService.
	 */
	private void savePlaylist() {
		Intent playlistSave = new Intent(
				"com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.SAVE",
				null, Audioplayer_1589552693_4f91eba801.this,
				Audioplayer_1589552693_4f91eba801_PlaylistManager.class);
		playlistSave
				.putExtra(
						"com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
						"Audioplayer_1589552693_4f91eba801_playlist.json");
		Audioplayer_1589552693_4f91eba801_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistSave);
	}

	/**
	 * Publishes an empty list with this screen's id, modes and owner as the manager's current
	 * playlist. The manager is then asked to fill it from the four resource arrays and save it to
	 * the JSON file. Completion arrives as PLAYLIST_EXPANDED or ERROR, which stop the spinner
	 * started here.
	 */
	private void expandPlaylist() {
		Intent playlistOpen = new Intent(
				"com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audioplayer_1589552693_4f91eba801_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audioplayer_1589552693_4f91eba801/playlist_19";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = resolveShuffleMode();
		builder.repeatMode = resolveRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audioplayer_1589552693_4f91eba801_PlaylistManager.setCurrentPlaylist(builder.build());
		playlistOpen
				.putExtra(
						"com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audioplayer_1589552693_4f91eba801_track_files);
		playlistOpen
				.putExtra(
						"com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audioplayer_1589552693_4f91eba801_track_titles);
		playlistOpen
				.putExtra(
						"com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audioplayer_1589552693_4f91eba801_track_descriptions);
		playlistOpen
				.putExtra(
						"com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audioplayer_1589552693_4f91eba801_track_types);
		playlistOpen
				.putExtra(
						"com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
						"Audioplayer_1589552693_4f91eba801_playlist.json");
		// Saves after expanding, which is why the PLAYLIST_EXPANDED handler does not call
		// savePlaylist.
		playlistOpen.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(playlistOpen);
		startRefreshSpinner();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Builds the controls and list, restores saved state, decides auto-play and then gets the
	 * playlist: loaded by the manager, built from resources, or left to a load already running.
	 * Services are not bound here but in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1589552693_4f91eba801.this);

		setToolbarTitle(R.string.Audioplayer_1589552693_4f91eba801_activity_title);

		// The stub is inflated with View.NO_ID as inflated id, so the controls keep the ids from
		// their own layout that the lookups below use.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View root = stub.inflate();
			if (root == null) {
				stub.setVisibility(View.GONE);
			}
		}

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

		// The layout must contain R.id.recycler; the following calls would throw on a null view.
		trackList = (RecyclerView) findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);
		trackLayoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(trackLayoutManager);

		if (appNameResId == -1) {
			appNameResId = AppInfo.getNameResId(this);
		}

		boolean fromNotification = false;
		boolean trackInfoPending = false;

		// On recreation the dialog and fetch state, last compared URL, track info fields, title,
		// spinner state and expandability come back from the bundle. A saved pendingTrack marks a
		// lookup that was still in progress.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState
					.getBoolean(INSTANCE_SHOWING_TRACK_INFO);
			trackInfoPending = showingTrackInfo;

			lastBadHtml = savedInstanceState
					.getString(INSTANCE_LAST_BAD7_HTML);

			pendingTrack = savedInstanceState.getParcelable(INSTANCE_GETTING_INFO);
			if (pendingTrack != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState.getString(INSTANCE_TRACK_TITLE);
			trackInfoAlbum = savedInstanceState.getString(INSTANCE_TRACK_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(INSTANCE_TRACK_ARTIST);
			trackInfoYear = savedInstanceState.getString(INSTANCE_TRACK_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(INSTANCE_TRACK_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(INSTANCE_TRACK_DESCRIPTION);
			trackInfoScrollY = savedInstanceState
					.getInt(INSTANCE_LIST_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(INSTANCE_STATUS);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState
					.getBoolean(INSTANCE_HAS_PROGRESS);

			needRefreshAction = savedInstanceState
					.getBoolean(INSTANCE_NEEDS_REFRESH);
			playlistExpandable = savedInstanceState
					.getBoolean(INSTANCE_EXPANDABLE);
		}

		Intent intent = getIntent();
		if (intent != null) {
			// The auto-play index is read only on a fresh launch; a recreated activity gets -1 so
			// rotating does not start playback again.
			autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// A fresh launch that did not come from the notification auto-plays track 0 unless an
		// index was given.
		autoPlayPending = savedInstanceState == null && !fromNotification;
		// When no load is running, expandable playlists go through the manager (a LOAD request
		// whose reply arrives as a broadcast), and fixed ones are built from resources right away.
		if (!Audioplayer_1589552693_4f91eba801_PlaylistManager
				.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(Audioplayer_1589552693_4f91eba801.this,
					R.array.Audioplayer_1589552693_4f91eba801_track_types,
					R.array.Audioplayer_1589552693_4f91eba801_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day, unless track info is being shown or fetched
				long maxStaleMillisecs = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				Intent playlistLoad = new Intent(
						"com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.action.LOAD",
						null,
						Audioplayer_1589552693_4f91eba801.this,
						Audioplayer_1589552693_4f91eba801_PlaylistManager.class);
				playlistLoad
						.putExtra(
								"com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME",
								"Audioplayer_1589552693_4f91eba801_playlist.json");
				playlistLoad.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxStaleMillisecs);
				startService(playlistLoad);
			} else {
				// The built list is shown at once. The service is not bound yet, so any pending
				// auto-play waits for onServiceConnected.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Audioplayer_1589552693_4f91eba801/playlist_19";
				Playlist.PlaylistBuilder loaded = builder
						.fromResources(
								this,
								R.array.Audioplayer_1589552693_4f91eba801_track_files,
								R.array.Audioplayer_1589552693_4f91eba801_track_titles,
								R.array.Audioplayer_1589552693_4f91eba801_track_descriptions,
								R.array.Audioplayer_1589552693_4f91eba801_track_types);
				loaded.source = Playlist.PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = resolveShuffleMode();
				loaded.repeatMode = resolveRepeatMode();
				loaded.ownerClassName = getClass().getName();
				playlist = loaded.build();
				// At this point the service has not been bound yet, so refreshTrackList only fills
				// the adapter and restores the scroll position; auto-play stays pending.
				refreshTrackList();
			}
		} else {
			// A load is already running, and its broadcast will deliver the list. On a fresh
			// launch expandability is recomputed so the refresh action can be shown; on recreation
			// the saved values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audioplayer_1589552693_4f91eba801.this,
						R.array.Audioplayer_1589552693_4f91eba801_track_types,
						R.array.Audioplayer_1589552693_4f91eba801_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1589552693_4f91eba801_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			int rotationIndex = display.getRotation();
			lastRotationIndex = rotationIndex;
		}

		applyToolbarTheme(-1);
	}

	/**
	 * Binds the audio and cache services once per start, registers the three local receivers if
	 * they are not registered, and then brings the progress UI up to date.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this,
					AudioService.class);
			i.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, BIND_AUTO_CREATE);
			// The cache service is bound only together with a new audio binding, and cacheBound
			// records whether bindService accepted the request.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, so every start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			AudioServiceReceiver r = new AudioServiceReceiver();
			audioServiceReceiver = r;
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, iFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			SetRingtoneReceiver r = new SetRingtoneReceiver();
			setRingtoneReceiver = r;
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, iFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552693_4f91eba801.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			PlaylistManagerReceiver r = new PlaylistManagerReceiver();
			playlistManagerReceiver = r;
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, iFilter);
			}
		}
		updateProgressUi();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position is saved on every pause so restoreListScroll can return to it.
		saveListState();
		lastRotation = false;
	}

	/**
	 * Saves an expandable list unless a save is already running, cancels the cache sync and
	 * unbinds both services. It also stops the blinking, unregisters all receivers and drops the
	 * cached views so they are looked up again after the next start.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audioplayer_1589552693_4f91eba801_PlaylistManager
					.isSaving(this)) {
				savePlaylist();
			}
		}
		// Cancelled before unbinding the cache service, so the running task has no onPostExecute
		// after the screen stops.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		resetTitleBlink();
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

		// Cleared because updateProgressUi and the receivers look these views up again when they
		// are null.
		titleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	/**
	 * SHUFFLE only changes the tint to active and keeps the current drawable; SEQUENTIAL and any
	 * other mode set the shuffle icon with the inactive tint. The mode must not be null, since a
	 * switch on null throws.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			Playlist.ShuffleMode sMode = shuffleMode;
			switch (sMode) {
			case SEQUENTIAL:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
				break;
			default:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null) {
			Playlist.RepeatMode rMode = repeatMode;
			switch (rMode) {
			case OFF:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				// This filter is replaced by the next call, so ALL_TRACKS ends up tinted with
				// activeTint in SRC_IN mode, like ONE_TRACK but with the plain repeat icon.
				button.setColorFilter(ThemeUtils
						.resolveColor(Audioplayer_1589552693_4f91eba801.this, R.attr.colorPrimary));
				button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
				break;
			default:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Without the refresh menu item the request is remembered in progressWhenReady, and
	 * onCreateOptionsMenu replays it once the item exists.
	 */
	private void startRefreshSpinner() {
		boolean setNeedsProgress = false;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		} else {
			setNeedsProgress = true;
		}
		progressWhenReady = setNeedsProgress;
	}

	private void stopRefreshSpinner() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}

	/**
	 * One Toast is reused, so quick successive messages replace the text instead of queueing
	 * several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audioplayer_1589552693_4f91eba801.this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons go to the same listener, which tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setPositiveButton(android.R.string.ok, clickListener)
			   .setNegativeButton(android.R.string.cancel, clickListener)
			   .setOnCancelListener(cancelListener);
		builder.create().show();
	}
	
	/**
	 * Records the request, then either asks for WRITE_EXTERNAL_STORAGE or applies the sound at
	 * once. The request code is the type (1, 2 or 3), which onRequestPermissionsResult maps back
	 * to a RingtoneManager type. When the permission is already held, the pending values are
	 * cleared right after the sound is set.
	 */
	private void requestStorageAndSetSound(final int ringtoneType, final int item) {
		pendingRequestType = ringtoneType;
		pendingItemId = item;
		if (ContextCompat.checkSelfPermission(Audioplayer_1589552693_4f91eba801.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only OK continues with the system permission request; Cancel,
								// any other button and dismissing all drop the pending request.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat
											.requestPermissions(
													Audioplayer_1589552693_4f91eba801.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													pendingRequestType);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingRequestType = -1;
									pendingItemId = -1;
									break;
								default:
									pendingRequestType = -1;
									pendingItemId = -1;
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								pendingRequestType = -1;
								pendingItemId = -1;
							}
						});
			} else {
				ActivityCompat
						.requestPermissions(
								Audioplayer_1589552693_4f91eba801.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								ringtoneType);
			}
		} else {
			// Maps the type to RingtoneManager constants: 1 ringtone, 2 notification, 3 alarm;
			// other values do nothing.
			switch (ringtoneType) {
			case 1:
				setItemAsSound(item, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setItemAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setItemAsSound(item, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			pendingRequestType = -1;
			pendingItemId = -1;
		}
	}

	/**
	 * Shows the explanation first. OK opens the system write-settings screen with request code 50,
	 * and onActivityResult continues from there with the stored type and item.
	 */
	private void requestWriteSettingsAndSet(final int ringtoneType, final int item) {
		pendingRequestType = ringtoneType;
		pendingItemId = item;
		showPermissionRationale(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// Opens the write-settings page of this app's own package.
							intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
							startActivityForResult(
									intent,
									50);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestType = -1;
							pendingItemId = -1;
							break;
						default:
							pendingRequestType = -1;
							pendingItemId = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingRequestType = -1;
						pendingItemId = -1;
					}
				});
	}

	/**
	 * Back from the write-settings screen (code 50): if writing is now allowed, the stored request
	 * continues with the storage permission step. Otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingItemId != -1) {
					requestStorageAndSetSound(pendingRequestType, pendingItemId);
				}
			} else {
				pendingRequestType = -1;
				pendingItemId = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * grantResults can be empty when the request is interrupted, hence the length check. Request
	 * codes 1 to 3 correspond to the three sound types.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setItemAsSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setItemAsSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setItemAsSound(pendingItemId, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		// The pending request is cleared after every result, including denied ones and codes
		// handled by the superclass.
		pendingRequestType = -1;
		pendingItemId = -1;
	}

	/**
	 * Play hands the local list to the service and plays its current index. Previous and next go
	 * through the service only while it plays this list, and otherwise just move the local index
	 * and redraw. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		final int id = view.getId();
		if (id == R.id.play) {
			// Play does nothing until the service is bound; the track index is 0 when there is no
			// playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;

				int currentTrack = 0;
				if (playlist != null) {
					currentTrack = playlist.getCurrentIndex();
				}
				
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", currentTrack);
				i.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
				startService(i);
								
				getAudioEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service plays another list, previous and next only move the local current
			// index; nothing is sent to the service, and audioService is only dereferenced on the
			// first branch.
			if (isPlayingCurrentPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();

				RecyclerView.Adapter adapt = trackList.getAdapter();
				if (adapt != null) {
					adapt.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audioplayer_1589552693_4f91eba801.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);

				RecyclerView.Adapter adapt = trackList.getAdapter();
				if (adapt != null) {
					adapt.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audioplayer_1589552693_4f91eba801.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Any mode other than SEQUENTIAL counts as on, so a click switches it to SEQUENTIAL.
			Playlist.ShuffleMode mode = resolveShuffleMode();
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				final String shuffleToast = getString(R.string.audio_shuffle_is_on);
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, shuffleToast);
			} else {
				final String shuffleToast = getString(R.string.audio_shuffle_is_off);
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, shuffleToast);
			}
		} else if (id == R.id.indicator_repeat) {
			// OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF, each with
			// a toast naming the new mode.
			Playlist.RepeatMode mode = resolveRepeatMode();
			switch (mode) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			default:
			}
		}
	}

	/**
	 * Delegates to the shared ParentReachability helper with the "material" key.
	 */
	@Override
	protected boolean isParentReachable() {
		boolean exists = appHelper.isReachable(Audioplayer_1589552693_4f91eba801.this,
				"material");
		return exists;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Cancels a track info lookup still in progress and drops the service reference before the
	 * activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Checks the submenu entries that match the resolved shuffle and repeat modes; an unknown
	 * repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu sMenu = shuffleMode.getSubMenu();
			if (sMenu != null) {
				final Playlist.ShuffleMode currentShuffle = resolveShuffleMode();
				int shuffleId = currentShuffle == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem smi = sMenu.findItem(shuffleId);
				if (smi != null) {
					smi.setChecked(true);
				}
			}
		}

		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu rMenu = repeatMode.getSubMenu();
			if (rMenu != null) {
				final Playlist.RepeatMode repeat = resolveRepeatMode();
				int repeatId = R.id.repeat_mode_off;
				switch (repeat) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				}
				MenuItem smi = rMenu.findItem(repeatId);
				if (smi != null) {
					smi.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The share item is always shown as an action with the share icon. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner request remembered in progressWhenReady is
	 * started once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				boolean added = item != null;
				if (added) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// refreshMenuItem is null whenever the item is removed, which makes startRefreshSpinner
		// fall back to remembering the request.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Repeat items need a playlist to count as handled. Stop, share, refresh and "go to current
	 * track" are always handled, and anything not handled goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				handled = true;
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				handled = true;
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
			}
		} else if (itemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				handled = true;
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
			}
		} else if (itemId == R.id.shuffle_mode_on) {
			// handled stays false for both shuffle items, so after the mode changes the item is
			// also passed to super.onOptionsItemSelected.
			final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			setShuffleMode(shuffleMode, null);
		} else if (itemId == R.id.shuffle_mode_off) {
			final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
		} else if (itemId == R.id.stop) {
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (itemId == R.id.share) {
			handled = true;

			// With a prepared player the text is "listening to" the now-playing title plus the
			// item's uri when shareable; a title equal to the "no track" text is skipped.
			String text = "";
			if (audioService != null && audioService.isPrepared()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.hasShareableUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += currentItem.uri;
				}
			} else {
				// Without a prepared player the local list's current track is described instead,
				// and an index of -1 leaves the text empty.
				int index = -1;
				if (playlist != null) {
					index = playlist.getCurrentIndex();
				}
				if (index != -1) {
					AudioItem currentItem = null;
					if (playlist != null) {
						currentItem = playlist.getCurrentItem();
					}
					text = buildTrackDescription(currentItem);
				}
			}

			// Falls back to "listening to" the app name, so the shared text is never empty.
			if (text.length() == 0) {
				text = getString(R.string.listening_to, AppInfo.getName(this, appNameResId));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);

			startActivity(shareIntent);
		} else if (itemId == R.id.refresh) {
			// Saves the scroll position first, then rebuilds the playlist from resources; the
			// result arrives through PLAYLIST_EXPANDED.
			handled = true;
			saveListState();
			expandPlaylist();

			getAudioEventName();
			getActivityTitleForAnalytics();
		} else if (itemId == R.id.goto_current_track) {
			handled = true;
			Toast.makeText(Audioplayer_1589552693_4f91eba801.this,
					R.string.no_current_track, Toast.LENGTH_LONG).show();
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Dialog 2 shows track info and keeps its inflated view in trackInfoView for onPrepareDialog;
	 * closing or cancelling it clears showingTrackInfo. Dialog 3 is the indeterminate progress
	 * shown while the info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(Audioplayer_1589552693_4f91eba801.this)
					.inflate(R.layout.audio_track_info, null);

			dialog = new android.support.v7.app.AlertDialog.Builder(Audioplayer_1589552693_4f91eba801.this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			break;
		// Cancelling the progress dialog cancels the running lookup and removes the dialog so it
		// is rebuilt next time. With no task running, the cancel only dismisses it.
		case 3:
			ProgressDialog pDialog = new ProgressDialog(
					Audioplayer_1589552693_4f91eba801.this);
			dialog = pDialog;
			String title = getString(R.string.getting_track_info);
			pDialog.setMessage(title);
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrack = null;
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

	/**
	 * For dialog 2 each field's heading, line and text are shown only when the value is non-empty,
	 * and an empty title shows a placeholder. For dialog 3 the fetch for pendingTrack starts here,
	 * so each showDialog(3) triggers a new lookup.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// The same show-or-hide rule repeats for album, year, listener stats and
				// description.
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
				} else {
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
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				} else {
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
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				} else {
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
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				} else {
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
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						// Posted so the scroll happens after the dialog has laid out the new text,
						// which lets trackInfoScrollY, saved before recreation, apply to the
						// measured content.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						return;
					}
				} else {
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
		} else if (id == 3) {
			// Starts the fetch for pendingTrack when the progress dialog appears. Live streams
			// fetch listener stats only when the URL differs from lastBadHtml; assets are read
			// from the app's assets; anything else is fetched remotely. With no pending track the
			// progress dialog is dismissed with a message.
			final AudioItem item = pendingTrack;
			if (item != null) {
				// Live streams query listener stats instead of reading track metadata, and only
				// when the URL differs from lastBadHtml.
				if (item.type.isLiveStream()) {
					if (hasHtmlChanged(item.uri)) {
						pendingTrack = item;
						RemoteInfoTask2 task = new RemoteInfoTask2(new Audioplayer_1589552693_4f91eba801_StatsCallback(this, item));
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
						return;
					}
					// For a URL equal to lastBadHtml the dialog opens at once with empty stats, so
					// it shows the item's title and description only.
					showTrackInfoDialog(item, ListenerStats.empty());
					return;
				}
				pendingTrack = item;
				AssetInfoTask task = new AssetInfoTask(new Audioplayer_1589552693_4f91eba801_TrackInfoLoadedCallback(this, item));
				trackInfoTask = task;
				// Asset tracks are read from the app's assets through a file descriptor; other
				// tracks pass their uri to the task.
				if (item.isAsset()) {
					try {
						String fileName = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// The playlist folder, when non-empty, prefixes the file name; for example
						// folder "sounds" and uri "a.mp3" give "sounds/a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
					} catch (IOException e) {
						e.printStackTrace();
						// The file cannot be opened: the dialog shows the item's own title and
						// description.
						if (handler != null) {
							handler.post(new Audioplayer_1589552693_4f91eba801_EmptyTrackInfoRunnable(this, item));
						}
					}
					return;
				}
				task.execute(new String[] { item.uri });
				return;
			}
			// Reached when dialog 3 is shown with no pending track, for example after a cancelled
			// lookup.
			if (handler != null) {
				handler.post(new Audioplayer_1589552693_4f91eba801_TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * A dominant color of -1 leaves the controls' background unchanged. The accent color goes to
	 * applyToolbarTheme, where -1 means "use the toolbar theme".
	 */
	@Override
	protected void onToolbarSwatchReady(int dominantColor, int accentColor) {
		if (dominantColor != -1) {
			toolbarSwatchColor = dominantColor;
			
			LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsView != null) {
				controlsView.setBackgroundColor(toolbarSwatchColor);
			}
		}
		applyToolbarTheme(accentColor);
	}

	/**
	 * Saves the lookup in progress, the last compared URL, the dialog flag and fields, spinner and
	 * refresh flags, expandability and the title text, which onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingTrack != null) {
			outState.putParcelable(INSTANCE_GETTING_INFO, pendingTrack);
		}
		outState.putString(INSTANCE_LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(INSTANCE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// key is not written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollbox = trackInfoView.findViewById(R.id.scrollview);
			if (scrollbox != null) {
				trackInfoScrollY = scrollbox.getScrollY();
				outState.putInt(INSTANCE_LIST_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(INSTANCE_TRACK_TITLE, trackInfoTitle);
		outState.putString(INSTANCE_TRACK_ALBUM, trackInfoAlbum);
		outState.putString(INSTANCE_TRACK_ARTIST, trackInfoArtist);
		outState.putString(INSTANCE_TRACK_YEAR, trackInfoYear);
		outState.putString(INSTANCE_TRACK_SHOUTCAST, trackInfoShoutcast);
		outState.putString(INSTANCE_TRACK_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(INSTANCE_HAS_PROGRESS, progressWhenReady);
		outState.putBoolean(INSTANCE_NEEDS_REFRESH, needRefreshAction);
		outState.putBoolean(INSTANCE_EXPANDABLE, playlistExpandable);
		outState.putString(INSTANCE_STATUS, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Ads are reloaded on restart only for playlists that can be expanded.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reload();
		}
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		lastRotation = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Checks in order that external storage is mounted, there is a playlist, the index is valid,
	 * the track is not a live stream and, for ringtones, that the device has telephony. Each
	 * failed check shows its own toast, and when all pass SetRingtoneService receives the item,
	 * folder and type.
	 */
	private void setItemAsSound(int itemId, int soundFlag) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemId)) {
					item = playlist.getItem(itemId);
				}
				if (item != null) {
					if (!item.type.isLiveStream()) {
						
						// A ringtone cannot be set on a device without a phone radio; notification
						// and alarm sounds skip this check.
						if (!hasTelephony() && soundFlag == RingtoneManager.TYPE_RINGTONE) {
							Toast toastCompleted = Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG);
							toastCompleted.show();
							return;
						}
						
						Intent ringtoneIntent = new Intent(this,
								SetRingtoneService.class);
						ringtoneIntent.putExtra(
								"com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra(
								"com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						ringtoneIntent.putExtra(
								"com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE",
								soundFlag);
						startService(ringtoneIntent);
					} else {
						Toast toast = Toast
								.makeText(
										Audioplayer_1589552693_4f91eba801.this,
										getString(
												R.string.unable_to_set_live_stream,
												getSoundTypeLabel(soundFlag)),
										Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(
							Audioplayer_1589552693_4f91eba801.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(
						Audioplayer_1589552693_4f91eba801.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast
					.makeText(
							Audioplayer_1589552693_4f91eba801.this,
							getString(
									R.string.unable_to_set_no_external_storage,
									getSoundTypeLabel(soundFlag)),
							Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Before Android 6.0 writing system settings needs no runtime grant, so the result is true.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only a phone type of NONE reports
	 * false.
	 */
	private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
     }
	
	/**
	 * Accepts only the three RingtoneManager types and throws for any other value; the callers
	 * pass only these.
	 */
	private String getSoundTypeLabel(int type) {
		int resId = 0;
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

	/**
	 * Storage counts as available only in the MEDIA_MOUNTED state; a read-only mount does not
	 * qualify.
	 */
	private static boolean isStorageMounted() {
		boolean isMounted = false;
		isMounted = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
		return isMounted;
	}

	/**
	 * Clears the lookup state at once, then on the UI thread closes dialog 3, fills the track info
	 * fields from the item and the stats, and opens dialog 2. Artist, album and year are always
	 * empty for this path.
	 */
	void showTrackInfoDialog(final AudioItem item,
			final ListenerStats stats) {
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);

					String shoutcast = "";

					// The empty sentinel is recognised by identity, so a separately created empty
					// stats object is still formatted as real stats.
					if (stats != null) {
						if (stats != ListenerStats.empty()) {
							String separator = System
									.getProperty("line.separator");

							// A non-empty song title is appended after a blank line; for example
							// item "Radio One" and song "Tune" give "Radio One", an empty line,
							// then "Tune".
							if (stats.getSongTitle().length() > 0) {
								trackInfoTitle = item.title + separator
										+ separator + stats.getSongTitle();
							} else {
								trackInfoTitle = item.title;
							}

							int statusResId = 0;
							// Any non-zero status counts as online. The stats text has status,
							// current and unique listeners, peak, maximum and bitrate, each on its
							// own line.
							if (stats.status != 0) {
								statusResId = R.string.metadata_status_online;
							} else {
								statusResId = R.string.metadata_status_offline;
							}
							if (statusResId != 0) {
								shoutcast += getString(statusResId)
										+ separator;
							}
							shoutcast += getString(
									R.string.metadata_current_listeners,
									stats.currentListeners, stats.uniqueListeners)
									+ separator;
							shoutcast += getString(
									R.string.metadata_peak_listeners,
									stats.peakListeners)
									+ separator;
							shoutcast += getString(
									R.string.metadata_max_listeners,
									stats.maxListeners)
									+ separator;
							shoutcast += getString(
									R.string.metadata_bitrate,
									stats.bitrate);
						} else {
							trackInfoTitle = item.title;
						}
					} else {
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2);

					hasHtmlChanged(item.uri);
				}
			});
		}
	}

	/** Clears the finished lookup (used by the track info satellites). */
	void clearTrackInfoHtml() {
		trackInfoTask = null;
		pendingTrack = null;
	}

	/** Resets the track info scroll offset for a newly filled dialog. */
	void buildTrackInfoHtml() {
		trackInfoScrollY = 0;
	}

	/** Nothing to do: dialog 2 is filled by onPrepareDialog. */
	void fetchTrackImage() {
	}

	/**
	 * Negative positions are ignored; any other position starts that track through playTrackAt.
	 */
	@Override
	public void onTrackClick(int position) {
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getAudioEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The group id encodes the action and the item id the row position; onContextItemSelected
	 * reads both back. Nothing is added for an invalid position.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Track info is offered only when the row has an item, and the ringtone entry only
				// when the device has telephony.
				menu.add(6, position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled) {
				if (hasTelephony()) {
					menu.add(1, position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(2, position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds "title (album, artist, year)" with only the parts present, then appends the uri when
	 * shareable, and wraps the result in the "listening to" text. For example, title "Song", album
	 * "A", no artist and year "1999" give "Song (A, 1999)". A missing title uses the uri alone.
	 */
	private String buildTrackDescription(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				// Despite the variable name, this holds the item's year.
				String genre = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				trackDescription = item.title;
				if (hasAlbum || hasArtist || hasGenre) {
					trackDescription += " (";
					if (hasAlbum) {
						trackDescription += album;
						if (hasArtist) {
							trackDescription += ", " + artist;
						}
						if (hasGenre) {
							trackDescription += ", " + genre;
						}
					} else {
						if (hasArtist) {
							trackDescription += artist;
							if (hasGenre) {
								trackDescription += ", " + genre;
							}
						} else {
							if (hasGenre) {
								trackDescription += genre;
							}
						}
					}
					trackDescription += ")";
				}
				// The uri is appended only for items whose uri can be shared.
				if (item.hasShareableUri()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.uri;
				}
			} else {
				// Without a title the uri alone is used, and without that the result stays empty.
				if (item.uri != null && item.uri.length() > 0) {
					trackDescription = item.uri;
				}
			}
		}
		// An empty description stays empty, so callers fall back to the app name.
		if (trackDescription.length() == 0) {
			return "";
		}
		trackDescription = getString(R.string.listening_to,
				trackDescription);
		return trackDescription;
	}

	/**
	 * The group id selects the action and the item id is the row position. A position of -1 and
	 * unknown groups go to the superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
			// Sound requests go through the write-settings screen first when the app may not write
			// system settings, then through the storage permission.
			case 1: // set_ringtone
				if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
						requestStorageAndSetSound(1, position);
					} else {
						requestWriteSettingsAndSet(1, position);
					}
				}
				break;
			case 2: // set_notification_sound
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestStorageAndSetSound(2, position);
					} else {
						requestWriteSettingsAndSet(2, position);
					}
				}
				break;
			case 3: // set_alarm_sound
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestStorageAndSetSound(3, position);
					} else {
						requestWriteSettingsAndSet(3, position);
					}
				}
				break;
			// Download-and-play: a play intent for this row and a playlist-load intent are each
			// wrapped in a PendingIntent and given to the cache service. It is used directly when
			// bound, and otherwise the download is started as a DOWNLOAD intent with auto-play on.
			case 11: // download_track
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						// Request codes come from IdGenerator, so the two PendingIntents stay
						// distinct instead of being merged with earlier ones that have equal
						// intents.
						final int requestId = IdGenerator.next();
						Playlist currentQueue = playlist;
						String itemTitle = trackItem.title;
						Intent play = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY",
								null, this, AudioService.class);
						play.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", position);
						play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
						if (currentQueue != null) {
							play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID",
									currentQueue.id);
						}
						play.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1589552693_4f91eba801_PlaylistManager.getActionPrefix());
						if (itemTitle != null && !itemTitle.isEmpty()) {
							play.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", itemTitle);
						}
						Intent queue = Audioplayer_1589552693_4f91eba801_PlaylistManager
								.createLoadIntent(
										Audioplayer_1589552693_4f91eba801.this,
										"Audioplayer_1589552693_4f91eba801_playlist.json");
						play.putExtra(
								"com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(
										Audioplayer_1589552693_4f91eba801.this,
										IdGenerator.next(), queue, 0));
						PendingIntent pending = PendingIntent
								.getService(
										Audioplayer_1589552693_4f91eba801.this,
										requestId, play, 0);
						if (pending != null) {
							// A bound cache service gets the call directly; otherwise the download
							// request is sent as an intent carrying the same PendingIntent.
							if (audioCacheService != null) {
								audioCacheService.download(
										trackItem.uri, false, true,
										pending);
							} else {
								Intent cacheIntent = new Intent(
										"com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra(
										"com.ixlerel.dev397790.app740100.extra.FROM_URI",
										trackItem.uri);
								cacheIntent.putExtra(
										"com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
										true);
								cacheIntent.putExtra(
										"com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT",
										pending);
								startService(cacheIntent);
							}
							getAudioEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast toast = Toast
									.makeText(
											Audioplayer_1589552693_4f91eba801.this,
											R.string.error_unable_to_start_audio_service,
											Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
				break;
			// Caching only applies to downloadable, non-live tracks; without a bound cache service
			// the request is sent as a DOWNLOAD intent with auto-play off.
			case 12: // cache_track
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (trackItem.isDownloadable()) {
							if (!trackItem.type.isLiveStream()) {
								if (audioCacheService == null) {
									Intent i = new Intent(
											"com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(
											"com.ixlerel.dev397790.app740100.extra.FROM_URI",
											trackItem.uri);
									i.putExtra(
											"com.ixlerel.dev397790.app740100.extra.AUTOPLAY",
											false);
									startService(i);
								} else {
									audioCacheService
											.downloadAudio(trackItem.uri);
								}
							}
						}
					}
				}
				break;
			// Removing a cached copy needs the bound cache service; without it nothing happens.
			case 13: // uncache_track
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						audioCacheService.deleteCache(trackItem.uri);
					}
				}
				break;
			// Stop and pause act only when the row is the current index of the list the service is
			// playing; other rows are ignored.
			case 17: // stop_track
				if (audioService != null && playlist != null) {
					boolean same = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (same) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 16: // pause_track
				if (audioService != null && playlist != null) {
					boolean same = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (same) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 14:
			case 15: // play the selected track
				playTrackAt(position);
				getAudioEventName();
				getActivityTitleForAnalytics();
				break;
			// Resets the row's saved progress to 0. If it is the playing track, the player also
			// seeks to the start. Without the cache service the progress is not reset, and a
			// non-current row then has no change and no redraw.
			case 18: // reset_cached_track
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean same = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (same) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUri(position), 0);
							changed = true;
						}
					}
					if (changed) {
						RecyclerView.Adapter adapt = trackList.getAdapter();
						if (adapt != null) {
							adapt.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes to the bound cache service directly, or as a DELETE intent when it is
			// not bound.
			case 19: // delete_cached_track
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (audioCacheService == null) {
							Intent i = new Intent(
									"com.ixlerel.dev397790.app740100.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI",
									trackItem.uri);
							startService(i);
						} else {
							audioCacheService.deleteCache(trackItem.uri);
						}
					}
				}
				break;
			// Shares the same description built for the options menu, falling back to the app
			// name; a missing item or playlist shows a toast instead.
			case 4: // share
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							String text = buildTrackDescription(trackItem);

							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										AppInfo.getName(this, appNameResId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast toast = Toast.makeText(
									Audioplayer_1589552693_4f91eba801.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast
								.makeText(
										Audioplayer_1589552693_4f91eba801.this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG);
						toast.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track_info
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						pendingTrack = trackItem;
						// Even if a previous getting is being cancelled,
						// the onPrepareDialog will initiate the new fetch
						showDialog(3);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * True for any non-null URL that differs from lastBadHtml, false for null.
	 */
	private boolean hasHtmlChanged(String url) {
		boolean changed = (url != null) && !url.equals(lastBadHtml);
		return changed;
	}

}
