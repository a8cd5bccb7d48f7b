package com.google.assistant.appactions.suggestions.client;

/** Indicates a client-side error. */
public class ClientException extends Exception {
  /**
   * Checked, so callers must catch or declare it; carries a message but no cause.
   */
  public ClientException(String message) {
    super(message);
  }
}
