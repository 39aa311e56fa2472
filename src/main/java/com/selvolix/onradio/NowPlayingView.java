/*
 * Shows the station that is playing and lets the user play or stop it, step to the previous or
 * next station, set the music volume and open an about dialog or a details screen. onCreate binds
 * the views into static fields, builds three broadcast intents aimed at Receiver, matches the
 * play/stop icon to RadioPlayer's flags, asks RadioPlayer for a new cover and metadata, then posts
 * a media notification that uses those intents as its buttons. Station data is shared through
 * static fields on Configs, which the handlers here read and write around calls to RadioPlayer.
 * Two timers run from the end of onCreate until onDestroy cancels them: one keeps the volume bar
 * matched to the system volume, the other runs RadioPlayer's metadata task.
 */
package com.selvolix.onradio;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingView extends AppCompatActivity {

    public static TextView stationName;

    /**
     * Set to this activity in onCreate; being static, it can be read without an instance of the
     * screen.
     */
    public static Context context;

    public static AnimationDrawable animation;

    /**
     * Built in onCreate, before sendNotification runs, and attached there as the notification's
     * previous, toggle and next actions.
     */
    public static PendingIntent nextIntent, prevIntent, toggleIntent;

    public static NotificationManager notificationManager;
    /**
     * Replaced by a new session on every sendNotification call; only its token is used, in the
     * notification's media style.
     */
    public static MediaSession mediaSession;

    public static ImageButton playStopButton;

    public static ImageView nowPlayingAnimation, albumArt;

    ImageButton backButton, previousButton, nextButton, aboutView, nowPlayingInfo, volumeMinButton, volumeMaxButton;

    public static SeekBar volumeBar;

    public static AudioManager audioManager;

    /**
     * Last volume UpdateVolumeTask copied into the bar; it starts at 0, so if the system volume is
     * also 0 on the first tick the task changes nothing, which is harmless because onCreate
     * already set the bar.
     */
    public static int currentProgress;

    public static TextView songName, artistName;

    /**
     * Both are created at the end of onCreate and cancelled in onDestroy.
     */
    Timer updateVolume, updateMeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_playing_view);

        getSupportActionBar().hide();

        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        stationName = findViewById(R.id.stationName);
        backButton = findViewById(R.id.backButton);
        nowPlayingAnimation = findViewById(R.id.nowPlayingAnimation);
        albumArt = findViewById(R.id.albumArt);
        volumeBar = findViewById(R.id.volumeBar);
        volumeMinButton = findViewById(R.id.volumeMinButton);
        volumeMaxButton = findViewById(R.id.volumeMaxButton);
        playStopButton = findViewById(R.id.playStopButton);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        songName = findViewById(R.id.songName);
        artistName = findViewById(R.id.artistName);
        aboutView = findViewById(R.id.aboutView);
        nowPlayingInfo = findViewById(R.id.nowPlayingInfo);

        context = this;

        Intent toggleRequest = new Intent(this, Receiver.class);
        toggleRequest.setAction(Configs.TOGGLE_ACTION);
        // All three use request code 0 and no flags, but their actions differ, so Android treats
        // them as three separate PendingIntents rather than one.
        toggleIntent = PendingIntent.getBroadcast(this, 0, toggleRequest, 0);

        Intent nextRequest = new Intent(this, Receiver.class);
        nextRequest.setAction(Configs.NEXT_ACTION);
        nextIntent = PendingIntent.getBroadcast(this, 0, nextRequest, 0);

        Intent prevRequest = new Intent(this, Receiver.class);
        prevRequest.setAction(Configs.PREV_ACTION);
        prevIntent = PendingIntent.getBroadcast(this, 0, prevRequest, 0);

        stationName.setText(Configs.CURRENT_STATION_NAME);

        nowPlayingAnimation.setBackgroundResource(R.drawable.now_playing);
        animation = (AnimationDrawable) nowPlayingAnimation.getBackground();
        // The animation is started whatever the player state; the play/stop handler stops and
        // restarts it later.
        animation.start();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The stop icon is shown while the player is not yet prepared, or when it is prepared and
        // neither stopped nor paused; in any other state the button keeps the background set by
        // the layout.
        if (!RadioPlayer.playerPrepared) {
            playStopButton.setBackgroundResource(R.drawable.btn_stop);
        } else if (!RadioPlayer.playerStopped && !RadioPlayer.playerPaused) {
            playStopButton.setBackgroundResource(R.drawable.btn_stop);
        }

        // These run before sendNotification, which reads Configs.CURRENT_STATION_BITMAP_IMAGE as
        // the large icon at the moment the notification is built.
        RadioPlayer.getNewStationCover();
        RadioPlayer.updateMetadata();

        // On API 26 and above sendNotification fetches this service again through
        // getSystemService(NotificationManager.class).
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        sendNotification();

        // A new dialog is built on each click and stretched to fill the screen in both directions.
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(NowPlayingView.this, R.style.dialog);
                dialog.setContentView(R.layout.about_view);
                dialog.setTitle(Configs.APP_NAME);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                TextView appNameView = dialog.findViewById(R.id.appName);
                TextView appSloganView = dialog.findViewById(R.id.appSlogan);
                TextView imprintView = dialog.findViewById(R.id.imprint);
                TextView okayButtonView = dialog.findViewById(R.id.okayButton);

                appNameView.setText(Configs.APP_NAME);
                appSloganView.setText(Configs.APP_SLOGAN);
                imprintView.setText(Configs.APP_IMPRINT);
                okayButtonView.setText(Configs.OKAY_TEXT);

                // Lets a long imprint scroll inside its own view.
                imprintView.setMovementMethod(new ScrollingMovementMethod());

                okayButtonView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }
                );

                dialog.show();
            }
        });

        nowPlayingInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(NowPlayingView.this, InfoDetailView.class));
                    }
                }
        );

        // Playback state is taken from mediaPlayer.isPlaying() rather than from RadioPlayer's
        // flags; with no station URL set, the click does nothing.
        playStopButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Configs.CURRENT_STATION_URL != null) {
                            if (RadioPlayer.mediaPlayer.isPlaying()) {
                                RadioPlayer.stopPlayer();

                                playStopButton.setBackgroundResource(R.drawable.btn_play);

                                // After stopping, the album art falls back to the station bitmap,
                                // but only when one has been loaded.
                                if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
                                    albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                                }

                                animation.stop();
                            } else {
                                RadioPlayer.playRadioStation();

                                playStopButton.setBackgroundResource(R.drawable.btn_stop);

                                animation.start();
                            }
                        }
                    }
                }
        );

        // Steps back one station and wraps: with 5 stations, index 0 becomes 4 and index 3 becomes
        // 2.
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Configs.CURRENT_STATION_URL != null) {
                            int currentStationIndex = Configs.stationIndex;

                            if (currentStationIndex == 0) {
                                currentStationIndex = JSON.stationsArray.length() - 1;
                            } else {
                                currentStationIndex = currentStationIndex - 1;
                            }

                            // The title is reset to null before the switch, so nothing from the
                            // old station's title is left in Configs.
                            Configs.CURRENT_STATION_TITLE = null;

                            RadioPlayer.startStation(currentStationIndex);

                            // The label is read back from Configs only after startStation returns,
                            // and the cover is then requested for the new index.
                            stationName.setText(Configs.CURRENT_STATION_NAME);

                            RadioPlayer.getNewStationCover();

                            if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
                                albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                            }

                            animation.start();
                        }
                    }
                }
        );

        // Steps forward one station and wraps: with 5 stations, index 4 becomes 0 and index 1
        // becomes 2.
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Configs.CURRENT_STATION_URL != null) {
                            int currentStationIndex = Configs.stationIndex;

                            if (currentStationIndex == JSON.stationsArray.length() - 1) {
                                currentStationIndex = 0;
                            } else {
                                currentStationIndex = currentStationIndex + 1;
                            }

                            Configs.CURRENT_STATION_TITLE = null;

                            RadioPlayer.startStation(currentStationIndex);

                            stationName.setText(Configs.CURRENT_STATION_NAME);

                            RadioPlayer.getNewStationCover();

                            if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
                                albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                            }

                            animation.start();
                        }
                    }
                }
        );

        // setProgress fires onProgressChanged, which writes the value to the music stream, so this
        // button mutes playback.
        volumeMinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        volumeBar.setProgress(0);
                    }
                }
        );

        volumeMaxButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This is the same maximum given to the bar below, so the bar sits at its
                        // right end and the stream goes to full volume.
                        volumeBar.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    }
                }
        );

        try {
            // The maximum is set before the progress so the system volume is clamped against the
            // real range; the listener is attached afterwards, so this first sync does not write
            // the volume back.
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The listener ignores the fromUser flag, so changes from the buttons, the
                    // keys and the timer task all reach the system. Flags of 0 change the volume
                    // without showing the system volume panel or playing a sound.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            i,
                            0
                    );
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the stations list as a new activity; this screen is not finished
                        // here.
                        startActivity(new Intent(NowPlayingView.this, StationsView.class));
                    }
                }
        );

        updateVolume = new Timer();
        // Volume is checked at once and then every 3 seconds; the metadata task also starts at
        // once and repeats every 10 seconds.
        updateVolume.schedule(new UpdateVolumeTask(), 0, 3000);

        updateMeta = new Timer();
        updateMeta.schedule(new RadioPlayer.UpdateMetaTask(), 0, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so their tasks stop once the activity is destroyed.
        updateVolume.cancel();
        updateMeta.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            // A volume key moves the bar one step from the current system volume, and SeekBar
            // clamps the value to its range: at 0, pressing down asks for -1 and the bar stays at
            // 0. The key event is then passed on to the superclass, not consumed here.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
            }
        } catch (Error error) {
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * On API 26 and above the low-importance channel must exist before the notification is posted;
     * creating it again with the same ID does not add a second channel. A new MediaSession is made
     * on each call and its token goes into the media style.
     */
    protected void sendNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(Configs.CHANNEL_ID, Configs.APP_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(false);
            notificationChannel.setDescription(Configs.APP_SLOGAN);

            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        mediaSession = new MediaSession(this, Configs.CHANNEL_ID);

        // The builder is named in full because it comes from androidx.core, while the imported
        // NotificationCompat is the one from androidx.media that supplies the style.
        Notification notification = new androidx.core.app.NotificationCompat.Builder(this, Configs.CHANNEL_ID)
                .setContentTitle(Configs.APP_NAME)
                .setContentText(Configs.APP_SLOGAN)
                .setSmallIcon(R.drawable.ic_radio_black_24dp)
                .setChannelId(Configs.CHANNEL_ID)
                .setLargeIcon(Configs.CURRENT_STATION_BITMAP_IMAGE)
                .addAction(R.drawable.btn_previous_32, "prev", prevIntent)
                .addAction(R.drawable.btn_stop_32, "play", toggleIntent)
                .addAction(R.drawable.btn_next_32, "next", nextIntent)
                .setStyle(new NotificationCompat.DecoratedMediaCustomViewStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession(MediaSessionCompat.Token.fromToken(mediaSession.getSessionToken())))
                .build();

        // Posting under a fixed ID means a later call replaces this notification instead of adding
        // another one.
        notificationManager.notify(Configs.notificationID, notification);
    }

    // Keeps the volume bar in sync with the system music volume.
    static class UpdateVolumeTask extends TimerTask {
        @Override
        public void run() {
            // The system volume is read fresh at each step and compared with the last value
            // copied; for example, if the volume changes outside the app from 5 to 8, the next
            // tick within 3 seconds moves the bar to 8 and stores 8. Moving the bar also runs its
            // listener, which writes the same value back to the stream.
            if (currentProgress != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                currentProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
    }
}
