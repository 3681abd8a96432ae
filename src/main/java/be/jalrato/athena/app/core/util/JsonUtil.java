package be.jalrato.athena.app.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class JsonUtil {

    /**
     * Copies every member of from onto to; a member that to already has is replaced.
     */
    public static void transferProperties(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            to.add(entry.getKey(), entry.getValue());
        }
    }
}
