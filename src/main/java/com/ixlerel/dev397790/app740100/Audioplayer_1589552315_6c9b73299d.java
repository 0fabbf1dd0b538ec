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

public class Audioplayer_1589552315_6c9b73299d extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.ContextMenuCreator {

    private static boolean DEBUG = true;

    /**
     * One checker shared by all instances of this screen; isParentReachable asks it with the fixed
     * key material.
     */
    private final static ParentReachability parentChecker = new ParentReachability();

    /**
     * Last swatch colour passed to onToolbarSwatchReady, used as the background of the music
     * controls container.
     */
    private int toolbarSwatch;
    /* Layout elements */
    int appNameResId = -1;
    /**
     * These view fields are filled lazily. Each setter looks its view up with findViewById when
     * the field is null, so nulling a field (as onStop does for titleText and seekBar, and
     * playTrackAt for titleText) only forces a fresh lookup on the next use.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView titleText;
    /**
     * Root of the track info dialog's layout, inflated once in onCreateDialog; onPrepareDialog
     * fills its rows and onSaveInstanceState reads the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Found in onCreate and then dereferenced directly by playTrackAt, onClick, the receivers and
     * updatePlaybackUi, so those paths rely on onCreate having found it in the layout.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /* Track info */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog. It is captured in onSaveInstanceState, reapplied
     * by onPrepareDialog, and reset to 0 whenever new info is filled in so a new track starts at
     * the top.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by dialog 2. Each row of that dialog is hidden when its string is null or empty,
     * so emptying one of these fields is how a row is removed.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info lookup is running or about to run. It is set before showDialog(3) so
     * onPrepareDialog knows what to look up, saved as a parcelable across recreation, and cleared
     * when the lookup finishes or is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info lookup, kept so the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose statistics request failed. isNewHtml compares against it
     * so that stream is not queried again. Declared volatile so a write made on one thread is seen
     * by a reader on another.
     */
    volatile String lastBadHtml;

    /* activity state */

    private boolean serviceBound;
    /**
     * Set when bindService is called and cleared only in onStop, so onStart does not bind a second
     * time while a connection is still pending; serviceBound marks the connection actually made.
     */
    private boolean serviceBinding;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so a new message replaces the text on screen instead of
     * queueing a second toast.
     */
    private Toast toast = null;
    /**
     * The activity's playlist. onServiceConnected may swap it for the service's own instance, and
     * PlaylistManagerReceiver swaps in each loaded or expanded list.
     */
    private Playlist playlist;
    /**
     * True only on a fresh launch that did not come from a notification; consumed the first time
     * auto-play is attempted with a connected service.
     */
    private boolean shouldAutoPlay;
    private boolean retainingInstance;
    /**
     * Whether the playlist comes through the playlist manager rather than straight from resource
     * arrays. It decides how onCreate gets the list, whether onStop saves it and whether onRestart
     * reloads ads, and it survives recreation.
     */
    private boolean playlistIsExpandable;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only when there is no
     * saved state; -1 means none, and when set it wins over the default auto-play of track 0.
     */
    private int autoPlayTrack = -1;
    /**
     * Last text passed to setTrackTitle. Comparing it with the no_track string tells whether the
     * title shows a real track or message, which decides whether later updates may overwrite or
     * blank it.
     */
    private String statusText;
    /**
     * Tints for highlighted and idle controls; applyToolbarTheme replaces both once the toolbar
     * theme or swatch colour is known.
     */
    private int activeTintColor = 0xDFFFFFFF;
    private int inactiveTintColor = 0xDFFFFFFF;
    /**
     * Visibility the blinker applies on its next run; it is flipped after each run.
     */
    private boolean textVisible = false;

    /* used to expand playlist */
    private boolean needRefreshAction;
    /**
     * The refresh menu item, non-null only after onCreateOptionsMenu ran with needRefreshAction
     * set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu existed so onCreateOptionsMenu can
     * start it; it is also saved across recreation.
     */
    private boolean startProgressWhenReady;

    /**
     * A Handler made without a Looper argument belongs to the thread that creates the activity, so
     * work posted here by fetchTrackInfo and onPrepareDialog runs on that thread.
     */
    private final Handler handler = new Handler();

    /* services */

    private AudioService audioService;
    /**
     * Set when the cache service connects and null until then; the cache actions in the context
     * menu fall back to intents sent with startService while it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Gates for the context menu entries and the share action; all start true and nothing in this
     * class reassigns them.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Registers and unregisters the three receivers, so they only receive broadcasts sent inside
     * this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private int lastRotation = -1;
    /**
     * Cache reconciliation task started each time the cache service connects and cancelled in
     * onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Sound type waiting for a permission: 1 ringtone, 2 notification, 3 alarm, -1 none. It
     * doubles as the requestPermissions request code, which is how onRequestPermissionsResult maps
     * a result back to a type; pendingTrackIndex holds the matching track.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    private AudioCacheApi pendingWorker;
    /**
     * True while the cache service is bound. onStart sets it from bindService's return value, the
     * connection sets it again, and onStop clears it after unbinding.
     */
    private boolean cacheBound;

