/*
 * Copies eight train fields out of a TrainInfo into a Parcelable holder so they can travel inside
 * a Bundle. fromTrainInfo fills the holder, and writeToParcel and the Parcel constructor write and
 * read the fields as strings in one fixed order. CREATOR rebuilds instances from that stream. A
 * field added later must go into both methods at the same position, or every field after it is
 * read into the wrong member.
 */
package com.fenrorex.safety_keeper.en.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.train.model.TrainInfo;

/**
 * The train fields the congestion dialog reads, carried in its arguments bundle.
 */
public class TrainInfoVoParcel implements Parcelable {

    public String trainNo;
    public String trainY;
    public String trainCode;
    public String directAt;
    public String upDown;
    public String lineNum;
    public String stationCd;
    public String endStnCd;

    public TrainInfoVoParcel() {
    }

    /**
     * trainCode is the decrypted trainP (train_p in the bicycle table), trainY the original trainY,
     * stationCd the station the train is at and endStnCd its terminal station id.
     */
    public static TrainInfoVoParcel fromTrainInfo(TrainInfo info) {
        TrainInfoVoParcel parcel = new TrainInfoVoParcel();
        parcel.trainNo = info.getTrainNo();
        parcel.trainY = info.getTrainYearOrg();
        parcel.trainCode = info.getTrainPlan();
        parcel.directAt = info.getDirectAt();
        parcel.upDown = info.getUpdownLine();
        parcel.lineNum = info.getLine();
        parcel.stationCd = info.getStationId();
        parcel.endStnCd = info.getStationTid();
        return parcel;
    }

    /**
     * Reads the strings back in exactly the order writeToParcel writes them; a null field comes
     * back as null because writeString and readString carry nulls.
     */
    public TrainInfoVoParcel(Parcel in) {
        trainNo = in.readString();
        trainY = in.readString();
        trainCode = in.readString();
        directAt = in.readString();
        upDown = in.readString();
        lineNum = in.readString();
        stationCd = in.readString();
        endStnCd = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trainNo);
        dest.writeString(trainY);
        dest.writeString(trainCode);
        dest.writeString(directAt);
        dest.writeString(upDown);
        dest.writeString(lineNum);
        dest.writeString(stationCd);
        dest.writeString(endStnCd);
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<TrainInfoVoParcel> CREATOR = new Creator<TrainInfoVoParcel>() {
        @Override
        public TrainInfoVoParcel createFromParcel(Parcel in) {
            return new TrainInfoVoParcel(in);
        }

        @Override
        public TrainInfoVoParcel[] newArray(int size) {
            // Used by Parcel for typed arrays; every slot starts out null.
            return new TrainInfoVoParcel[size];
        }
    };

    public String getTrainNo() {
        return trainNo;
    }

    public String getTrainY() {
        return trainY;
    }

    public String getTrainCode() {
        return trainCode;
    }

    public String getDirectAt() {
        return directAt;
    }

    public String getUpDown() {
        return upDown;
    }

    public String getLineNum() {
        return lineNum;
    }

    public String getStationCd() {
        return stationCd;
    }

    public String getEndStnCd() {
        return endStnCd;
    }
}
