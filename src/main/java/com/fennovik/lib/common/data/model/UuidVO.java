/*
 * Holds a result code, a reason text and a list of uuid strings, each tagged with a @BindField key
 * equal to its field name. Getters and setters pass values through unchanged, so unlike
 * BeaconInfoVO a null reason or list comes back null.
 */
package com.fennovik.lib.common.data.model;

import com.fennovik.lib.common.json.BindField;
import com.fennovik.lib.common.json.EntityX;

import java.util.ArrayList;

public class UuidVO extends EntityX {
    @BindField("resultCode")
    public int resultCode;

    @BindField("reason")
    public String reason;

    @BindField("uuidList")
    public ArrayList<String> uuidList;

    public UuidVO() {}

    public String getReason() {
        return reason;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ArrayList<String> getUuidList() {
        return uuidList;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setUuidList(ArrayList<String> uuidList) {
        this.uuidList = uuidList;
    }

    @Override
    public String toString() {
        // The list prints through ArrayList.toString, for example [a, b], and a null list prints
        // as null.
        return "UuidVO{" +
                "resultCode=" + resultCode +
                ", reason='" + reason + '\'' +
                ", uuidList=" + uuidList +
                '}';
    }

    /**
     * Keeps the caller's list reference, so later changes to it show through getUuidList.
     */
    public UuidVO(int resultCode, String reason, ArrayList<String> uuidList) {
        this.resultCode = resultCode;
        this.reason = reason;
        this.uuidList = uuidList;
    }
}
