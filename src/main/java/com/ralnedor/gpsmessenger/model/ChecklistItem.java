package com.ralnedor.gpsmessenger.model;

/**
 * One item of a preventive checklist (list_checklist), as the older checklist screen shows it.
 * iChecklist is "1" OK, "2" not OK, anything else not checked.
 */
public class ChecklistItem {
    private String id;
    private String item;
    private String standard;
    private String status;
    private String remark;

    public ChecklistItem(String id, String cItem, String cStandard, String iChecklist, String vKeterangan) {
        this.id = id;
        this.item = cItem;
        this.standard = cStandard;
        this.status = iChecklist;
        this.remark = vKeterangan;
    }

    public String getId() {
        return id;
    }

    public String getItemPrev() {
        return item;
    }

    public String getStandard() {
        return standard;
    }

    public String getIChecklist() {
        return status;
    }

    public String getStatus() {
        return status;
    }

    public String getVKeterangan() {
        return remark;
    }

    public String getRemark() {
        return remark;
    }
}
