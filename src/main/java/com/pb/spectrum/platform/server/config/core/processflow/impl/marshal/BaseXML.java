package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import java.text.DateFormat;

public interface BaseXML {
    String ID = "id";
	String ID_ATTR = "@"+ID;
	String NAME = "name";
	String NAME_ATTR = "@"+NAME;

	/**
	 * One instance per thread, as a DateFormat is not thread-safe, using the JVM default locale's
	 * short date and time pattern.
	 */
	ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(
			() -> DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
}
