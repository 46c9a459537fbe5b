// Stand-in for the platform's ThrowableUtil: helpers for exceptions and their chains of causes.
package com.pb.spectrum.platform.server.common.api;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class ThrowableUtil {

    private ThrowableUtil() {
    }

    /**
     * The last throwable of the chain of causes, the throwable itself when it has no cause; a chain
     * that loops ends before it comes round again. Null gives null.
     */
    public static Throwable getRootCause(Throwable throwable) {
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Throwable root = throwable;
        while (root != null && seen.add(root) && root.getCause() != null && !seen.contains(root.getCause())) {
            root = root.getCause();
        }
        return root;
    }
}
