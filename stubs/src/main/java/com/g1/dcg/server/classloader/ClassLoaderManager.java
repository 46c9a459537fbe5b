// Stand-in for the platform's ClassLoaderManager: keeps the class loader of each deployed component
// archive by name, over the server's own classes. A name with no archive deployed - a stage made from
// a dataflow, or one whose classes are on the server's class path - gives the server's class loader.
// The shared class loader sees the server's classes and those of every archive.
package com.g1.dcg.server.classloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLoaderManager {

    private static final Logger logger = LoggerFactory.getLogger(ClassLoaderManager.class);

    private final Map<String, URLClassLoader> named = new ConcurrentHashMap<>();

    private final ClassLoader all = new ClassLoader(ClassLoaderManager.class.getClassLoader()) {
        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException {
            for (URLClassLoader loader : named.values()) {
                try {
                    return loader.loadClass(className);
                } catch (ClassNotFoundException e) {
                    // not in this archive
                }
            }
            throw new ClassNotFoundException(className);
        }
    };

    public ClassLoader getNamedClassLoader(String name) {
        ClassLoader loader = name == null ? null : named.get(name);
        return loader != null ? loader : ClassLoaderManager.class.getClassLoader();
    }

    public ClassLoader getClassLoader() {
        return all;
    }

    /** Makes the class loader of an archive over the given class path, replacing one of that name. */
    public ClassLoader createNamedClassLoader(String name, URL[] classPath) {
        URLClassLoader loader = new URLClassLoader(name, classPath, ClassLoaderManager.class.getClassLoader());
        close(named.put(name, loader));
        return loader;
    }

    public void removeNamedClassLoader(String name) {
        close(named.remove(name));
    }

    private static void close(URLClassLoader loader) {
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException e) {
                logger.warn("Cannot close the class loader {}", loader.getName(), e);
            }
        }
    }
}
