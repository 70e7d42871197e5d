/*
 * Keeps one process-wide manager that supplies a new VehicleActivator whenever its BaseMultiton
 * base calls generate.
 */
package com.quariria.key.business.activate;

import com.quariria.key.framework.BaseMultiton;

public class VehicleActivateManager extends BaseMultiton<VehicleActivator> {

    private volatile static VehicleActivateManager instance;

    private VehicleActivateManager() {
        super();
    }

    public static VehicleActivateManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from creating two
        // managers.
        if (instance == null) {
            synchronized (VehicleActivateManager.class) {
                if (instance == null) {
                    instance = new VehicleActivateManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected VehicleActivator generate() {
        return new VehicleActivator();
    }
}
