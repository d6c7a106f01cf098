/*
 * Downloads one described resource over HTTP into its local file and checks the file's CRC32
 * against the descriptor. download loops over downloadWithRetries, reporting each failure through
 * an error dialog, until success, a close request or shutdown. downloadWithRetries resets per-run
 * state and calls downloadOnce repeatedly, sorting each exception into resume (timedOut), switch
 * to the fallback URL, or restart from scratch. downloadOnce opens the connection, asks for a byte
 * range when resuming, streams the body while feeding speed and percentage to the listener, then
 * verifies the checksum and sets finished. The read timeout and the last wrong checksum are
 * static, so every downloader instance shares them.
 */
package unnamed;

import com.ixnoria.launcher.shared.download.exceptions.AbortedByUserException;
import com.ixnoria.launcher.shared.download.exceptions.BadHTTPResponseException;
import com.ixnoria.launcher.shared.download.exceptions.ChecksumMismatchException;
import com.ixnoria.launcher.shared.download.exceptions.HTTPResponseHeaderException;
import com.ixnoria.launcher.shared.download.exceptions.NotEnoughDiskSpaceException;
import com.ixnoria.launcher.shared.download.exceptions.RecurrentWrongChecksumException;
import com.ixnoria.launcher.shared.download.exceptions.SocketConnectTimeoutException;
import com.ixnoria.launcher.shared.download.exceptions.UpdateResourceFailedException;
import com.ixnoria.launcher.shared.download.exceptions.UpdateResourceFailedExceptionTimeout;
import com.ixnoria.launcher.shared.download.exceptions.WindowsParentalControlException;

import java.awt.datatransfer.ClipboardOwner;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class downloads a resource from the internet
 */
public class ResourceDownloader {
  protected Logger logger;
  /**
   * The last wrong local checksum seen by any instance; meeting the same value again raises
   * RecurrentWrongChecksumException. MIN_VALUE stands for none seen yet.
   */
  private static long lastChecksum = Long.MIN_VALUE;
  /**
   * With the check retryCount <= MAX_RETRIES, each URL gets up to four attempts, counts 0 through
   * 3.
   */
  private final static int MAX_RETRIES = 3;
  /**
   * Each read timeout raises the shared read timeout by this step, capped at maxTimeout: 60, 80,
   * 100, then 120 seconds.
   */
  private static final int timeoutStep = 20 * 1000; // 20 seconds
  private static final int maxTimeout = 120 * 1000; // 120 seconds
  // default value 60000, may be increased to 120000 if download fails due socket read timeout
  // the read timeout is shared by all downloads
  private static AtomicInteger readTimeoutMs = new AtomicInteger(-1);
  /** the resource to download. */
  private final ResourceDescriptor resource;
  /** number of downloaded bytes */
  private long bytesDownloaded;
  /**
   * Captured once from the descriptor; it is the 100% basis in reportProgress and is copied into
   * bytesDownloaded on success.
   */
  private final long expectedSize;
  private final DownloadListener progressListener;
  /**
   * Time of the last percentage sent, used to throttle reportProgress to one update per 100 ms.
   */
  private long lastProgressTime;
  private long startTime;
  private long endTime;
  /**
   * Time and byte count of the previous speed sample; updateSpeed measures the gap from these.
   */
  private long lastSpeedTime = 0;
  private long lastSpeedBytes = 0;
  private long speed = 0; // in bytes per second
  /**
   * Attempts made on the current URL; reset to 0 when switching to the fallback URL.
   */
  private int retryCount = 0;
  private boolean useFallbackUrl = false;
  /**
   * When true, the next downloadOnce tries to resume from the partial file; when false it deletes
   * that file and starts over.
   */
  private boolean timedOut = false;
  private boolean finished;
  /**
   * Basis for the remaining-bytes figure sent to the listener, separate from this resource's own
   * size.
   */
  private final long maxSize;
  private URL url;
  private final File file;
  /**
   * Smooths raw speed samples into the value sent to the listener.
   */
  private final RollingAverage rateCalculator;
  /**
   * Most recent failure, thrown by downloadWithRetries once attempts run out.
   */
  private UpdateResourceFailedException lastException = null;
  private ClipboardOwner owner;
  private ShutdownCheck abortCheck;

