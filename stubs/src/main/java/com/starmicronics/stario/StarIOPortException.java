/*
 * Stand-in for the Star SDK's port exception (the SDK is served by no registry): runs no device or
 * vendor code.
 */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
