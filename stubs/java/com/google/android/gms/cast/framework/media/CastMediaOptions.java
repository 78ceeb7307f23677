package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for Google Cast's CastMediaOptions (Play services are not served): the media
 * notification and the expanded controller activity, made by its Builder. The stand-in receiver
 * reads neither.
 */
public final class CastMediaOptions {

    public static final class Builder {

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String expandedControllerActivityClassName) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
