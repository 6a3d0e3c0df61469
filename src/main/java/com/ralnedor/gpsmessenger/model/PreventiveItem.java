package com.ralnedor.gpsmessenger.model;

/**
 * One preventive maintenance record of list_pm: asset type, asset number, next service date and
 * asset name.
 */
public class PreventiveItem {
    private String id;
    private String noReg;
    private String team;
    private String time;
    private String message;

    public PreventiveItem(String id, String vNamaType, String vAssetNumber, String dNextService, String vNamaAsset) {
        this.id = id;
        this.noReg = vNamaType;
        this.team = vAssetNumber;
        this.time = dNextService;
        this.message = vNamaAsset;
    }

    public String getId() {
        return id;
    }

    public String getNoReg() {
        return noReg;
    }

    public String getTeam() {
        return team;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
