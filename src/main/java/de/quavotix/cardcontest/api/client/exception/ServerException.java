package de.quavotix.cardcontest.api.client.exception;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.quavotix.cardcontest.api.beans.error.ErrorMessage;

/**
 * Base for every error that carries an HTTP status and a response body.
 */
public class ServerException extends CardContestException {

    public ErrorMessage errorMessage;

    public ServerException(String message, int statusCode, String response) {
        super(message + " - Server responded with Statuscode " + statusCode + ": " + response);
        // A null body, or one that is not JSON (such as a proxy's error page), gives a null
        // errorMessage.
        errorMessage = getMessage(response);
    }

    ErrorMessage getMessage(String response){
        try {
            return new Gson().fromJson(response, new TypeToken<ErrorMessage>() {}.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

}
