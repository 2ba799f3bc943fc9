/*
 * Maps picture URLs to video links. The constructor fills one HashMap with sixteen fixed pairs,
 * and findVideoUrl looks up a picture URL by exact string equality.
 */
package app.model;

import java.util.HashMap;

public class VideoLinkMap {
	/**
	 * Raw map whose keys are picture URLs and whose values are video URLs, both Strings.
	 */
	public HashMap videoLinks;

	public VideoLinkMap() {
		videoLinks = new HashMap();
		
		// Keys must match character for character, including scheme and letter case; a trailing
		// space or a different host form finds nothing.
		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_12_3.png",
			"https://youtu.be/3465Bb31dSA");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_11_3.png",
			"https://youtu.be/u7TP7foVVVs");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_10_3.png",
			"https://youtu.be/GS6Eq91bFTA");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_9_3.png",
			"https://youtu.be/122csYmnCQs");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_6_614_1_3.png",
			"https://youtu.be/lUKDmaQ2gHA");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_6_3.png",
			"https://youtu.be/XQ6fenMjP9I");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_5_3.png",
			"https://youtu.be/z3hXcZW90OY");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_2_3.png",
			"https://youtu.be/AcEgmMAdDwg");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_1_3.png",
			"https://youtu.be/2vqntuJA-6U");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_3_329_3_3.png",
			"https://youtu.be/HJjXO2kLR3Q");

		// Some keys carry an extra path segment before the shared image path while neighbouring
		// keys do not, so the caller must pass exactly the form stored here.
		videoLinks.put(
			"http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_329_2_3.png",
			"https://youtu.be/aXrpnKL1vL8");

		videoLinks.put(
			"http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_329_1_3.png",
			"https://youtu.be/LeAzvNBqrww");

		videoLinks.put(
				"http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_350_4_3.png",
			"https://youtu.be/t-WztMQYfMI");

		videoLinks.put(
			"http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_3_350_3_3.png",
			"https://youtu.be/vF7sVARw_F0");

		videoLinks.put(
			"http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_350_2_3.png",
			"https://youtu.be/i3ZzHHGk5Ow");

		videoLinks.put(
			"http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_350_1_3.png",
			"https://youtu.be/eEU0n6BNv5c");
	}

	/**
	 * Returns the video link for an exact key, or null for any URL not stored, including null
	 * itself.
	 */
	public String findVideoUrl(String url) {
		return (String) videoLinks.get(url);
	}
}
