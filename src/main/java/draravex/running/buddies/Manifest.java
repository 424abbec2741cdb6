/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package draravex.running.buddies;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="draravex.running.buddies.permission.C2D_MESSAGE";
    }
}
