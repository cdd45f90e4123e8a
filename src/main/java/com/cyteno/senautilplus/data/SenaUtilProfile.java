package com.cyteno.senautilplus.data;

import java.util.ArrayList;

/**
 * The user's profile: the emails entered so far and which one is current. An emailIndex of -1
 * means there is no current email.
 */
public class SenaUtilProfile {

	public String nickname;
	public int emailIndex;
	public ArrayList<SenaUtilProfileEmail> emails;

	public SenaUtilProfile() {
		nickname = null;
		emailIndex = -1;
		emails = new ArrayList<SenaUtilProfileEmail>();
	}

	/**
	 * Makes the email the current one, adding it to the list when it is not there yet (exact
	 * match), and returns the index that was current before the call. The caller's
	 * "addEmail(email) != emailIndex" is therefore true exactly when the current email changed.
	 */
	public int addEmail(String email) {
		int previousIndex = emailIndex;
		int index = -1;

		for (int i = 0; i < emails.size(); i++) {
			if (email.equals(emails.get(i).email)) {
				index = i;
				break;
			}
		}

		if (index == -1) {
			SenaUtilProfileEmail profileEmail = new SenaUtilProfileEmail();
			profileEmail.email = email;
			emails.add(profileEmail);
			index = emails.size() - 1;
		}

		emailIndex = index;

		return previousIndex;
	}

}
