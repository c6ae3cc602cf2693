/*
 * Declares a permission name as a string constant inside a nested permission class.
 */
package tv.privara.frontstagesdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tj.ttl.permission.C2D_MESSAGE";
    }
}
