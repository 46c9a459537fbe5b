/*
 * Sets the archive configuration manager's attributes over JMX and reads each one back. It then
 * follows how purge scheduling drives the transactionArchiveTask bean in the scheduler. A cron
 * expression set while purge is off leaves the task unscheduled. Enabling purge schedules it at
 * that expression, and disabling purge removes it again. The hour helper turns the scheduler's
 * next fire time into an hour of day, so the test can see which expression is in force.
 */
package com.pb.spectrum.platform.server.config.core.archive;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.config.core.TestServer;

import java.util.Calendar;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.Test;

public class ArchiveConfigurationManagerImplTest {

    @Test
    public void settingsAndPurgeScheduleOverJmx() throws Exception {
        MBeanServerConnection jmx = jmx();
        ObjectName archive = manager("ArchiveConfigurationManager");
        jmx.setAttribute(archive, new Attribute("ArchiveEnabled", true));
        jmx.setAttribute(archive, new Attribute("ArchiveRetain", 30));
        jmx.setAttribute(archive, new Attribute("ArchiveDirectory", "archive/history"));
        jmx.setAttribute(archive, new Attribute("MaxHistoryRecordCount", 500));
        jmx.setAttribute(archive, new Attribute("PurgeOperation", "SNAPSHOT"));
        assertEquals(true, jmx.getAttribute(archive, "ArchiveEnabled"));
        assertEquals(30, jmx.getAttribute(archive, "ArchiveRetain"));
        assertEquals("archive/history", jmx.getAttribute(archive, "ArchiveDirectory"));
        assertEquals(500, jmx.getAttribute(archive, "MaxHistoryRecordCount"));
        assertEquals("SNAPSHOT", jmx.getAttribute(archive, "PurgeOperation"));
        // EVERYTHING is accepted as a purge operation but reads back as ALL.
        jmx.setAttribute(archive, new Attribute("PurgeOperation", "EVERYTHING"));
        assertEquals("ALL", jmx.getAttribute(archive, "PurgeOperation"));

        SchedulerManager scheduler = bean(SchedulerManager.class);
        GeneralTask archiveTask = (GeneralTask) TestServer.context().getBean("transactionArchiveTask");
        jmx.setAttribute(archive, new Attribute("CronExpression", "0 0 1 * * ?"));
        // With purge not yet enabled, setting the cron expression alone schedules nothing, so no
        // next fire time exists.
        assertNull(scheduler.getNextFireTime(archiveTask));
        jmx.setAttribute(archive, new Attribute("PurgeEnabled", true));
        // The expression fires at second 0, minute 0, hour 1, so the next fire time falls at hour
        // 1.
        assertEquals(1, hour(scheduler, archiveTask));
        // While purge is on, a new cron expression reschedules the task.
        jmx.setAttribute(archive, new Attribute("CronExpression", "0 0 2 * * ?"));
        assertEquals("0 0 2 * * ?", jmx.getAttribute(archive, "CronExpression"));
        assertEquals(2, hour(scheduler, archiveTask));
        jmx.setAttribute(archive, new Attribute("PurgeEnabled", false));
        assertEquals(false, jmx.getAttribute(archive, "PurgeEnabled"));
        assertNull(scheduler.getNextFireTime(archiveTask));
    }

    /**
     * Reads the task's next fire time in the default time zone and returns its hour of day. Call
     * it only while the task is scheduled, because Calendar.setTime throws on a null Date.
     */
    private static int hour(SchedulerManager scheduler, GeneralTask task) {
        Calendar next = Calendar.getInstance();
        next.setTime(scheduler.getNextFireTime(task));
        return next.get(Calendar.HOUR_OF_DAY);
    }
}
