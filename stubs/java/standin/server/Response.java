// Part of the server stand-in (see StubServer): one answer.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Response {

    final int code;
    final String contentType;
    final byte[] data;

    private Response(int code, String contentType, byte[] data) {
        this.code = code;
        this.contentType = contentType;
        this.data = data;
    }

    public static Response json(Object jsonOrText) {
        return new Response(200, "application/json; charset=utf-8",
                String.valueOf(jsonOrText).getBytes(StandardCharsets.UTF_8));
    }

    /** The publisher's reply envelope: {"result":..,"msg":..,"data":..}. */
    public static Response envelope(int result, String msg, Object data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("result", result);
            reply.put("msg", msg == null ? "" : msg);
            reply.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json(reply);
    }

    public static Response status(int code, String text) {
        return new Response(code, "text/plain; charset=utf-8", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }
}
