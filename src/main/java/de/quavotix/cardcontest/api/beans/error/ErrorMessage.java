package de.quavotix.cardcontest.api.beans.error;

/**
 * Error body of a failed call, e.g. {"code": 611}. The code is one of the constants in Codes.
 */
public class ErrorMessage {

    private int code;

    public ErrorMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
