/*
 * Carries the state of one train record (line, train identifiers, station names and codes, status,
 * direction, complaint details, congestion text) and passes it between Android components as a
 * Parcelable. Most fields are public and also have setters and getters, so callers may use either.
 * writeToParcel and the Parcel constructor must keep the same field order. The tag and confusions
 * fields are outside that pair, so a parcelled copy gets a fresh tag and has confusions set to
 * null. A few helpers derive display values from the status and station fields.
 */
package com.fenrorex.safety_keeper.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import utils.CSLog;

public class MetroDatabaseVO implements Parcelable
{
/**
 * Built from the runtime class name and used as the log tag for parse errors; it is not parcelled.
 */
public final String tag = this.getClass().getSimpleName();

	public String m_sLine = "0";
	public String m_sTrainC = "0000";
	public String m_sTrainP;
	/**
	 * Only m_sTrainY gets the "0000" initializer; m_SSID and m_MAC start as null.
	 */
	public String m_SSID, m_MAC, m_sTrainY = "0000";
	public String m_sPhotoPath;
	public int m_sTrainCnt;
	public int m_sTrainIndex;
	public String m_nComplaintType;
	/**
	 * m_RSSI starts at -100 and m_nFrontGbn at -1. The Parcel constructor overwrites every such
	 * default with the parcelled value.
	 */
	public int m_RSSI = -100;
	public int m_CheckIndex1, m_CheckIndex2;
	public String m_ComplaintInfoTxt;
	
	public int m_nFrontGbn = -1;
	public String m_sStartStnNm, m_sStartStnCd;
	public String m_sEndStnNm, m_sEndStnCd;
	public int m_nSts = 0;  //0 - 진입, 2 -도착, 3-출발;
	public int m_nDir = 1;		//운행방향
	
	public String mMajor = "", mMinor = "";
	public String mBattery = "";
   public String confusion;
	/**
	 * confusion is a String and is parcelled, unlike the separate confusions JSONArray.
	 */
	public String getConfusion() {
		return confusion;
	}

	public void setConfusion(String confusion) {
		this.confusion = confusion;
	}

	public JSONArray getConfusions() {
		return confusions;
	}

	public void setConfusions(JSONArray confusions) {
		this.confusions = confusions;
	}

	/**
	 * Not parcelled, but it is printed by toString.
	 */
	public JSONArray confusions;

	public MetroDatabaseVO()
   {

   }

   /**
    * Field order must match writeToParcel exactly; m_SSID is read before m_sTrainP, mirroring the
    * write side.
    */
   public MetroDatabaseVO(Parcel in)
   {
      m_sLine = in.readString();
       m_sTrainC = in.readString();
       m_SSID = in.readString();
       m_sTrainP = in.readString();
       m_sTrainY = in.readString();
       m_MAC = in.readString();
       m_sPhotoPath = in.readString();
       m_sTrainCnt = in.readInt();
       m_sTrainIndex = in.readInt();
       m_nComplaintType = in.readString();
       m_RSSI = in.readInt();
       m_CheckIndex1 = in.readInt();
       m_CheckIndex2 = in.readInt();
       m_ComplaintInfoTxt = in.readString();
       m_nFrontGbn = in.readInt();
       m_sStartStnNm = in.readString();
       m_sStartStnCd = in.readString();
       m_sEndStnNm = in.readString();
       m_sEndStnCd = in.readString();
       m_nSts = in.readInt();
       m_nDir = in.readInt();
       mMajor = in.readString();
       mMinor = in.readString();
       mBattery = in.readString();
       confusion = in.readString();
   }

   public static final Creator<MetroDatabaseVO> CREATOR = new Creator<MetroDatabaseVO>()
   {
      @Override
      public MetroDatabaseVO createFromParcel(Parcel in)
      {
         return new MetroDatabaseVO(in);
      }

      @Override
      public MetroDatabaseVO[] newArray(int size)
      {
         return new MetroDatabaseVO[size];
      }
   };


   public String getTrainP() {
		return m_sTrainP;
	}
	public String getTrainY() {
		return m_sTrainY;
	}

