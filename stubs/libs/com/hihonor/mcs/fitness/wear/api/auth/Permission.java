// Stand-in for Honor WearKit (not served here): a WearKit permission.
package com.hihonor.mcs.fitness.wear.api.auth;

public class Permission {
    public static final Permission DEVICE_MANAGER = new Permission("device_manager");

    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
