package com.google.assistant.appactions.suggestions.client;

/**
 * Checked exception indicating the phone does not support running the Google app.
 */
public class GoogleInstallationUnsupportedException extends Exception {

  public GoogleInstallationUnsupportedException(String message) {
    super(message);
  }

  /**
   * Use this form when wrapping another failure so it stays attached as the cause.
   */
  public GoogleInstallationUnsupportedException(String message, Throwable cause) {
    super(message, cause);
  }
}
