package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's SessionProvider (Play services are not served). Only the type that
 * OptionsProvider.getAdditionalSessionProviders names; the stand-in has only Cast sessions.
 */
public abstract class SessionProvider {
}
