package com.google.assistant.appactions.suggestions.client;

/** Signals a service-side error occurred. */
public class ServiceException extends Exception {
  /**
   * Checked, unlike runtime errors; carries only a message, no cause.
   */
  public ServiceException(String message) {
    super(message);
  }
}
