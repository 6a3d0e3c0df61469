/*
 * Holds one service entry as eight text values that are set at construction and only read
 * afterwards. The status is kept as raw text, not as a number. startTime and finishTime are stored
 * as given, with no check that the finish comes after the start.
 */
package com.ralnedor.gpsmessenger.model;

/**
 * One workshop (bengkel) service entry of a vehicle service request. Status "1" is finished,
 * "2" paused.
 */
public class ServiceItem {
    private String id;
    private String workshop;
    private String serviceType;
    private String pic;
    private String description;
    private String startTime;
    private String finishTime;
    private String status;

    /**
     * Each parameter fills the field of the same name, in the order listed. All eight are Strings,
     * so swapped arguments still compile but fill the wrong fields.
     */
    public ServiceItem(String id, String workshop, String serviceType, String pic, String description,
                       String startTime, String finishTime, String status) {
        this.id = id;
        this.workshop = workshop;
        this.serviceType = serviceType;
        this.pic = pic;
        this.description = description;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getWorkshop() {
        return workshop;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getPic() {
        return pic;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getStatus() {
        return status;
    }
}
