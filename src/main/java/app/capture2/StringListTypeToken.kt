/*
 * Subclassing TypeToken captures List<String> so Gson can read a JSON string array.
 */
package app.capture2

class StringListTypeToken : com.google.gson.reflect.TypeToken<List<String>>() { }
