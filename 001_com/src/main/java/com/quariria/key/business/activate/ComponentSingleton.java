/*
 * Lazily creates one shared instance with double-checked locking on a volatile field. generate
 * returns a new VehicleActivator on each call, for use by the BaseMultiton base.
 */
package com.quariria.key.business.activate;

import com.quariria.key.framework.BaseMultiton;

public class ComponentSingleton extends BaseMultiton {
    private ComponentSingleton() {
    }

    private static volatile ComponentSingleton instance = null;

    public static ComponentSingleton getInstance() {
        if (instance == null) {
            synchronized (ComponentSingleton.class) {
                if (instance == null) {
                    instance = new ComponentSingleton();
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
