/*
 * Submits a crash report to an HTTP endpoint as a URL-encoded POST and turns the plain-text reply
 * into a ReportResult. The static sendReport is the usual entry: it takes the endpoint URL from
 * the context's name, builds a connector, probes the URL with a separate request, and only then
 * calls postReport. postReport gathers launcher, system, report and machine-id data, writes the
 * payload and reads the whole response. Each gathering step is guarded, so a failure leaves an
 * empty or default value instead of aborting. The connector keeps only the URL and the launcher
 * application it asks for launcher information.
 */
package unnamed;

import com.ixnoria.launcher.shared.AbstractLauncherApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * The HttpReportConnector is responsible for submitting an error report to a given Url.
 * The Connector implmentation provides methods for checking the reachability of the report url and the
 * actuall error error reporting.
 *
 *
 * @see ReportResult
 *
 */
public class HttpReportConnector {

    private static final MiniLogger log = MiniLogger.getLogger(HttpReportConnector.class);

    private final String reportUrl;
    /**
     * Asked for launcher information in postReport; any exception there, including one from a null
     * reference, only logs a warning.
     */
    private AbstractLauncherApplication launcherApplication;

    /**
     * constructs a new HttpReportConnector.
     * IF no possible reporting url is given , a O815 default will be set.
     *
     * @param reportUrl represents the http url for report submittal
     */
    public HttpReportConnector(String reportUrl, AbstractLauncherApplication launcherApplication) {
        this.launcherApplication = launcherApplication;

        // A null or empty URL falls back to a fixed default endpoint, while any non-empty string
        // is kept as is without checking its format.
        if (reportUrl == null || reportUrl.isEmpty()) {
            this.reportUrl = "https://api.reports.example/tracking.php/launcherfeedback";
            log.logWarn("report connector url was invalid , using Fall back report url {}" , this.reportUrl);
        } else {
            this.reportUrl = reportUrl;
            log.logInfo("report connector url set to {}" , this.reportUrl);
        }
    }

    /**
     * checks if the given report url is reachable by submitting a request
     *
     * @return true if the report url can be requested by making a request, false otherwise
     */
    public boolean isReportUrlReachable() {
        try {
            // Uses a default GET request; any exception, such as a malformed URL or a refused
            // connection, makes the check return false.
            HttpURLConnection connection = (HttpURLConnection)new URL(this.reportUrl).openConnection();
            connection.setUseCaches(false);
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Only the exact code held by HttpStatus.OK counts as reachable, and any other code
            // yields false.
            return responseCode == HttpStatus.OK.getCode();
        } catch (Exception e) {
            log.logError("error requesting from " + this.reportUrl, e);
            return false;
        }

    }

    /**
     * sends out a report via this connector.
     *
     * @param report  represents the {@link CrashReport}
     * @param appConfig represents the {@link AppConfig}
     *
     * @return a {@link ReportResult} containing details about result and or errors for given report submittal.
     */
    public static ReportResult sendReport(CrashReport report, AppConfig appConfig, Named context, AbstractLauncherApplication launcherApplication) {
        // The context's name doubles as the report URL; a null context gives null, which the
        // constructor replaces with the fallback URL.
        String url = context != null ? context.getName() : null;
        HttpReportConnector connector = new HttpReportConnector(url, launcherApplication);
        ReportResult result = new ReportResult();
        result.setReport(report);

        // The probe is a separate request made before the POST, so a successful send contacts the
        // endpoint twice.
        if (connector.isReportUrlReachable()) {
            try {
                // The result built by postReport replaces the one above, which is returned only
                // when the probe fails or the post is interrupted.
                result = connector.postReport(report, appConfig, context);
                log.logInfo("launcher error message was reported with the following result: {} ", result.getMessage());
            } catch (InterruptedException e) {
                log.logError("clould not send out report: {}", e);
                result.setStatus(ReportStatus.ERROR);
                result.setMessage("clould not send out report");
            }
        } else {
            result.setStatus(ReportStatus.ERROR);
            result.setMessage("reporting url was not available that was set in metadata");
            log.logError("reporting url was not available that was set in metadata");
        }

        return result;
    }

