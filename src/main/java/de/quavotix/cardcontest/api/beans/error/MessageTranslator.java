/*
 * Turns an integer message code into text through getMessage, which implementations supply.
 */
package de.quavotix.cardcontest.api.beans.error;

public interface MessageTranslator {

    String getMessage(int code);
}
