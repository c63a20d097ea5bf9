/*
 * Stops SMSServices when it is opened from the announcement notification, then closes right away.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StopSmsSpeakingServices extends Activity {
	Context activityContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
	
		activityContext.stopService(new Intent(activityContext,
				SMSServices.class));
		// Finishing in onCreate means the activity never stays on screen.
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
