package stubs.backend;

import java.util.Map;

/**
 * One endpoint of the backend stand-in. params holds the POST form fields and the GET query
 * fields (URL-decoded; keys are looked up ignoring case). The answer: a String is sent as
 * text/plain, a JsonElement as application/json, null as 404.
 */
public interface Handler {
    Object handle(Map<String, String> params, Backend b) throws Exception;
}