  /**
   * Creates a new <code>ResourceDownloader</code> object.
   *
   * @param resource the resource
   * @param maxSize size used to compute the remaining download size
   */
  public ResourceDownloader(final ResourceDescriptor resource, long maxSize, ClipboardOwner owner, DownloadListener progressListener, Logger logger, ShutdownCheck abortCheck) {
    // The file and expected size are read from the descriptor here, so later changes to the
    // descriptor do not affect them.
    this.resource = resource;
    this.progressListener = progressListener;
    this.file = resource.getFile();
    this.expectedSize = resource.getSize();
    this.maxSize = maxSize;
    this.rateCalculator = RollingAverage.getInstance();
    this.owner = owner;
    this.logger = logger;
    this.abortCheck = abortCheck;
  }

  /**
   * Each pass clears ok first; a failure is shown to the user, and the loop runs again unless the
   * user closed the dialog with returnOnClose set or shutdown was triggered. With a null
   * abortCheck it repeats until a download succeeds.
   */
  public void download(boolean returnOnClose) {
    boolean ok = true;
    do {
      try {
        ok = true;
        downloadWithRetries();
      } catch (UpdateResourceFailedException e) {
        ok = false;

        try {
          // The last argument tells the reporter whether the failure was a recurrent wrong
          // checksum.
          ErrorDialog.DialogResult errorMsgResult = ErrorReporter.report(e, describeError(e), LanguageBundle.getInstance(), abortCheck, e instanceof RecurrentWrongChecksumException);
          if (errorMsgResult.equals(ErrorDialog.DialogResult.CLOSE) && returnOnClose) {
            return;
          }
        } catch (AbortedByUserException abortEx) {
          // aborted by the user, try again unless shutdown was triggered
        }
      }
    } while (!ok && (abortCheck == null || !abortCheck.isShutdownTriggered()));
  }

  /**
   * Clears per-run state before a fresh series of attempts; the shared read timeout is set to 60 s
   * only while it still holds the negative sentinel, so increases from earlier downloads stay in
   * force.
   */
  private void reset() {
    finished = false;
    retryCount = 0;
    bytesDownloaded = 0;
    useFallbackUrl = false;
    timedOut = false;

    if (readTimeoutMs.get() < 0) {
      readTimeoutMs.set(60 * 1000);
    }
  }

  public UpdateResourceFailedException getLastException() {
    return lastException;
  }

