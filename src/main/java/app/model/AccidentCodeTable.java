/*
 * Two lookup tables for incident reports. categoryCodes turns a 0-based position into an Integer
 * category code, and subcategories turns that code, written as a String, into its subitems. The
 * caller must convert between the two key types: for example, position 0 gives 200, which becomes
 * the key "200".
 */
package app.model;

import java.util.HashMap;

public class AccidentCodeTable {
	/**
	 * Seven raw entries at positions 0 to 6. Every code here has a matching String key in
	 * subcategories.
	 */
	public HashMap categoryCodes = new HashMap() {
		{
			put(0, 200);
			put(1, 400);
			put(2, 500);
			put(3, 600);
			put(4, 300);
			put(5, 100);
			put(6, 110);
		}
	};

	/**
	 * Each inner map goes from a 0-based position to {subcode, label}. Position i has subcode
	 * (i+1)*10 padded to three digits, so position 2 gives "030".
	 */
	public HashMap subcategories = new HashMap() {
		{
			put("100", new HashMap() {
				{
					put(0, new String[]{"010", "성추행"});
					put(1, new String[]{"020", "불법촬영"});
					put(2, new String[]{"030", "폭행"});
					put(3, new String[]{"040", "응급환자"});
				}
			});

			put("110", new HashMap() {
				{
					put(0, new String[]{"010", "피해자"});
					put(1, new String[]{"020", "목격자"});
				}
			});

			put("200", new HashMap() {
				{
					put(0, new String[]{"010", "덥다"});
					put(1, new String[]{"020", "춥다"});
				}
			});

			put("300", new HashMap() {
				{
					put(0, new String[]{"010", "이동상인"});
					put(1, new String[]{"020", "취객"});
					put(2, new String[]{"030", "구걸"});
					put(3, new String[]{"040", "소란"});
					put(4, new String[]{"050", "노숙"});
					put(5, new String[]{"060", "전도(연설)"});
					put(6, new String[]{"070", "마스크 미착용"});
					put(7, new String[]{"080", "광고물 무단부착자"});
				}
			});

			put("400", new HashMap() {
				{
					put(0, new String[]{"010", "방송안나옴"});
					put(1, new String[]{"020", "방송큼"});
					put(2, new String[]{"030", "방송작음"});
				}
			});

			put("500", new HashMap() {
				{
					put(0, new String[]{"010", "객실행선안내기 고장"});
					put(1, new String[]{"020", "냉난방장치 누수"});
					put(2, new String[]{"030", "조명 고장"});
					put(3, new String[]{"040", "통로문, 손잡이 고장"});
				}
			});

			put("600", new HashMap() {
				{
					put(0, new String[]{"010", "토사물"});
					put(1, new String[]{"020", "오물"});
					put(2, new String[]{"030", "객실환기 요청"});
					put(3, new String[]{"040", "불법부착물"});
				}
			});
		}
	};

	/**
	 * Returns the live map, not a copy, under an unchecked generic type.
	 */
	public HashMap<String, HashMap<Integer, String[]>> getSubcategories() {
		return subcategories;
	}
}
