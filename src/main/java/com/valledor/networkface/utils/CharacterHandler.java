package com.valledor.networkface.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class CharacterHandler {

    private CharacterHandler() {
    }

    /**
     * Indents a JSON object or array for the log; other text is returned as it is, and null or
     * blank text as a note that it is empty.
     */
    public static String jsonFormat(String json) {
        if (json == null || json.trim().isEmpty()) {
            return "Empty/Null json content";
        }
        String trimmed = json.trim();
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            return json;
        }
        try {
            JsonElement element = JsonParser.parseString(trimmed);
            return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(element);
        } catch (JsonParseException e) {
            return json;
        }
    }
}
