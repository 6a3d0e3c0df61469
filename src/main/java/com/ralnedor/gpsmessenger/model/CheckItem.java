package com.ralnedor.gpsmessenger.model;

/**
 * One item of a preventive checklist (list_checklist) whose status the user can change:
 * a() id, b() item, c() remark, d() standard, e() status, f(status) sets it.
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

    public String a() {
        return id;
    }

    public String b() {
        return item;
    }

    public String c() {
        return remark;
    }

    public String d() {
        return standard;
    }

    public String e() {
        return status;
    }

    public void f(String status) {
        this.status = status;
    }

    public String getItemName() {
        return item;
    }

    public String getStatus() {
        return status;
    }
}
