/*
 * Resolves a code to contact details in two steps: findPhone maps the code to a center name, then
 * findCenter maps that name to a ContactEntry with a primary and an alternate number. The static
 * names are set before any instance map is built, so both maps see them.
 */
package app.model;

import java.util.HashMap;

public class ContactCenter {
	public static String centerNameFirst = "서울교통공사";
	public static String centerNameSecond = "철도특별사법경찰대";
	public static String centerNameThird = "인천교통공사";
	public static String centerNameFourth = "메트로9";
	public static String centerNameFifth = "한국철도공사";
	public static String centerNameSixth = "112신고센터";

	/**
	 * Values are center names, not numbers. "1" to "8" give the first name, "9" gives the fourth,
	 * and any other key gives null.
	 */
	public HashMap phoneByCode = new HashMap() {
		{
			put("1", centerNameFirst);
			put("2", centerNameFirst);
			put("3", centerNameFirst);
			put("4", centerNameFirst);
			put("5", centerNameFirst);
			put("6", centerNameFirst);
			put("7", centerNameFirst);
			put("8", centerNameFirst);
			put("9", centerNameFourth);
		}
	};

	/**
	 * Inner, non-static class, so entries are built from inside an instance, as centerByCode does.
	 */
	public class ContactEntry {
		public String centerName;
		public String phoneNumber;
		public String altPhone;
		
		public ContactEntry(String centerName, String phoneNumber, String altPhone) {
			this.centerName = centerName;
			this.phoneNumber = phoneNumber;
			this.altPhone = altPhone;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getCenterName() {
			return centerName;
		}

		public String getAltPhone() {
			return altPhone;
		}
	}

	/**
	 * Keyed by center name, not by code, and holds six entries.
	 */
	public HashMap centerByCode = new HashMap() {
		{
			put(centerNameFirst, new ContactEntry(centerNameFirst, "1577-1234", "1577-1234"));
			put(centerNameFifth, new ContactEntry(centerNameFifth, "1544-7788", "1544-7769"));
			put(centerNameThird, new ContactEntry(centerNameThird, "1899-4446", "1899-4446"));
			put(centerNameFourth, new ContactEntry(centerNameFourth, "02-2656-0009", "1544-4009"));
			put(centerNameSixth, new ContactEntry(centerNameSixth, "112", "112"));
			put(centerNameSecond, new ContactEntry(centerNameSecond, "1588-7722", "#1110-1110"));
		}
	};

	/**
	 * Expects a name such as findPhone returns; an unknown name yields null.
	 */
	public ContactEntry findCenter(String code) {
		return (ContactEntry) centerByCode.get(code);
	}

	public String findPhone(String code) {
		return (String) phoneByCode.get(code);
	}
}
