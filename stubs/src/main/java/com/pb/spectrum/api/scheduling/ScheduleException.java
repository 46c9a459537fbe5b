// Stand-in for the platform's ScheduleException: a task could not be scheduled or unscheduled.
package com.pb.spectrum.api.scheduling;

public class ScheduleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScheduleException(String message) {
        super(message);
    }

    public ScheduleException(Throwable cause) {
        super(cause);
    }
}
