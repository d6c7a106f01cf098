/*
 * Downloads an XML metadata document from a URL, parses it, and keeps its root element in metaData
 * for subclasses to read. A successful download is parsed once and ends the loop. A failed one
 * either throws at once or, with retry enabled, shows an error dialog and tries again until the
 * user aborts or a shutdown is triggered. Every failure reaches the caller as
 * MetaDataNotAvailableException.
 */
package unnamed;

import com.ixnoria.launcher.shared.AbstractLauncherApplication;
import com.ixnoria.launcher.shared.download.exceptions.MetaDataNotAvailableException;
import unnamed.ErrorDialog.DialogResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class MetaDataLoader {
    /**
     * The logger instance for the concrete loader class.
     */
    protected Logger log;
    protected LoggerFactory factory;
    protected AbstractLauncherApplication launcherApplication;
    protected Translator translator;
    /**
     * Stays null until loadMetaData has parsed a document, and each successful call replaces it.
     */
    protected Element metaData;

    public MetaDataLoader(LoggerFactory factory, AbstractLauncherApplication launcherApplication, Translator translator) {
        log = factory.getLogger(this.getClass());
        this.factory = factory;
        this.launcherApplication = launcherApplication;
        this.translator = translator;
    }

    public void loadMetaData(String metaDataUrl, ShutdownCheck shutdownCheck, boolean enableRetry, boolean exitOnAbort) throws MetaDataNotAvailableException {
        try {
            SimpleDownloadTool downloadTool = new SimpleDownloadTool(metaDataUrl, factory);
            boolean success = false;
            // With a null shutdownCheck the loop runs until success or abort; after a triggered
            // shutdown it stops and returns normally with metaData unchanged.
            do {
                if (downloadTool.download()) {
                    success = true;
                    try {
                        // Requests a named parser implementation from the system class loader; if
                        // it cannot be created, the generic catch below ends the load.
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl",ClassLoader.getSystemClassLoader());
                        // downloaded meta data must not pull in external entities or DTDs
                        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        builderFactory.setExpandEntityReferences(false);
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        Document document = builder.parse(downloadTool.getTempFile());
                        metaData = document.getDocumentElement();
                        log.logInfo("finished loading the file successfully.");
                    } catch (MalformedURLException e) {
                        log.logError("malformed meta data url", e);
                        throw new MetaDataNotAvailableException();
                    } catch (IOException e) {
                        log.logError("io error while retrieving meta data", e);
                        throw new MetaDataNotAvailableException();
                    } catch (SAXException e) {
                        log.logError("parse error while retrieving meta data", e);
                        throw new MetaDataNotAvailableException();
                    } catch (Exception e) {
                        // This exception does not leave the method, because the outer catch turns
                        // it into a MetaDataNotAvailableException.
                        throw new RuntimeException("cannot parse meta data, error: " + e);
                    }
                } else {
                    if (!enableRetry) {
                        log.logError("download of " + metaDataUrl + " failed: ", downloadTool.getLastException());
                        throw new MetaDataNotAvailableException();
                    }
                    DialogResult result = ErrorReporter.report(downloadTool.getLastException(), describeException(downloadTool.getLastException()), translator, launcherApplication, false);
                    // Closing the dialog ends the load only when exitOnAbort is set; otherwise
                    // every dialog result leads to another download.
                    if (exitOnAbort && result.equals(DialogResult.CLOSE)) {
                        throw new MetaDataNotAvailableException("user clicked abort in retry window");
                    }
                }
            } while (!success && (shutdownCheck == null || !shutdownCheck.isShutdownTriggered()));
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions already of this type are rethrown as is, so their message survives;
            // anything else is wrapped in a new one with no message.
            if(e instanceof MetaDataNotAvailableException) {
                throw (MetaDataNotAvailableException)e;
            } else {
                throw new MetaDataNotAvailableException();
            }
        }
    }

    protected String describeException(Exception e) {
        // Joins the stack frames into one bracketed, comma-separated list such as
        // [A.run(A.java:10), B.main(B.java:5)] for the error dialog.
        return Arrays.toString(e.getStackTrace());
    }
}
