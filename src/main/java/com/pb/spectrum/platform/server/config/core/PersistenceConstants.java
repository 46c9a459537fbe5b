/*
 * Shared string constants for the persistence layer: one label for user-account entities, the
 * numbered aliases n0 to n7, and the property keys for identity, version, exposure, checkout
 * state, type, and who created or last modified an entity and when. Any class that implements this
 * interface can use the constants without qualifying them.
 */
package com.pb.spectrum.platform.server.config.core;

public interface PersistenceConstants {

    public static final String USER_ACCOUNT_LABEL = "platform_UserAccount";
    
    /**
     * The aliases are not declared in numeric order: n0 and n1 come before the id and name keys,
     * and n2 to n7 follow them.
     */
    public static final String ALIAS0 = "n0";
    public static final String ALIAS1 = "n1";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ALIAS2 = "n2";
    public static final String ALIAS3 = "n3";
    public static final String ALIAS4 = "n4";
    public static final String ALIAS5 = "n5";
    public static final String ALIAS6 = "n6";
    public static final String ALIAS7 = "n7";
    /**
     * The remaining keys are plain property names written in camel case, exactly as they appear in
     * the strings.
     */
    public static final String VERSION = "version";
    public static final String EXPOSED = "exposed";
    public static final String CURRENT_SAVED = "currentSaved";
    public static final String ENTITY_NAME = "entityName";
    public static final String ENTITY_TYPE = "entityType";
    public static final String CREATED_BY = "createdBy";
    public static final String CREATED_DATE = "createdDate";
    public static final String LAST_MODIFIED_BY = "lastModifiedBy";
    public static final String LAST_MODIFIED_DATE = "lastModifiedDate";
    public static final String EXPOSED_BY = "exposedBy";
    public static final String EXPOSED_DATE = "exposedDate";
    public static final String CHECKED_OUT = "checkedOut";
    public static final String TYPE = "type";
    
}
