/*
 * Declares no members of its own; it only extends EntityNoteProvider.
 */
package com.pb.spectrum.platform.server.config.core.metadata.note;

import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNoteProvider;

public interface EntityNoteManager extends EntityNoteProvider {

}
