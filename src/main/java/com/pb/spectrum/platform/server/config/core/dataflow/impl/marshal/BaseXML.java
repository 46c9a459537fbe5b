package com.pb.spectrum.platform.server.config.core.dataflow.impl.marshal;

import java.text.DateFormat;

public interface BaseXML {
    String ID = "id";
    String ID_ATTR = "@" + ID;
    String IDREF = "idref";
    String IDREF_ATTR = "@" + IDREF;
    String NAME = "name";
    String NAME_ATTR = "@" + NAME;

    /**
     * Uses the default locale's short date and time style. Text written under one locale may not
     * parse under another. Each thread gets its own instance, as a DateFormat is not thread-safe.
     */
    ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(
            () -> DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
}
