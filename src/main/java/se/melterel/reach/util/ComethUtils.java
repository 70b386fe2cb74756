/*
 * Starts ReachService with an explicit intent and hands that same intent back to the caller.
 */
package se.melterel.reach.util;

import android.content.Context;
import android.content.Intent;

import se.melterel.reach.service.ReachService;

public class ComethUtils {
	public static Intent startService(Context context) {
		Intent i = new Intent(context, ReachService.class);
		context.startService(i);
		return i;
	}
}
