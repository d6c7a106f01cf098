package unnamed;

import java.io.File;
import java.net.URL;

/**
 * Describes a resource that can be downloaded.
 */
public class ResourceDescriptor implements Comparable<ResourceDescriptor> {
  private static Logger logger;
  private PackerType packer = PackerType.none;
  private URL url;
  private URL fallbackUrl;
  private File file;
  private long size;
  private long checksum;
  private final String checksumText;
  private final String hashType;
  private final LoggerFactory context;

  @Deprecated
  private ResourceDescriptor() {
    this.checksumText = null;
    this.hashType = null;
    this.context = null;
  }

  /**
   * Creates a new <code>ResourceDescriptor</code> object from all necessary
   * elements data.
   * 
   * @param filename
   *            resource file path+name
   * @param crc32
   *            resource CRC
   * @param size
   *            resource size (bytes)
   * @param pack
   *            packer name, null if none
   * @param mainUrl
   *            main resource source url
   * @param backupUrl
   *            fallback resource source url
   */
  public ResourceDescriptor(final String filename, final long crc32, final long size, final String pack, final URL mainUrl, final URL backupUrl,
      final String customGameDir, final String checksumName, final String hashType, final LoggerFactory factory) {
    // logger is static, so each construction replaces it for every instance.
    logger = factory.getLogger(ResourceDescriptor.class);

    File customDir = null;
    // Without a custom directory, filename is used as given, whether relative or absolute.
    if (customGameDir != null) {
      customDir = new File(customGameDir);
    }

    this.context = factory;
    this.checksumText = checksumName;
    this.hashType = hashType;

    this.setFile(new File(customDir, filename));
    this.setUrl(mainUrl);
    this.setFallbackUrl(backupUrl);
    this.setChecksum(crc32);
    this.setSize(size);
    this.setPacker(PackerType.none);
    // pack is matched in lower case against the enum names. Only sevenzip, pack200 and zip are
    // accepted; any other non-null value, including "none", throws.
    if(pack != null) {
      if(pack.toLowerCase().equals(PackerType.sevenzip.toString())) {
        this.setPacker(PackerType.sevenzip);
      }
      else if (pack.toLowerCase().equals(PackerType.pack200.toString())) {
        setPacker(PackerType.pack200);
      } else if (pack.toLowerCase().equals(PackerType.zip.toString())) {
        setPacker(PackerType.zip);
      } else {
        throw new RuntimeException("unsupported packer found: " + pack);
      }
    }
  }

  public URL getUrl() {
    return this.url;
  }

  public URL getFallbackUrl() {
    return this.fallbackUrl;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

  public void setFallbackUrl(URL fallbackUrl) {
    this.fallbackUrl = fallbackUrl;
  }

  public File getFile() {
    return this.file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public void setPacker(PackerType type) {
    this.packer = type;
  }

  public long getSize() {
    return this.size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  /**
   * @return return the checksum
   */
  public long getChecksum() {
    return this.checksum;
  }

  /**
   * @param checksum
   *            the crc to set
   */
  public void setChecksum(long checksum) {
    this.checksum = checksum;
  }

  /**
   * @return the CRC32 of the local file, -1 if it can't be read
   */
  public long getLocalChecksum() {
    // A CRC32 value is never negative, so -1 can't be mistaken for a real checksum. Any read
    // failure, including a missing file, maps to -1.
    long chksum;
    try {
      chksum = FileUtils.fileCrc32(getFile()).getValue();
    } catch (Exception e) {
      chksum = -1;
    }
    return chksum;
  }

  @Override
  public String toString() {
    if (file != null) {
      return this.getFile().toString();
    } else {
      return "<unknown>";
    }
  }

  /**
   * Orders larger resources first. Equal sizes compare as 0, even for different files.
   */
  public int compareBySize(ResourceDescriptor other) {
    if (other.getSize() == this.getSize()) {
      return 0;
    } else if (other.getSize() > this.getSize()) {
      return 1;
    } else {
      return -1;
    }
  }

  /**
   * Sorting therefore puts the largest download first.
   */
  @Override
  public int compareTo(ResourceDescriptor o) {
    return compareBySize(o);
  }

  public enum PackerType {
    zip,
    sevenzip,
    pack200,
    none
  }
}
