/*
 * Click handler for the negative button of the connection-error dialog from
 * PageWebClient.onReceivedError. It does what CancelClickListener does: it closes the dialog,
 * restarts SelectJourneyActivity in a cleared task and finishes the ticket screen.
 */
package com.galnofen.jakhartravels;

import android.content.Intent;
import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final PageWebClient pageClient;

    ExitClickListener(PageWebClient pageClient) {
        this.pageClient = pageClient;
    }

    public void onClick(View view) {
        pageClient.activity.messageDialog.cancel();
        Intent cancelIntent = new Intent(pageClient.activity, SelectJourneyActivity.class);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pageClient.activity.startActivity(cancelIntent);
        pageClient.activity.finish();
    }
}
