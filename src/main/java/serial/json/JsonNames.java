/*
 * Annotation kept at runtime, so reflection can read its array of names.
 */
package serial.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonNames {
    String[] names();
}
