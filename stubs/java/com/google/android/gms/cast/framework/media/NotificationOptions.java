package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for Google Cast's NotificationOptions (Play services are not served): the activity the
 * media notification opens, made by its Builder. The stand-in shows no media notification.
 */
public final class NotificationOptions {

    public static final class Builder {

        public Builder setTargetActivityClassName(String targetActivityClassName) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