	/**
	 * Drops only the first character, and only when the value is longer than 4 characters, then
	 * stores the result back. For example, "12345" becomes "2345", "123456" becomes "23456", and
	 * "0000" stays as is. m_sTrainY must not be null here.
	 */
	public String trimTrainY() {

		if (m_sTrainY.length() > 4)
		{
			m_sTrainY = m_sTrainY.substring(1);
		}

		return m_sTrainY;

	}

	public void setBattery(String m_Battery) {
		this.mBattery = m_Battery;
	}

	public void setCheckIndex1(int m_CheckIndex1) {
		this.m_CheckIndex1 = m_CheckIndex1;
	}

	public void setCheckIndex2(int m_CheckIndex2) {
		this.m_CheckIndex2 = m_CheckIndex2;
	}

	public void setComplaintType(String m_ComplaintType) {
		this.m_nComplaintType = m_ComplaintType;
	}

	public void setDirection(int m_nDir) {
		this.m_nDir = m_nDir;
	}

	public void setEndStnCd(String m_sEndStnCd) {
		this.m_sEndStnCd = m_sEndStnCd;
	}

	public void setEndStnNm(String m_sEndStnNm) {
		this.m_sEndStnNm = m_sEndStnNm;
	}

	public void setFrontGbn(int m_nFrontGbn) {
		this.m_nFrontGbn = m_nFrontGbn;
	}

	public void setMac(String m_MAC) {
		this.m_MAC = m_MAC;
	}

	public void setMajor(String m_Major) {
		this.mMajor = m_Major;
	}

	public void setMinor(String m_Minor) {
		this.mMinor = m_Minor;
	}

	public void setPhotoPath(String m_sPhotoPath) {
		this.m_sPhotoPath = m_sPhotoPath;
	}

	public void setStartStnCd(String m_sStartStnCd) {
		this.m_sStartStnCd = m_sStartStnCd;
	}

	public void setStartStnNm(String m_sStartStnNm) {
		this.m_sStartStnNm = m_sStartStnNm;
	}

	public void setStatus(int m_nSts) {
		this.m_nSts = m_nSts;
	}

	public void setTrainC(String m_sTrainC) {
		this.m_sTrainC = m_sTrainC;
	}

	public void setLine(String m_Line)
	{
	    this.m_sLine = m_Line;
    }

	/**
	 * Stores 0 and logs an error instead of throwing when the text is not a valid int, including
	 * null, blank or out-of-range input. For example, "12" gives 12 and "12a" gives 0.
	 */
	public void parseTrainCnt(String m_sTrainCnt) {
		try {
			this.m_sTrainCnt = Integer.parseInt(m_sTrainCnt);

		}catch(NumberFormatException ex) {
			CSLog.e(this.tag,this.getClass().getSimpleName()+" NumberFormatException Error!! ");
			this.m_sTrainCnt = 0;
		}
	}
	
	public String getBattery() {
		return mBattery;
	}

	/**
	 * Same fallback as parseTrainCnt: unparsable input sets m_sTrainIndex to 0.
	 */
	public void parseTrainIndex(String m_sTrainIndex) {
		try {
			this.m_sTrainIndex = Integer.parseInt(m_sTrainIndex);

		}catch(NumberFormatException ex) {
			CSLog.e(this.tag, this.getClass().getSimpleName() + " NumberFormatException Error!! ");
			this.m_sTrainIndex = 0;
		}
	}

	public int getCheckIndex1() {
		return m_CheckIndex1;
	}

	public void setTrainP(String m_sTrainP) {
		this.m_sTrainP = m_sTrainP;
	}

	public int getCheckIndex2() {
		return m_CheckIndex2;
	}

	public void setTrainY(String m_sTrainY) {
		this.m_sTrainY = m_sTrainY;
	}

	public String getComplaintInfo() {
		return m_ComplaintInfoTxt;
	}

	public String getComplaintType() {
		return m_nComplaintType;
	}

	public int getDirection() {
		return m_nDir;
	}

	public String getEndStnCd() {
		return m_sEndStnCd;
	}

	public String getEndStnNm() {
		return m_sEndStnNm;
	}

	public int getFrontGbn() {
		return m_nFrontGbn;
	}

	public String getLine() {
		return m_sLine;
	}

	public String getStartStnCd() {
		return m_sStartStnCd;
	}

	public String getStartStnNm() {
		return m_sStartStnNm;
	}

