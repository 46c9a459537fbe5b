// Stand-in for the platform's ScheduleCondition: when a task runs, as a cron expression with
// seconds ("0 0 0 ? * SUN"); a task's condition XML is this object in XML.
package com.pb.spectrum.api.scheduling;

import java.io.StringReader;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "scheduleCondition")
public class ScheduleCondition {

    private String cronExpression;

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /** Reads a condition from its XML, as "&lt;scheduleCondition&gt;&lt;cronExpression&gt;...". */
    public static ScheduleCondition fromXml(String xml) throws ScheduleException {
        try {
            return JAXB.unmarshal(new StringReader(xml), ScheduleCondition.class);
        } catch (RuntimeException e) {
            throw new ScheduleException(e);
        }
    }
}
