/*
 * Holds one asset row as the server's text values. The constructor sets them once and the getters
 * only read them back, so a row never changes after it is built. No value is parsed or checked,
 * and an absent column stays whatever the caller passed, null included.
 */
package com.ralnedor.gpsmessenger.model;

/**
 * One asset of list_browseasset, with its service interval (iInterval and its unit, Paket).
 */
public class Asset {
    private String id;
    private String name;
    private String inventoryNo;
    private String category;
    private String type;
    private String brand;
    private String location;
    private String gaTeam;
    private String lastService;
    private String interval;
    private String intervalUnit;

    /**
     * Arguments come in the server's column order, which differs from the field order; paket lands
     * in intervalUnit. All eleven are Strings, so a swapped pair still compiles but fills the
     * wrong fields.
     */
    public Asset(String iMasterAssetId, String assetname, String noinv, String assetcat, String assettype,
                 String assetbrand, String assetloc, String gateam, String dLastService, String iInterval,
                 String paket) {
        this.id = iMasterAssetId;
        this.name = assetname;
        this.inventoryNo = noinv;
        this.category = assetcat;
        this.type = assettype;
        this.brand = assetbrand;
        this.location = assetloc;
        this.gaTeam = gateam;
        this.lastService = dLastService;
        this.interval = iInterval;
        this.intervalUnit = paket;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same id as getId, so either getter gives the master asset key.
     */
    public String getMaster() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInventoryNo() {
        return inventoryNo;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getBrand() {
        return brand;
    }

    public String getLocation() {
        return location;
    }

    public String getGaTeam() {
        return gaTeam;
    }

    public String getLastService() {
        return lastService;
    }

    public String getInterval() {
        return interval;
    }

    public String getIntervalUnit() {
        return intervalUnit;
    }
}
