// Stand-in for the platform's import folder scanner: every few seconds, on one daemon thread, hands
// each file directly in the import folder to the first deployer that accepts it. A file is handed
// on once for as long as it stays with the same last-modified time. A file that its deployer fails on
// and leaves in place is moved to the error folder under the import folder. Imports run as the
// system user.
package com.g1.dcg.server.deploy;

import com.g1.dcg.server.security.SecurityHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportFolderScanner {

    private static final Log log = LogFactory.getLog(ImportFolderScanner.class);

    private final File importDir;
    private long interval = 2000;
    private List<Deployer> deployers = new ArrayList<>();

    /** Last-modified time of each file when it was handed on, by file name. */
    private final Map<String, Long> handedOn = new HashMap<>();

    private ScheduledExecutorService executor;

    /** @param importDir the import folder, relative to the working folder or absolute */
    public ImportFolderScanner(String importDir) {
        this.importDir = new File(importDir);
    }

    /** Sets the time between passes in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Sets the deployers, asked in this order. */
    public void setDeployers(List<Deployer> deployers) {
        this.deployers = deployers;
    }

    /** Makes the import folder if it is missing and starts scanning it. */
    public synchronized void start() {
        if (!importDir.isDirectory() && !importDir.mkdirs()) {
            log.warn("Cannot make the import folder " + importDir.getAbsolutePath());
        }
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "import-folder-scanner");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(() -> {
            // Imports run as the system user, as the platform's own deployers do.
            SecurityHelper.getInstance().actAsSystem();
            scan();
        }, 0, interval, TimeUnit.MILLISECONDS);
        log.info("Scanning " + importDir.getAbsolutePath() + " every " + interval + " ms");
    }

    /** Stops scanning; a pass under way is allowed to finish. */
    public synchronized void stop() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

    /** Makes one pass over the import folder. */
    synchronized void scan() {
        File[] found = importDir.listFiles(File::isFile);
        if (found == null) {
            return;
        }
        Arrays.sort(found);
        handedOn.keySet().retainAll(Arrays.stream(found).map(File::getName).collect(java.util.stream.Collectors.toSet()));
        for (File file : found) {
            Long handed = handedOn.get(file.getName());
            if (handed == null || handed != file.lastModified()) {
                handOn(file);
            }
        }
    }

    private void handOn(File file) {
        try {
            // The path is kept as it is, since deployers find the file again through URL.getFile().
            URL url = new URL("file", "", file.getAbsolutePath());
            for (Deployer deployer : deployers) {
                if (deployer.accepts(url)) {
                    handedOn.put(file.getName(), file.lastModified());
                    deployer.deploy(url);
                    return;
                }
            }
        } catch (Exception e) {
            log.error("Cannot import " + file.getName() + ": " + e.getMessage(), e);
            if (file.exists()) {
                ImportSupport failed = new ImportSupport("");
                failed.setErrorDir(new File(importDir, "error"));
                failed.archiveFailure(file);
            }
        }
    }
}
