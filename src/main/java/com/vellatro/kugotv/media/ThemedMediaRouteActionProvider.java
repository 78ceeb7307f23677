/*
 * Extends the support media-route action provider so that every route button it hands out shows a
 * white-tinted remote indicator. Both the creation hook and the getter pass the button through the
 * same tinting step. That step builds a fresh indicator drawable from the MediaRouter theme each
 * time and installs it on the button.
 */
package com.vellatro.kugotv.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.mediarouter.R;
import android.support.v7.view.ContextThemeWrapper;

public class ThemedMediaRouteActionProvider extends MediaRouteActionProvider {

    public ThemedMediaRouteActionProvider(final Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        final MediaRouteButton mediaRouteButton = super.onCreateMediaRouteButton();
        colorWorkaroundForCastIcon(mediaRouteButton);
        return mediaRouteButton;
    }

    @Nullable
    @Override
    public MediaRouteButton getMediaRouteButton() {
        // May be null before any button exists; the helper returns early on null.
        final MediaRouteButton mediaRouteButton = super.getMediaRouteButton();
        colorWorkaroundForCastIcon(mediaRouteButton);
        return mediaRouteButton;
    }

    private void colorWorkaroundForCastIcon(final MediaRouteButton button) {
        if (button == null) {
            return;
        }

        // Attributes are resolved against the app's MediaRouter theme and its button style
        // attribute, not the current context theme, so the indicator drawable comes from that
        // style.
        final TypedArray remoteIndicatorArray = new ContextThemeWrapper(getContext(), com.vellatro.kugotv.R.style.Theme_MediaRouter).obtainStyledAttributes(
                null,
                R.styleable.MediaRouteButton,
                com.vellatro.kugotv.R.attr.mediaRouteButtonStyle,
                0
        );
        final Drawable remoteIndicatorDrawable = remoteIndicatorArray.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        // Recycled right after the drawable is read; the TypedArray must not be used after this.
        remoteIndicatorArray.recycle();
        DrawableCompat.setTint(remoteIndicatorDrawable, getContext().getResources().getColor(android.R.color.white));
        // Copies the button's current drawable state, such as pressed or focused, so the new
        // drawable shows the matching state at once instead of its default.
        remoteIndicatorDrawable.setState(button.getDrawableState());
        button.setRemoteIndicatorDrawable(remoteIndicatorDrawable);
    }
}
