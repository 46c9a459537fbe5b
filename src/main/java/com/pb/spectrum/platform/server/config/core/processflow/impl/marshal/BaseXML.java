package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

import java.text.DateFormat;

public interface BaseXML {
    String ID = "id";
	String ID_ATTR = "@"+ID;
	String NAME = "name";
	String NAME_ATTR = "@"+NAME;

	/**
	 * One shared instance, using the JVM default locale's short date and time pattern.
	 */
	DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
}
