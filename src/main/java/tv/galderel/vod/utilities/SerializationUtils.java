/*
 * Converts objects to and from JSON with Gson; cloneObject makes a deep copy by serializing the
 * object and parsing the result back into the source's runtime class.
 */
package tv.galderel.vod.utilities;

import com.google.gson.Gson;

public class SerializationUtils {

    public static String serializeObject(Object o) {
        return new Gson().toJson(o);
    }

    public static Object unserializeObject(String objStr, Object obj) {
        return new Gson().fromJson(objStr, obj.getClass());
    }

    public static Object cloneObject(Object obj) {
        String objStr = serializeObject(obj);
        return unserializeObject(objStr, obj);
    }
}