  /**
   * downloads the resource, retrying on failures
   */
  private void downloadWithRetries() throws UpdateResourceFailedException {
    // Cleared so a failure from an earlier run cannot be thrown for this one.
    lastException = null;

    reset();

    // finished is set only by downloadOnce after a checksum match.
    while (finished == false && retryCount <= MAX_RETRIES) {
      try {
        downloadOnce();
      } catch (NotEnoughDiskSpaceException nospcEx) {
        lastException = nospcEx;
        // nothing that can be done
        logger.logError("not enough space for resource " + file, nospcEx);
        // Rethrown at once with no retry and no fallback, since another attempt would hit the same
        // lack of space.
        throw nospcEx;
      } catch (SocketConnectTimeoutException connectTimeout) {
        logger.logError("timeout while downloading. error: " + describeException(connectTimeout), connectTimeout);
        lastException = new UpdateResourceFailedExceptionTimeout(describeException(connectTimeout));

        // After attempt 3 on the main URL, switch to the fallback with the counter reset; continue
        // skips the increment below, so the fallback also gets attempts 0 through 3.
        if (retryCount >= MAX_RETRIES && useFallbackUrl == false) {
          logger.logWarn("download of {} did not complete, retry {}", resource, retryCount);
          logger.logError("will use fallback resource url for next try");
          retryCount = 0;
          useFallbackUrl = true;
          continue;
        }
      } catch (SocketTimeoutException socketTimeout) {
        // A read timeout keeps the partial file so the next attempt can request only the rest.
        timedOut = true;
        logger.logError("timeout while downloading. " + file.length() + " bytes written. error: " + describeException(socketTimeout), socketTimeout);
        lastException = new UpdateResourceFailedExceptionTimeout(describeException(socketTimeout));

        // Example: at 100 s this sets min(120, 120) = 120 s, and later read timeouts leave it
        // unchanged.
        if (readTimeoutMs.get() < maxTimeout) {
          readTimeoutMs.set(Math.min(readTimeoutMs.get() + timeoutStep, maxTimeout));
          logger.logInfo("increased read timeout to " + (readTimeoutMs.get() / 1000) + " seconds");
        }

        if (retryCount >= MAX_RETRIES && useFallbackUrl == false) {
          logger.logWarn("download of {} did not complete, retry {}", resource, retryCount);
          logger.logError("will use fallback resource url for next try");
          retryCount = 0;
          useFallbackUrl = true;
          continue;
        }
      } catch (UnknownHostException unknownHostEx) {
        logger.logError("UnknownHostException for resource " + file + " error: " + describeException(unknownHostEx), unknownHostEx);
        lastException = new UpdateResourceFailedException(describeException(unknownHostEx));
        // An unknown host restarts from scratch, and the first one on the main URL moves straight
        // to the fallback without using more main-URL attempts.
        this.timedOut = false;

        if (useFallbackUrl == false) {
          // try the fallback url next
          useFallbackUrl = true;
          retryCount = 0;
          continue;
        }
      } catch (IOException e1) {
        logger.logError("download failed for resource " + file + " error: " + describeException(e1), e1);
        // Counted as an ordinary retry; timedOut keeps whatever an earlier exception set, so
        // resuming behaves as before.
        lastException = new UpdateResourceFailedException(describeException(e1));
      } catch (BadHTTPResponseException httpEx) {
        lastException = httpEx;
        logger.logError("will use fallback resource url for next try");
        // The switch to the fallback keeps retryCount, so the fallback gets only the attempts left
        // on the current count.
        useFallbackUrl = true;
      } catch (ChecksumMismatchException chEx) {
        // A checksum mismatch means the file content is bad, so the next attempt deletes it
        // instead of resuming.
        lastException = chEx;
        // restart from scratch instead of resuming
        this.timedOut = false;
      } catch (HTTPResponseHeaderException respHeaderEx) {
        lastException = respHeaderEx;

        // try the fallback url next
        if (useFallbackUrl == false) {
          useFallbackUrl = true;
          retryCount = 0;
          continue;
        } else {
          this.timedOut = false;
        }
      } catch (RecurrentWrongChecksumException respRecurrentChecksumEx) {
        // not finished
        lastException = respRecurrentChecksumEx;

        // try the fallback url next
        if (useFallbackUrl == false) {
          useFallbackUrl = true;
          retryCount = 0;
          continue;
        } else {
          this.timedOut = false;
        }
      } catch (Exception e) {
        // Any other failure restarts from scratch and moves to the fallback once the main URL's
        // attempts are used up, as with connect timeouts.
        timedOut = false;
        logger.logError("unexpected error while downloading resource " + file + " error: " + describeException(e), e);
        lastException = new UpdateResourceFailedException(describeException(e));

        if (retryCount >= MAX_RETRIES && useFallbackUrl == false) {
          logger.logWarn("download of {} did not complete, retry {}", resource, retryCount);
          logger.logError("will use fallback resource url for next try");
          retryCount = 0;
          useFallbackUrl = true;
          continue;
        }
      }

      if (finished == false) {
        // counts only really actual tries for retryCount
        // exceptions like recurrent wrong checksums do not count
        logger.logWarn("download of {} did not complete, retry {}", resource, retryCount);
      }
      // Also incremented after a success, but the loop then ends on finished.
      retryCount++;
    }

    if (finished) {
      // everything seems to be ok
      return;
    }

    // The message reports MAX_RETRIES as the count, though the fallback URL may have had attempts
    // of its own.
    logger.logError("couldn't update resource {} after {} retries: ", resource, MAX_RETRIES);

    // lastException is set in every catch that lets the loop go on, so the generic exception below
    // is only a guard.
    if (lastException != null) {
      throw lastException;
    } else {
      // unknown error
      // should not happen, but safety first
      throw new UpdateResourceFailedException("failed by unknown reason. validate error handling");
    }
  }

