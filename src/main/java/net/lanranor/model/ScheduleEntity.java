package net.lanranor.model;

/**
 * Entity with a start and an end time and an alarm flag. The database stores the times in
 * seconds; the getters and setters here use milliseconds.
 */
public abstract class ScheduleEntity extends Entity {

    private long startDate;
    private long endDate;
    private boolean alarm;

    public ScheduleEntity(String entity) {
        super(entity);
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean hasAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

}
