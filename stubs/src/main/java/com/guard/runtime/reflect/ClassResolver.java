// Stand-in for the obfuscator's class loader com.guard.runtime.reflect.ClassResolver, which hands out hidden classes by an
// encoded id. Used by 001; it returns 001's stand-in module.
package com.guard.runtime.reflect;

public final class ClassResolver {

    private ClassResolver() {
    }

    // The id is ignored: every class loaded in 001 is the one stand-in module.
    public static Class<?> resolve(int id, char key, int offset) {
        return com.shield.core.runtime.LoadedCheckModule.class;
    }
}
