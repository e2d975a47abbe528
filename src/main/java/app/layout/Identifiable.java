/*
 * Contract for objects that expose a string key through getKey.
 */
package app.layout;

public interface Identifiable {
    String getKey();
}
