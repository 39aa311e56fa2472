/*
 * Shows the list of radio stations loaded through JSON.getStations and lets the user start one. It
 * also shows a now-playing strip and a menu with about and website dialogs. The strip widgets and
 * the list live in static fields that RadioPlayer reads and updates. For that reason onCreate
 * assigns them, together with the playing animation, before it calls updateMetadataStationsView.
 * Tapping a row, or tapping the strip or play icon once a station is chosen, calls
 * RadioPlayer.startStation and opens NowPlayingView. Pull-to-refresh repeats the station request.
 */
package com.selvolix.onradio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsView extends AppCompatActivity
{
    /**
     * Taken from nowPlayingBar's background. RadioPlayer reassigns it when it swaps that
     * background, and stops it when no stream is prepared.
     */
    public static AnimationDrawable playingAnimation;

    public static SwipeRefreshLayout swipeContainer;
    public static ListView stationsListView;

    /**
     * While this is null, RadioPlayer.updateMetadataStationsView skips all its work.
     */
    public static TextView nowPlaying;
    TextView appName;

    ImageButton popUpMenu;
    public static ImageButton isPlaying;

    public static ImageView nowPlayingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.stations_view );

        this.getSupportActionBar().hide();
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        appName = findViewById( R.id.appName );
        popUpMenu = findViewById( R.id.popUpMenu );

        isPlaying = findViewById(R.id.isPlaying);
        nowPlaying = findViewById( R.id.nowPlaying );
        nowPlayingBar = findViewById( R.id.nowPlayingBar );

        swipeContainer  = findViewById(R.id.swipeContainer);
        stationsListView    = findViewById(R.id.stationsListView);

        appName.setText(   Configs.APP_NAME );
        // Needed before the call below: when no stream is prepared, updateMetadataStationsView
        // stops playingAnimation and would otherwise meet a null field on first launch.
        nowPlayingBar.setBackgroundResource(R.drawable.now_playing);
        playingAnimation = (AnimationDrawable) nowPlayingBar.getBackground();

        // Brings the strip in line with the player immediately, for example when the screen is
        // recreated while a station still plays.
        RadioPlayer.updateMetadataStationsView();
        showStations();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh repeats the full station request; the spinner is cleared in its
                // callback.
                showStations();
            }
        });

        nowPlaying.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps are ignored while stationIndex is -1.
                if( Configs.stationIndex != -1 )
                {
                    // Given the same index, startStation does nothing, so this only opens the
                    // now-playing screen and leaves the stream running.
                    RadioPlayer.startStation(  Configs.stationIndex  );
                    startActivity(new Intent(StationsView.this, NowPlayingView.class));
                }
            }
        });

        isPlaying.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if( Configs.stationIndex != -1 )
                {
                    RadioPlayer.startStation(  Configs.stationIndex  );
                    startActivity(new Intent(StationsView.this, NowPlayingView.class));
                }
            }
        });

        popUpMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // custom dialog
                final Dialog dialog = new Dialog(StationsView.this, R.style.dialog);

                // A full-screen custom dialog holding the about and website entries; it is
                // cancelable, so back closes it.
                dialog.setContentView(R.layout.pop_up_menu_view);
                dialog.setTitle(Configs.APP_NAME);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                ImageButton buttonClose = dialog.findViewById(R.id.buttonClose);
                Button aboutButton =  dialog.findViewById(R.id.aboutView);
                Button websiteButton =  dialog.findViewById(R.id.website);
                TextView websiteUrl = dialog.findViewById(R.id.url);

                aboutButton.setText(Configs.ABOUT_TEXT);
                websiteButton.setText(Configs.WEBSITE_TEXT);
                websiteUrl.setText(Configs.WEB_URL);

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                websiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Hands Configs.WEB_URL to whichever app handles ACTION_VIEW for it.
                        Intent myWebActivity = new Intent(Intent.ACTION_VIEW);
                        myWebActivity.setData(Uri.parse(Configs.WEB_URL));
                        startActivity(myWebActivity);
                    }
                });


                aboutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // custom dialog
                        final Dialog aboutView = new Dialog(StationsView.this, R.style.dialog );

                        // Opens on top of the menu dialog, which stays open behind it.
                        aboutView.setContentView(R.layout.about_view);
                        aboutView.setTitle(Configs.APP_NAME);
                        aboutView.setCancelable(true);
                        aboutView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        TextView appName    = aboutView.findViewById(R.id.appName);
                        TextView appSlogan  = aboutView.findViewById(R.id.appSlogan);
                        TextView imprint    = aboutView.findViewById(R.id.imprint);
                        TextView okayButton = aboutView.findViewById(R.id.okayButton);

                        appName.setText(  Configs.APP_NAME );
                        appSlogan.setText(  Configs.APP_SLOGAN );
                        imprint.setText( Configs.APP_IMPRINT );
                        okayButton.setText( Configs.OKAY_TEXT );

                        // Lets a long imprint text scroll inside its TextView.
                        imprint.setMovementMethod( new ScrollingMovementMethod() );

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                aboutView.dismiss();
                            }
                        });

                        aboutView.show();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * On success JSON.stationsArray holds the stations and a new adapter is set; on failure the
     * previous adapter stays. In both cases the refresh spinner is stopped.
     */
    void showStations()
    {
        JSON.getStations( StationsView.this, new JSON.VolleyCallback()
        {
            @Override
            public void onSuccess(Boolean result)
            {

                // Reads every row straight from the static JSON.stationsArray, so the rows it
                // shows follow whatever that array holds.
                class ListAdapter extends BaseAdapter
                {
                    private Context context ;

                    ListAdapter( Context context, JSONArray jsonArray )
                    {
                        this.context    = context;
                    }

                    @Override
                    public int getCount() {
                        return JSON.stationsArray.length();
                    }

                    @Override
                    public Object getItem(int position)
                    {
                        try
                        {
                            // A JSONException is logged and the row is reported as null.
                            return JSON.stationsArray.getJSONObject(position);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public long getItemId(int position) {
                        // The position doubles as the row id.
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent)
                    {
                        View view = convertView;

                        // A recycled row view is reused as it is; only a missing one is inflated.
                        if (convertView== null) {

                            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            view = layoutInflater.inflate(R.layout.stations_list, null);
                        }

                        try
                        {
                            final JSONObject jsonObject = JSON.stationsArray.getJSONObject(position);

                            CardView cardView = view.findViewById(R.id.card_view);
                            ImageView imageView = view.findViewById(R.id.stationImage);
                            TextView nameView = view.findViewById(R.id.stationName);
                            TextView descView = view.findViewById(R.id.stationDesc);

                            // Each bind starts an asynchronous icon download into this row's
                            // ImageView.
                            StationIcon.getImage getImage = new StationIcon.getImage(imageView);
                            getImage.execute(jsonObject.getString( Configs.STATION_IMAGEURL ));

                            nameView.setText(jsonObject.getString( Configs.STATION_NAME));
                            descView.setText(jsonObject.getString( Configs.STATION_DESC));

                            // Odd positions get the dark background, so rows alternate: 0 and 2
                            // keep the layout colour, while 1 and 3 turn dark.
                            if( position % 2 == 1 )
                                cardView.setBackgroundColor(Color.parseColor( Configs.COLOR_PRIMARY_DARK ));

                            cardView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    // position is captured final, so the listener starts the
                                    // station this row was bound to.
                                    RadioPlayer.startStation(  position  );
                                    startActivity(new Intent(StationsView.this, NowPlayingView.class));
                                }
                            });
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        return view;
                    }

                }

                // A false result leaves the existing list in place.
                if( result )
                    stationsListView.setAdapter( new ListAdapter( StationsView.this, JSON.stationsArray ) );
                swipeContainer.setRefreshing(false);

            }

        });

    }
}
