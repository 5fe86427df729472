/*
 * Turns a response body into an instance of the class given at construction. The class is String,
 * so the raw body is returned unchanged, or else Gson deserializes the body into that class. Gson
 * parse errors and IllegalArgumentException are rethrown as JSONException. Any other failure, or a
 * null result, also ends in a JSONException, so callers get either a non-null object or an
 * exception.
 */
package com.sohu.netlib;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import com.sohu.netlib.util.Logger;

import org.json.JSONException;

public class ResponseParser2 implements ResponseParser {

    private static final String LOG_TAG = ResponseParser2.class.getSimpleName();

    Class responseClass;

    public ResponseParser2(Class responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public Object parse(NetResponse rsp, String responseBody) throws Exception {

        Object result = null;

        Logger.debug(LOG_TAG, "parse responseBody ? " + responseBody);

        // Compares by name, so a String target skips Gson; an empty body then returns "", which is
        // non-null.
        if (responseClass.getName().equals(String.class.getName())) {
            result = responseBody;
        } else {
            try {
                result = new Gson().fromJson(responseBody, responseClass);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonParseException e) {
                throw new JSONException(e.getMessage());
            } catch (IllegalArgumentException e) {
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                Logger.error(ResponseParser2.class.getSimpleName(), e.toString());
                // Other failures are logged and leave result null, which the check below turns
                // into a JSONException.
                result = responseBody = null;
            }
        }


        // Gson returns null for an empty body, so an empty JSON response fails here.
        if (result == null) {
            throw new JSONException("JsonParser result is null.");
        }

        return result;
    }
}
