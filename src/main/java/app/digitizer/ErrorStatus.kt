/*
 * Lists the outcome codes of pass creation, from success to each failure stage.
 */
package app.digitizer

enum class ErrorStatus {
    OK,
    INVALID_PARAMETERS,
    UNABLE_TO_EXTRACT_PKPASS_TEMPLATE,
    UNABLE_TO_UPDATE_PASS_JSON,
    PKPASS_CREATION_FAILED
}
