// Stand-in for the platform's ClassLoaderManager: gives the class loader of a named deployed archive.
// Stage archives are not loaded apart here; their classes are on the server's own class path, so
// every name gives the loader of the server's classes.
package com.g1.dcg.server.classloader;

public class ClassLoaderManager {

    public ClassLoader getNamedClassLoader(String name) {
        return ClassLoaderManager.class.getClassLoader();
    }
}
