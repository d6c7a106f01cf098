package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;

/************************************************************************************
 * Loads the standard language bundled with this application.
 * 
 ***********************************************************************************/
public class LanguageBundle implements Translator {

	/** The properties represents the localized messages */
	private Properties properties = new Properties();
	/**
	 * Shared with every instance, and each constructor overwrites it.
	 */
	private static Locale locale;
	private static LanguageBundle instance;

	/**
	 * Only takes effect before the first getInstance call. Null is refused.
	 */
	public static boolean setLocale(Locale aLocale) {
		if (instance == null && aLocale != null) {
			locale = aLocale;
			return true;
		}
		return false;
	}

	
	/**
	 * Tries the chosen locale, then the default locale, then English. The instance is kept even if
	 * nothing loaded, and translate then returns the keys.
	 */
	public static LanguageBundle getInstance() {
		if (instance == null) {
			instance = new LanguageBundle(locale);

			try {
				instance.loadLanguage();
			} catch (IOException e) {
				// Try fallback with default.
				locale = Locale.getDefault();
				instance = new LanguageBundle(locale);
				try {
					instance.loadLanguage();
				} catch (IOException e1) {
					// Go with English.
					locale = Locale.ENGLISH;
					instance = new LanguageBundle(locale);
					try {
						instance.loadLanguage();
					} catch (IOException e2) {
						// Give up, leave instance as empty.
					}
				}
			}
		}
		return instance;
	}

	/************************************************************************************
	 * Sets the locale whose messages get loaded.
	 ***********************************************************************************/
	private LanguageBundle(Locale aLocale) {
		locale = aLocale;
	}

	public void loadLanguage() throws IOException {

		try {
			if (locale == null) {
				locale = Locale.getDefault();
			}

			// extract language settings
			String language = locale.getLanguage();
			// A language code that is not two letters falls back to "en".
			if (language == null || language.length() != 2) {
				language = "en";
			}

			// The lang folder file is optional. The root file loads afterwards, and its values win
			// for duplicate keys.
			try {
				loadFile("lang/lang_" + language + ".properties");
			} catch (Exception e) {
			}

			loadFile("lang_" + language + ".properties");

		} catch (Exception e) {
			// the file in the lang folder alone is enough
			if (!properties.isEmpty()) {
				return;
			}
			System.out.println("using default language en as fallback");
			// ensure that we have an english fallback
			try {
				loadFile("lang/lang_en.properties");
			} catch (Exception e2) {
			}
			loadFile("lang_en.properties");
		}
	}

	/**
	 * Paths resolve from the classpath root and values are trimmed. Only IOException is handled
	 * here, and anything else reaches the caller.
	 */
	private void loadFile(String langFilePath) {
		try {
			InputStream is = LanguageBundle.class.getResourceAsStream("/" + langFilePath);
			PropertyResourceBundle bundle = new PropertyResourceBundle(is);
			is.close();
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = bundle.getString(key).trim();
				properties.put(key, value);
			}
		} catch (IOException e) {
			System.out.println("problem while loading language file: ");
			e.printStackTrace();
		}
	}

	/**
	 * Replace unicode escape sequences like <code>\\u00d6</code> to unicode
	 * characters.
	 * 
	 * @param sSource
	 *            containing unicode escape sequences.
	 * @return the string with the escape sequences replaced by their
	 *         characters.
	 */
	private String unescape(final String sSource) {
		int i = 0;
		int len = sSource.length();
		StringBuffer dest = new StringBuffer(len);

		while (i < len) {
			char c = sSource.charAt(i++);

			if (c == '\\' && i < len) {
				c = sSource.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(sSource.substring(i, i + 4), 16);
					i += 4;
				}
			}
			dest.append(c);
		}
		return dest.toString();
	}

	@Override
	public String translate(final String aKey, final String... parameters) {
		String answer = properties.getProperty(aKey);
		if (parameters != null && answer != null) {
			// Placeholders count from 1, so with ("a", "b") "%1" becomes "a" and "%2" becomes "b".
			// A null parameter still uses up its number.
			int s = 1;
			for (String fill : parameters) {
				if (fill != null) {
					answer = answer.replace("%" + s, fill);
				}
				s++;
			}
		}
		// Missing keys come back with their escapes resolved.
		if (answer == null) {
			return this.unescape(aKey);
		}
		return answer;
	}

}
