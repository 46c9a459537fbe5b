// Stand-in for the platform's CARVerifier: checks that a component archive can be deployed - a folder
// must hold META-INF/MANIFEST.MF; a .car file must open as a jar whose entries all read, which also
// checks the signature of every signed entry.
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.deploy.DeploymentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class CARVerifier {

    private CARVerifier() {
    }

    public static void verify(URL url) throws DeploymentException {
        File car = new File(url.getFile());
        if (car.isDirectory()) {
            if (!new File(car, "META-INF/MANIFEST.MF").isFile()) {
                throw new DeploymentException("No META-INF/MANIFEST.MF in " + car);
            }
            return;
        }
        try (JarFile jar = new JarFile(car, true)) {
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                try (InputStream in = jar.getInputStream(entries.nextElement())) {
                    while (in.read(buffer) != -1) {
                        // reading the entry is what checks its signature
                    }
                }
            }
        } catch (IOException | SecurityException e) {
            throw new DeploymentException("Not a valid CAR: " + car, e);
        }
    }
}
