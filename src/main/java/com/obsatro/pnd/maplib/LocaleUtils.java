package com.obsatro.pnd.maplib;

import java.util.Locale;

/**
 * Locale helpers.
 */
final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * @return The BCP 47 language tag of the locale, e.g. "en-GB".
     */
    static String toBcp47Language(final Locale locale) {
        return locale.toLanguageTag();
    }
}
