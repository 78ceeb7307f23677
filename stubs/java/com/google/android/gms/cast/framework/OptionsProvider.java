package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for Google Cast's OptionsProvider (Play services are not served): the class the
 * manifest names under OPTIONS_PROVIDER_CLASS_NAME, which CastContext asks for its options.
 */
public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
