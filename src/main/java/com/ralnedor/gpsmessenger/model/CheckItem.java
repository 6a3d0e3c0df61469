/*
 * Keeps one checklist item. The status can be replaced through setStatus, so a screen can record
 * the user's choice on the object itself; the other values stay as the constructor set them.
 */
package com.ralnedor.gpsmessenger.model;

/**
 * One item of a preventive checklist (list_checklist) whose status the user can change.
 */
public class CheckItem {
    private String id;
    private String item;
    private String standard;
    private String status;
    private String remark;

    public CheckItem(String id, String cItem, String cStandard, String iChecklist, String vKeterangan) {
        this.id = id;
        this.item = cItem;
        this.standard = cStandard;
        this.status = iChecklist;
        this.remark = vKeterangan;
    }

    public String getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public String getStandard() {
        return standard;
    }

    /**
     * No check is made on the value. Any text, null included, replaces the status that came from
     * iChecklist.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getItemName() {
        return item;
    }

    public String getStatus() {
        return status;
    }
}
