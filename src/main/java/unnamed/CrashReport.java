package unnamed;

import java.io.IOException;

/**
 * CrashReport is a wrapper for crash log tuples. The crash report is able to be submitted as a message
 * through a connector.
 *
 *
 * @see HttpReportConnector
 *
 */
public abstract class CrashReport {
    protected String description = null;

    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * @return details represented in given {@see CrashReport}
     *
     * @throws java.io.IOException
     */
    public abstract String getDetails() throws IOException;

    /**
     * @return a UTF_8 encoded string representing POST tuple. a post tuple is structured as &key=value
     */
    public abstract String getPostData();
}
