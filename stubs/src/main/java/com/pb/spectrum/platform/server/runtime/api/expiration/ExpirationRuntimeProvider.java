// Stand-in for the runtime's data-expiration records: keeps one expiration tree per record (module,
// then resource, then the database node that carries the date) and hands out checked copies. The
// runtime that makes these records is not rebuilt, so on this node only a test's own call to
// addExpirationInfo adds records.
package com.pb.spectrum.platform.server.runtime.api.expiration;

import com.g1.dcg.component.ExpirationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExpirationRuntimeProvider {

    private final List<ExpirationInfo> records = new CopyOnWriteArrayList<>();

    /** Every record, each checked with the given warning period. */
    public Collection<ExpirationInfo> getRuntimeExpirationInfo(int warningDays) {
        return getRuntimeExpirationInfo(warningDays, false);
    }

    /**
     * Every record, each checked with the given warning period; with removeOkay, the okay parts are
     * dropped and a record left with nothing is left out. The records handed out are copies, so
     * the kept ones are never changed by a caller.
     */
    public Collection<ExpirationInfo> getRuntimeExpirationInfo(int warningDays, boolean removeOkay) {
        List<ExpirationInfo> result = new ArrayList<>();
        for (ExpirationInfo record : records) {
            ExpirationInfo info = copy(record, warningDays);
            info.check(warningDays);
            if (removeOkay) {
                info = info.removeOkay();
            }
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    /** Adds a record; null is ignored. */
    public void addExpirationInfo(ExpirationInfo info) {
        if (info != null) {
            records.add(info);
        }
    }

    private static ExpirationInfo copy(ExpirationInfo info, int warningDays) {
        ExpirationInfo copy = new ExpirationInfo(info.getName(), info.getDate(), warningDays);
        for (ExpirationInfo child : info.getExpirationInfo()) {
            copy.add(copy(child, warningDays));
        }
        return copy;
    }
}
