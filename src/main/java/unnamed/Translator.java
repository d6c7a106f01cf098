package unnamed;

public interface Translator {

	/**
	 * @param key
	 *            Message key, as defined in language bundle.
	 * @param parameters
	 *            Optional list of parameters that a message may require for
	 *            formatting.
	 * @return Translated message with optional formatting.
	 */
	public String translate(String key, String... parameters);

}
