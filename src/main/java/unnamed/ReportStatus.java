package unnamed;

/**
 * represents the possible status states after report submittal to an {@link HttpReportConnector}
 */
public enum ReportStatus {
    UNKNOWN,
    OK,
    REJECTED,
    ERROR
}
