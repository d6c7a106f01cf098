package unnamed;

import com.ixnoria.launcher.shared.download.exceptions.BadHTTPResponseException;
import com.ixnoria.launcher.shared.download.exceptions.HTTPResponseHeaderException;
import com.ixnoria.launcher.shared.download.exceptions.NotEnoughDiskSpaceException;
import com.ixnoria.launcher.shared.download.exceptions.SocketConnectTimeoutException;
import com.ixnoria.launcher.shared.download.exceptions.WindowsParentalControlException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

/**
 * Simple tool for downloading a single web resource. Does also support resume
 * of downloads and a number of retries.
 * 
 */
public class SimpleDownloadTool {

	private final Logger LOG;

	/** The resource to be downloaded. */
	private String resourceUrl;

	/** The start time of download */
	private long startTimeMillis;

	/** The url to be downloaded as URL-object. */
	private URL url;

	/**
	 * Flag indicating a resume of download. When a download is resumed, the target file is
	 * opened in append mode. If resume is not requested and the file already exists, it will be
	 * deleted.
	 */
	private boolean resumeRequested;

	/** Number of retries, if download can`t be completed. */
	int maxRetries;

	/** Basename of the resources target file, e.g. "artwork". */
	private String fileBaseName;

	/** Extension of the resources target file, e.g. "zip". */
	private String fileExtension;

	/** Flag indicating successful execution of download(). */
	private boolean completed;

	/** The download is written to this file. */
	private File tempFile;

	/** Abort download if there are less than minFreeSpace bytes available on disk */
	private final long minFreeSpace = 10000L;

	/** the last seen exception - will be null if no errors occured */
	protected Exception lastException;

	/**
	 * Constructor
	 * 
	 * @param resourceUrl
	 *            url to be downloaded.
	 * @param loggerFactory
	 *            factory for the logger of this tool.
	 */
	public SimpleDownloadTool(String resourceUrl, LoggerFactory loggerFactory) {
		// With one retry, download() makes at most two attempts.
		this(resourceUrl, loggerFactory, 1);
	}

	/**
	 * Constructor
	 * 
	 * @param resourceUrl
	 *            url to be downloaded.
	 * @param loggerFactory
	 *            factory for the logger of this tool.
	 * @param maxRetries
	 *            the number of maximum allowed retries, if a download fails.
	 */
	public SimpleDownloadTool(String resourceUrl, LoggerFactory loggerFactory, int maxRetries) {

		this.maxRetries = maxRetries;
		LOG = loggerFactory.getLogger(getClass());

		// preparations
		this.resourceUrl = resourceUrl;

		// calculate the basename and extension:
		String[] urlPathParts = resourceUrl.split("/");
		// Takes the last path segment and splits it on dots, keeping only the first two parts:
		// "artwork.v2.zip" gives "artwork" and "v2". A name without a dot gets extension "txt".
		String fileNameFromUrl = urlPathParts[urlPathParts.length - 1];
		fileBaseName = null;
		if (fileNameFromUrl.contains(".")) {
			String[] split = fileNameFromUrl.split("\\.");
			fileBaseName = split[0];
			fileExtension = split[1];
		} else {
			fileBaseName = fileNameFromUrl;
			fileExtension = "txt";
		}
		// remove GET variables
		if (fileExtension.contains("?")) {
			// For example, "artwork.zip?x=1" gives extension "zip".
			fileExtension = fileExtension.split("\\?")[0];
		}
	}

