package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

/**
 * Stand-in for the media router library's MediaRouteActionProvider (the mediarouter AAR is not
 * served): a menu item's action provider whose view is a MediaRouteButton. setButtonClickListener
 * is the stand-in's own: what its button does when pressed.
 */
public class MediaRouteActionProvider extends ActionProvider {

    private MediaRouteButton button;
    private View.OnClickListener buttonClickListener;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        if (button != null) {
            button.setOnClickListener(buttonClickListener);
        }
    }

    @Override
    public View onCreateActionView() {
        button = onCreateMediaRouteButton();
        button.setOnClickListener(buttonClickListener);
        return button;
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    /** The button of the last onCreateActionView, or null before it. */
    public MediaRouteButton getMediaRouteButton() {
        return button;
    }
}
