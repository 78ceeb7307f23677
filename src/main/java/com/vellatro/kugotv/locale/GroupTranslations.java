/*
 * Maps group names to display names for the user's language. One table per language code is filled
 * once, when the class loads. translateGroupName picks a table by the locale's lowercased
 * language. It returns the input name unchanged whenever either the language or the name has no
 * entry.
 */
package com.vellatro.kugotv.locale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class GroupTranslations {

    /**
     * Maps a language code to a map from incoming group name to display label. The keys mix
     * English and non-English names, and several keys in one table can share a label.
     */
    private static final Map<String, Map<String, String>> GROUP_TRANSLATIONS;
    static {
        GROUP_TRANSLATIONS = new HashMap<>();

        final Map<String, String> englishTranslations = new HashMap<>();
        // In English this key is shown as "All channels", not under its own wording.
        englishTranslations.put("Domestic channels", "All channels");
        englishTranslations.put("Sport", "Sport");
        englishTranslations.put("Children", "Children");
        englishTranslations.put("Music", "Music");
        englishTranslations.put("Movie", "Movie");
        englishTranslations.put("Documentaries", "Documentaries");
        englishTranslations.put("Foreign channels", "Foreign channels");
        englishTranslations.put("Adult", "Adult");
        englishTranslations.put("Domaći filmovi", "All movies");
        englishTranslations.put("Strani filmovi", "Foreign");
        englishTranslations.put("Filmovi za odrasle", "Adult");
        englishTranslations.put("Info", "News");
        GROUP_TRANSLATIONS.put("en", englishTranslations);

        final Map<String, String> albanianTranslations = new HashMap<>();
        albanianTranslations.put("Domestic channels", "Të gjitha Kanalet");
        albanianTranslations.put("Sport", "Sport");
        albanianTranslations.put("Children", "Kanale për fëmijë");
        albanianTranslations.put("Music", "Muzikë");
        albanianTranslations.put("Movie", "Filma");
        albanianTranslations.put("Documentaries", "Dokumentarë");
        albanianTranslations.put("Foreign channels", "Kanale të Huaja");
        albanianTranslations.put("Adult", "Për të Rritur");
        albanianTranslations.put("Domaći filmovi", "Filma Vendorë");
        albanianTranslations.put("Strani filmovi", "Filma të Huaj");
        albanianTranslations.put("Filmovi za odrasle", "Filma për të Rritur");
        albanianTranslations.put("Info", "Lajme");
        GROUP_TRANSLATIONS.put("sq", albanianTranslations);
        // Both codes point to the same map instance, so a change to albanianTranslations affects
        // both.
        GROUP_TRANSLATIONS.put("al", albanianTranslations);
    }

    public static String translateGroupName(String name, Locale locale) {
        // Lowercased so that a code such as "SQ" still finds the "sq" table.
        String language = locale.getLanguage().toLowerCase();
        if (!GROUP_TRANSLATIONS.containsKey(language)) {
            // A language with no table, such as "de", shows every name unchanged.
            return name;
        }

        Map<String, String> translations = GROUP_TRANSLATIONS.get(language);
        if (translations.containsKey(name)) {
            return translations.get(name);
        } else {
            // An unknown group name passes through as given, so a new group still displays, just
            // untranslated.
            return name;
        }
    }
}
