package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for Google Cast's CastMediaOptions (Play services are not served): the media
 * notification and the expanded controller activity, made by its Builder.
 */
public final class CastMediaOptions {

    private final NotificationOptions notificationOptions;
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(Builder builder) {
        notificationOptions = builder.notificationOptions;
        expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public static final class Builder {

        private NotificationOptions notificationOptions;
        private String expandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String expandedControllerActivityClassName) {
            this.expandedControllerActivityClassName = expandedControllerActivityClassName;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