    /**
     * Builds the text shared for a track: its title with artist, album and year, or its URL.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Details go in parentheses, joined by commas in artist, album, year order. For
                // example title Song with artist A and year 1999 gives Song (A, 1999), album B
                // alone gives Song (B), and with no details Song stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty in this branch, so a shareable URI is appended after one
                // space. Without a title the URI alone is used, and with neither the text stays
                // empty.
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                final String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The text is wrapped in the listening_to format. An empty one stays empty, so callers
        // fall back to the app name.
        if (text.length() == 0) {
            return "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Prompt the user to request {@code Manifest.permission.WRITE_EXTERNAL_STORAGE}, if needed.
     * Prompts the user to set the selected track at {@code trackIndex} as a system sound
     * according to {@link #pendingPermissionType}
     *
     * @param trackIndex the index of the track to get the URI/Path from.
     */
    private void startSetAsSound(int type, int trackIndex) {
        // The pending pair is stored first because the rationale dialog and the system permission
        // callback both finish the work later from these fields, not from the arguments.
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;
        // Without storage permission the method always returns early; the sound is then set, if at
        // all, by onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, an explanation dialog comes first, and only
            // its OK button sends the actual request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending type is used as the request code, so
                                // onRequestPermissionsResult receives 1, 2 or 3 and can choose the
                                // sound type from it.
                                ActivityCompat.requestPermissions(Audioplayer_1589552315_6c9b73299d.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel or any other button drops the pending request so a later
                                // result cannot act on a stale track.
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), requestListener,
                        cancelListener);
            } else {
                // This is the expected flow for a 'first run' of the app, and also when
                // the user denied the request without checking "don't ask again".
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

            return;
        }

        // Permission is already held: the type maps straight to its RingtoneManager constant, and
        // the pending fields are cleared because no callback will come. A type outside 1 to 3 does
        // nothing.
        switch (type) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Called when a lookup ends, with stream statistics or with none. It clears the task state at
     * once and posts the dialog work to the handler, so whichever thread calls it, the dialog
     * changes run on the handler's thread. The posted step closes progress dialog 3, fills the
     * info fields and opens dialog 2.
     */
    void fetchTrackInfo(final AudioItem item, final ListenerStats stats) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3);
                    final String separator = System.getProperty("line.separator");
                    final String shoutCast;
                    // Statistics count only when non-null and not the object ListenerStats.empty()
                    // returns. With them the title gains two line separators and the current song
                    // when one is reported, and trackInfoShoutcast lists status, current and
                    // unique listeners, peak, maximum and bitrate on separate lines.
                    if (stats != null && stats != ListenerStats.empty()) {
                        // A non-zero status reads as online and zero as offline.
                        int statusRes = stats.status != 0 ? R.string.metadata_status_online :
                                R.string.metadata_status_offline;
                        final String stations;
                        if (stats.getSongTitle().length() > 0) {
                            stations = item.title + separator
                                    + separator + stats.getSongTitle();
                        } else {
                            stations = item.title;
                        }
                        trackInfoTitle = stations;
                        shoutCast = getString(statusRes)
                                + separator
                                + getString(
                                R.string.metadata_current_listeners,
                                stats.currentListeners, stats.uniqueListeners)
                                + separator
                                + getString(
                                R.string.metadata_peak_listeners,
                                stats.peakListeners)
                                + separator
                                + getString(
                                R.string.metadata_max_listeners,
                                stats.maxListeners)
                                + separator
                                + getString(R.string.metadata_bitrate,
                                stats.bitrate);

                    } else {
                        trackInfoTitle = item.title;
                        shoutCast = "";
                    }

                    trackInfoShoutcast = shoutCast;
                    // Artist, album and year are emptied so rows left over from a previously shown
                    // track stay hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }

    }

    /** Clears the finished lookup (used by the track info satellites). */
    void loadingTrackInfo() {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /** Resets the track info scroll offset for a newly filled dialog. */
    void parseTrackInfoList() {
        trackInfoScrollY = 0;
    }

    /** Nothing to do: dialog 2 is filled by onPrepareDialog. */
    void updateTrackInfoLoader() {
    }

    /**
     * Colours the shuffle button by mode. SHUFFLE keeps whatever drawable is set and gets the
     * active tint; every other mode resets the shuffle drawable and gets the inactive tint.
     * Nothing happens when the layout has no shuffle button.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's, redraws the
     * indicator, persists the mode and optionally shows a toast. Both lists are updated because
     * they can be separate objects; after onServiceConnected adopts the service's instance they
     * may also be one and the same.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        final Playlist svcPlaylist = (audioService != null) ?
                audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service list is shuffled again only when there is no local list, or
                // hasSameOrder reports that it differs from the freshly shuffled local one.
                if (playlist == null || !svcPlaylist.hasSameOrder(playlist)) {
                    svcPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name under PLAYLIST_MODE, the form loadShufflePref parses
                // with valueOf; commit writes synchronously before returning.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so only the toolbar button announces the new mode with a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    /**
     * ONE_TRACK gets the repeat-one drawable with the active tint, ALL_TRACKS the plain repeat
     * drawable with the active tint, and OFF or any other value the plain drawable with the
     * inactive tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, redraws the indicator and
     * persists the name under REPEAT_MODE, mirroring setShuffleMode including the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share one click listener, so each caller switches on the button code it
     * receives; the cancel listener covers closing the dialog without pressing a button.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener l, DialogInterface.OnCancelListener c) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, l)
                .setNegativeButton(android.R.string.cancel, l).setOnCancelListener(c).create().show();
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when show is true and the service
     * holds this playlist; for example show true while the service plays a different playlist
     * still leaves play visible.
     */
    @SuppressWarnings("deprecation")
    private void updatePlayPauseButtons(boolean show) {
        boolean shouldShowPause = false;
        if (show && isCurrentPlaylistPlaying()) {
            shouldShowPause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (shouldShowPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (shouldShowPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise the
     * service maps the cache file name to a path and the file is checked on disk.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachePathFor(path)).exists();
    }

    /**
     * True for a non-null URI different from lastBadHtml, and false for null. onPrepareDialog uses
     * it to skip the statistics request for a stream that failed before.
     */
    private boolean isNewHtml(String html) {
        boolean isNew = false;
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * Start the settings activity so the user can consent to a permission request
     * according to {@link #pendingPermissionType}
     * @param trackIndex the index of the track to get the URI/Path from.
     */
    private void requestWriteSettingsThenSetSound(int type, int trackIndex) {
        // Stores the pending pair, then asks for confirmation. OK opens the system screen for this
        // app's modify-system-settings access with request code 50; onActivityResult picks the
        // pair up afterwards and calls startSetAsSound, which may still ask for storage
        // permission.
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;
        final DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Open the system settings window so the user can consent to a
                        // special permission request
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI names this app and must match its application id for the
                        // settings screen to show this app's entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev397790.app740100"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                }
            }
        };

        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };
        int messageId = R.string.write_settings_permission_request;
        showConfirmDialog(getString(messageId), requestListener, cancelListener);
    }

    /**
     * Hands the loaded playlist to the audio service, keeping the position of the track now playing.
     */
    private void updateServicePlaylist(Playlist loadedPlaylist) {
        // Nothing happens without a service or a loaded list. When the service has no list at all,
        // the loaded one is handed over directly without copying index or state.
        if (audioService != null && loadedPlaylist != null) {
            final Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                // When the service's list is not the activity's current one, the loaded list is
                // handed over only if isSameAs matches it; otherwise the service keeps what it
                // holds and the method returns.
                if (!svcPlaylist.isEqualTo(playlist)) {
                    if (!svcPlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The index to keep is the service's current one, unless it is -1 or points at
                    // an item other than the one the service is playing. Then the now-playing item
                    // is searched in the loaded list by item and then by URI, giving -1 when
                    // nothing is playing.
                    int currentTrack = svcPlaylist.getCurrentIndex();
                    if (currentTrack == -1
                            || !AudioItem.areSame(svcPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        final AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            currentTrack = loadedPlaylist.indexOf(nowPlaying);
                            if (currentTrack == -1) {
                                currentTrack = loadedPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index the loaded list rejects, such as -1, leaves the loaded list's own
                    // current index unchanged.
                    if (loadedPlaylist.isValidIndex(currentTrack)) {
                        loadedPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies the service's playback state onto the loaded list before it replaces the
                // service's list, so the list and the service agree on the state.
                loadedPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startIndex = 0;
        }
    }

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            // serviceBinding stays set; onStop clears both flags when it unbinds.
            serviceBound = true;

            // The UI is refreshed before the playlist hand-over below, so it first reflects
            // whatever the service held when the connection was made.
            updatePlaybackUi();

            // A service already paused on this playlist gets the blinking time back, as a Paused
            // broadcast would have done.
            if (audioService != null) {
                if (isCurrentPlaylistPlaying()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    // An empty service takes this playlist without auto-play. A service already
                    // holding the same list keeps it, and the activity adopts the service's
                    // instance and gives it to the adapter, so both sides share one object from
                    // then on.
                    if (svcPlaylist == null || svcPlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                    } else {
                        if (playlist.isSameAs(svcPlaylist)) {
                            playlist = svcPlaylist;
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(svcPlaylist);
                            }
                        }
                    }
                    // Auto-play deferred from onCreate runs here, once the service exists. A
                    // specific track from the launch intent wins over the default of track 0. Both
                    // flags are cleared so it happens once per launch. As in refreshPlaylistView,
                    // it never interrupts current playback.
                    final boolean match = playlist.isSameAs(audioService.getPlaylist());
                    // Auto-play starts only from a stopped service, or a paused one holding
                    // another list. For example, a service paused on this same list is left alone,
                    // so reopening the screen does not restart the paused track.
                    final boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !match);
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrackAt(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        shouldAutoPlay = false;
                    } else if (shouldAutoPlay) {
                        if (canAutoPlay) {
                            playTrackAt(0);
                        }
                        shouldAutoPlay = false;
                    }
                }
            }
            // The indicators are redrawn last because getShuffleMode and getRepeatMode can fall
            // back to the service, which is only known from this point.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Chooses the active tint and derives the inactive one, then colours the transport buttons,
     * title and times with the active tint and the shuffle and repeat indicators with the inactive
     * one. An accent of -1 means derive it from the toolbar theme's text colour; if that theme
     * attribute is missing too, the previous active tint is kept.
     */
    private void applyToolbarTheme(int accentColor) {
        if (accentColor == -1) {
            final int toolbarTheme = ThemeUtils.resolveResourceId(this,
                    R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                final int accentTmpColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this,
                        toolbarTheme));
                // The accent is the toolbar theme's text colour.
                accentColor = accentTmpColor;
                activeTintColor = accentColor;
            }
        } else {
            activeTintColor = accentColor;
        }
        // The inactive tint starts equal to the active one and is only softened through
        // ThemeUtils.getInactiveColor when a toolbar theme exists.
        inactiveTintColor = activeTintColor;
        final int toolbarTheme = ThemeUtils.resolveResourceId(this,
                R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            final Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);
            inactiveTintColor = ThemeUtils.getInactiveColor(toolbarContext, activeTintColor);
        }

        final ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleTextView = (TextView) findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(activeTintColor);
        }

        final TextView timeCurrentlView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentlView != null) {
            timeCurrentlView.setTextColor(activeTintColor);
        }

        final ImageView prevImageView = (ImageView) findViewById(R.id.prev);
        if (prevImageView != null) {
            prevImageView.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextImageView = (ImageView) findViewById(R.id.next);
        if (nextImageView != null) {
            nextImageView.setColorFilter(activeTintColor, PorterDuff.Mode.SRC_IN);
        }

        // The indicators start out idle; updateShuffleIndicator and updateRepeatIndicator switch
        // them to the active tint when their mode is on.
        final ImageView shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null) {
            shuffleImageView.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImageView != null) {
            repeatImageView.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(activeTintColor);
        }
    }

    private final ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // we are now in control of the primary cache
            audioCacheService.switchCache("audio_cache.dat");
            // Records from the cache file named after this screen are merged into the primary
            // cache, and that file is then deleted.
            audioCacheService.mergeAndDeleteCache("Audioplayer_1589552315_6c9b73299d_cache.dat");
            // A new sync task runs on every connection. It reads the activity's fields through its
            // activity reference, which must be set before execute.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1589552315_6c9b73299d.this;
            cacheSyncTask.execute();
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            pendingWorker = null;
        }

    };

    /**
     * Null or empty messages are ignored; otherwise the shared toast is created on first use and
     * its text replaced.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Checks run in order and each failure ends with a long toast: storage mounted, a playlist
     * present, a valid index, not a live stream, and telephony when a ringtone is asked for. The
     * work itself goes to SetRingtoneService through an intent carrying the item, the playlist
     * folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            final AudioItem item = playlist.isValidIndex(trackIndex) ?
                    playlist.getItem(trackIndex) :
                    null;
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            if (item.type.isLiveStream()) {
                Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // A ringtone needs telephony; notification and alarm sounds do not.
            if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(Audioplayer_1589552315_6c9b73299d.this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String newTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(newTime);
        }
    }

    /**
     * Makes the track at id current, hands this playlist to the service without auto-play and
     * sends a play intent carrying the index. The local index is moved before the adapter check,
     * so it changes even when the method then returns early.
     */
    private void playTrackAt(int id) {
        if (playlist != null) {
            playlist.setCurrentIndex(id);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // A missing adapter or item ends the method here; with no service connected nothing is
        // sent either.
        AudioItem item = (AudioItem) adapter.getItem(id);
        if (item == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audioplayer_1589552315_6c9b73299d.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", id);
            // Sent with startService, so the service is started as well as bound and keeps playing
            // after onStop unbinds.
            startService(intent);
            // Cleared so the next setTrackTitle looks the title view up again.
            titleText = null;

            // When not yet connected, the same intent is used to bind and onServiceConnected
            // refreshes the UI; otherwise the UI is refreshed now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }

        }
    }

    private void setCurrentTime(String newTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(newTime);
        }
    }


    /**
     * Lower-cases the type name and appends _event, giving audio_event.
     */
    private static String getEventName() {
        final String typeName = "Audio";
        String eventName = typeName.toLowerCase() + "_event";
        return eventName;
    }

    /**
     * Turns a RingtoneManager type into its label for error toasts. Any other value throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        int id;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(id);
    }

    /**
     * statusText is updated even when the view cannot be found, so the no_track checks and the
     * saved state see the intended text.
     */
    private void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(newTitle);
        }
    }

    /**
     * Asks the playlist manager to expand the track resource arrays into a full playlist. A
     * placeholder playlist with the same id, the current modes and this class as owner is
     * published through setCurrentPlaylist before the service starts; the intent then carries the
     * four resource ids, the JSON file name and the save-after-expanding flag. The answer arrives
     * as a PLAYLIST_EXPANDED or ERROR broadcast, and PlaylistManagerReceiver stops the spinner
     * started here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1589552315_6c9b73299d_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1589552315_6c9b73299d/playlist_18";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        final Playlist tmpPlaylist = builder.build();
        Audioplayer_1589552315_6c9b73299d_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589552315_6c9b73299d_track_files);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589552315_6c9b73299d_track_titles);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589552315_6c9b73299d_track_descriptions);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589552315_6c9b73299d_track_types);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589552315_6c9b73299d_playlist.json");
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Binds the playlist to the list, creating the adapter on first use with this activity as
     * click listener and menu creator, then restores the saved scroll. It then runs any pending
     * auto-play with the same stopped-or-paused-elsewhere rule as onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist, R.layout.audio_list_row_audioplayer_1589552315_6c9b73299d));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // Without a playlist or a service the auto-play flags stay untouched, so
        // onServiceConnected can still act on them later.
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            final Playlist current = audioService.getPlaylist();
            final boolean match = playlist.isSameAs(current);
            if (audioService.isStopped() || (audioService.isPaused() && !match)) {
                playTrackAt(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (shouldAutoPlay) {
            final Playlist current = audioService.getPlaylist();
            final boolean match = playlist.isSameAs(current);
            if (audioService.isStopped() || (audioService.isPaused() && !match)) {
                playTrackAt(0);
            }
        } else {
            return;
        }
        // Reached from both auto-play branches, so a launch track also cancels the default play of
        // track 0.
        shouldAutoPlay = false;
    }

    /**
     * Preferences file holding the shuffle and repeat modes; the scroll position goes to the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app740100.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * loadRepeatPref falls back to OFF for a missing key, so it returns null only when getPrefs
     * does; only then are the playlist, the service and finally OFF consulted.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatPref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: preference, then playlist, then service, ending at SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShufflePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException for a stored string that is not a constant name;
     * setRepeatMode always writes mode.name(), which parses back.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        final SharedPreferences prefs = getPrefs();
        final Playlist.RepeatMode mode = prefs != null ?
                Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) :
                null;
        return mode;
    }

    private Playlist.ShuffleMode loadShufflePref() {
        final SharedPreferences prefs = getPrefs();
        final Playlist.ShuffleMode mode = prefs != null ?
                Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) :
                null;
        return mode;
    }

    /**
     * Scrolls to the saved row, 0 when none was saved; nothing happens before onCreate has made
     * the layout manager.
     */
    private void restoreScrollPosition() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible and the manager
     * reports -1, plus the playlist's playback state name and current index when there is a
     * playlist.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    Playlist current = playlist;
                    if (current != null) {
                        editor.putString("playerState", current.playbackState.name());
                        editor.putInt("currentTrack", current.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Starts the blinker that toggles the current time text; stopTitleBlink ends it.
     */
    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Dispatches the transport and indicator buttons by view id.
     */
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service and requests the playlist's current
                    // index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    final Intent i = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    i.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", currentTrack);
                    i.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                    startService(i);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // With this playlist in the service, previous and next go through the service.
                // Otherwise only the local current index moves and the list is redrawn, and
                // nothing starts playing.
                if (isCurrentPlaylistPlaying()) {
                    final Intent i = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    final Intent i = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new state.
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
                if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each
                // step.
                switch (currentRepeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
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


    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589552315_6c9b73299d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589552315_6c9b73299d_playlist.json");
        Audioplayer_1589552315_6c9b73299d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Toggles the current time text to make it blink while paused
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                // The visibility comes from textVisible before it is flipped, so successive runs
                // alternate visible and invisible; stopTitleBlink forces the text visible at the
                // end.
                if (textVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                textVisible = !textVisible;
            }
        }
    });

    /**
     * Mirrors service broadcasts onto the controls. Every broadcast is ignored unless the service
     * holds this playlist, so state from another playlist never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev397790.app740100.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant, since valueOf throws for any
                // other string.
                final AudioService.PlaybackState state =
                        AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing: title from the service, pause button shown, blinking stopped and
                    // progress reset to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        stopTitleBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Paused: play button shown and the current time starts blinking.
                    case Paused:
                        updatePlayPauseButtons(false);

                        startTitleBlink();
                        break;
                    // Playing: a full refresh, which also restarts the progress updater, then the
                    // pause button without blinking.
                    case Playing:
                        updatePlaybackUi();

                        updatePlayPauseButtons(true);

                        stopTitleBlink();
                        break;
                    // Stopped: progress reset, play shown, and the title blanked unless it already
                    // reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so the row indicators follow the
                // service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev397790.app740100.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped until the seek bar has been looked up.
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev397790.app740100.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev397790.app740100.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.ixlerel.dev397790.app740100.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A real text is blanked while the service is
                // stopped and the title is not already no_track, matching the Stopped case.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev397790.app740100.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra(
                        "com.ixlerel.dev397790.app740100.extra.ERROR_MESSAGE");
                // Errors replace the title; a broadcast without a message leaves it as it is.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded playlist becomes the
     * activity's, a playlist that could not be loaded triggers expansion, and an expansion error
     * stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // replace is worked out against the old playlist before it is swapped: it is true
                // when the service has no list or holds the one this screen was showing.
                boolean replace = false;
                if (audioService != null) {
                    final Playlist svcPlaylist = audioService.getPlaylist();
                    if (svcPlaylist == null || svcPlaylist.isSameAs(playlist)) {
                        replace = true;
                    }
                }
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1589552315_6c9b73299d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // The modes from preferences override whatever the loaded list carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded list is saved back at once; the expanded case does not, because
                    // the expand request asked the manager to save after expanding.
                    savePlaylist();

                    // replace can only be true when audioService was non-null; the service then
                    // takes the new list even where updateServicePlaylist declined to hand it
                    // over.
                    if (replace) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                startTitleBlink();
                            }
                        }

                    }
                }
            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is built by expanding the resources
                // instead.
                expandPlaylist();

            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean replace = false;
                if (audioService != null) {
                    final Playlist svcPlaylist = audioService.getPlaylist();
                    if (svcPlaylist == null || svcPlaylist.isSameAs(playlist)) {
                        replace = true;
                    }
                }

                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1589552315_6c9b73299d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (replace) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner stops whether or not a playlist came back.
                stopRefreshSpinner();

            } else if ("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.STATUS");
                if (errorMessage != null) {
                    // STATUS carries a PlaylistStatus name; only ERROR_EXPANDING stops the
                    // spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);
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
    }

    /**
     * Copies the service position into the seek bar and the current time, showing 0:00 for -1, and
     * reschedules itself one second later through the seek bar as long as the service reports
     * playing. It ends without rescheduling when the service or seek bar is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            final AudioService svc = audioService;
            if (svc != null) {
                final SeekBar seekBar = Audioplayer_1589552315_6c9b73299d.this.seekBar;
                if (seekBar != null) {
                    final int currentPosition = svc.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (svc.isPlaying()) {
                        seekBar.postDelayed(Audioplayer_1589552315_6c9b73299d.this.progressUpdater, 1000);
                    }
                }
            }

        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Represents an asynchronous operation to reconcile cache items.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1589552315_6c9b73299d activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            // Runs off the main thread and walks the playlist once, reconciling cache records with
            // the files on disk; the returned Boolean says whether any record changed so the list
            // needs redrawing. isCancelled is checked before each item, so the cancel in onStop
            // ends the walk between items.
            boolean refreshAdapter = false;
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            if (playlist != null && activity.audioCacheService != null) {
                final boolean cacheEnabled = CacheSettings.isAvailable();
                final boolean shouldPrefetch = CacheSettings.canDownload();
                if (audioService != null) {
                    // When the service holds this playlist, its current item is the one now
                    // playing; otherwise nowPlaying is AudioItem.empty(), and usingPlaylist also
                    // guards every now-playing check below.
                    boolean usingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    AudioItem nowPlaying;
                    if (usingPlaylist) {
                        nowPlaying = audioService.getCurrentItem();
                    } else {
                        nowPlaying = AudioItem.empty();
                    }
                    final int playlistSize = playlist.size();
                    for (int i = 0; i < playlistSize; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String itemId = item.uri;
                        boolean isPlaying = item.matches(nowPlaying);
                        if (activity.audioCacheService.hasItem(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemId);
                            // A record flagged cached loses the flag when caching is off or its
                            // file is gone. An unflagged DOWNLOADED record gains the flag if the
                            // file exists, and otherwise falls back to NONE.
                            if (cacheItem.cached) {
                                boolean exists = cacheEnabled &&
                                        activity.cachedFileExists(cacheItem.fileName);
                                if (!exists) {
                                    activity.audioCacheService.setItemFlag(itemId, false);
                                    refreshAdapter = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cacheEnabled &&
                                            activity.cachedFileExists(cacheItem.fileName);
                                    if (exists) {
                                        activity.audioCacheService.setItemFlag(itemId, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.NONE);
                                    }
                                    refreshAdapter = true;
                                }
                            }
                            CacheItem.CacheState itemState = cacheItem.state;
                            boolean markStopped = false;
                            // QUEUED items are downloaded now when prefetching is allowed,
                            // skipping live streams and items that are not downloadable.
                            if (shouldPrefetch && itemState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    final boolean liveStream = item.type.isLiveStream();
                                    if (!liveStream) {
                                        activity.audioCacheService.downloadAudio(item.uri);
                                    }
                                }
                            } else if (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) {
                                markStopped = true;
                            }
                            if (markStopped) {
                                if (!usingPlaylist || !isPlaying) {
                                    activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.STOPPED);
                                    refreshAdapter = true;
                                }
                            }
                        }
                        // The now-playing item then takes STREAMING, PLAYING or PAUSED from the
                        // service, even when the cache held no record for it.
                        if (usingPlaylist && isPlaying) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.STREAMING);

                                } else {
                                    activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.PLAYING);
                                }
                                refreshAdapter = true;
                            } else if (audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.PAUSED);
                                refreshAdapter = true;
                            }

                        }
                    }

                } else {
                    // Without a service only the file reconciliation runs; playback states are
                    // left as they are.
                    final int playlistSize = playlist.size();
                    for (int i = 0; i < playlistSize; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String itemId = item.uri;
                        if (activity.audioCacheService.hasItem(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemId);
                            if (cacheItem.cached) {
                                boolean exists = cacheEnabled &&
                                        activity.cachedFileExists(cacheItem.fileName);
                                if (!exists) {
                                    activity.audioCacheService.setItemFlag(itemId, false);
                                    refreshAdapter = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cacheEnabled &&
                                            activity.cachedFileExists(cacheItem.fileName);
                                    if (exists) {
                                        activity.audioCacheService.setItemFlag(itemId, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.NONE);
                                    }
                                    refreshAdapter = true;
                                }
                            }
                        }
                    }

                }
            }
            return refreshAdapter;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread; the list is redrawn only when a record changed and the task
            // was not cancelled.
            Boolean refreshAdapter = (Boolean) result;
            if (!isCancelled()) {
                if (refreshAdapter) {
                    final RecyclerView recycler = activity.recyclerView;
                    if (recycler != null) {
                        final RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Each entry carries its action in the group id and the track position in the item id,
        // which onContextItemSelected reads back. Nothing is added for an invalid position, and
        // the info entry needs a non-null item.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only with telephony, matching the check in setAsSound.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * True whenever the service's playlist isSameAs this one, whether it is playing, paused or
     * stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        final TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only storage is treated as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise records the request
     * for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view when there is one and always drops a deferred request.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void updatePlaybackUi() {
        // The seek bar is looked up on every call because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // No service, or a service holding another list: everything resets to a disabled bar,
            // 0:00 times, the no_track title and no blinking.
            if (audioService == null ||
                    !isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView recyclerView = Audioplayer_1589552315_6c9b73299d.this.recyclerView;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            // Only a prepared player reports a duration, which becomes the bar maximum so progress
            // and duration are in the same unit.
            if (audioService.isPrepared()) {
                final int totalDuration = audioService.getDuration();
                seekBar.setMax(totalDuration);
                // The service title is used only when no title view was looked up yet or the title
                // is unset or no_track, so an error message or an existing title is kept.
                if (titleText == null ||
                        statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getCurrentPosition();
                String formattedDuration;
                if (seekPosition != -1) {
                    seekBar.setProgress(seekPosition);
                    formattedDuration = TimeFormatter.format(seekPosition);
                } else {
                    seekBar.setProgress(0);
                    formattedDuration = "0:00";
                }
                setCurrentTime(formattedDuration);

                seekPosition = audioService.getDuration();
                if (seekPosition != -1) {
                    formattedDuration = TimeFormatter.format(seekPosition);
                } else {
                    formattedDuration = "0:00";
                }
                setTotalTime(formattedDuration);
                // Starts the once-a-second progress updater while playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // A new listener replaces the old one on each call. User drags update the time text
            // while a service exists, but seek the service only when it holds this playlist.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            String formattedDuration = TimeFormatter.format(progress);
                            setCurrentTime(formattedDuration);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });

            // The buttons follow the service's playing flag, so a paused service shows play.
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Acts only once the time view has been looked up; it then stops the blinker and makes the
     * text visible, whichever phase the blink was in.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null &&
                currentTimeText != null) {
            titleBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onActivityResult is called when we come back from a settings activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen opened by requestWriteSettingsThenSetSound. If
        // access is now granted and a pair is pending, startSetAsSound continues, possibly into
        // the storage permission request; otherwise the pending pair is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    startSetAsSound(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index and the group id the action, as set in
        // onCreateTrackContextMenu; -1 and unknown groups go to the superclass, and every handled
        // group returns true.
        final int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound. Without
                // modify-settings access the system screen is requested first, and startSetAsSound
                // then takes care of storage permission.
                case 1:
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            startSetAsSound(1, trackIndex);
                        } else {
                            requestWriteSettingsThenSetSound(1, trackIndex);
                        }
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            startSetAsSound(2, trackIndex);
                        } else {
                            requestWriteSettingsThenSetSound(2, trackIndex);
                        }
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            startSetAsSound(3, trackIndex);
                        } else {
                            requestWriteSettingsThenSetSound(3, trackIndex);
                        }
                    }
                    break;

                case 4:
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                // describeTrack returns an empty string when the item has neither
                                // title nor URI, and then the share text names the app instead.
                                final String trackInfo = describeTrack(audioItem);
                                final String text = trackInfo.length() == 0
                                        ? getString(R.string.listening_to, AppInfo.getName(this, appNameResId))
                                        : trackInfo;
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Info: remember the track and open progress dialog 3; onPrepareDialog starts the
                // lookup for it.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download then play. The play intent for AudioService carries the track
                    // index, playlist id, manager prefix, optional title and a PendingIntent that
                    // loads the playlist from its JSON file. It is wrapped in a PendingIntent and
                    // given to the cache service with the download, directly when bound or as the
                    // AUTOPLAY_INTENT extra of a DOWNLOAD intent otherwise.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Each PendingIntent takes a request code from IdGenerator.next(),
                                // because intents that differ only in extras are matched as the
                                // same PendingIntent when the request code is equal.
                                final int requestCode = IdGenerator.next();
                                final Playlist tmpPlaylist = playlist;

                                String title = audioItem.title;
                                final Intent intent = new Intent("com.ixlerel.dev397790.app740100.audio.action.PLAY", null,
                                        Audioplayer_1589552315_6c9b73299d.this,
                                        AudioService.class);
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
                                if (tmpPlaylist != null) {
                                    intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_ID", tmpPlaylist.id);
                                }
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1589552315_6c9b73299d_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.ixlerel.dev397790.app740100.extra.TITLE", title);
                                }

                                final Intent svcIntent = Audioplayer_1589552315_6c9b73299d_PlaylistManager.buildLoadIntent(
                                        this, "Audioplayer_1589552315_6c9b73299d_playlist.json");
                                intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this,
                                                IdGenerator.next(), svcIntent,
                                                0));

                                final PendingIntent pendingIntent = PendingIntent.getService(
                                        this, requestCode,
                                        intent, 0);
                                if (pendingIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(
                                                audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        final Intent downloadIntent = new Intent(
                                                "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(Audioplayer_1589552315_6c9b73299d.this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    // Download only, skipping live streams and items that are not downloadable;
                    // without a bound cache service the request goes as a DOWNLOAD intent with
                    // AUTOPLAY false.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadAudio(audioItem.uri);
                                } else {
                                    final Intent downloadIntent = new Intent(
                                            "com.ixlerel.dev397790.app740100.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev397790.app740100.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling a download needs the bound cache service; without it nothing
                    // happens.
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;

                case 14:
                // Groups 14 and 15 both play the chosen track.
                case 15:
                    playTrackAt(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // track is its current one.
                    if (audioService != null) {
                        if (playlist != null) {
                            final Playlist svcPlaylist = audioService.getPlaylist();
                            final boolean isSame = playlist.isSameAs(svcPlaylist);
                            final boolean isCurrent = isSame && playlist.isCurrentIndex(trackIndex);
                            if (isCurrent) {
                                audioService.startIndex = 0;
                                audioService.setAutoPlay(false);
                                final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                        Audioplayer_1589552315_6c9b73299d.this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            final Playlist svcPlaylist = audioService.getPlaylist();
                            final boolean isSame = playlist.isSameAs(svcPlaylist);
                            final boolean isCurrent = isSame && playlist.isCurrentIndex(trackIndex);
                            if (isCurrent) {
                                audioService.startIndex = 0;
                                audioService.setAutoPlay(false);
                                final Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                        Audioplayer_1589552315_6c9b73299d.this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;
                case 18:
                    // Restart: the current track seeks to 0, and for any track a bound cache
                    // service forgets its saved progress. The list is redrawn when either
                    // happened.
                    if (audioService != null) {
                        if (playlist != null) {
                            final Playlist svcPlaylist = audioService.getPlaylist();
                            final boolean isSame = playlist.isSameAs(svcPlaylist);
                            final boolean isCurrent = isSame && playlist.isCurrentIndex(trackIndex);
                            boolean refresh = false;
                            if (isCurrent) {
                                audioService.startIndex = 0;
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    final String itemId = playlist.getUri(trackIndex);
                                    audioCacheService.setItemProgress(itemId, 0);
                                }
                                refresh = true;
                            } else {
                                if (audioCacheService != null) {
                                    final String itemId = playlist.getUri(trackIndex);
                                    audioCacheService.setItemProgress(itemId, 0);
                                    refresh = true;
                                }
                            }
                            if (refresh) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the cached copy, by direct call when the cache service is bound or by
                    // a DELETE intent otherwise.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                final Intent deleteIntent = new Intent(
                                        "com.ixlerel.dev397790.app740100.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev397790.app740100.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private boolean canWriteSettings() {
        boolean canWrite;
        // Before API 23 there is no runtime check for modifying system settings, so access is
        // assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Builds the screen, restores saved state, decides auto-play and starts getting the playlist.
     * Services are bound only in onStart, so anything needing them waits for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589552315_6c9b73299d_activity_title);

        // The music controls come from a stub; an inflated id of NO_ID keeps whatever id the
        // music_controls layout gives its own root.
        final ViewStub bodyViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (bodyViewStub != null) {
            bodyViewStub.setLayoutResource(R.layout.music_controls);
            bodyViewStub.setInflatedId(View.NO_ID);
            final View bodyView = bodyViewStub.inflate();
            if (bodyView == null) {
                bodyViewStub.setVisibility(View.GONE);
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

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        final ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameResId == -1) {
            appNameResId = AppInfo.getNameResId(this);
        }

        // restoringTrackInfo ends up true when the info dialog was showing or a lookup was pending
        // when the state was saved.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent i = getIntent();
        boolean autoPlayFromNotification = false;
        if (i != null) {
            // AutoPlayTrack is honoured only on a fresh start, so recreation does not start the
            // track again; opening from a notification also suppresses the default auto-play.
            autoPlayTrack = savedInstanceState == null ? i.getIntExtra("AutoPlayTrack", -1) : -1;
            autoPlayFromNotification = i.getBooleanExtra("fromNotification", false);
        }
        shouldAutoPlay = savedInstanceState == null && !autoPlayFromNotification;
        // When the playlist manager is already loading, its broadcast will deliver the playlist,
        // so only the flags and the spinner are set up here.
        if (!Audioplayer_1589552315_6c9b73299d_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(Audioplayer_1589552315_6c9b73299d.this,
                            R.array.Audioplayer_1589552315_6c9b73299d_track_types,
                            R.array.Audioplayer_1589552315_6c9b73299d_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A stored playlist is accepted for up to 24 hours, 24 × 60 × 60 × 1000 =
                // 86,400,000 ms; 0 is passed instead while the track info dialog is being
                // restored.
                long expirationTime = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoringTrackInfo) {
                    expirationTime = 0;
                }
                final Intent intent = new Intent(
                        "com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1589552315_6c9b73299d_PlaylistManager.class);
                intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.FILENAME", "Audioplayer_1589552315_6c9b73299d_playlist.json");
                intent.putExtra("com.ixlerel.dev397790.app740100.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTime);
                startService(intent);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // with the modes from preferences. refreshPlaylistView runs at once, but auto-play
                // waits for onServiceConnected because audioService is still null on a new
                // instance.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1589552315_6c9b73299d/playlist_18";
                final Playlist.PlaylistBuilder result = builder
                        .fromResources(this,
                            R.array.Audioplayer_1589552315_6c9b73299d_track_files,
                            R.array.Audioplayer_1589552315_6c9b73299d_track_titles,
                            R.array.Audioplayer_1589552315_6c9b73299d_track_descriptions,
                            R.array.Audioplayer_1589552315_6c9b73299d_track_types);
                result.source =
                        Playlist.PlaylistSource.AUTOMATIC;
                result.shuffleMode = getShuffleMode();
                result.repeatMode = getRepeatMode();
                result.ownerClassName = getClass().getName();
                playlist = result.build();
                refreshPlaylistView();

            }
        } else {
            // Only a fresh start works out expandability here; after recreation the saved flags
            // stand.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589552315_6c9b73299d_track_types,
                        R.array.Audioplayer_1589552315_6c9b73299d_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audioplayer_1589552315_6c9b73299d_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the content ad into its layout slot; onDelayedAdLoad repeats this later.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Passing -1 derives the tints from the toolbar theme; onToolbarSwatchReady applies them
        // again with the swatch's font colour.
        applyToolbarTheme(-1);
    }

    /**
     * Creates dialogs used by this Activity.
     *
     * @param id The dialog ID.
     * @return Dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs: 2 shows the track info and 3 is the progress dialog while it is
        // fetched. Each is created once and refilled by onPrepareDialog on every show until
        // removeDialog discards it.
        Dialog dialog;
        switch (id) {
            case 2:
                /* track info */
                {
                    trackInfoView = LayoutInflater.from(this)
                            .inflate(R.layout.audio_track_info, null);

                    dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing the info dialog clears showingTrackInfo so it is not
                                    // reopened after recreation.
                                    showingTrackInfo = false;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            }).create();
                }
                break;
            case 3:
                /* getting the track info */
                {
                    final String msg = getString(R.string.getting_track_info);
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(msg);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the wait cancels the lookup and removes the dialog, so a
                            // later showDialog(3) builds a new one and onPrepareDialog starts
                            // afresh.
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                removeDialog(3);
                            }
                        }
                    });
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Created at activity start when a new options menu must be built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is pinned to the toolbar with its own icon, or removed when sharing is
        // off.
        if (shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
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
        // The refresh item exists only when needRefreshAction is set; a spinner requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDestroy() {
        // Cancels the pending lookup and drops the service reference before the activity is torn
        // down.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh saves the scroll position before asking for the expanded playlist, so
                // restoreScrollPosition can return to it.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                isHandled = true;
                break;
            case R.id.goto_current_track:
                isHandled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                String text = "";
                // A prepared service supplies the text whichever playlist it plays: listening_to
                // with its now-playing title, then a space and the URI when shareable. Otherwise
                // the local current track is described with describeTrack, and as a last resort
                // the app name is used.
                if (audioService != null && audioService.isPrepared()) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.hasShareableUri()) {
                            if (text.length() > 0) {
                                text += " ";
                            }
                            text += currentItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        text = describeTrack(currentItem);
                    }
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to,
                            AppInfo.getName(this, appNameResId));
                }
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                isHandled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null,
                            Audioplayer_1589552315_6c9b73299d.this, audioService.getClass());
                    startService(intent);
                }
                isHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                // Repeat menu items need a playlist; without one they fall through to the
                // superclass.
                if (playlist != null) {
                    Playlist.RepeatMode mode;

                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode;

                    mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode;

                    mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    isHandled = true;
                }
                break;
        }

        if (isHandled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // save track position and the list view position
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Called before a dialog is shown.
     *
     * @param id     The dialog id.
     * @param dialog The dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2: each row of the info layout, with its heading and divider line, is shown only
        // when its text is non-empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A missing or empty title shows the track_has_no_title string instead.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    {
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.artist_text);
                        if (trackInfoArtist != null
                                && trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View heading = trackInfoView.findViewById(R.id.album_heading);
                        View line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.album_text);
                        if (trackInfoAlbum != null
                                && trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View heading = trackInfoView.findViewById(R.id.year_heading);
                        View line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.year_text);
                        if (trackInfoYear != null
                                && trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View heading = trackInfoView
                                .findViewById(R.id.shoutcast_heading);
                        View line = trackInfoView
                                .findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null
                                && trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View heading = trackInfoView
                                .findViewById(R.id.description_heading);
                        View line = trackInfoView
                                .findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                        if (trackInfoDescription != null
                                && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                final ScrollView scrollView = (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // The saved scroll is applied through a posted runnable, so it
                                    // runs after this preparation step rather than while the
                                    // dialog is being set up.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0,
                                                    trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup for pendingTrackInfoItem; the results are shown in dialog
            // 2 through fetchTrackInfo or the tag callback.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams get server statistics instead of tags. A stream whose earlier
                // request failed skips the request and shows the basic info with empty statistics.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        // Receives the statistics of the live stream's server
                        final RemoteInfoTask2.LoadCallback statsListener = new RemoteInfoTask2.LoadCallback() {
                            @Override
                            public void onLoaded(ListenerStats stats) {
                                fetchTrackInfo(item, stats);
                            }

                            @Override
                            public void onError(String url, int code) {
                                lastBadHtml = item.uri; // ignore this url from now on
                            }
                        };
                        RemoteInfoTask2 statsTask = new RemoteInfoTask2(statsListener);
                        trackInfoTask = statsTask;
                        statsTask.execute(new String[]{item.uri});
                        return;
                    }
                    fetchTrackInfo(item, ListenerStats.empty());
                    return;
                }

                pendingTrackInfoItem = item;
                // Receives the tags read from the track
                final TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        // Null info means no tags could be read, so fetchTrackInfo shows the basic
                        // dialog.
                        if (info == null) {
                            fetchTrackInfo(item, ListenerStats.empty());
                            return;
                        }
                        final String title = info.title, artist = info.artist, album = info.album, year = info.year;
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        removeDialog(3);
                        // A tag title replaces the playlist title only when non-empty; artist,
                        // album and year come straight from the tags.
                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        trackInfoArtist = artist;
                        trackInfoAlbum = album;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };

                // Assets are opened with AssetManager.openFd under the playlist folder; for
                // example folder audio and file a.mp3 give audio/a.mp3. Failing to open posts the
                // basic info dialog instead.
                if (item.isAsset()) {
                    final AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        final String fileName = item.uri;
                        final String folder = playlist != null ? playlist.folder : null;
                        final String path;
                        if (folder != null && !"".equals(folder)) {
                            path = folder + "/" + fileName;
                        } else {
                            path = fileName;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    fetchTrackInfo(item, ListenerStats.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Other tracks are read by the same task type from their URI string.
                AssetInfoTask task = new AssetInfoTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item the progress dialog is removed through the handler, after the
            // current showDialog call has finished.
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Prepares an options menu that is just about to be opened.
     * Called on any menu open/close and creation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current modes; any shuffle mode but SEQUENTIAL
        // checks the on entry, and an unknown repeat mode checks off.
        final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
            if (shuffleMenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int shuffleModeItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                final MenuItem shuffleModeMenuItem = shuffleMenu.findItem(shuffleModeItemId);
                if (shuffleModeMenuItem != null) {
                    shuffleModeMenuItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatMenu = repeatModeItem.getSubMenu();
            if (repeatMenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatModeItemId;
                switch (repeatMode) {
                    case OFF:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;
                }
                final MenuItem repeatModeMenuItem = repeatMenu.findItem(repeatModeItemId);
                if (repeatModeMenuItem != null) {
                    repeatModeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the sound types startSetAsSound used. A grant runs setAsSound
        // for pendingTrackIndex, a denial does nothing, and the pending pair is cleared afterwards
        // in every case.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }


    @Override
    protected void onRestart() {
        // When the activity restarts after being stopped, an expandable playlist screen reloads
        // its ads.
        super.onRestart();
        if (playlistIsExpandable) {
            AdManager.reload();
        }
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the keys onCreate reads back. The dialog's scroll offset is read live only
        // while the info dialog is showing, and StatusText lets onCreate restore the title before
        // any broadcast arrives.
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds both services once per start; BIND_AUTO_CREATE creates them when needed, and the
        // START intent carries player type 0. The cache binding flag is bindService's result, so a
        // failed bind is not unbound in onStop.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.ixlerel.dev397790.app740100.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev397790.app740100.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }


        // The three receivers are created and registered here and unregistered and nulled in
        // onStop, so each start registers one fresh set.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app740100.broadcast.STATE_CHANGED");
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
            final IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev397790.app740100.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app740100.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app740100.Audioplayer_1589552315_6c9b73299d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the controls with whatever service is known; before the connection completes
        // this shows the idle no_track state, and onServiceConnected refreshes again.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving or
        // expanding, cancels the cache sync, unbinds both services, stops the blink, unregisters
        // the receivers and drops the looked-up seek bar and title views.
        super.onStop();

        if (playlistIsExpandable) {
            if (!Audioplayer_1589552315_6c9b73299d_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        stopTitleBlink();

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

        titleText = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int fontColor) {
        // -1 means no swatch colour, leaving the controls background as it is; the font colour is
        // always applied as the accent, where -1 again means derive it from the theme.
        if (swatchColor != -1) {
            toolbarSwatch = swatchColor;
            LinearLayout musicControlContainer = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlContainer != null) {
                musicControlContainer.setBackgroundColor(toolbarSwatch);
            }
        }
        applyToolbarTheme(fontColor);
    }

    @Override
    protected void setContentView() {
        // audio_main must contain the views onCreate looks up, including the recycler and the
        // music_controls stub.
        setContentView(R.layout.audio_main);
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
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key material.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The activity title is also its analytics name; the play paths call this when a track is
        // started.
        return getString(R.string.Audioplayer_1589552315_6c9b73299d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The analytics type is fixed as Audio, the same name getEventName lower-cases.
        return "Audio";
    }
}
