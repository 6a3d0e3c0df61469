package com.ralnedor.gpsmessenger.model;

/**
 * One work order row of the server's list_approve_wo list, in the same shape as a Task row.
 */
public class ApproveWO extends Task {

    public ApproveWO(String id, String team, String dRequest, String vKeterangan, String iStatus,
              String tFinishService, String tApprovedGA, String dAnalisa, String dFinal) {
        super(id, team, dRequest, vKeterangan, iStatus, tFinishService, tApprovedGA, dAnalisa, dFinal);
    }
}
