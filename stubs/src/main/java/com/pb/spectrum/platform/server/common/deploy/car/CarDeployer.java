// Stand-in for the platform's CarDeployer: watches the modules folder for component archives (CARs) -
// folders holding META-INF/MANIFEST.MF, and .car files - on one daemon thread every few seconds. A new
// or changed CAR is deployed through every registered factory; a removed one is undeployed. The
// manifest's Car-Name (else the file name less ".car") names the CAR, Product-Group its product group.
// Deployment runs as the system user.
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.security.SecurityHelper;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarDeployer {

    private static final Logger logger = LoggerFactory.getLogger(CarDeployer.class);

    private final File modulesDir;
    private long interval = 2000;
    private final List<AbstractCarDeploymentFactory> factories = new ArrayList<>();
    private final Map<File, Deployed> deployed = new LinkedHashMap<>();
    private ScheduledExecutorService executor;

    /** @param modulesDir the modules folder, relative to the working folder or absolute */
    public CarDeployer(String modulesDir) {
        this.modulesDir = new File(modulesDir);
    }

    /** Sets the time between passes in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Makes the modules folder if it is missing and starts watching it. */
    public synchronized void start() {
        if (!modulesDir.isDirectory() && !modulesDir.mkdirs()) {
            logger.warn("Cannot make the modules folder {}", modulesDir.getAbsolutePath());
        }
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "car-deployer");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(() -> {
            // Deployment runs as the system user, as the platform's own deployers do.
            SecurityHelper.getInstance().actAsSystem();
            try {
                scan();
            } catch (RuntimeException e) {
                logger.error("Cannot scan {}", modulesDir, e);
            }
        }, 0, interval, TimeUnit.MILLISECONDS);
        logger.info("Watching {} for component archives every {} ms", modulesDir.getAbsolutePath(), interval);
    }

    /** Stops watching; deployed CARs stay as they are. */
    public synchronized void stop() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

    /** Adds a factory; the CARs already deployed are deployed through it too. */
    public synchronized void registerCarDeploymentFactory(AbstractCarDeploymentFactory factory) {
        factories.add(factory);
        for (Deployed car : deployed.values()) {
            deploy(factory, car);
        }
    }

    /** Makes one pass over the modules folder. */
    public synchronized void scan() {
        File[] found = modulesDir.listFiles(file -> file.getName().endsWith(".car") && file.isFile()
                || new File(file, "META-INF/MANIFEST.MF").isFile());
        List<File> present = found == null ? new ArrayList<>() : Arrays.asList(found);
        for (Iterator<Map.Entry<File, Deployed>> it = deployed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<File, Deployed> entry = it.next();
            if (!present.contains(entry.getKey()) || entry.getValue().lastModified != lastModified(entry.getKey())) {
                undeploy(entry.getValue());
                it.remove();
            }
        }
        present.stream().sorted().filter(file -> !deployed.containsKey(file)).forEach(file -> {
            try {
                Deployed car = new Deployed(new CarInfo(file.toURI().toURL(), metadata(file)), lastModified(file));
                deployed.put(file, car);
                for (AbstractCarDeploymentFactory factory : factories) {
                    deploy(factory, car);
                }
            } catch (IOException e) {
                logger.error("Cannot read the component archive {}", file, e);
            }
        });
    }

    private static void deploy(AbstractCarDeploymentFactory factory, Deployed car) {
        try {
            CarDeployment deployment = factory.createDeployment(car.info);
            deployment.deploy();
            car.deployments.add(deployment);
        } catch (DeploymentException | RuntimeException e) {
            logger.error("Cannot deploy {}", car.info.getUrl(), e);
        }
    }

    private static void undeploy(Deployed car) {
        for (int i = car.deployments.size() - 1; i >= 0; i--) {
            car.deployments.get(i).undeploy();
        }
    }

    /** The last change to the archive, or to its manifest for a folder. */
    private static long lastModified(File car) {
        return car.isDirectory() ? new File(car, "META-INF/MANIFEST.MF").lastModified() : car.lastModified();
    }

    private static CarMetadata metadata(File car) throws IOException {
        Manifest manifest;
        if (car.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(car, "META-INF/MANIFEST.MF"))) {
                manifest = new Manifest(in);
            }
        } else {
            try (JarFile jar = new JarFile(car)) {
                manifest = jar.getManifest() != null ? jar.getManifest() : new Manifest();
            }
        }
        Attributes attributes = manifest.getMainAttributes();
        String name = attributes.getValue("Car-Name");
        return new CarMetadata(name != null ? name : car.getName().replaceFirst("\\.car$", ""),
                attributes.getValue("Product-Group"));
    }

    private static final class Deployed {
        private final CarInfo info;
        private final long lastModified;
        private final List<CarDeployment> deployments = new ArrayList<>();

        private Deployed(CarInfo info, long lastModified) {
            this.info = info;
            this.lastModified = lastModified;
        }
    }
}
