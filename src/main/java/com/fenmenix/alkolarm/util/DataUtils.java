package com.fenmenix.alkolarm.util;

import com.google.gson.JsonElement;

/**
 * Reads JSON values without throwing: a missing, null or unreadable number gives 0, a missing or
 * null text gives null.
 */
public class DataUtils {

    private static boolean isMissing(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    public static int getIntSafely(JsonElement element) {
        try {
            return isMissing(element) ? 0 : element.getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDoubleSafely(JsonElement element) {
        try {
            return isMissing(element) ? 0 : element.getAsDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getFloatSafely(JsonElement element) {
        try {
            return isMissing(element) ? 0 : element.getAsFloat();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getStringSafely(JsonElement element) {
        if (isMissing(element)) return null;
        // objects and arrays, such as attributes, are kept as their JSON text
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
