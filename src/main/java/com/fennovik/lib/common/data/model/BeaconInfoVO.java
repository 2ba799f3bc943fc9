/*
 * Holds one record's identity values (uuid, maj, min, mac), station and placement data, settings,
 * dates, tts strings and a result code with failure details as public fields, each tagged with a
 * @BindField key. Most String getters return an empty string for a null field and strip the text
 * "null" from a present value. Some getters return the field exactly as stored, so they can return
 * null. writeToParcel and the Parcel constructor move the same fields in the same order, and
 * CREATOR lets Android rebuild an instance from that stream.
 */
package com.fennovik.lib.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovik.lib.common.json.BindField;
import com.fennovik.lib.common.json.EntityX;

import java.util.ArrayList;

public class BeaconInfoVO extends EntityX implements Parcelable {
    @BindField("stationCode")
    public String stationCode;
    /**
     * A primitive int, so it reads 0 when never set; it cannot be null.
     */
    @BindField("idx")
    public int idx;
    @BindField("uuid")
    public String uuid;
    @BindField("mac")
    public String mac;
    @BindField("maj")
    public String maj;
    @BindField("min")
    public String min;
    @BindField("txPower")
    public String txPower;
    @BindField("intervalTime")
    public String intervalTime;
    @BindField("battery")
    public String battery;
    @BindField("serialNum")
    public String serialNum;
    @BindField("apId")
    public String apId;
    @BindField("lineNo")
    public String lineNo;
    @BindField("stationNo")
    public String stationNo;
    @BindField("stationName")
    public String stationName;
    @BindField("floor")
    public String floor;
    @BindField("equip")
    public String equip;
    @BindField("equipSub")
    public String equipSub;
    @BindField("equipSub2")
    public String equipSub2;
    @BindField("equipSubNo")
    public String equipSubNo;
    @BindField("locationCode")
    public String locationCode;
    @BindField("serialRegDate")
    public String serialRegDate;
    @BindField("installDate")
    public String installDate;
    @BindField("isInstall")
    public String isInstall;
    @BindField("replaceDate")
    public String replaceDate;
    @BindField("modDate")
    public String modDate;
    @BindField("regDate")
    public String regDate;
    @BindField("rtcTime")
    public String rtcTime;
    @BindField("isSecure")
    public String isSecure;
    @BindField("isPairing")
    public String isPairing;
    @BindField("isSaving")
    public String isSaving;
    @BindField("sleepOff")
    public String sleepOff;
    @BindField("sleepOn")
    public String sleepOn;
    @BindField("tts")
    public String tts;

    @BindField("tts1")
    public String tts1;
    @BindField("tts2")
    public String tts2;
    @BindField("msg")
    public String msg;
    /**
     * Like idx, an int that defaults to 0, so an unset code is indistinguishable from a real 0.
     */
    @BindField("code")
    public int code;
    @BindField("failCode")
    public String failCode;
    @BindField("failReason")
    public String failReason;
    /**
     * The only collection field; the parcel methods carry it with writeList/readArrayList rather
     * than writeString.
     */
    @BindField("urlList")
    public ArrayList<String> urlList;

    /**
     * Leaves every String field null and both ints at 0, so every cleaning getter below returns ""
     * on a fresh instance.
     */
    public BeaconInfoVO() {/*Empty Constructor*/}

    /**
     * Stores both strings unchanged, including null or "null"; getMaj and getMin remove that text
     * only when read.
     */
    public BeaconInfoVO(String maj, String min) {
        this.maj = maj;
        this.min = min;
    }

    /**
     * Converts with String.valueOf, so maj 100 and min 7 are stored as "100" and "7", and a
     * negative value keeps its minus sign, e.g. -5 becomes "-5".
     */
    public BeaconInfoVO(int maj, int min) {
        this.maj = String.valueOf(maj);
        this.min = String.valueOf(min);
    }

    /**
     * Same conversion as the two-int constructor; uuid is stored as given and getUuid returns it
     * without cleaning.
     */
    public BeaconInfoVO(int maj, int min, String uuid) {
        this.maj = String.valueOf(maj);
        this.min = String.valueOf(min);
        this.uuid = uuid;
    }

