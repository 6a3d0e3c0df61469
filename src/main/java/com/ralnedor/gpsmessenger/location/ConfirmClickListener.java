/*
 * Runs when OK is pressed on the status confirmation alert. resetFabMenu collapses the activity's
 * menu and sets page to 1, so the reload that follows fetches the stored id's checklist from the
 * first page.
 */
package com.ralnedor.gpsmessenger.location;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final StatusUpdateListener listener;

    ConfirmClickListener(StatusUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final CheckListActivity act = listener.activity;
        act.resetFabMenu();
        act.loadChecklist(true, act.page, listener.checklistId);
    }
}