	/**
	 * Downloads the web resource.
	 * 
	 * @return true if download was successful.
	 */
	public boolean download() {

		// attempt download
		int numberOfTries = 0;
		completed = false;
		lastException = null;
		// Runs up to maxRetries + 1 attempts, because the counter starts at 0 and is compared with
		// <=.
		while (completed == false && numberOfTries <= maxRetries) {
			try {
				attemptDownload();
			} catch (NotEnoughDiskSpaceException e) {
				LOG.logError("not enough space for resource " + resourceUrl, e);
				lastException = e;
				break; // do not retry if we ran out of space
			} catch (java.net.MalformedURLException e) {
				LOG.logError("malformed url: " + resourceUrl, e);
				lastException = e;
				// A malformed URL fails the same way every time, so it is not retried either.
				break;
			} catch (SocketConnectTimeoutException e) {
				LOG.logError("timeout while downloading. error: ", e);
				// A connect timeout leaves the resume choice as it was.
				lastException = e;
			} catch (SocketTimeoutException e) {
				resumeRequested = true; // resume already downloaded bytes
				LOG.logError("timeout while downloading. " + tempFile.length() + " bytes written.", e);
				lastException = e;
			} catch (UnknownHostException e) {
				LOG.logError("UnknownHostException for resource " + resourceUrl + " error: ", e);
				lastException = e;
				// An unknown host, like an unexpected error below, switches the next attempt to a
				// full download.
				resumeRequested = false;
			} catch (IOException e) {
				LOG.logError("download failed for resource " + resourceUrl + " error: ", e);
				lastException = e;
			} catch (BadHTTPResponseException e) {
				LOG.logError("bad server response. will retry");
				lastException = e;
				// intentionally not break out of loop, as we can retry here
			} catch (HTTPResponseHeaderException e) {
				lastException = e;
			} catch (Exception e) {
				LOG.logError("unexpected error while downloading resource " + resourceUrl + " error: ", e);
				lastException = e;
				resumeRequested = false;
			}
			if (completed == false) {
				LOG.logInfo("download of " + resourceUrl + " did not complete, retry " + numberOfTries);
			}
			numberOfTries++;
		}

		// check download results
		if (completed == false) {
			LOG.logError("couldn't load resource " + resourceUrl + " after " + numberOfTries + " tries. reason: ");
			if (lastException != null) {
				// Only a 404 is logged without a stack trace.
				if (lastException instanceof BadHTTPResponseException && ((BadHTTPResponseException) lastException).getResponseCode() == 404) {

					LOG.logInfo("Server responded with 404 http code");
				} else {
					lastException.printStackTrace();
				}
			} else {
				LOG.logError("couldn't load resource " + resourceUrl + " after " + numberOfTries + " tries for unknown reason. check the error handling. this should not happen. ");
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Performs one attempt to download of the desired resource.
	 * 
	 * @throws MalformedURLException
	 *             when given url cannot be followed.
	 * @throws IOException
	 *             on IO problems while downloading or writing the file.
	 * @throws NotEnoughDiskSpaceException
	 *             when less than minFreeSpace bytes on disk are free.
	 * @throws HTTPResponseHeaderException
	 *             when http-header returns a content length that is not positive.
	 * @throws WindowsParentalControlException
	 *             when windows parental control has blocked the download.
	 * @throws BadHTTPResponseException
	 *             when http-response code is not one of the known HttpStatus codes.
	 */
	private void attemptDownload() throws MalformedURLException, IOException, NotEnoughDiskSpaceException, HTTPResponseHeaderException, WindowsParentalControlException, BadHTTPResponseException {

		// Timing starts before the file and connection are set up, so the logged duration includes
		// connecting.
		startTimeMillis = System.currentTimeMillis();

		// create target file once, so that a resume continues it; the prefix needs three characters
		if (tempFile == null) {
			tempFile = File.createTempFile(fileBaseName + "___", "." + fileExtension);
		}

		// variables
		HttpURLConnection conn = null;
		InputStream fis = null;
		boolean fileExists = false;

		FileOutputStream fos = null;
		long resumeOffset = 0;
		try {

			// open connection
			url = new URL(resourceUrl);
			LOG.logInfo("SimpleDownloadTool is opening a connection..");
			LOG.logInfo("URL: " + url.toString());
			long timeBeforeConnect = System.currentTimeMillis();
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000); // TODO replace with parameter
			conn.setReadTimeout(8000); // TODO replace with parameter
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			if (resumeRequested) {
				// Create ranged GET - option only if resume was requested. If the target file already exists, request a continuation with a range:
				if (tempFile.exists()) {
					// resumeOffset is the byte count already on disk. It becomes the write
					// position for transferFrom.
					conn.setRequestProperty("Range", "Bytes=" + tempFile.length() + "-");
					LOG.logInfo("request range: " + tempFile.length() + "-");
					resumeOffset = tempFile.length();
					fileExists = true;
				}
			} else {
				// in other case we want to download everything again and we will override the temp file
				try {
					if (tempFile.exists()) {
						// Whether or not the delete succeeds, the file is opened without append
						// further down, which truncates it.
						tempFile.delete();
						LOG.logInfo("deleted file from last download try");
					}
					// no need to recreate the tempFile. it will be recreated if we open the FileOutputStream
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// check response
			int responseCode = conn.getResponseCode();
			if (HttpStatus.isKnownCode(responseCode)) {
				if (responseCode != HttpStatus.OK.getCode()) {
					LOG.logInfo("Response-code from server: " + responseCode);
				}

				// try resume
				// check response for server's support of ranged requests.
				if (fileExists) {
					// Resume only when the server answers Accept-Ranges with exactly "bytes".
					// Otherwise the file is rewritten from byte 0.
					if (!"bytes".equals(conn.getHeaderField("Accept-Ranges"))) {
						fileExists = false; // revert indicator; force re-download
						resumeOffset = 0;
					} else {
						LOG.logInfo("try to resume download");
					}
				}

				// open file, appending when resuming
				fos = new FileOutputStream(tempFile, fileExists);

				// check space
				long freespace = tempFile.getUsableSpace();
				// Compared with the fixed minFreeSpace floor only.
				if (freespace < minFreeSpace) {
					throw new NotEnoughDiskSpaceException("Not enough space (" + freespace + ") on disk");
				}

				// connect
				try {
					conn.connect();
				} catch (SocketTimeoutException e) {
					throw new SocketConnectTimeoutException(e.getMessage());
				}

				long timeafterconnect = System.currentTimeMillis();
				LOG.logInfo("time to connect: " + ((float) (timeafterconnect - timeBeforeConnect) / 1000) + " seconds");

				// get input
				fis = conn.getInputStream();

				// read expected file length from header.

				try {
					int fileLength = conn.getContentLength();
					LOG.logInfo("content length from http response header: " + fileLength);
					// getContentLength returns -1 when the length is unknown, so responses without
					// a length are rejected, as well as zero-length ones.
					if (fileLength <= 0) {
						LOG.logError("servererror. header content length < 0");
						throw new HTTPResponseHeaderException("header content length < 0");
					}
				} catch (NoSuchMethodError e) {
					LOG.logInfo("conn.getContentLength caused an NoSuchMethodError exception");
				}

				// finally: download.
				LOG.logInfo("getting bytes...");
				ReadableByteChannel rbc = Channels.newChannel(fis);
				// Writes at resumeOffset and reads until the stream ends. Long.MAX_VALUE only
				// removes the size limit.
				fos.getChannel().transferFrom(rbc, resumeOffset, Long.MAX_VALUE);

				// store data locally
				LOG.logInfo("download finished");
				// Set only after the whole body is written; getTempFile depends on it.
				completed = true;

			} else {
				// 450 gets its own exception. Every other unknown code becomes a
				// BadHTTPResponseException carrying that code.
				if (responseCode == 450) {
					throw new WindowsParentalControlException("HTTP response was 450. Parental Control Exception blocks the download of " + url.toString());
				}
				LOG.logError("Connection-problem for resource " + resourceUrl + " HTTP response: " + responseCode);
				throw new BadHTTPResponseException("connection-problem for resource " + resourceUrl + " HTTP response: " + responseCode, responseCode);
			}

		} // end of try
		finally {
			// A close failure is only logged and does not undo a completed download.
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				LOG.logError("error while closing streams", e);
			}
		} // end of finally

		final long endTimeMillis = System.currentTimeMillis();
		final float downloadTimeInSeconds = (float) (endTimeMillis - startTimeMillis) / 1000;
		LOG.logInfo("finished downloading resource " + resourceUrl + ", took " + downloadTimeInSeconds + " seconds.");

	}

	/**
	 * Retreives the <code>File</code> object obtained from an successful call to download(). In case of a
	 * previous failure, <code>null</code> will be returned. This method is intended for getting a hold of the
	 * downloaded file for later use, e.g. unzipping an archive.
	 * 
	 * @return reference to the <code>File</code> object of the downloaded file.
	 */
	public File getTempFile() {
		if (completed) {
			return tempFile;
		} else {
			// trying to return target while operation not completed successfully
			LOG.logError("File download not finished successfully. call download. it has to return true before you can use the data.");
			return null;
		}
	}

	/**
	 * Returns the last Exception thrown during the most recent call to download(). It is reset to null
	 * when download() starts, but an Exception from an earlier attempt is kept even if a later retry succeeds.
	 * 
	 * @return last Exception thrown by a download attempt.
	 */
	public Exception getLastException() {
		return lastException;
	}
}
