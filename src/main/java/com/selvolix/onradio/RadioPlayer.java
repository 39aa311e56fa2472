/*
 * Drives one shared MediaPlayer for the selected radio station and pushes its state to the
 * stations list, the now-playing screen, the album art and a media notification. setCurrentStation
 * copies a station's fields from JSON.stationsArray into static Configs fields. playRadioStation
 * then builds a fresh player that streams Configs.CURRENT_STATION_URL. Three static flags record
 * whether the player is prepared, paused or stopped, and each view-update method reads them to
 * choose what to show. UpdateMetaTask polls the stream title off the main thread and posts
 * updateMetadata back to the main looper, which refreshes whichever of those views currently
 * exist.
 */
package com.selvolix.onradio;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.media.app.NotificationCompat;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayer
{
    /**
     * Null until the first playRadioStation call; that method releases any earlier instance and
     * assigns a new one each time it runs.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Only the prepared listener sets this true, and each playRadioStation call resets it to
     * false. stopPlayer and pausePlayer leave it true, so the views can tell a stopped or paused
     * stream from one that is still loading.
     */
    public static Boolean playerPrepared = false;
    public static Boolean playerPaused = true;
    public static Boolean playerStopped = true;


    /**
     * Does nothing when index already equals Configs.stationIndex, so picking the current station
     * neither restarts the stream nor clears its title. Otherwise the old title is cleared first
     * so the views do not attach it to the new station.
     */
    public static void startStation(int index)
    {
        if( Configs.stationIndex != index )
        {
            Configs.CURRENT_STATION_TITLE = null;
            setCurrentStation( index );
            playRadioStation();
        }
    }

    /**
     * Clearing the last fetched title means the next title seen while playing differs from it, so
     * updateAlbumArt fetches cover art again. The null check covers a stop before any station has
     * played.
     */
    public static void stopPlayer()
    {
        playerStopped = true;

        if (mediaPlayer != null)
            mediaPlayer.stop();

        Configs.CURRENT_STATION_LAST_TITLE = "";
    }

    /**
     * Calls pause with no null check, so it must only run after playRadioStation has created a
     * player; like stopPlayer it clears the last title so cover art is fetched again.
     */
    public static void pausePlayer()
    {
        playerPaused = true;

        mediaPlayer.pause();

        Configs.CURRENT_STATION_LAST_TITLE = "";
    }

    /**
     * setCurrentStation must run first so the URL belongs to the intended station. Preparation is
     * asynchronous, so this returns before playback starts and the flags change only in the
     * prepared callback.
     */
    static void playRadioStation()
    {
        // Cleared first so that any metadata refresh made while the new stream loads shows the
        // unprepared state instead of the old station's.
        playerPrepared = false;

        if (mediaPlayer != null)
        {
            // Frees the previous player's resources before the field is pointed at a new instance.
            mediaPlayer.release();

            playerStopped = true;
        }

        // create new mediaPlayer instance
        mediaPlayer = new MediaPlayer();

        try
        {
            mediaPlayer.reset();

            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType( AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());

            mediaPlayer.setDataSource( Configs.CURRENT_STATION_URL );
            // Returns at once; the listener below is what starts playback when preparation
            // completes.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(final MediaPlayer mediaPlayer)
                {
                // The flags are set before updateMetadata so every view it refreshes reads the
                // playing state.
                mediaPlayer.start();

                playerPrepared   = true;
                playerStopped    = false;
                playerPaused     = false;

                updateMetadata();
                }
            });
        }
        catch (IllegalStateException | IOException e)
        {
            // On failure playerPrepared stays false, so the views keep their unprepared look.
            e.printStackTrace();
        }
    }

    /**
     * Copies five fields of the station at index into Configs. A missing key throws JSONException,
     * which is only logged. In that case stationIndex already holds the new index, and fields
     * before the failing key are updated while those after it keep the previous station's values.
     */
    static void setCurrentStation(int index)
    {
        Configs.stationIndex = index;

        try {
            JSONObject jsonObject = JSON.stationsArray.getJSONObject( Configs.stationIndex );

            Configs.CURRENT_STATION_NAME        = jsonObject.getString( Configs.STATION_NAME );
            Configs.CURRENT_STATION_URL         = jsonObject.getString( Configs.STATION_URL );
            Configs.CURRENT_STATION_DESC        = jsonObject.getString( Configs.STATION_DESC );
            Configs.CURRENT_STATION_IMAGEURL    = jsonObject.getString( Configs.STATION_IMAGEURL );
            Configs.CURRENT_STATION_LONGDESC    = jsonObject.getString( Configs.STATION_LONGDESC );

            // Views are refreshed here only if a stream was already prepared; otherwise the
            // prepared listener refreshes them.
            if ( playerPrepared )
            {
                updateMetadata();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each callee checks whether its own view or manager exists, so this can run whether or not
     * those screens have been created.
     */
    static void updateMetadata()
    {
        updateMetadataNowPlayingView();
        updateMetadataStationsView();

        updateAlbumArt();

        updateNotify();
    }

    /**
     * Unprepared shows a hidden play icon and still bars. Prepared and playing shows animated
     * bars, plus the live title when one is known. Prepared but paused or stopped shows still bars
     * with the prepared text.
     */
    static void updateMetadataStationsView()
    {
        String nowPlayingText = Configs.NOW_PLAYING_TEXT_DEFAULT;

        if ( StationsView.nowPlaying != null )
        {

            // The accent colour is the default and is replaced by the primary colour once a stream
            // is prepared.
            StationsView.nowPlaying.setTextColor(Color.parseColor( Configs.COLOR_PRIMARY_ACCENT ));

            if (playerPrepared)
            {
                StationsView.isPlaying.setVisibility(ImageButton.VISIBLE);

                StationsView.nowPlayingBar.setBackgroundResource(R.drawable.now_playing);
                // The background has to be read again after setBackgroundResource, because the new
                // drawable replaces the one playingAnimation held.
                StationsView.playingAnimation = (AnimationDrawable) StationsView.nowPlayingBar.getBackground();
                StationsView.playingAnimation.start();

                StationsView.nowPlaying.setTextColor(Color.parseColor( Configs.COLOR_PRIMARY ));
                nowPlayingText = Configs.CURRENT_STATION_NAME + ": " + Configs.NOW_PLAYING_PREPARED_TEXT_DEFAULT;

                if (playerPaused || playerStopped)
                {
                    StationsView.playingAnimation.stop();
                    StationsView.nowPlayingBar.setBackgroundResource(R.drawable.now_playing_bars);
                }
                else
                {
                    if (Configs.CURRENT_STATION_TITLE != null)
                        nowPlayingText = Configs.CURRENT_STATION_NAME + ": " + Configs.CURRENT_STATION_TITLE;
                }

            }
            else
            {
                StationsView.isPlaying.setVisibility(ImageButton.GONE);
                // Relies on StationsView.onCreate having assigned playingAnimation before its
                // first call.
                StationsView.playingAnimation.stop();
                StationsView.nowPlayingBar.setBackgroundResource(R.drawable.now_playing_bars);
            }

            StationsView.nowPlaying.setText(nowPlayingText);
        }
    }

    /**
     * Public copies of the last computed texts; they are written even when the now-playing views
     * do not exist.
     */
    public static String songNameText;
    public static String artistNameText;


    /**
     * Before preparation this shows the loading text; once prepared it shows the paused or stopped
     * text. While playing it shows the station name and description, unless the stream title can
     * be split at a dash. Paused is checked before stopped, so a player that is both shows the
     * paused text.
     */
    static void updateMetadataNowPlayingView()
    {
        songNameText    = Configs.LOADING_STATION_TEXT_DEFAUT;
        artistNameText  = Configs.CURRENT_STATION_NAME;

        if( playerPrepared )
        {
            artistNameText = Configs.CURRENT_STATION_NAME;

            if (playerPaused)
                songNameText = Configs.PLAYER_PAUSED_TEXT_DEFAULT;
            else if (playerStopped)
                songNameText = Configs.PLAYER_STOPPED_TEXT_DEFAULT;
            else
            {
                songNameText    = Configs.CURRENT_STATION_NAME;
                artistNameText   = Configs.CURRENT_STATION_DESC;

                if( Configs.CURRENT_STATION_TITLE != null )
                {
                    // The dash must be at index 2 or later, so "A-B" (dash at 1) keeps the station
                    // name. For "AB - Song" the dash is at 3, which gives song " Song" and artist
                    // "AB " with the spaces kept.
                    if ( Configs.CURRENT_STATION_TITLE.indexOf("-") > 1 )
                    {
                        songNameText    = Configs.CURRENT_STATION_TITLE.substring(
                                Configs.CURRENT_STATION_TITLE.indexOf("-") + 1 );

                        artistNameText  = Configs.CURRENT_STATION_TITLE.substring(
                                0, Configs.CURRENT_STATION_TITLE.indexOf("-")   );
                    }
                }

            }
        }

        // A non-null songName is taken to mean the whole now-playing screen, including artistName,
        // has been set up.
        if( NowPlayingView.songName != null )
        {
            NowPlayingView.songName.setText( songNameText );
            NowPlayingView.artistName.setText( artistNameText );
        }

    }

    /**
     * Fetches art only while actually playing with a known title, and only when that title differs
     * from the last one fetched. A repeated title just reapplies the cached cover. When paused,
     * stopped or with no title, nothing changes.
     */
    static void updateAlbumArt()
    {
        if( NowPlayingView.albumArt != null )
        {
            if( playerPrepared && !playerPaused && !playerStopped && Configs.CURRENT_STATION_TITLE != null )
            {
                if( ! Configs.CURRENT_STATION_TITLE.equals( Configs.CURRENT_STATION_LAST_TITLE ) )
                {
                    JSON.getAlbumArtURL( NowPlayingView.context, new JSON.VolleyCallback() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // Recorded when the lookup succeeds, before the image download, so
                            // later polls with the same title reuse CURRENT_STATION_BITMAP_COVER
                            // instead of looking the art up again.
                            Configs.CURRENT_STATION_LAST_TITLE = Configs.CURRENT_STATION_TITLE;

                            StationIcon.getImage getImage = new StationIcon.getImage(NowPlayingView.albumArt) {
                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    // A failed download replaces the previous song's art with the
                                    // station's own image.
                                    if(bitmap!= null)
                                    {
                                        Configs.CURRENT_STATION_BITMAP_COVER = bitmap;
                                        NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_COVER);

                                        final Animation shake = AnimationUtils.loadAnimation(NowPlayingView.context, R.anim.shake);
                                        NowPlayingView.albumArt.startAnimation(shake);
                                    }
                                    else
                                    {
                                        Configs.CURRENT_STATION_BITMAP_COVER = Configs.CURRENT_STATION_BITMAP_IMAGE;
                                        NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                                    }
                                }
                            };
                            // When JSON.albumArtwork is null no download starts, and the album
                            // view keeps what it showed.
                            if (JSON.albumArtwork != null)
                            {
                                getImage.execute( JSON.albumArtwork );
                            }

                        }
                    } );
                }
                else
                {
                    NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_COVER);
                }
            }
        }
    }

    /**
     * Posts nothing until a stream is prepared. The text is the station description unless the
     * stream is playing with a known title. A stopped player gets a play action and any other
     * prepared state gets a stop action; both use the same toggle intent, and all three actions
     * show in the compact view.
     */
    static void updateNotify()
    {
        if( NowPlayingView.notificationManager != null )
        {
            String title = Configs.CURRENT_STATION_NAME;
            String text = Configs.CURRENT_STATION_DESC;

            if( playerPrepared )
            {
                if (!playerPaused && !playerStopped && Configs.CURRENT_STATION_TITLE != null)
                    text = Configs.CURRENT_STATION_TITLE;

                // Both branches notify with the same Configs.notificationID, so each call replaces
                // the shown notification rather than adding another.
                if ( playerStopped )
                {
                    // Notification
                    Notification notification = new androidx.core.app.NotificationCompat.Builder( NowPlayingView.context, Configs.CHANNEL_ID )

                            .setContentTitle( title )
                            .setContentText( text )
                            .setSmallIcon( R.drawable.ic_radio_black_24dp )
                            .setChannelId( Configs.CHANNEL_ID )

                            // stopped
                            .setLargeIcon( Configs.CURRENT_STATION_BITMAP_COVER )
                            .addAction(R.drawable.btn_previous_32, "prev", NowPlayingView.prevIntent)
                            .addAction(R.drawable.btn_play_32, "play", NowPlayingView.toggleIntent)
                            .addAction(R.drawable.btn_next_32, "next", NowPlayingView.nextIntent)
                            .setStyle(new NotificationCompat.DecoratedMediaCustomViewStyle()
                                    .setShowActionsInCompactView(0, 1, 2)
                                    .setMediaSession(MediaSessionCompat.Token.fromToken(NowPlayingView.mediaSession.getSessionToken())))
                            .build();

                    // send notification
                    NowPlayingView.notificationManager.notify(Configs.notificationID, notification);
                }
                else
                {
                    // Notification
                    Notification notification = new androidx.core.app.NotificationCompat.Builder( NowPlayingView.context,  Configs.CHANNEL_ID  )

                            .setContentTitle( title )
                            .setContentText( text )
                            .setSmallIcon(R.drawable.ic_radio_black_24dp )
                            .setChannelId(Configs.CHANNEL_ID)

                            // playing
                            .setLargeIcon(Configs.CURRENT_STATION_BITMAP_COVER)
                            .addAction(R.drawable.btn_previous_32, "prev", NowPlayingView.prevIntent)
                            .addAction(R.drawable.btn_stop_32, "stop", NowPlayingView.toggleIntent)
                            .addAction(R.drawable.btn_next_32, "next", NowPlayingView.nextIntent)
                            .setStyle(new NotificationCompat.DecoratedMediaCustomViewStyle()
                                    .setShowActionsInCompactView(0, 1, 2)
                                    .setMediaSession(MediaSessionCompat.Token.fromToken(NowPlayingView.mediaSession.getSessionToken())))
                            .build();

                    // send notification
                    NowPlayingView.notificationManager.notify(Configs.notificationID, notification);
                }

            }
        }
    }

    /**
     * Downloads the current station's image into the album view, stores it as both station image
     * and cover, then rebuilds the notification with it. A failed download leaves the station
     * image null.
     */
    public static void getNewStationCover()
    {
        if( NowPlayingView.albumArt != null )
        {

            // Cleared first so that code reading it before the download completes does not get the
            // previous station's picture.
            Configs.CURRENT_STATION_BITMAP_IMAGE = null;

            StationIcon.getImage getImage = new StationIcon.getImage(NowPlayingView.albumArt) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if(bitmap!= null)
                    {
                        Configs.CURRENT_STATION_BITMAP_IMAGE = bitmap;
                        Configs.CURRENT_STATION_BITMAP_COVER = bitmap;

                        NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                        updateNotify();
                    }
                }
            };

            getImage.execute(Configs.CURRENT_STATION_IMAGEURL);
        }
    }

    /**
     * Replaced on every poll that runs while a stream is playing.
     */
    public static MetaData streamMeta;
    /**
     * Runs on a Timer thread, so the network read happens there. The view refresh is posted to the
     * main looper, where Android views must be touched. It does work only while a stream is
     * prepared and neither paused nor stopped.
     */
    static class UpdateMetaTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (playerPrepared && !playerPaused && !playerStopped )
            {
                try
                {
                    streamMeta = new MetaData();

                    // Written here off the main thread and read later by updateMetadata on the
                    // main thread.
                    Configs.CURRENT_STATION_TITLE = streamMeta.getStreamTitle();

                    Handler handler = new Handler(  Looper.getMainLooper()  );

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateMetadata();
                        }
                    });

                } catch (MalformedURLException e)
                {
                    // A failed read is only logged; the title keeps its previous value until the
                    // next run.
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

}
