package com.pb.spectrum.platform.server.config.core.license.impl.key;

import java.util.ArrayList;
import java.util.List;

/**
 * A verified licence key: the actions it applies to the licence, in order.
 */
public class LicenseKey {

    private final List<Action> actions = new ArrayList<>();

    public void addAction(Action action) {
        actions.add(action);
    }

    public List<Action> getActions() {
        return actions;
    }
}
