/*
 * Exposes one permission name string as a compile-time constant.
 */
package com.ralrolia.telepathy;

public final class Manifest {
    public static final class permission {

        public static final String MAPS_RECEIVE = "com.ralrolia.telepathy.permission.MAPS_RECEIVE";
    }

}