    /**
     * The pattern shared by most getters: a null field gives "", and otherwise replaceAll removes
     * every occurrence of "null". The pattern has no regex metacharacters, so it matches
     * literally. For example "null" gives "", "nullnull" gives "", and "A null B" gives "A  B".
     */
    public String getApId() {
        return apId != null ? apId.replaceAll("null", "") : "";
    }

    public String getBattery() {
        return battery != null ? battery.replaceAll("null", "") : "";
    }

    public int getCode() {
        return code;
    }

    public String getEquip() {
        return equip != null ? equip.replaceAll("null", "") : "";
    }

    public String getEquipSub() {
        return equipSub != null ? equipSub.replaceAll("null", "") : "";
    }

    public String getEquipSub2() {
        return equipSub2 != null ? equipSub2.replaceAll("null", "") : "";
    }

    public String getEquipSubNo() {
        return equipSubNo != null ? equipSubNo.replaceAll("null", "") : "";
    }

    /**
     * Returns the raw field, so callers may get null here, unlike the cleaning getters around it.
     */
    public String getFailCode() {
        return failCode;
    }

    public String getFailReason() {
        return failReason != null ? failReason.replaceAll("null", "") : "";
    }

    public String getFloor() {
        return floor != null ? floor.replaceAll("null", "") : "";
    }

    public int getIdx() {
        return idx;
    }

    public String getInstallDate() {
        return installDate != null ? installDate.replaceAll("null", "") : "";
    }

    public String getIntervalTime() {
        return intervalTime != null ? intervalTime.replaceAll("null", "") : "";
    }

    public String getIsInstall() {
        return isInstall != null ? isInstall.replaceAll("null", "") : "";
    }

    public String getIsPairing() {
        return isPairing != null ? isPairing.replaceAll("null", "") : "";
    }

    public String getIsSaving() {
        return isSaving != null ? isSaving.replaceAll("null", "") : "";
    }

    public String getIsSecure() {
        return isSecure != null ? isSecure.replaceAll("null", "") : "";
    }

    public String getLineNo() {
        return lineNo != null ? lineNo.replaceAll("null", "") : "";
    }

    public String getLocationCode() {
        return locationCode != null ? locationCode.replaceAll("null", "") : "";
    }

    public String getMac() {
        return mac != null ? mac.replaceAll("null", "") : "";
    }

    public String getMaj() {
        return maj != null ? maj.replaceAll("null", "") : "";
    }

    public String getMin() {
        return min != null ? min.replaceAll("null", "") : "";
    }

    public String getModDate() {
        return modDate != null ? modDate.replaceAll("null", "") : "";
    }

    /**
     * Raw return, so it may be null or contain "null".
     */
    public String getMsg() {
        return msg;
    }

    public String getRegDate() {
        return regDate != null ? regDate.replaceAll("null", "") : "";
    }

    public String getReplaceDate() {
        return replaceDate != null ? replaceDate.replaceAll("null", "") : "";
    }

    public String getRtcTime() {
        return rtcTime != null ? rtcTime.replaceAll("null", "") : "";
    }

    public String getSerialNum() {
        return serialNum != null ? serialNum.replaceAll("null", "") : "";
    }

    public String getSerialRegDate() {
        return serialRegDate != null ? serialRegDate.replaceAll("null", "") : "";
    }

    public String getSleepOff() {
        return sleepOff != null ? sleepOff.replaceAll("null", "") : "";
    }

    public String getSleepOn() {
        return sleepOn != null ? sleepOn.replaceAll("null", "") : "";
    }

