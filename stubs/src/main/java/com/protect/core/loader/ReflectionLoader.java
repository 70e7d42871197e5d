// Stand-in for the obfuscator's class loader com.protect.core.loader.ReflectionLoader, which hands out hidden classes by an
// encoded id. Used by 004; it returns 004's stand-in module.
package com.protect.core.loader;

public final class ReflectionLoader {

    private ReflectionLoader() {
    }

    // The id is ignored: every class loaded in 004 is the one stand-in module.
    public static Class<?> loadClass(int id, int offset, char key) {
        return com.protect.core.loader.LoadedCheckModule.class;
    }
}
