// Stand-in for the platform's transaction module, whose archive task the archive manager schedules.
// The transaction history itself lives in that module, which is not rebuilt; a run makes sure the
// archive folder of the current archive settings exists and logs the settings it would apply.
package com.pb.spectrum.platform.server.transaction.api;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;
import com.pb.spectrum.platform.server.config.api.archive.ArchiveConfiguration;
import com.pb.spectrum.platform.server.config.api.archive.ArchiveConfigurationProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionArchiveRunner extends GeneralTaskRunner {

    private static final Logger logger = LoggerFactory.getLogger(TransactionArchiveRunner.class);

    private ArchiveConfigurationProvider archiveConfigurationProvider;
    private GeneralTask task;

    public void setArchiveConfigurationProvider(ArchiveConfigurationProvider archiveConfigurationProvider) {
        this.archiveConfigurationProvider = archiveConfigurationProvider;
    }

    @Override
    public GeneralTask getTask() {
        return task;
    }

    @Override
    public void setTask(GeneralTask task) {
        this.task = task;
    }

    @Override
    public GeneralTask.RunnableType getType() {
        return GeneralTask.RunnableType.ARCHIVE;
    }

    @Override
    public void runTask() {
        ArchiveConfiguration configuration = archiveConfigurationProvider.getArchiveConfiguration();
        try {
            if (configuration.isArchiveEnabled()) {
                Files.createDirectories(Path.of(configuration.getArchiveDirectory()));
            }
        } catch (IOException e) {
            exceptions.add(e);
        }
        logger.info("Transaction purge: archive {} to {}, keep {} days, delete {}", configuration.isArchiveEnabled(),
                configuration.getArchiveDirectory(), configuration.getArchiveRetain(), configuration.getPurgeOperation());
    }

    @Override
    public GeneralTaskRunner prototype() {
        TransactionArchiveRunner runner = new TransactionArchiveRunner();
        runner.setSchedulerManager(schedulerManager);
        runner.setTaskProvider(taskProvider);
        runner.setArchiveConfigurationProvider(archiveConfigurationProvider);
        return runner;
    }
}
