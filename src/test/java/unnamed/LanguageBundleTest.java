/*
 * Checks translation lookups: known keys, placeholder filling and unknown keys. It also checks
 * that a German bundle made through the private constructor reads its own language file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.junit.Test;

public class LanguageBundleTest {

    @Test
    public void translatesFillsPlaceholdersAndAnswersUnknownKeysAsThemselves() {
        LanguageBundle bundle = LanguageBundle.getInstance();

        assertEquals("Retry", bundle.translate("m.retry"));
        // Placeholders are filled in argument order: "3" then "5".
        assertEquals("3 of 5 files", bundle.translate("test.fill", "3", "5"));
        // An unknown key is returned as the text itself instead of failing.
        assertEquals("m.unknown", bundle.translate("m.unknown"));
    }

    @Test
    public void languageFileOnlyInTheLangFolderIsNotReplacedByEnglish() throws Exception {
        // The Locale constructor is private, so reflection is used.
        Constructor<LanguageBundle> constructor = LanguageBundle.class.getDeclaredConstructor(Locale.class);
        constructor.setAccessible(true);
        LanguageBundle german = constructor.newInstance(Locale.GERMAN);
        try {
            german.loadLanguage();

            assertEquals("Wiederholen", german.translate("m.retry"));
        } finally {
            // the locale is shared by all bundles: the other tests keep the default one
            constructor.newInstance(Locale.getDefault());
        }
    }
}
