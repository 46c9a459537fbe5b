// Stand-in for the platform's ImportSupport: after an import, moves the file out of the import
// folder (config.import.dir, default "import") into archive/<subdir>/ on success or
// error/<subdir>/ on failure, unless other folders were set.
package com.g1.dcg.server.deploy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportSupport {

    private static final Log log = LogFactory.getLog(ImportSupport.class);

    private final String subdir;
    private File archiveDir;
    private File errorDir;

    /** @param subdir the folder under archive/ and error/ that this kind of file goes to */
    public ImportSupport(String subdir) {
        this.subdir = subdir;
    }

    public void setArchiveDir(File dir) {
        this.archiveDir = dir;
    }

    public void setErrorDir(File dir) {
        this.errorDir = dir;
    }

    /** Moves a successfully imported file into the archive folder. */
    public void archiveSuccess(File file) {
        move(file, archiveDir != null ? archiveDir : defaultDir("archive"));
    }

    /** Moves a file that failed to import into the error folder. */
    public void archiveFailure(File file) {
        move(file, errorDir != null ? errorDir : defaultDir("error"));
    }

    private File defaultDir(String kind) {
        return new File(new File(System.getProperty("config.import.dir", "import"), kind), subdir);
    }

    private static void move(File file, File dir) {
        try {
            Path target = Files.createDirectories(dir.toPath()).resolve(file.getName());
            Files.move(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("Cannot move " + file + " to " + dir + ": " + e, e);
        }
    }
}
