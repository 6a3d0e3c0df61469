/*
 * Holds one list_pm record as text that is fixed at construction and only read afterwards.
 * nextService is kept exactly as given and is not parsed, so any date comparison or sorting is
 * left to the caller.
 */
package com.ralnedor.gpsmessenger.model;

/**
 * One preventive maintenance record of list_pm: asset type, asset number, next service date and
 * asset name.
 */
public class PreventiveItem {
    private String id;
    private String assetType;
    private String assetNumber;
    private String nextService;
    private String assetName;

    /**
     * Parameters map by position: vNamaType goes to assetType, vAssetNumber to assetNumber,
     * dNextService to nextService and vNamaAsset to assetName.
     */
    public PreventiveItem(String id, String vNamaType, String vAssetNumber, String dNextService, String vNamaAsset) {
        this.id = id;
        this.assetType = vNamaType;
        this.assetNumber = vAssetNumber;
        this.nextService = dNextService;
        this.assetName = vNamaAsset;
    }

    public String getId() {
        return id;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public String getNextService() {
        return nextService;
    }

    public String getAssetName() {
        return assetName;
    }
}
