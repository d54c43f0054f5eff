package com.valledor.networkface.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list the server may send as something other than an array (an empty string, an object,
 * a number): that reads as an empty list. Each element of an array is read as the list's element
 * type, or as a plain Object for a raw List.
 */
public class ListAdapter implements JsonDeserializer<List<?>> {

    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        List<Object> list = new ArrayList<>();
        if (!json.isJsonArray()) {
            return list;
        }
        Type itemType = Object.class;
        if (typeOfT instanceof ParameterizedType) {
            itemType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        }
        for (JsonElement item : json.getAsJsonArray()) {
            list.add(context.deserialize(item, itemType));
        }
        return list;
    }
}
