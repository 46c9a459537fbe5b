// Stand-in for the platform's StageRuntimePublisher: registers stages with the runtime, which is
// not rebuilt, so it keeps the registrations by stage name for StageRuntimeProvider to answer from.
package com.pb.spectrum.platform.server.runtime.api.stage;

import com.pb.spectrum.platform.server.config.api.stage.StageRegistration;

public class StageRuntimePublisher extends StageRuntimeProvider {

    /**
     * @param updated whether the registration may replace one of the same stage name
     * @throws StageRuntimeException if the registration names no stage, or the stage is registered
     *                               already and updated is false
     */
    public void register(StageRegistration registration, boolean updated) throws StageRuntimeException {
        if (registration.getMetadata() == null || registration.getMetadata().getName() == null) {
            throw new StageRuntimeException("The stage registration names no stage");
        }
        String name = registration.getMetadata().getName();
        if (registrations.putIfAbsent(name, registration) != null) {
            if (!updated) {
                throw new StageRuntimeException("Stage " + name + " is registered already");
            }
            registrations.put(name, registration);
        }
    }

    public void unregister(String stageName) {
        registrations.remove(stageName);
    }
}
