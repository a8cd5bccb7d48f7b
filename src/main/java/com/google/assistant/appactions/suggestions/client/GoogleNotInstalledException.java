package com.google.assistant.appactions.suggestions.client;

/**
 * Checked exception indicating the Google app is not installed on the phone.
 */
public class GoogleNotInstalledException extends Exception {

  public GoogleNotInstalledException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying exception as the cause for stack traces.
   */
  public GoogleNotInstalledException(String message, Throwable cause) {
    super(message, cause);
  }
}
