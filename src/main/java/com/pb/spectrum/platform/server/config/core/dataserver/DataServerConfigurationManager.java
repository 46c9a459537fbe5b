/*
 * Declares separator lookup, listing, adding and deleting by a type word and a name, extending
 * SeparatorManager so one implementation serves both call styles.
 */
package com.pb.spectrum.platform.server.config.core.dataserver;

import com.pb.spectrum.productsdk.api.separator.Separator;
import com.pb.spectrum.productsdk.api.separator.SeparatorManager;

import java.util.List;

public interface DataServerConfigurationManager extends SeparatorManager {
 
    Separator getSeparator(String type, String name) throws Exception;
    List<Separator> getSeparatorList(String type) throws Exception;
    public void addSeparator(String type, Separator sep) throws Exception;
    void deleteSeparator(String type, String name) throws Exception;

}
