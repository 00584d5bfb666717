package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/** Small readers and writers over the backend's JSON tables, shared by the user and quiz routes. */
final class Records {

    private Records() {
    }

    /** A field as text: missing or null gives def; numbers and booleans as written. */
    static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return def;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long number(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A boolean field, written either as true/false or as "true"/"false". */
    static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key, "false"));
    }

    /** A table of the data, created empty when the data file has none. */
    static JsonArray table(Backend b, String name) {
        JsonObject db = b.db();
        if (!db.has(name) || !db.get(name).isJsonArray())
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static JsonObject settings(Backend b) {
        JsonObject db = b.db();
        if (!db.has("settings") || !db.get("settings").isJsonObject())
            db.add("settings", new JsonObject());
        return db.getAsJsonObject("settings");
    }

    /** The row of a table whose field key equals value, or null. */
    static JsonObject find(Backend b, String table, String key, String value) {
        if (value == null)
            return null;
        for (JsonElement e : table(b, table)) {
            JsonObject o = e.getAsJsonObject();
            if (value.trim().equals(str(o, key, null)))
                return o;
        }
        return null;
    }

    /** settings.today (yyyy-MM-dd) when the data sets it, so tests choose the day; else the real date. */
    static LocalDate today(Backend b) {
        LocalDate d = date(str(settings(b), "today", ""));
        return d != null ? d : LocalDate.now();
    }

    static LocalDate date(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** {"output":bool,"ErrorCode":int} */
    static JsonObject outcome(boolean output, int errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("output", output);
        o.addProperty("ErrorCode", errorCode);
        return o;
    }

    /** {"key":"value"} */
    static JsonObject single(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
