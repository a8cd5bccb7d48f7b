/*
 * Unchecked exception for an unexpected HTTP response. The constructor puts the status code and
 * body into the message and also keeps both in private fields.
 */
package org.garmeza.threeds.core.exceptions;

public final class ErrorResponseException extends RuntimeException {

    public ErrorResponseException(int statusCode, String responseBody) {
        super(String.format("Received invalid response. HTTP Status: %s. Response content: %s",
                statusCode, responseBody));
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    private int statusCode;

    private String responseBody;
}
