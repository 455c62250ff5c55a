package com.welrador.kozen.customapi.old

import dalvik.system.DexClassLoader

/**
 * Loads classes from its own jar first and only then asks [parent]: the app also holds a
 * `com.custom.mdm.CustomAPI` (2.2.8) under the name that the bundled 1.9.2 jar uses.
 */
@Suppress("DEPRECATION")
class KozenOldCustomApiClassLoader(
    dexPath: String,
    optimizedDirectory: String?,
    parent: ClassLoader,
) : DexClassLoader(dexPath, optimizedDirectory, null, parent) {

    /**
     * Checks findLoadedClass first under the lock, because defining the same name twice in one
     * loader throws LinkageError.
     */
    override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(this) {
        findLoadedClass(name) ?: try {
            findClass(name)
        } catch (e: ClassNotFoundException) {
            super.loadClass(name, resolve)
        }
    }
}
