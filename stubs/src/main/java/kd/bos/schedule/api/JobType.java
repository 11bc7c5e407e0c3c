// Stand-in for the host platform's enum: when a job runs.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME, BIZ, SYSTEM
}