    /**
     * Raw return, unlike getStationName and getStationNo, which clean their values.
     */
    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName != null ? stationName.replaceAll("null", "") : "";
    }

    public String getStationNo() {
        return stationNo != null ? stationNo.replaceAll("null", "") : "";
    }

    /**
     * tts, tts1 and tts2 are all returned raw and can be null.
     */
    public String getTts() {
        return tts;
    }

    public String getTts1() {
        return tts1;
    }

    public String getTts2() {
        return tts2;
    }

    public String getTxPower() {
        return txPower != null ? txPower.replaceAll("null", "") : "";
    }

    /**
     * Returns the stored list object itself, so changes made by the caller show up in this
     * instance.
     */
    public ArrayList<String> getUrlList() {
        return urlList;
    }

    /**
     * Raw return, unlike getMac, getMaj and getMin.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Setters store values exactly as given, null and "null" included. Cleaning happens only in
     * the getters on read.
     */
    public void setApId(String apId) {
        this.apId = apId;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEquip(String equip) {
        this.equip = equip;
    }

    public void setEquipSub(String equipSub) {
        this.equipSub = equipSub;
    }

    public void setEquipSub2(String equipSub2) {
        this.equipSub2 = equipSub2;
    }

    public void setEquipSubNo(String equipSubNo) {
        this.equipSubNo = equipSubNo;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public void setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setIsInstall(String isInstall) {
        this.isInstall = isInstall;
    }

    public void setIsPairing(String isPairing) {
        this.isPairing = isPairing;
    }

    public void setIsSaving(String isSaving) {
        this.isSaving = isSaving;
    }

    public void setIsSecure(String isSecure) {
        this.isSecure = isSecure;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMaj(String maj) {
        this.maj = maj;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setReplaceDate(String replaceDate) {
        this.replaceDate = replaceDate;
    }

    public void setRtcTime(String rtcTime) {
        this.rtcTime = rtcTime;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSerialRegDate(String serialRegDate) {
        this.serialRegDate = serialRegDate;
    }

    public void setSleepOff(String sleepOff) {
        this.sleepOff = sleepOff;
    }

    public void setSleepOn(String sleepOn) {
        this.sleepOn = sleepOn;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationNo(String stationNo) {
        this.stationNo = stationNo;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public void setTts1(String tts1) {
        this.tts1 = tts1;
    }

    public void setTts2(String tts2) {
        this.tts2 = tts2;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list are
     * visible here.
     */
    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Reads the fields directly, not through the getters, so nulls print as null. stationCode
        // and urlList are left out of the output.
        return "BeaconInfoVO{" +
                "idx=" + idx +
                ", uuid='" + uuid + '\'' +
                ", mac='" + mac + '\'' +
                ", maj='" + maj + '\'' +
                ", min='" + min + '\'' +
                ", txPower='" + txPower + '\'' +
                ", intervalTime='" + intervalTime + '\'' +
                ", battery='" + battery + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", apId='" + apId + '\'' +
                ", lineNo='" + lineNo + '\'' +
                ", stationNo='" + stationNo + '\'' +
                ", stationName='" + stationName + '\'' +
                ", floor='" + floor + '\'' +
                ", equip='" + equip + '\'' +
                ", equipSub='" + equipSub + '\'' +
                ", equipSub2='" + equipSub2 + '\'' +
                ", equipSubNo='" + equipSubNo + '\'' +
                ", locationCode='" + locationCode + '\'' +
                ", serialRegDate='" + serialRegDate + '\'' +
                ", installDate='" + installDate + '\'' +
                ", isInstall='" + isInstall + '\'' +
                ", replaceDate='" + replaceDate + '\'' +
                ", modDate='" + modDate + '\'' +
                ", regDate='" + regDate + '\'' +
                ", rtcTime='" + rtcTime + '\'' +
                ", isSecure='" + isSecure + '\'' +
                ", isPairing='" + isPairing + '\'' +
                ", isSaving='" + isSaving + '\'' +
                ", sleepOff='" + sleepOff + '\'' +
                ", sleepOn='" + sleepOn + '\'' +
                ", tts='" + tts + '\'' +
                ", tts1='" + tts1 + '\'' +
                ", tts2='" + tts2 + '\'' +
                ", msg='" + msg + '\'' +
                ", code=" + code +
                ", failCode='" + failCode + '\'' +
                ", failReason='" + failReason + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The Parcel constructor must read in exactly the
        // same sequence, because inserting, dropping or reordering a field on only one side shifts
        // every later read onto the wrong field.
        dest.writeInt(this.idx);
        dest.writeString(this.uuid);
        dest.writeString(this.mac);
        dest.writeString(this.maj);
        dest.writeString(this.min);
        dest.writeString(this.txPower);
        dest.writeString(this.intervalTime);
        dest.writeString(this.battery);
        dest.writeString(this.serialNum);
        dest.writeString(this.apId);
        dest.writeString(this.lineNo);
        dest.writeString(this.stationNo);
        dest.writeString(this.stationName);
        dest.writeString(this.floor);
        dest.writeString(this.equip);
        dest.writeString(this.equipSub);
        dest.writeString(this.equipSub2);
        dest.writeString(this.equipSubNo);
        dest.writeString(this.locationCode);
        dest.writeString(this.serialRegDate);
        dest.writeString(this.installDate);
        dest.writeString(this.isInstall);
        dest.writeString(this.replaceDate);
        dest.writeString(this.modDate);
        dest.writeString(this.regDate);
        dest.writeString(this.rtcTime);
        dest.writeString(this.isSecure);
        dest.writeString(this.isPairing);
        dest.writeString(this.isSaving);
        dest.writeString(this.sleepOff);
        dest.writeString(this.sleepOn);
        dest.writeString(this.tts);
        // msg follows tts directly; tts1, tts2 and stationCode are never written, so an instance
        // rebuilt from the parcel has them null.
        dest.writeString(this.msg);
        // code is written with writeInt between two strings; the reader must use readInt at the
        // same position.
        dest.writeInt(this.code);
        dest.writeString(this.failCode);
        dest.writeString(this.failReason);
        // writeList accepts null and records it, so readArrayList gives null back rather than an
        // empty list.
        dest.writeList(this.urlList);
    }

    /**
     * Mirrors writeToParcel field for field; each read here must match the type and position of
     * the matching write.
     */
    public BeaconInfoVO(Parcel in) {
        this.idx = in.readInt();
        this.uuid = in.readString();
        this.mac = in.readString();
        this.maj = in.readString();
        this.min = in.readString();
        this.txPower = in.readString();
        this.intervalTime = in.readString();
        this.battery = in.readString();
        this.serialNum = in.readString();
        this.apId = in.readString();
        this.lineNo = in.readString();
        this.stationNo = in.readString();
        this.stationName = in.readString();
        this.floor = in.readString();
        this.equip = in.readString();
        this.equipSub = in.readString();
        this.equipSub2 = in.readString();
        this.equipSubNo = in.readString();
        this.locationCode = in.readString();
        this.serialRegDate = in.readString();
        this.installDate = in.readString();
        this.isInstall = in.readString();
        this.replaceDate = in.readString();
        this.modDate = in.readString();
        this.regDate = in.readString();
        this.rtcTime = in.readString();
        this.isSecure = in.readString();
        this.isPairing = in.readString();
        this.isSaving = in.readString();
        this.sleepOff = in.readString();
        this.sleepOn = in.readString();
        // The next read is msg, matching the writer, which leaves tts1, tts2 and stationCode at
        // their null defaults.
        this.tts = in.readString();
        this.msg = in.readString();
        // readInt here pairs with writeInt(code) in the writer.
        this.code = in.readInt();
        this.failCode = in.readString();
        this.failReason = in.readString();
        // String elements need no special class loader, so the String class's loader is enough to
        // read the list back.
        this.urlList = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels the type; without
     * it, reading a BeaconInfoVO from a parcel fails.
     */
    public static final Creator<BeaconInfoVO> CREATOR = new Creator<BeaconInfoVO>() {
        @Override
        public BeaconInfoVO createFromParcel(Parcel source) {
            return new BeaconInfoVO(source);
        }

        @Override
        public BeaconInfoVO[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the platform fills it.
            return new BeaconInfoVO[size];
        }
    };
}
