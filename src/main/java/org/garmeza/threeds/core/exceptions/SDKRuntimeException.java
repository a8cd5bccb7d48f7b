/*
 * Unchecked exception that wraps a message and a cause, and also keeps an error detail string in a
 * private field.
 */
package org.garmeza.threeds.core.exceptions;

public final class SDKRuntimeException extends RuntimeException {

    public SDKRuntimeException(String message, String errorDetail, Throwable throwable) {
        super(message, throwable);
        this.errorDetail = errorDetail;
    }

    private String errorDetail;
}
