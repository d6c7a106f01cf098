/*
 * Reads launcher, support and report entries from the XML metadata held by the MetaDataLoader
 * superclass, and remembers the URL the metadata came from. Lookups of the launcher url,
 * fallbackUrl, size and crc turn any failure into a checked CriticalErrorException, and the
 * version lookup turns it into an unchecked RuntimeException. Support and report lookups only log
 * a warning and return null or an empty list. Error descriptions gain the MiniLogger history text
 * when the logger is a MiniLogger.
 */
package unnamed;

import com.ixnoria.launcher.shared.AbstractLauncherApplication;
import com.ixnoria.launcher.shared.download.exceptions.MetaDataNotAvailableException;
import com.ixnoria.launcherexecutable.exceptions.CriticalErrorException;

import java.util.ArrayList;

public class LauncherMetaData extends MetaDataLoader implements Named {
  /**
   * Set only after the superclass load returns, so a load that throws leaves the previous value in
   * place.
   */
  private String metaUrl;

  public LauncherMetaData(LoggerFactory loggerFactory, AbstractLauncherApplication launcherApplication, Translator translator) {
    super(loggerFactory, launcherApplication, translator);
  }

  @Override
  public void loadMetaData(String metaDataUrl, ShutdownCheck shutdownCheck, boolean enableRetry, boolean exitOnAbort)
      throws MetaDataNotAvailableException {

    super.loadMetaData(metaDataUrl, shutdownCheck, enableRetry, exitOnAbort);

    this.metaUrl = metaDataUrl;
  }

  /**
   * @return updater version from meta file
   */
  public String getLauncherVersion() {
    try {
      // Any failure here, such as a missing launcher element, becomes an unchecked
      // RuntimeException, so callers are not forced to handle it.
      return XmlElementUtil.getFirstElementByTagName(metaData, "launcher").getAttribute("version");
    } catch (Exception e) {
      throw new RuntimeException("error in xml tag launcher, attribute version, error: " + e);
    }
  }

  public String getLauncherUrl() throws CriticalErrorException {
    try {
      return XmlElementUtil.getFirstElementByTagName(metaData, "launcher").getAttribute("url");
    } catch (Exception e) {
      throw new CriticalErrorException("error in xml tag launcher, attribute url, error: " + e);
    }
  }

  public String getLauncherFallbackUrl() throws CriticalErrorException {
    try {
      return XmlElementUtil.getFirstElementByTagName(metaData, "launcher").getAttribute("fallbackUrl");
    } catch (Exception e) {
      throw new CriticalErrorException("error in xml tag launcher, attribute fallbackUrl, error: " + e);
    }
  }

  public String getLauncherSize() throws CriticalErrorException {
    try {
      return XmlElementUtil.getFirstElementByTagName(metaData, "launcher").getAttribute("size");
    } catch (Exception e) {
      throw new CriticalErrorException("error in xml tag launcher, attribute size, error: " + e);
    }
  }

  public long getLauncherCrc() throws CriticalErrorException {
    try {
      // The attribute is parsed as a decimal long, so a missing or non-numeric value such as "abc"
      // ends in CriticalErrorException.
      return Long.parseLong(XmlElementUtil.getFirstElementByTagName(metaData, "launcher").getAttribute("crc"));
    } catch (Exception e) {
      throw new CriticalErrorException("error in xml tag launcher, attribute crc, error: " + e);
    }
  }

  public String getSupportUrl() {
    try {
      return XmlElementUtil.getFirstElementByTagName(metaData, "support").getAttribute("url");
    } catch (Exception e) {
      this.log.logWarn("no support website url found");
      // null signals to callers that no support website is configured.
      return null;
    }
  }

  public String getSupportEmail() {
    try {
      return XmlElementUtil.getFirstElementByTagName(metaData, "support").getAttribute("email");
    } catch (Exception e) {
      this.log.logWarn("no support email address found");
      return null;
    }
  }

  /**
   * The list holds at most one URL, and is empty when no report element or url can be read.
   */
  public ArrayList<String> getReportUrls() {
    ArrayList<String> urls = new ArrayList<String>();
    try {
      urls.add(XmlElementUtil.getFirstElementByTagName(metaData, "report").getAttribute("url"));
    } catch (Exception e) {
      this.log.logWarn("no report website url found");
    }
    return urls;
  }

  @Override
  protected String describeException(Exception e) {
    String description;
    // Both branches format the exception the same way; only a MiniLogger adds its static history
    // text after a blank line.
    if (log instanceof MiniLogger) {
      description = ExceptionFormatter.format(e);
      description = description + "\n\n" + MiniLogger.getHistoryText();
    } else {
      description = ExceptionFormatter.format(e);
    }
    return description;
  }

  @Override
  public String getName() {
    // Returns the first report URL or an empty string; each getReportUrls call repeats the XML
    // lookup, and its warning, when the entry is missing.
    return getReportUrls().size() > 0 ? getReportUrls().get(0) : "";
  }

}
