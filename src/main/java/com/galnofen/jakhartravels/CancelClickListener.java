/*
 * Click handler for the OK button of the cancel-error dialog built in
 * PageWebClient.onPageFinished. It closes that dialog, restarts SelectJourneyActivity in a cleared
 * task and finishes the ticket screen.
 */
package com.galnofen.jakhartravels;

import android.content.Intent;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PageWebClient pageClient;

    CancelClickListener(PageWebClient pageClient) {
        this.pageClient = pageClient;
    }

    public void onClick(View view) {
        pageClient.activity.messageDialog.cancel();
        Intent localIntent = new Intent(pageClient.activity, SelectJourneyActivity.class);
        // Clearing the task drops every activity below the new one, so back from journey selection
        // cannot return to the ticket page.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pageClient.activity.startActivity(localIntent);
        pageClient.activity.finish();
    }
}
