/*
 * Supplies the Cast framework's configuration. The receiver application id comes from a string
 * resource, and the media notification's tap target and the expanded controller both point to
 * ExpandedControlsActivity.
 */
package com.vellatro.kugotv.exo.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.vellatro.kugotv.R;

import java.util.List;

public class CustomCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the cast media notification opens ExpandedControlsActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // The receiver id resource decides which receiver app the Cast device loads when a session
        // starts.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.receiver_app_id))
                .setCastMediaOptions(castMediaOptions)
                .build();
    }

    /**
     * No session providers are supplied beyond the Cast framework's own.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
