package unnamed;

public enum HttpStatus {
    // 2xx: generally "OK"
    OK(200), // OK
    CREATED(201), // Created
    ACCEPTED(202), // Accepted
    NON_AUTTHORITATIVE_INFO(203), // Non-Authoritative Information
    PARTIAL_CONTENT(206), // Partial Content

    // 3xx: relocation/redirect
    MULTIPLE_CHOICES(300), // Multiple Choices
    MOVED_PERMANENTLY(301), // Moved Permanently
    FOUND(302), // Found
    SEE_OTHERS(303), // See Others
    USE_PROXY(305), // Use Proxy
    TEMPORARY_REDIRECT(307), // Temporary Redirect
    PERMANENT_REDIRECT(308), // Permanent Redirect
    ;

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static boolean isKnownCode(int code) {

        for (HttpStatus httpStatus : HttpStatus.values()) {
            if (httpStatus.getCode() == code) {
                return true;
            }
        }
        return false;
    }
}
