package se.melterel.reach;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.util.Base64;

/**
 * Contact sent as a CONTACTS_POST message. The photo is kept as a Base64 string, and numbers and
 * emails as arrays grown one entry per add.
 */
public class ReachContact extends ReachData {
	private String photo;
	private String name;
	private String familyName;
	private String givenName;
	private String accountType;
	private String accountName;
	private ReachContactNumber[] numbers;
	private ReachContactEmail[] emails;

	public ReachContact() {
		super();
	}

	public ReachContact(final String id) {
		this();
		super.setId(id);
	}

	/**
	 *
	 * @param name
	 *            a valid, composed name of the contact (given name + family
	 *            name)
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 *
	 * @return Returns a valid, composed name of the contact (given name +
	 *         family name)
	 */
	public String getName() {
		return name;
	}

	/**
	 *
	 * @param familyName
	 *            the family name part of the users name
	 */
	public void setFamilyName(final String familyName) {
		this.familyName = familyName;
	}

	/**
	 * @return returns the family name part of the users name
	 */
	public String getFamilyName() {
		return familyName;
	}

	/**
	 *
	 * @param givenName
	 *            the given name part of the users name
	 */
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	/**
	 *
	 * @return returns the given name part of the users name
	 */
	public String getGivenName() {
		return givenName;
	}

	public void setPhoto(byte[] data) {
		// A null argument leaves any earlier photo in place rather than clearing it.
		if (data != null) {
			photo = Base64.encodeToString(data, Base64.DEFAULT);
		}
	}

	public boolean hasPhoto() {
		return photo != null && !photo.isEmpty();
	}

	public byte[] getPhoto() {
		// Each call decodes again and returns a new array. Null means no photo was ever set.
		return photo == null ? null : Base64.decode(photo, Base64.DEFAULT);
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountType() {
		return accountType;
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() {
		return accountName;
	}

	/**
	 *
	 * @param number
	 * @param type One of the {@link ReachContactNumber} type values.
	 */
	public void addPhoneNumber(final String number, final String type) {
		// Every add copies the whole array into a new one of length plus one. Adding n numbers
		// therefore costs O(n²) copies.
		if (numbers == null) {
			numbers = new ReachContactNumber[1];
			numbers[0] = new ReachContactNumber(number, type);
		} else {
			ReachContactNumber[] array = new ReachContactNumber[numbers.length + 1];
			System.arraycopy(numbers, 0, array, 0, numbers.length);
			array[array.length - 1] = new ReachContactNumber(number, type);
			numbers = array;
		}
	}
	
	public void addEmail(final String email, final String type) {
		if (emails == null) {
			emails = new ReachContactEmail[1];
			emails[0] = new ReachContactEmail(email, type);
		} else {
			ReachContactEmail[] array = new ReachContactEmail[emails.length + 1];
			System.arraycopy(emails, 0, array, 0, emails.length);
			array[array.length - 1] = new ReachContactEmail(email, type);
			emails = array;
		}
	}

	public List<ReachContactNumber> getNumbers() {
		// Arrays.asList returns a fixed-size view of the current array. add on it throws, and set
		// writes through. Views taken before a later addPhoneNumber do not see the new number.
		return numbers == null ? Collections.<ReachContactNumber> emptyList() : Arrays.asList(numbers);
	}

	public List<ReachContactEmail> getEmails() {
		return emails == null ? Collections.<ReachContactEmail> emptyList() : Arrays.asList(emails);
	}

	public boolean isValidContact() {
		// A contact is valid only with a non-empty name and at least one number; emails are not
		// checked.
		return name != null && !name.isEmpty() && getNumbers().size() > 0;
	}

	@Override
	public String getMessageType() {
		return MessageTypes.CONTACTS_POST;
	}

}
