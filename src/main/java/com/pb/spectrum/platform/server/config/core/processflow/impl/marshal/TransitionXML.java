/*
 * Names for the transition element, its child elements and its two reference attributes. The "@"
 * forms are attribute paths used when reading, while TransitionMarshaller writes the plain names
 * as attribute names.
 */
package com.pb.spectrum.platform.server.config.core.processflow.impl.marshal;

public interface TransitionXML extends BaseXML
{
	public static final String TRANSITION = "transition";
	public static final String LABEL = "label";
	public static final String TRANSITION_TYPE = "transition_type";
	
	public static final String CONDITION = "condition";
	
	public static final String FROM_REF = "from_ref";
	public static final String FROM_REF_ATTR = "@" + FROM_REF;
	
	public static final String TO_REF = "to_ref";
	public static final String TO_REF_ATTR = "@" + TO_REF;
}
