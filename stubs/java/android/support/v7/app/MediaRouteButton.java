package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.mediarouter.R;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the media router library's MediaRouteButton (the mediarouter AAR is not served): a
 * button that shows the remote indicator of its style (Widget.MediaRouter.MediaRouteButton under
 * Theme.MediaRouter, in stubs/res). What pressing it does is set by whoever sets it up, as
 * CastButtonFactory does.
 */
public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.Theme_MediaRouter), attrs, R.attr.mediaRouteButtonStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        setRemoteIndicatorDrawable(array.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable));
        array.recycle();
    }

    public void setRemoteIndicatorDrawable(Drawable remoteIndicator) {
        setImageDrawable(remoteIndicator);
    }
}
