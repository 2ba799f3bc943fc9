/*
 * Static helpers that turn the route codes used in transit data into Korean display labels and
 * show/hide rules. Line code "2" is treated as the loop line: direction codes 1 and 2 give loop
 * wording there and up/down wording on other lines. Most converters return unrecognized codes
 * unchanged, while getDirectionWord and buildRouteText return an empty string instead.
 */
package app.transit;

public class RouteLabels{
	public static String fallbackCode = "CA";

	/**
	 * Region whose station lists the location screens look up; they set it before use.
	 */
	public static String mapRegionCode = "CA";

	/**
	 * Codes 1 and 2 depend on the line, 3 and 5 always give "상행", and 4 and 6 always give "하행".
	 * For example, (1,"2") gives "내선", (1,"4") gives "상행" and 7 gives "". A null stationCode with
	 * code 1 or 2 throws inside the try, which logs it and returns "".
	 */
	public static String getDirectionWord(int number, String stationCode) {
		String directionOpposite = "";

		try {
			if (number == 1) {
				if (stationCode.equals("2")) {
					directionOpposite = "내선";
				} else {
					directionOpposite = "상행";
				}
			}

			if (number == 2) {
				if (stationCode.equals("2")) {
					directionOpposite = "외선";
				} else {
					directionOpposite = "하행";
				}
			}

			if (number == 3 || number == 5) {
				return "상행";
			}

			if (number == 4 || number == 6) {
				return "하행";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return directionOpposite;
	}

	/*
	 * 방향 이름을 변환합니다.
	 */
	public static String getBoundLabel(String boundCode) {
		// Only "1" and "2" are mapped, so "3" comes back as "3"; a null boundCode throws.
		String directionName = boundCode;

		if (directionName.equals("1")) {
			directionName = "상행";
		} else if (directionName.equals("2")) {
			directionName = "하행";
		}

		return directionName;
	}

	/*
	 * 방향 이름을 전체 이름으로 바꿉니다.
	 */
	public static String getCombinedDirection(String pathNumber, String stationCode) {
		// Works like getDirectionWord but takes string codes and uses full loop names. For
		// example, ("1","2") gives "내선순환", ("1","4") gives "상행", ("6", any) gives "하행" and "9"
		// stays "9". pathNumber must be non-null, and stationCode is read only for codes 1 and 2.
		String directionFull = pathNumber;

		if (directionFull.equals("1")) {
			directionFull = "내선순환";

			if (!stationCode.equals("2")) {
				directionFull = "상행";
			}

		} else if (directionFull.equals("2")) {
			directionFull = "외선순환";

			if (!stationCode.equals("2")) {
				directionFull = "하행";
			}

		} else if (directionFull.equals("3") || directionFull.equals("5")) {
			directionFull = "상행";
		} else if (directionFull.equals("4") || directionFull.equals("6")) {
			directionFull = "하행";
		}

		return directionFull;
	}

	public static String getDestinationLabel(String destinationName) {
		if (destinationName == null)
			return "";

		// Loop names come back as they are, "" and the text "null" become "", and any other name
		// gets "행" appended, so "수원" becomes "수원행".
		if (destinationName.equals("외선순환") || destinationName.equals("내선순환")) {

		} else if (destinationName.equals("") || destinationName.equals("null")) {
			destinationName = "";
		} else {
			destinationName += "행";
		}

		return destinationName;
	}

	/*
	 * 노선 이름을 변경합니다.
	 */
	public static String getLineName(String lineCode) {
		// Each test is an exact equals, so unlisted codes, including lowercase forms, come back
		// unchanged.
		String name = lineCode;

		if (name.equals("1")) {
			name = "1호선";
		} else if (name.equals("2")) {
			name = "2호선";
		} else if (name.equals("3")) {
			name = "3호선";
		} else if (name.equals("4")) {
			name = "4호선";
		} else if (name.equals("5")) {
			name = "5호선";
		} else if (name.equals("6")) {
			name = "6호선";
		} else if (name.equals("7")) {
			name = "7호선";
		} else if (name.equals("8")) {
			name = "8호선";
		} else if (name.equals("9")) {
			name = "9호선";
		} else if (name.equals("K")) {
			name = "경의중앙선";
		} else if (name.equals("A")) {
			name = "공항철도";
		} else if (name.equals("G")) {
			name = "경춘선";
		} else if (name.equals("S")) {
			name = "신분당선";
		} else if (name.equals("SU")) {
			name = "수인분당선";
		} else if (name.equals("I")) {
			name = "인천1호선";
		} else if (name.equals("I2")) {
			name = "인천2호선";
		} else if (name.equals("E")) {
			name = "에버라인";
		} else if (name.equals("KK")) {
			name = "경강선";
		} else if (name.equals("U")) {
			name = "의정부경전철";
		} else if (name.equals("UI")) {
			name = "우이신설경전철";
		} else if (name.equals("SL")) {
			name = "서해선";
		} else if (name.equals("SR")) {
			name = "신림선";
		} else if (name.equals("GG")) {
			name = "김포골드라인";
		} else if (name.equals("XA")) {
			name = "GTX-A";
		} else if (name.equals("XB")) {
			name = "GTX-B";
		} else if (name.equals("XC")) {
			name = "GTX-C";
		}

		return name;
	}

	/*
	 * 출발역·도착역과 상태 번호로 안내 문구를 만듭니다. 역 이름이 비어 있으면 빈 문자열을 반환합니다.
	 */
	public static String buildRouteText(String startStation, String endStation, int transferNumber) {
		if (startStation == null)
			return "";

		if (endStation == null)
			return "";

		String pathName = "";

		// Status 1 and 4 use the end station and 2 and 3 the start station, so ("A","B",1) gives
		// "B역 접근". Any other number gives "". Both null checks apply even to the station a status
		// does not use.
		if (transferNumber == 1) {
			pathName = endStation + "역 접근";
		} else if (transferNumber == 2) {
			pathName = startStation + "역 도착";
		} else if (transferNumber == 3) {
			pathName = startStation + "역  출발";
		} else if (transferNumber == 4) {
			pathName = endStation + "역 이동";
		}

		return pathName;
	}

	/*
	 * 관심 노선이 특별 노선인지 확인합니다.
	 */
	public static boolean isSpecialLine(String lineCode) {
		boolean special = false;

		// The result is true for exactly six codes: "9", "A", "7", "8", "U" and "SR". A null
		// lineCode throws.
		if (lineCode.equals("9")) {
			special = true;
		} else if (lineCode.equals("A")) {
			special = true;
		} else if (lineCode.equals("7")) {
			special = true;
		} else if (lineCode.equals("8")) {
			special = true;
		} else if (lineCode.equals("U")) {
			special = true;
		} else if (lineCode.equals("SR")) {
			special = true;
		}

		return special;
	}

	/*
	 * 방향 정보를 표시할지 확인합니다.
	 */
	public static boolean shouldShowDirection(String lineCode, int transferNumber) {
		boolean show = false;
		// 관심 노선 체크
		if (lineCode.equals("7")) {
			if (transferNumber == 1) {
				show = true;
			}
		} else if (lineCode.equals("8")) {
			if (transferNumber == 1) {
				show = true;
			}
		} else {
			if (transferNumber == 1 || transferNumber == 3 || transferNumber == 5) {
				show = true;
			}
		}

		return show;
	}

}
