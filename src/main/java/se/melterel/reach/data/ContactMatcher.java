package se.melterel.reach.data;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import se.melterel.reach.ReachCallog;
import se.melterel.reach.ReachContact;
import se.melterel.reach.ReachContactNumber;
import se.melterel.reach.ReachSmslog;

/**
 * Assigns contact ids to SMS and call log entries by fuzzy phone number matching, and caches each
 * raw number against the contact id it matched.
 */
public class ContactMatcher {
	private static final String TAG = ContactMatcher.class.getSimpleName();
	
	private static final int LIMIT_NUM_DIGITS = 5;
	
	/**
	 * Shared by both update methods and kept across calls. Nothing in this class removes entries,
	 * so a number keeps its first matched contact id even if the contact list later changes.
	 */
	private static ConcurrentHashMap<String, String> sNumberToContactIdMap = new ConcurrentHashMap<String, String>();
	
	public static int updateMessagesWithContactId(List<ReachContact> contactsList, List<ReachSmslog> smslogList) {
		int numMatches = 0;
		for(ReachSmslog s : smslogList) {		
			// Entries that already carry a contact id are left untouched and are not counted.
			if(TextUtils.isEmpty(s.getContactMatchId())) {
				String contactId = sNumberToContactIdMap.get(s.getAddress());
				if(!TextUtils.isEmpty(contactId)) {
					s.setContactMatchId(contactId);
					numMatches++;
				} else {
					// no map entry found for message, try find match
					for(ReachContact r : contactsList) {
							// The first contact in list order that matches wins, and later
							// contacts are not checked.
							if(findCloseMatch(r, s.getAddress())) {
								sNumberToContactIdMap.put(s.getAddress(), r.getId());
								s.setContactMatchId(r.getId());
								numMatches++;
								break;
							}
						}
					}
			}
		}
		return numMatches;
	}
	
	public static int updateCallLogWithContactId(List<ReachContact> contactsList, List<ReachCallog> callsList) {
		int numMatches = 0;
		for(ReachCallog c : callsList) {
			if(TextUtils.isEmpty(c.getContactId())) {
				String contactId = sNumberToContactIdMap.get(c.getNumber());
				if(!TextUtils.isEmpty(contactId)) {
					c.setContactId(contactId);
					numMatches++;
				} else {
					// no map entry found for call, try find match
					for(ReachContact r : contactsList) {
							// As for messages, the first matching contact in list order wins.
							if(findCloseMatch(r, c.getNumber())) {
								sNumberToContactIdMap.put(c.getNumber(), r.getId());
								c.setContactId(r.getId());
								numMatches++;
								break;
							}
						}
					}
			}
		}
		return numMatches;
	}
	
	/**
	 * Checks whether any of the contact's numbers matches the given phone number,
	 * comparing digits only, from the end of the numbers.
	 * 
	 * @param contact - contact for which to check numbers
	 * @param targetNumber - number to check against
	 * @return true if a close match is found, false otherwise
	 */
	private static boolean findCloseMatch(ReachContact contact, String targetNumber) {
		if(targetNumber != null) {
			List<ReachContactNumber> contactNumbers = contact.getNumbers();
			for(ReachContactNumber crNumber : contactNumbers) {
				String contactNumber = crNumber.getNumber();
				if(TextUtils.isEmpty(contactNumber))
					continue;
				
				// Both sides are reduced to digits only, so "+46 70-123 45 67" becomes
				// "46701234567".
				contactNumber = cleanUpPhoneNumber(contactNumber);
				targetNumber = cleanUpPhoneNumber(targetNumber);
				if(computeDistanceOnWholeString(contactNumber, targetNumber, LIMIT_NUM_DIGITS)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static String cleanUpPhoneNumber(String phoneNumber) {
		return phoneNumber.replaceAll("\\D+","");
	}
	
	/**
	 * Returns true if at least 85% of the length of the shortest string matches,
	 * counting the first minLength characters from the end as matching
	 * 
	 * @param first - first string
	 * @param second - second string to compare with
	 * @param minLength - minimum length to consider
	 * @return true if at least 85% of shortest string is the same, false if not
	 */
	private static boolean computeDistance(CharSequence first, CharSequence second, int minLength) {
		boolean match = false;
		if (first.length() >= minLength && second.length() >= minLength) {
			int lenFirst = first.length();
			int lenSecond = second.length();
			int minLen = lenFirst < lenSecond ? lenFirst : lenSecond;
			int limit = minLength;
			int offset = minLength;
			while (++offset <= minLen && first.charAt(lenFirst - offset) == second.charAt(lenSecond - offset)) {
				limit++;
			}
			int percentageMatch = limit * 20 / minLen;
			if(percentageMatch >= 17) {
				match = true;
			}

		}
		return match;
	}
	
	/**
	 * Returns true if the strings are of similar length and enough trailing
	 * characters of the shortest string are the same
	 * 
	 * @param first - first string
	 * @param second - second string to compare with
	 * @param minLength - minimum length to consider
	 * @return true if the strings match closely enough, false if not
	 */
	private static boolean computeDistanceOnWholeString(CharSequence first, CharSequence second, int minLength) {
		boolean match = false;
		if(first != null && second != null) { 
			// Numbers shorter than LIMIT_NUM_DIGITS (5) digits never match.
			if (first.length() >= minLength && second.length() >= minLength) {
				int lenFirst = first.length();
				int lenSecond = second.length();
				int minLen  = lenFirst < lenSecond ? lenFirst : lenSecond;
				int maxLen = lenFirst > lenSecond ? lenFirst : lenSecond;
				// Integer percentage, e.g. 10 and 11 digits give 100*10/11 = 90.
				int percentageDiff = 100 * minLen / maxLen; 	// length of shortest string in % of longest string
				
				int scale = 0, minMatch = 0, thres = 0;
				//Comparing different types of numbers requires different threshold values for them to match.
				if (minLen <= 7) { 	// short numbers
					// With minLen at most 7, the length ratio reaches 88 only when both lengths
					// are equal (700/8 = 87). Every digit must then match, since six of seven
					// gives 6*25/7 = 21. So short numbers must match exactly.
					thres = 88;		// 88% required length ratio
					scale = 25;		// 22/25 = 88% of the shortest string must match
					minMatch = 22;
				}
				else if (minLen >= 8) {      // longer numbers
					thres = 80;		// 80% required length ratio
					scale = 20;		// 17/20 = 85% of the shortest string must match
					minMatch = 17;
					
				}
			
				// make sure the shortest and longest numbers are more or less the same size
				if (percentageDiff >= thres) {
					
					
					// Counts equal digits from the end and stops at the first mismatch. Because
					// offset never exceeds minLen, no index goes below zero. Example: "0701234567"
					// vs "46701234567" match nine trailing digits, and 9*20/10 = 18 >= 17, so they
					// match despite different prefixes.
					int limit = 0, offset = 0;
					while (++offset <= minLen && first.charAt(lenFirst - offset) == second.charAt(lenSecond - offset)) {
						limit++;
					}
					int percentageMatch = limit * scale / minLen;
					
					if (percentageMatch >= minMatch)
						match = true;
				}
			}
		}
		return match;
	}
}
