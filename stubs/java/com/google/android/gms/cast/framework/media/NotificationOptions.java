package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for Google Cast's NotificationOptions (Play services are not served): the activity the
 * media notification opens, made by its Builder.
 */
public final class NotificationOptions {

    private final String targetActivityClassName;

    private NotificationOptions(Builder builder) {
        targetActivityClassName = builder.targetActivityClassName;
    }

    public static final class Builder {

        private String targetActivityClassName;

        public Builder setTargetActivityClassName(String targetActivityClassName) {
            this.targetActivityClassName = targetActivityClassName;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
