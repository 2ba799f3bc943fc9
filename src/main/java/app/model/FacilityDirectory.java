/*
 * Builds fixed contact tables grouped by region. Each row is a five-element String array: station
 * name, phone number, an empty third slot, a region code, and a comma-separated list of line
 * codes. The constructor fills every list, and the getters hand back those same lists, so a
 * caller's changes are seen by every other user of this instance.
 */
package app.model;

import java.util.ArrayList;

public class FacilityDirectory {
	/**
	 * Capital-area rows, all with region code CA.
	 */
	public ArrayList primaryList;
	public ArrayList secondaryList;
	public ArrayList daejeonList;
	public ArrayList daeguList;
	public ArrayList busanList;
	public ArrayList gwangjuList;
	/**
	 * Index 0 is an empty label and indexes 1 to 5 name the regions, with the capital area first.
	 */
	public static String[] regionNames = new String[]{"", "수도권 (코레일 등)", "부산", "대구", "광주", "대전"};

	public FacilityDirectory() {
		primaryList = new ArrayList();
		// Blank first row, so real entries in this list start at index 1, while every other list
		// starts at 0.
		primaryList.add(new String[]{"", "", "", "", ""});
		// Splitting the last field on "," gives the lines served; for example, "1,2" yields the
		// two codes "1" and "2".
		primaryList.add(new String[]{"시청", "02-6110-1122", "", "CA", "1,2"});
		primaryList.add(new String[]{"충무로", "02-6110-3344", "", "CA", "3,4"});
		primaryList.add(new String[]{"왕십리", "02-6311-6765", "", "CA", "5,8"});
		primaryList.add(new String[]{"태릉입구", "02-6311-6766", "", "CA", "6,7"});
		// More CA rows. Line codes here may be letters or multi-letter, such as "I,I2", and split
		// the same way.
		secondaryList = new ArrayList();
		secondaryList.add(new String[]{"광운대", "02-917-7445", "", "CA", "1"});
		secondaryList.add(new String[]{"구로", "02-869-0089", "", "CA", "1"});
		secondaryList.add(new String[]{"병점", "031-234-7788", "", "CA", "1"});
		secondaryList.add(new String[]{"삼송", "02-371-0087", "", "CA", "3"});
		secondaryList.add(new String[]{"대곡", "031-965-8516", "", "CA", "3"});
		secondaryList.add(new String[]{"정발산역", "031-904-7799", "", "CA", "3"});
		secondaryList.add(new String[]{"대화역", "031-917-7799", "", "CA", "3"});
		secondaryList.add(new String[]{"안산", "031-491-7788", "", "CA", "4"});
		secondaryList.add(new String[]{"동작", "02-2656-0009", "", "CA", "9"});
		secondaryList.add(new String[]{"능곡", "031-974-7788", "", "CA", "K"});
		secondaryList.add(new String[]{"청량리", "02-3299-7208", "", "CA", "K"});
		secondaryList.add(new String[]{"상봉", "02-432-7783", "", "CA", "G"});
		secondaryList.add(new String[]{"춘천", "033-241-7758", "", "CA", "G"});
		secondaryList.add(new String[]{"죽전", "031-896-9791", "", "CA", "SU"});
		secondaryList.add(new String[]{"송도", "031-8077-5593", "", "CA", "SU"});
		secondaryList.add(new String[]{"양재", "031-8018-7777", "", "CA", "S"});
		secondaryList.add(new String[]{"삼가", "031-329-3551", "", "CA", "E"});
		secondaryList.add(new String[]{"탑석", "02-820-1004", "", "CA", "U"});
		secondaryList.add(new String[]{"인천시청", "032-451-3650", "", "CA", "I,I2"});
		secondaryList.add(new String[]{"검암", "032-745-7777", "", "CA", "A"});
		secondaryList.add(new String[]{"인천공항1터미널(자기부상)", "032-741-3114", "", "CA", "A"});
		secondaryList.add(new String[]{"인천공항2터미널", "032-741-8988", "", "CA", "A"});
		secondaryList.add(new String[]{"솔밭공원", "02-3499-5590", "", "CA", "UI"});
		secondaryList.add(new String[]{"초지", "031-5183-2798", "", "CA", "SL"});
		secondaryList.add(new String[]{"경기광주", "070-7821-5653", "", "CA", "KK"});

		// Each smaller region has its own code in the fourth slot: BS, DG, GJ and DJ.
		busanList = new ArrayList();
		busanList.add(new String[]{"서면", "051-804-7339", "", "BS", "1,2,3,4"});
		busanList.add(new String[]{"부원", "055-310-9600", "", "BS", "G"});

		daeguList = new ArrayList();
		daeguList.add(new String[]{"반월당", "053-640-3333", "", "DG", "1,2,3"});

		gwangjuList = new ArrayList();
		gwangjuList.add(new String[]{"소태", "062-604-8554", "", "GJ", "1"});

		daejeonList = new ArrayList();
		daejeonList.add(new String[]{"정부청사", "042-539-3939", "", "DJ", "1"});
	}

	/**
	 * Returns the list built in the constructor, not a copy.
	 */
	public ArrayList getBusanList() {
		return busanList;
	}

	public ArrayList getDaeguList() {
		return daeguList;
	}

	public ArrayList getDaejeonList() {
		return daejeonList;
	}

	public ArrayList getGwangjuList() {
		return gwangjuList;
	}

	public ArrayList getPrimaryList() {
		return primaryList;
	}

	public ArrayList getSecondaryList() {
		return secondaryList;
	}
}
