// Stand-in for the platform's CarDeployment: deploys one component archive (CAR). It makes the CAR's
// named class loader (its classes/ folder and lib/*.jar over the server's classes), builds a Spring
// context from the CAR's bean registries, lets the subclass add its items, refreshes the context and
// runs every installer that accepts the deployment; an installer that fails is logged and the others
// still run. Undeploy undoes this in reverse order.
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.platform.server.common.deploy.car.aspects.AOPFileGenerator;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.http.HttpClientFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

public abstract class CarDeployment {

    private static final Logger logger = LoggerFactory.getLogger(CarDeployment.class);

    private final CarInfo carInfo;
    private ClassLoaderManager classLoaderManager;
    private List<String> beanRegistries = Collections.emptyList();
    private List<Installer> installers = Collections.emptyList();
    private final List<Installer> installed = new ArrayList<>();
    private GenericApplicationContext context;

    protected HttpClientFactory httpClientFactory;

    protected CarDeployment(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public URL getUrl() {
        return carInfo.getUrl();
    }

    public CarMetadata getCarMetadata() {
        return carInfo.getCarMetadata();
    }

    public String getName() {
        return carInfo.getCarMetadata().getName();
    }

    public String getProductGroup() {
        return carInfo.getCarMetadata().getProductGroup();
    }

    public ModuleInfo getModuleInfo() {
        return new ModuleInfo(new File(getUrl().getFile()).getAbsolutePath());
    }

    /** The stage types the archive holds, for the runtime to publish; none unless a subclass says. */
    public List<StageMetadata> getStageMetadatas() {
        return Collections.emptyList();
    }

    protected String getContextName() {
        return getName();
    }

    public void setClassLoaderManager(ClassLoaderManager classLoaderManager) {
        this.classLoaderManager = classLoaderManager;
    }

    /** @param beanRegistries paths of bean registry XML files inside the CAR; missing ones are skipped */
    public void setBeanRegistries(List<String> beanRegistries) {
        this.beanRegistries = beanRegistries;
    }

    public void setInstallers(List<Installer> installers) {
        this.installers = installers;
    }

    public void setAspectGenerator(AOPFileGenerator aspectGenerator) {
    }

    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    protected abstract void deployItems(GenericApplicationContext appContext) throws DeploymentException;

    protected abstract void undeployItems(GenericApplicationContext appContext);

    public void deploy() throws DeploymentException {
        File car = new File(getUrl().getFile());
        ClassLoader carClassLoader = classLoaderManager.createNamedClassLoader(getName(), classPath(car));
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(carClassLoader);
        try {
            context = new GenericApplicationContext();
            context.setClassLoader(carClassLoader);
            context.setDisplayName(getContextName());
            XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
            reader.setBeanClassLoader(carClassLoader);
            for (String registry : beanRegistries) {
                File file = new File(car, registry);
                if (file.isFile()) {
                    reader.loadBeanDefinitions("file:" + file.getAbsolutePath());
                }
            }
            deployItems(context);
            context.refresh();
            for (Installer installer : installers) {
                if (installer.accepts(this)) {
                    try {
                        installer.install(this);
                        installed.add(installer);
                    } catch (DeploymentException | RuntimeException e) {
                        logger.error("Cannot install {} with {}", getName(), installer, e);
                    }
                }
            }
            logger.info("Deployed {}", getName());
        } catch (DeploymentException | RuntimeException e) {
            undeploy();
            throw e instanceof DeploymentException ? (DeploymentException) e : new DeploymentException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    public void undeploy() {
        for (int i = installed.size() - 1; i >= 0; i--) {
            try {
                installed.get(i).uninstall(this);
            } catch (RuntimeException e) {
                logger.error("Cannot uninstall {} from {}", getName(), installed.get(i), e);
            }
        }
        installed.clear();
        if (context != null) {
            undeployItems(context);
            if (context.isActive()) {
                context.close();
            }
            context = null;
        }
        classLoaderManager.removeNamedClassLoader(getName());
        logger.info("Undeployed {}", getName());
    }

    private static URL[] classPath(File car) throws DeploymentException {
        List<URL> urls = new ArrayList<>();
        try {
            if (car.isDirectory()) {
                File classes = new File(car, "classes");
                if (classes.isDirectory()) {
                    urls.add(classes.toURI().toURL());
                }
                File[] jars = new File(car, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
                if (jars != null) {
                    for (File jar : jars) {
                        urls.add(jar.toURI().toURL());
                    }
                }
            } else {
                urls.add(car.toURI().toURL());
            }
        } catch (MalformedURLException e) {
            throw new DeploymentException(e);
        }
        return urls.toArray(new URL[0]);
    }
}
