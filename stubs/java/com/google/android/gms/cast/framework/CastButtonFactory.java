package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for Google Cast's CastButtonFactory (Play services are not served): it ties a
 * media-route button, or the one a menu item's MediaRouteActionProvider makes, to the
 * application's Cast sessions. Pressing such a button starts a session with the stand-in receiver
 * when none is in progress.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setOnClickListener(new StartSessionListener(context));
    }

    /** Sets up the MediaRouteActionProvider of the menu's item and answers that item. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem menuItem = menu.findItem(menuResourceId);
        if (menuItem == null) {
            throw new IllegalArgumentException("The menu has no item with the id " + menuResourceId);
        }
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(menuItem);
        if (!(actionProvider instanceof MediaRouteActionProvider)) {
            throw new IllegalArgumentException("The menu item's action provider is no MediaRouteActionProvider");
        }
        ((MediaRouteActionProvider) actionProvider).setButtonClickListener(new StartSessionListener(context));
        return menuItem;
    }

    private static final class StartSessionListener implements View.OnClickListener {

        private final Context context;

        StartSessionListener(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onClick(View view) {
            CastContext.getSharedInstance(context).getSessionManager().startSession();
        }
    }
}
