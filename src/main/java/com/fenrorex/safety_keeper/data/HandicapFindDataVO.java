/*
 * Holds one station facility record (station, line, facility type, location, address, contact,
 * floor, availability) and passes it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must list the fields in the same order and with the same types,
 * because a parcel carries no field names. CREATOR is what the platform calls to rebuild instances
 * from a parcel.
 */
package com.fenrorex.safety_keeper.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HandicapFindDataVO implements Parcelable {

    /**
     * Both are public; total has no setter, so it is only filled by direct assignment or from a
     * parcel.
     */
    public int index;
    public int total;

    public String stationName; //역사명
    public String lineName;    //호선명
    public String facilityType;    //시설유형
    public String location;        //위치
    public String address;         //도로명주소
    public String phoneNumber; //연락처
    public String floorInfo;
    public boolean available;

    /**
     * Raw ArrayList with no element type. It is never written to or read from the parcel, so an
     * instance rebuilt through CREATOR has items set to null.
     */
    public ArrayList items;

    public String getLineName() {
        return lineName;
    }

    public String getLocation() {
        return location;
    }

    public String getFacilityType() {
        return facilityType;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getStationName() {
        return stationName;
    }

    public String getFloorInfo() {
        return floorInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setFacilityType(String facilityType) {
        this.facilityType = facilityType;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setFloorInfo(String floorInfo) {
        this.floorInfo = floorInfo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public HandicapFindDataVO() {
    }


    /**
     * Reads values in exactly the order writeToParcel wrote them. Adding or reordering a field on
     * one side only shifts every later value.
     */
    public HandicapFindDataVO(Parcel in) {
        index = in.readInt();
        total = in.readInt();
        stationName = in.readString();
        lineName = in.readString();
        facilityType = in.readString();
        location = in.readString();
        address = in.readString();
        phoneNumber = in.readString();
        floorInfo = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written in writeToParcel.
        available = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(total);
        dest.writeString(stationName);
        dest.writeString(lineName);
        dest.writeString(facilityType);
        dest.writeString(location);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeString(floorInfo);
        dest.writeByte((byte)(available ? 1: 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HandicapFindDataVO> CREATOR = new Creator<HandicapFindDataVO>() {
        @Override
        public HandicapFindDataVO createFromParcel(Parcel in) {
            return new HandicapFindDataVO(in);
        }

        @Override
        public HandicapFindDataVO[] newArray(int size) {
            return new HandicapFindDataVO[size];
        }
    };

}
