/*
 * Groups Android runtime permission names into arrays that can be requested together: storage with
 * camera, and storage with phone state.
 */
package com.dalvoza.itbgp.base;

import android.Manifest;

public class PermissionConstants {

    public static final String[] STORAGE_CAMERA_PERMISSIONS =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };

    /**
     * Holds the same two storage permissions as above, read before write, with READ_PHONE_STATE in
     * place of CAMERA.
     */
    public static final String[] STORAGE_PHONE_PERMISSIONS =
            new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };

    static {
        (new String[1])[0] = Manifest.permission.ACTIVITY_RECOGNITION;
        String[] blePermissions = new String[]{
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
