/*
 * Holds one permission name as a string constant.
 */
package tv.obsavo.anywhere_phone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tv.obsavo.anywhere_phone.permission.C2D_MESSAGE";
    }
}
