package com.ralnedor.gpsmessenger.model;

/**
 * One work order row of the server's list_proses_wo_teknisi list. All values are the server's text; a missing stage
 * time arrives as the text "null".
 */
public class AssignWorkOrder {
    private String id;
    private String team;
    private String time;
    private String message;
    private String status;
    /** Accepted (tApprovedGA), analysed (dAnalisa), service finished (tFinishService), final (dFinal). */
    public String approvedTime;
    public String analysisDate;
    public String finishServiceTime;
    public String finalDate;

    public AssignWorkOrder(String id, String team, String dRequest, String vKeterangan, String iStatus,
              String tFinishService, String tApprovedGA, String dAnalisa, String dFinal) {
        this.id = id;
        this.team = team;
        this.time = dRequest;
        this.message = vKeterangan;
        this.status = iStatus;
        this.approvedTime = tApprovedGA;
        this.analysisDate = dAnalisa;
        this.finishServiceTime = tFinishService;
        this.finalDate = dFinal;
    }

    public String getId() {
        return id;
    }

    public String getNoReg() {
        return id;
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

    public String getStatus() {
        return status;
    }
}
