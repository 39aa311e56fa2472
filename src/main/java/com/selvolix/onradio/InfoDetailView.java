/*
 * Shows the details of the currently selected station and leads back to the player screen. In
 * onCreate it reads the name, short and long description and image from static Configs fields into
 * the views, so later changes to Configs do not update an open screen. The back and okay buttons
 * do the same thing: each starts NowPlayingView.
 */
package com.selvolix.onradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InfoDetailView extends AppCompatActivity {
    TextView stationViewName;
    TextView stationNameLabel;
    TextView stationDescLabel;
    TextView stationLongDescLabel;
    ImageView stationImageView;
    ImageButton backButton;
    TextView okayButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_detail_view);
        // The result is used without a null check, so the activity theme must provide an action
        // bar.
        getSupportActionBar().hide();
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        stationViewName = findViewById(R.id.stationViewName);
        stationNameLabel = findViewById(R.id.stationNameLabel);
        stationDescLabel = findViewById(R.id.stationDescLabel);
        stationLongDescLabel = findViewById(R.id.stationLongDescLabel);
        stationImageView = findViewById(R.id.stationImageView);
        backButton = findViewById(R.id.backButton);
        okayButton = findViewById(R.id.okayButton);

        // The name fills both the header and the label; TextView shows a null description as empty
        // text.
        stationViewName.setText(Configs.CURRENT_STATION_NAME);
        stationNameLabel.setText(Configs.CURRENT_STATION_NAME);
        stationDescLabel.setText(Configs.CURRENT_STATION_DESC);
        stationLongDescLabel.setText(Configs.CURRENT_STATION_LONGDESC);
        okayButton.setText(Configs.OKAY_TEXT);
        // Without a bitmap the image view keeps whatever the layout gives it.
        if (Configs.CURRENT_STATION_BITMAP_IMAGE != null) {
            stationImageView.setImageBitmap(Configs.CURRENT_STATION_BITMAP_IMAGE);
        }

        // This starts a new NowPlayingView and does not call finish(), so this activity is not
        // closed here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoDetailView.this, NowPlayingView.class);
                startActivity(intent);
            }
        });

        // Same navigation as the back button.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoDetailView.this, NowPlayingView.class);
                startActivity(intent);
            }
        });
    }
}
