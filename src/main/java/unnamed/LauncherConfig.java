package unnamed;

import com.ixnoria.launcher.shared.exceptions.PropertyNotFoundException;

public class LauncherConfig extends AppConfig {

  private static final MiniLogger logger = MiniLogger.getLogger(LauncherConfig.class);

  // application version of running launcher instance
  public int version = -1;

  private String buildId = null;

  private String channel = null;
  
  private boolean offline = false;
  
  private boolean enabled = true;

  public LauncherConfig() {
    // version from the package's implementation version
    Package p = LauncherConfig.class.getPackage();
    if (p != null) {
      String impl = p.getImplementationVersion();
      if (impl != null) {
        this.version = Integer.parseInt(impl);
      }
    }
  }

  /**
   * @throws PropertyNotFoundException 
   * @return the meta url with [ts] replaced by the current timestamp
   */
  public String getMetaUrl() throws PropertyNotFoundException {
    requireProperty("meta_url");
    return properties.getProperty("meta_url").replace("[ts]", "" + System.currentTimeMillis());
  }
}
