/*
 * Checked IOException subclass that carries only a message.
 */
package com.norrifen.activity.features.payment.util.nfc.exception;

import java.io.IOException;

public class CommunicationException extends IOException {
    public CommunicationException(String message) {
        super(message);
    }
}
