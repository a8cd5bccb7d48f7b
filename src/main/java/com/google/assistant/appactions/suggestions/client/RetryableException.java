package com.google.assistant.appactions.suggestions.client;

/**
 * An exception that indicates the error is retryable.
 */
public final class RetryableException extends Exception {
  /**
   * Package-private constructor: only code in this package can raise it.
   */
  RetryableException(String message) {
    super(message);
  }
}
