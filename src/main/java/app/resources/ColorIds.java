/*
 * Three public static int color ids on an abstract class that cannot be instantiated directly.
 */
package app.resources;

public abstract class ColorIds {
    public static int primaryColor = 2130968618;
    public static int accentColor = 2130968768;
    public static int surfaceColor = 2130968815;
}
