// Stand-in for the Tapjoy SDK (not the real one): an error with a message.
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(final String message) {
        this.message = message;
    }
}
