/*
 * Shows a full-screen advertisement image taken from the first message of the NotificationResponse
 * in the launching intent's "messages" extra, and offers a close button that leads to the main
 * screen. The image loads asynchronously through the shared ImageLoader with default display
 * options. The extra must be present and hold at least one message by the time onCreate reaches
 * the image step.
 */
package com.vellatro.kugotv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.client.NotificationResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdvertisementActivity extends AppBaseActivity {

    public static final String INTENT_FILTER_ACTION = AdvertisementActivity.class.getCanonicalName() + ".DISPLAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        FloatingActionButton closeButton = (FloatingActionButton) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the task and starting a new one leaves MainActivity as the only screen,
                // so back navigation cannot return here; finish() also removes this activity
                // explicitly.
                Intent mainIntent = new Intent(MainActivity.INTENT_FILTER_ACTION);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        NotificationResponse response = (NotificationResponse) bundle.getSerializable("messages");

        ImageView advertImage = (ImageView) findViewById(R.id.advertisementImage);
        ImageLoader.getInstance().displayImage(response.getMessages().get(0).getImageUrl(), advertImage, new DisplayImageOptions.Builder()
                .build());
    }

}
