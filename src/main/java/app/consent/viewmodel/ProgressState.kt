/*
 * Form state: PROGRESS until the consent form completes, then COMPLETED.
 */
package app.consent.viewmodel

enum class ProgressState {
    PROGRESS,
    COMPLETED
}
