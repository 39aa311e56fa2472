/*
 * Handles the notification's toggle, next and previous broadcasts by driving RadioPlayer and
 * updating the now-playing screen's static views directly. Every action is ignored until a station
 * URL has been set.
 */
package com.selvolix.onradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Toggle goes by the player's own isPlaying rather than the RadioPlayer flags, so a stream
        // that is still preparing counts as not playing and a tap restarts it.
        if (intent.getAction().equals(Configs.TOGGLE_ACTION))
        {

            if( Configs.CURRENT_STATION_URL!= null )
            {
                if (RadioPlayer.mediaPlayer.isPlaying()) {
                    RadioPlayer.stopPlayer();

                    NowPlayingView.playStopButton.setBackgroundResource(R.drawable.btn_play);

                    // Swaps the song cover back to the station image, if one has been loaded.
                    if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
                        NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                    }

                    NowPlayingView.animation.stop();
                } else {
                    RadioPlayer.playRadioStation();

                    NowPlayingView.playStopButton.setBackgroundResource(R.drawable.btn_stop);
                    NowPlayingView.animation.start();
                }
            }
        }
        else if (intent.getAction().equals(Configs.NEXT_ACTION))
        {
            if( Configs.CURRENT_STATION_URL!= null )
            {
                // Wraps forward: with five stations, index 4 goes to 0; any other index moves up
                // by one.
                int index = Configs.stationIndex;

                if (index == JSON.stationsArray.length() - 1)
                    index = 0;
                else
                    index++;

                // startStation does nothing when the new index equals the current one, which is
                // what happens with a single station.
                RadioPlayer.startStation(index);

                NowPlayingView.stationName.setText(Configs.CURRENT_STATION_NAME);
                // The new station's picture is applied later by the download callback inside
                // getNewStationCover.
                RadioPlayer.getNewStationCover();

                if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
                    NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                }

                NowPlayingView.animation.start();
            }
        }
        else if (intent.getAction().equals(Configs.PREV_ACTION))
        {
            if( Configs.CURRENT_STATION_URL!= null )
            {
                int index = Configs.stationIndex;

                // Wraps backward: from 0 to the last index, for example 4 with five stations.
                if (index == 0)
                    index = JSON.stationsArray.length() - 1;
                else
                    index--;

                RadioPlayer.startStation(index);

                NowPlayingView.stationName.setText(Configs.CURRENT_STATION_NAME);
                RadioPlayer.getNewStationCover();

                if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
                    NowPlayingView.albumArt.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
                }

                NowPlayingView.animation.start();
            }
        }
    }
}
