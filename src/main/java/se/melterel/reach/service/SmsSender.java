/*
 * Sends one text to each number in a list through the default SmsManager, splitting it into SMS
 * parts and counting those parts in ReachMetrics. Each send carries a MESSAGE_SENT broadcast
 * holding the address and body, so a receiver for that action can tell which message it concerns.
 */
package se.melterel.reach.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import se.melterel.reach.util.ReachMetrics;

import timber.log.Timber;

public class SmsSender {
	private static final String TAG = SmsSender.class.getSimpleName();
	
	private Context mContext;
	private int mSentMessagesCounter = 0;
	
	public SmsSender(Context context) {
		mContext = context;
	}
	
	public void sendSmsMessages(List<String> to_numbers, String texttosend) {		
		for(String to_number : to_numbers) {
			Timber.d("Sending SMS to: " + to_number + ", text: " + texttosend);
			
			ArrayList<PendingIntent> sent_intents = new ArrayList<PendingIntent>();
			Intent sendIntent = new Intent("se.melterel.reach.MESSAGE_SENT");
			sendIntent.putExtra("address", to_number);
			sendIntent.putExtra("body", texttosend);
			
			// A new request code per message keeps Android from handing back an earlier matching
			// PendingIntent, whose extras would still name the previous recipient and body.
			PendingIntent pi = PendingIntent.getBroadcast(mContext, mSentMessagesCounter++, sendIntent, 0);
			sent_intents.add(pi);
			
			ArrayList<String> msgparts = SmsManager.getDefault().divideMessage(texttosend);
			ReachMetrics.getInstance(mContext).trackMessageSent(msgparts.size());
			SmsManager.getDefault().sendMultipartTextMessage(to_number, null, msgparts, sent_intents, null);
		}
	}
}