	public int getStatus() {
		return m_nSts;
	}
	
	/**
	 * Status 2 maps to the arrival label and 3 or 4 to the departure label. Every other value,
	 * including the default 0 and also 1, falls through to the entry label.
	 */
	public String getStatusLabel() {
		if(m_nSts == 2)	//도착
			return "도착";
		else if(m_nSts == 3 || m_nSts == 4)	//출발
			return "출발";
		else
			return "진입";
			
	}
	
	/**
	 * Returns the end station name only when m_nSts is 1. Any other status, including 2 and 3,
	 * shows the start station name, which is null if it was never set.
	 */
	public String getDisplayStation() {
		String _displayStation = m_sStartStnNm;
		if(m_nSts == 1)
			_displayStation = m_sEndStnNm;
		return _displayStation;
	}

	@Override
	public String toString() {
		// Includes tag and confusions, so it can show fields that a parcelled copy does not carry.
		return "MetroDatabaseVO{" +
				"TAG='" + tag + '\'' +
				", m_sLine='" + m_sLine + '\'' +
				", m_sTrainC='" + m_sTrainC + '\'' +
				", m_SSID='" + m_SSID + '\'' +
				", m_sTrainP='" + m_sTrainP + '\'' +
				", m_sTrainY='" + m_sTrainY + '\'' +
				", m_MAC='" + m_MAC + '\'' +
				", m_sPhotoPath='" + m_sPhotoPath + '\'' +
				", m_sTrainCnt=" + m_sTrainCnt +
				", m_sTrainIndex=" + m_sTrainIndex +
				", m_nComplaintType='" + m_nComplaintType + '\'' +
				", m_RSSI=" + m_RSSI +
				", m_CheckIndex1=" + m_CheckIndex1 +
				", m_CheckIndex2=" + m_CheckIndex2 +
				", m_ComplaintInfoTxt='" + m_ComplaintInfoTxt + '\'' +
				", m_nFrontGbn=" + m_nFrontGbn +
				", m_sStartStnNm='" + m_sStartStnNm + '\'' +
				", m_sStartStnCd='" + m_sStartStnCd + '\'' +
				", m_sEndStnNm='" + m_sEndStnNm + '\'' +
				", m_sEndStnCd='" + m_sEndStnCd + '\'' +
				", m_nSts=" + m_nSts +
				", m_nDir=" + m_nDir +
				", mMajor='" + mMajor + '\'' +
				", mMinor='" + mMinor + '\'' +
				", mBattery='" + mBattery + '\'' +
				", confusion='" + confusion + '\'' +
				", confusions=" + confusions +
				'}';
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    // Writes in the same order the Parcel constructor reads. Swapping an int slot and a String
	    // slot would misalign every later field on read.
	    dest.writeString(this.m_sLine);
		dest.writeString(this.m_sTrainC);
		dest.writeString(this.m_SSID);
		dest.writeString(this.m_sTrainP);
		dest.writeString(this.m_sTrainY);
		dest.writeString(this.m_MAC);
		dest.writeString(this.m_sPhotoPath);
		dest.writeInt(this.m_sTrainCnt);
		dest.writeInt(this.m_sTrainIndex);
		dest.writeString(this.m_nComplaintType);
		dest.writeInt(this.m_RSSI);
		dest.writeInt(this.m_CheckIndex1);
		dest.writeInt(this.m_CheckIndex2);
		dest.writeString(this.m_ComplaintInfoTxt);
		dest.writeInt(this.m_nFrontGbn);
		dest.writeString(this.m_sStartStnNm);
		dest.writeString(this.m_sStartStnCd);
		dest.writeString(this.m_sEndStnNm);
		dest.writeString(this.m_sEndStnCd);
		dest.writeInt(this.m_nSts);
		dest.writeInt(this.m_nDir);
		dest.writeString(this.mMajor);
		dest.writeString(this.mMinor);
		dest.writeString(this.mBattery);
		dest.writeString(this.confusion);
	}

	/**
	 * @return the m_sTrainC
	 */
	public String getTrainC() {
		return m_sTrainC;
	}

   public int getTrainCnt()
   {
      return m_sTrainCnt;
   }

   public int getTrainIndex()
   {
      return m_sTrainIndex;
   }
}
