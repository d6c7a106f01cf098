package unnamed;

/**
 * represents a container for the result of a report submittal to given Connector and containing details
 * about the result such as status and or messages and erros.
 */
public class ReportResult {
    private CrashReport report;
    private String message;
    private ReportStatus status;

    public void setReport(CrashReport report) {
        this.report = report;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(ReportStatus status) {
        this.status = status;
    }
}
