// Stand-in for the platform's ClassLoaderManager: gives the class loader of a named deployed archive,
// or the one that sees the classes of all of them. Stage archives are not loaded apart here; their
// classes are on the server's own class path, so each gives the loader of the server's classes.
package com.g1.dcg.server.classloader;

public class ClassLoaderManager {

    public ClassLoader getNamedClassLoader(String name) {
        return ClassLoaderManager.class.getClassLoader();
    }

    public ClassLoader getClassLoader() {
        return ClassLoaderManager.class.getClassLoader();
    }
}
