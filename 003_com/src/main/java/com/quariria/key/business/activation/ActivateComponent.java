/*
 * Process-wide single instance of a BleConnectionMap whose generate hook supplies a new
 * VehicleActivator each time it is called.
 */
package com.quariria.key.business.activation;

import com.quariria.key.common.BleConnectionMap;

public class ActivateComponent extends BleConnectionMap {

    private static volatile ActivateComponent instance;

    private ActivateComponent() {
        super();
    }

    public static ActivateComponent getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile field keeps a second thread from seeing a
            // half-built instance.
            synchronized (ActivateComponent.class) {
                if (instance == null) {
                    instance = new ActivateComponent();
                }
            }
        }
        return instance;
    }

    @Override
    protected Object generate() {
        return new VehicleActivator();
    }

}
