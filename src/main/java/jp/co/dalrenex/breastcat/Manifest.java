/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package jp.co.dalrenex.breastcat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.dalrenex.breastcat.permission.C2D_MESSAGE";
    }
}