  /**
   * downloads the resource into its file and verifies the checksum
   */
  private void downloadOnce() throws IOException, NotEnoughDiskSpaceException, BadHTTPResponseException, ChecksumMismatchException,
      WindowsParentalControlException, HTTPResponseHeaderException, RecurrentWrongChecksumException {
    // clear percentage state
    progressListener.reset();

    // Start of this attempt, used only for the duration logged after the transfer.
    startTime = System.currentTimeMillis();
    OutputStream out = null;
    HttpURLConnection conn = null;
    InputStream in = null;
    // Whether this attempt appends to the existing file; it is decided by timedOut and then by the
    // server's Accept-Ranges header.
    boolean resume = false;
    FileOutputStream fOut = null;
    // Bytes already on disk from earlier attempts; added to this attempt's count in the log,
    // remaining-size and header checks.
    long readSoFar = 0;

    try {
      if (useFallbackUrl == false) {
        url = resource.getUrl();
      } else {
        url = resource.getFallbackUrl();
      }

      logger.logInfo("ResourceDownloader is opening a connection..");
      logger.logInfo("URL: " + url.toString());
      conn = (HttpURLConnection) url.openConnection();
      int timeoutConnect = 15 * 1000;
      // connect timeout
      conn.setConnectTimeout(timeoutConnect);
      // The shared read timeout, possibly raised by earlier timeouts of any instance.
      conn.setReadTimeout(readTimeoutMs.get()); /* catch timeout exception and resume download if something gone wrong */
      conn.setUseCaches(false);
      conn.setRequestMethod("GET");

      // Example: a 400000-byte partial file sends "Bytes=400000-" and counts those bytes as
      // already read.
      if (timedOut) {
        if (file.exists()) {
          conn.setRequestProperty("Range", "Bytes=" + file.length() + "-");
          logger.logInfo("request range: " + file.length() + "-");
          readSoFar = file.length();
          resume = true;
        }
      } else {
        // Without a resume the partial file is removed and the attempt counter of bytes starts at
        // zero, so a bad or mismatched file is never appended to.
        try {
          if (file.exists()) {
            file.delete();
            logger.logInfo("deleted file from last download try");
          }
          bytesDownloaded = 0;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      int resp = conn.getResponseCode();
      // Codes unknown to HttpStatus fail the attempt, with 450 reported as a parental-control
      // block; a known code other than 200, such as 206 for a range reply, is only logged.
      if (HttpStatus.isKnownCode(resp) == false) {
        if (resp == 450) {
          throw new WindowsParentalControlException("HTTP response was 450. Parental Control Exception blocks the download of " + url.toString());
        }

        logger.logError("Connection-problem for resource " + file + " HTTP response: " + resp);
        throw new BadHTTPResponseException("connection-problem for resource " + file + " HTTP response: " + resp, resp);
      } else if (resp != HttpStatus.OK.getCode()) {
        // accepted, but not OK
        logger.logInfo("Response-code from server: " + resp);
      }

      // only partial downloads could be resumed,
      // check for correct response
      if (resume) {
        // Resuming stays on only when the server answers Accept-Ranges: bytes; otherwise the file
        // is opened without append below and rewritten from the start.
        if (conn.getHeaderField("Accept-Ranges") != null && conn.getHeaderField("Accept-Ranges").equals("bytes")) {
          logger.logInfo("try to resume download");
        } else {
          // server doesn't support resume...
          resume = false;
          readSoFar = 0;
          bytesDownloaded = 0;
        }
      }

      fOut = new FileOutputStream(file, resume);
      out = new BufferedOutputStream(fOut);

      long neededSize = resource.getSize();
      // Usable space is compared with the full resource size, even when part of the file is
      // already present.
      long availableSpace = file.getUsableSpace();
      if (availableSpace < neededSize) {
        throw new NotEnoughDiskSpaceException("Not enough space (" + availableSpace + ") on disk to store " + resource.getFile().getName() + " (" + neededSize
            + ")");
      }

      try {
        // A timeout here becomes SocketConnectTimeoutException so downloadWithRetries handles it
        // apart from read timeouts.
        conn.connect();
      } catch (SocketTimeoutException e) {
        // identify as connect timeout instead of read timeout
        throw new SocketConnectTimeoutException(e.getMessage());
      }
      in = conn.getInputStream();
      byte[] buff = new byte[1024];
      long readThisTime = 0;
      // 64 bit long support
      try {
        // Example: resource size 1000, readSoFar 400 and a content length of 700 give 1100 > 1000,
        // so the header is rejected; an unknown length of -1 is rejected by the next check.
        long contentLength = conn.getContentLengthLong();
        logger.logInfo("content length from http response header: " + contentLength);

        if ((contentLength + readSoFar) > resource.getSize()) {
          logger.logError(
              "servererror. header content length and local file part added is bigger than the remote file size. will restart download without resume");
          throw new HTTPResponseHeaderException("header content length and local file part added is bigger than the remote file size");
        }

        if (contentLength <= 0) {
          logger.logError("servererror. header content length < 0");
          throw new HTTPResponseHeaderException("header content length < 0");
        }
      }
      // older runtimes lack getContentLengthLong
      catch (NoSuchMethodError e) {
        // Without getContentLengthLong the size checks are skipped and the body is read anyway.
        logger.logWarn("conn.getContentLength caused an NoSuchMethodError exception");
      }
      logger.logInfo("getting bytes...");
      int len;
      long lastLog = 0;
      // in MB
      float expectedSizeInMB = neededSize / (1000f * 1000f);
      // Speed sampling starts fresh for each attempt.
      lastSpeedTime = System.currentTimeMillis();
      lastSpeedBytes = 0;

      while ((len = in.read(buff)) != -1) {
        out.write(buff, 0, len);
        // Flushing after each chunk makes file.length() count every byte received, which a later
        // resume uses as the range start.
        out.flush();
        readThisTime += len;

        // update lastSpeed calculation every 750 ms
        if (Clock.currentTime - lastSpeedTime > 750) {
          updateSpeed(readThisTime);
          // remaining download size with an extra 2.5%
          progressListener.update((int) speed, (long) (maxSize * 1.025f) - (readSoFar + readThisTime));
        }

        // log every 15 seconds how much we are downloaded
        if (Clock.currentTime - lastLog > 15000) {
          lastLog = Clock.currentTime;
          float processedSizeInMB = (readThisTime + readSoFar) / (1000f * 1000f);
          logger.logInfo(processedSizeInMB + " / " + expectedSizeInMB + " MB");
        }

        // Not zeroed when resuming, so the percentage includes bytes from earlier attempts of this
        // run.
        bytesDownloaded += len;
        reportProgress();
      }
      logger.logInfo(file + "\t" + (readThisTime + readSoFar) + " of " + neededSize);
    } finally {
      // close input, output and connections..
      // as well as the destination file..
      try {
        // Close errors are only logged, so they never hide an exception thrown in the try block.
        if (conn != null) {
          conn.disconnect();
        }

        if (in != null) {
          in.close();
        }

        if (out != null) {
          out.close();
        }

        if (fOut != null) {
          fOut.close();
        }
      } catch (IOException e1) {
        logger.logWarn("error while closing streams", e1);
      }
    }

    endTime = System.currentTimeMillis();
    logger.logInfo("finished downloading resource {}, took {} seconds.", file, (endTime - startTime) / 1000f);

    long localChecksum = resource.getLocalChecksum();
    long remoteChecksum = resource.getChecksum();
    // A match with -1 on either side is never accepted, since -1 means the local file could not be
    // read.
    if (localChecksum == remoteChecksum && localChecksum != -1 && remoteChecksum != -1) {
      logger.logInfo("checksum OK for resource {}", resource);
      // Sets the count to the full size so the listener ends at 100% even when the attempt
      // resumed.
      this.bytesDownloaded = this.expectedSize;
      reportProgress();
      progressListener.complete();
      finished = true;
      logger.logInfo("download finished for resource {}", file);
      return;
    } else {
      // Example: a first attempt yields wrong checksum 12345 and stores it; if the next attempt,
      // in this or any instance, yields 12345 again, the recurrent exception is thrown.
      if (!(localChecksum == -1 || localChecksum == 0) && remoteChecksum != -1) {
        // if local checksum is not 0 or -1 and remote checksum could be loaded
        // check whether the same wrong local checksum was seen before
        if (lastChecksum == localChecksum) {
          logger.logInfo("recurrent wrong checksum: " + localChecksum + " detected");
          throw new RecurrentWrongChecksumException("recurrent wrong checksum: " + localChecksum);
        } else {
          lastChecksum = localChecksum;
        }
      }

      logger.logInfo("checksum local {} <-> remote {} mismatch/invalid for resource " + resource, localChecksum, remoteChecksum);
      logger.logError("download didn't complete for resource {}", file);
      throw new ChecksumMismatchException(
          "Update-Error, Checksum-mismatch: local " + localChecksum + " <-> remote " + remoteChecksum + " for resource " + resource);
    }
  }

  /**
   * @param readThisTime bytes read in the current try
   */
  private void updateSpeed(long readThisTime) {
    // Example: 150000 new bytes over 750 ms give 1000/750 × 150000 = 200000 bytes per second,
    // which is then averaged; the caller only calls after more than 750 ms, so timeDelta is never
    // zero.
    long now = Clock.currentTime;
    long timeDelta = now - lastSpeedTime;
    long bytesDelta = (readThisTime - lastSpeedBytes);
    float speedPerSec = (1000f / timeDelta) * bytesDelta;
    this.speed = rateCalculator.addSample((long) speedPerSec);

    lastSpeedBytes = readThisTime;
    lastSpeedTime = now;
  }

  private void reportProgress() {
    long now = System.currentTimeMillis();
    // Example: 250 of 1000 bytes gives 25; a zero expected size reports 0 rather than dividing by
    // zero.
    if (now - lastProgressTime >= 100) {
      lastProgressTime = now;
      int percentage;
      if (expectedSize != 0) {
        percentage = (int) ((bytesDownloaded / (float) expectedSize) * 100f);
      } else {
        percentage = 0;
      }
      progressListener.setProgress(percentage);
    }
  }

  private static String describeException(Throwable t) {
    // condense the stack trace into one line: the exception line plus the first frame
    StringWriter stringWriter = new StringWriter();
    // Example with a "\n" separator: "java.io.IOException: x\n\tat a.B.c(B.java:1)\n..." loses its
    // first newline and tab, is cut at the next newline, and becomes "java.io.IOException: xat
    // a.B.c(B.java:1), msg: x".
    t.printStackTrace(new PrintWriter(stringWriter));

    String oneLine = stringWriter.toString();
    int pos1 = oneLine.indexOf(System.getProperty("line.separator"));
    if (pos1 >= 0) {
      oneLine = oneLine.substring(0, pos1) + oneLine.substring(pos1 + 1);
    }

    pos1 = oneLine.indexOf('\t');
    if (pos1 >= 0) {
      oneLine = oneLine.substring(0, pos1) + oneLine.substring(pos1 + 1);
    }

    pos1 = oneLine.indexOf(System.getProperty("line.separator"));
    if (pos1 >= 0) {
      oneLine = oneLine.substring(0, pos1);
    }

    oneLine = oneLine.replaceAll("\n", " ");

    return oneLine + ", msg: " + t.getMessage();
  }

  public boolean isFinished() {
    return finished;
  }

  protected String describeError(Exception e) {
    String description;
    // Loggers that keep a history have it added after a blank line, so the error dialog shows
    // recent log lines with the exception.
    if (logger instanceof LogHistoryProvider) {
      description = ExceptionFormatter.format(e);
      description = description + "\n\n" + ((LogHistoryProvider) logger).getLogHistory();
    } else {
      description = ExceptionFormatter.format(e);
    }
    return description;
  }

}
