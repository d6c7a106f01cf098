package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageBundleTest {

    @Test
    public void translatesFillsPlaceholdersAndAnswersUnknownKeysAsThemselves() {
        LanguageBundle bundle = LanguageBundle.getInstance();

        assertEquals("Retry", bundle.translate("m.retry"));
        assertEquals("3 of 5 files", bundle.translate("test.fill", "3", "5"));
        assertEquals("m.unknown", bundle.translate("m.unknown"));
    }
}
