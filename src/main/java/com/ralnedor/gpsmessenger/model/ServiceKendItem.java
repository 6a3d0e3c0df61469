/*
 * Holds one vehicle service request as text fixed at construction. getRegNumber and getId read the
 * same id field, so either one serves as the request's key.
 */
package com.ralnedor.gpsmessenger.model;

/**
 * One vehicle service request of list_service_kendaraan: request date, police number, location
 * and complaint.
 */
public class ServiceKendItem {
    private String id;
    private String time;
    private String policeNumber;
    private String location;
    private String message;

    /**
     * dTglRequest is kept as time and vKeluhan as message, the names that getTime and getMessage
     * expose.
     */
    public ServiceKendItem(String id, String dTglRequest, String cNoPolisi, String locationName, String vKeluhan) {
        this.id = id;
        this.time = dTglRequest;
        this.policeNumber = cNoPolisi;
        this.location = locationName;
        this.message = vKeluhan;
    }

    public String getId() {
        return id;
    }

    public String getRegNumber() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getPoliceNumber() {
        return policeNumber;
    }

    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }
}
