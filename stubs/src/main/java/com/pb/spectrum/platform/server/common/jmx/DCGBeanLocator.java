// Stand-in for the platform's common.jmx.DCGBeanLocator: tells a JMX client which beans of the
// running context implement a type.
package com.pb.spectrum.platform.server.common.jmx;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jmx.export.annotation.ManagedOperation;

public class DCGBeanLocator implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @ManagedOperation(description = "Names of the beans that implement the named type")
    public String[] getBeanNames(String typeName) throws ClassNotFoundException {
        Class<?> type = Class.forName(typeName, false, applicationContext.getClassLoader());
        return applicationContext.getBeanNamesForType(type);
    }
}
