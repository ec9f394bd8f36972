/*
 * Lists the error kinds the SDK reports, each with a negative numeric code and a fixed English
 * message. Codes are grouped by hundreds, for example -1xx for session and credential errors, -2xx
 * for network and configuration, and -5xx for camera and capture. fromCode maps a code back to a
 * constant, and DralefenError takes its message from here.
 */
package it.dralefen.sdk.exception;

public enum DralefenErrorType {
    UNKNOWN                             (-1,   "An unknown error has occurred"),

    OPERATION_COULD_NOT_BE_COMPLETED    (-101, "Operation could not be completed"),
    BAD_CREDENTIALS                     (-102, "Bad credentials"),
    MISSING_CREDENTIALS                 (-103, "Missing credentials"),
    NOT_AUTHENTICATED                   (-104, "Not authenticated"),
    NOT_OPENED                          (-105, "Dralefen is not opened"),
    OPERATION_CANCELLED                 (-106, "Operation cancelled"),
    INVALID_SESSION                     (-107, "Invalid Session"),
    /**
     * INVALID_SESSION and CREDENTIAL_MISMATCH share -107, so fromCode(-107) returns
     * INVALID_SESSION, the one declared first.
     */
    CREDENTIAL_MISMATCH                 (-107, "Dralefen already open or opening with different credentials"),

    UNEXPECTED_STATUS_CODE              (-201, "Unexpected status code"),
    INVALID_CONFIG                      (-202, "Invalid config"),
    WORKFLOW_OPERATION_MESSAGE          (-203, "Workflow operation message"),
    NETWORK_TIMEOUT                     (-204, "Network timeout"),
    UNEXPECTED_CONNECTION_TIMEOUT       (-205, "Unexpected connection timeout"),
    UNEXPECTED_RESPONSE_TYPE            (-206, "Unexpected response type"),
    WEB_SOCKET_CONNECTION               (-207, "Web socket connection"),
    CONFIGURATION_SERVICE               (-208, "Configuration service"),
    WORKFLOW_TIMEOUT                    (-209, "Workflow execution has timed out"),

    JSON_PARSING                        (-301, "JSON parsing"),
    INVALID_LENS                        (-401, "Invalid lens"),

    CAPTURE_DEVICE_UNAVAILABLE          (-501, "Capture device unavailable"),
    CAPTURE_SESSION_UNAVAILABLE         (-502, "Capture session unavailable"),
    CAMERA_NOT_STARTED                  (-503, "Camera not started"),
    CAPTURE_STILL_IMAGE                 (-504, "Capture still image"),
    IMAGE_PROCESSING                    (-505, "Image processing"),
    COULD_NOT_ADD_OUTPUT                (-506, "Could not add output"),

    WORKFLOW_OPERATION_FAILED           (-601, "Workflow operation failed"),
    WORKFLOW_OPERATION_NO_RESULTS       (-602, "Workflow operation no results"),

    SEARCH_HISTORY_MANAGER              (-701, "Search history manager"),
    STORAGE                             (-702, "Storage"),

    FEATURE_MATCH_CATALOG               (-801, "Feature match catalog"),

    USER_NOT_GDPR_COMPLIANT             (-901, "User not GDPR compliant"),
    USER_ID_NOT_SET                     (-902, "User ID not set");

    private final int code;
    private final String message;

    DralefenErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches; a
     * code with no match, such as -999, yields UNKNOWN rather than null.
     */
    public static DralefenErrorType fromCode(int code) {
        for (DralefenErrorType e : DralefenErrorType.values()) {
            if (e.code == code)
                return e;
        }
        return DralefenErrorType.UNKNOWN;
    }
}
