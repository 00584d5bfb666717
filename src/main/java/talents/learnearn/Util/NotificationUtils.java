/*
 * Declares an empty public class in the Util package, with no fields or methods.
 */
package talents.learnearn.Util;

public class NotificationUtils {
}
