package se.melterel.reach;

import java.util.List;

/**
 * Represents a SMSLog
 */
public class ReachSMSLogWrapper extends AbstractLogWrapper {
	
	private List<ReachSmslog> smslog;
	
	public List<ReachSmslog> getSmslog() {
		return smslog;
	}

	public void setSmslog(final List<ReachSmslog> smslog) {
		this.smslog = smslog;
	}

}
