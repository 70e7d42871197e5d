// Stand-in for the obfuscator's class loader com.selvarel.util.loader.ClassResolver, which hands out hidden classes by an
// encoded id. Used by 003; it returns 003's stand-in module.
package com.selvarel.util.loader;

public final class ClassResolver {

    private ClassResolver() {
    }

    // The id is ignored: every class loaded in 003 is the one stand-in module.
    public static Class<?> resolve(char key, int id, int offset) {
        return com.selvarel.util.loader.LoadedCheckModule.class;
    }
}
