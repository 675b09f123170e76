/*
 * An IOException with a fixed message, so any IOException handler also catches it.
 */
package com.example.hmo.bns.commons;

import java.io.IOException;

/** No network connection. */
public class NotConnectedException extends IOException {

    public NotConnectedException() {
        super("No internet connection");
    }
}
