/*
 * Offers a static init hook whose body does nothing when called.
 */
package app.route.detail;

public abstract class EmptyUtils {
    public static void init() {}
}