    public ReportResult postReport(CrashReport report, AppConfig appConfig, Named context) throws InterruptedException {
      ReportResult result = new ReportResult();
      result.setReport(report);
      BufferedReader reader = null;
      OutputStreamWriter writer = null;

      try {
         // Each piece starts empty and is filled in its own try block, so one failing source still
         // lets the rest of the report be sent.
         String applicationInfo = "";
         String systemPostData = "";
         String reportPostData = "";


         try {
            applicationInfo = this.launcherApplication.getLauncherApplicationInfo();
         } catch (Exception e) {
            log.logWarn("Error getting application information for crash report");
         }

         String systemInfo = "no system information gathered";

         try{
            systemPostData = SystemInfo.buildPostData(appConfig);
            systemInfo = SystemInfo.getSystemInfo(appConfig);
         } catch (Exception ex){
            log.logWarn("Error getting system information for crash report");
         }

         String reportDetails = "";

         try {
            if (report != null) {
               reportPostData = report.getPostData();
            }

            reportDetails = report.getDetails();
         } catch (Exception e) {
            log.logWarn("Error getting additional crash report details");
         }

         String machineId = "";

         try {
           // When both calls succeed the app-dir id replaces the base-dir id; if the second call
           // throws, the base-dir id is kept.
           machineId = MachineId.getOrCreateUuid(appConfig.getBaseDir());
           machineId = MachineId.getOrCreateUuid(appConfig.getAppDir());
         } catch (Exception ex){
           log.logWarn("could not fetch an UUID");
         }


         // The fixed fields are URL-encoded here, while systemPostData and reportPostData are
         // appended raw and must already start with &key=value. For example, a machine id of "a b"
         // is sent as uuid=a+b.
         String payload = "uuid="+URLEncoder.encode(machineId, "UTF-8") + "&content=" + URLEncoder.encode(reportDetails, "UTF-8") + "&LauncherInformation=" + URLEncoder.encode(applicationInfo, "UTF-8") + "&SystemInformation=" + URLEncoder.encode(systemInfo, "UTF-8") + systemPostData + reportPostData;

         URL url = new URL(this.reportUrl);
         URLConnection connection = url.openConnection();
         // Enabling output makes the HTTP connection send the body as a POST.
         connection.setDoOutput(true);

         writer = new OutputStreamWriter(connection.getOutputStream());
         writer.write(payload);
         writer.flush();
         String line = null;
         StringBuilder answer = new StringBuilder();
         reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

         // Response lines are joined with no separator, so a multi-line reply becomes one string.
         while((line = reader.readLine()) != null) {
            answer.append(line);
         }

         String responseString = answer.toString();
         responseString = responseString.trim();
         if (responseString != null) {
            log.logDebug("got response from connector: {}", responseString);
            result.setMessage(responseString);
            // Status follows the reply's prefix: "OK saved" gives OK and "REJECTED ..." gives
            // REJECTED, while a reply with none of the three prefixes keeps the raw text as
            // message but leaves the status unset.
            if (responseString.startsWith("OK")) {
               result.setStatus(ReportStatus.OK);
            } else if (responseString.startsWith("REJECTED")) {
               result.setStatus(ReportStatus.REJECTED);
            } else if (responseString.startsWith("ERROR")) {
               result.setStatus(ReportStatus.ERROR);
            }
         } else {
            result.setStatus(ReportStatus.ERROR);
         }
      } catch (IOException e) {
         log.logError("error requesting from " + this.reportUrl, e);
         result.setStatus(ReportStatus.ERROR);
         result.setMessage("unknown error occured");
      } catch (RuntimeException e) {
         // A runtime failure only prints its stack trace, and the result is returned with no
         // status or message set.
         e.printStackTrace();
      } finally {
         try {
            if (writer != null) {
               writer.close();
            }
            if (reader != null) {
               reader.close();
            }
         } catch (IOException e) {
            log.logWarn("error while closing streams", e);
         }
      }

      return result;
   }

    public String getName() {
        return "HTTPConnector";
    }

    @Override
    public String toString() {
        return this.getName() + "(" + reportUrl + ")";
    }
}
