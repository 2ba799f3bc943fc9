/*
 * Serializable record for one train at a station, with train, station, start, end, origin and
 * destination codes and names, status, direction and a JSONArray of confusions. writeObject and
 * readObject move confusions through the stream as its JSON text instead of as a JSONArray object.
 * The read order must mirror the write order: first the default fields, then one extra object
 * holding that text or null.
 */
package app.train.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class VoiceEntry implements Serializable {
    public String stationTid;
    public String trainYear;
    public String trainYearOrg;
    public String startStationName;
    public String stationName;
    public String updownLine;
    public int status;
    public String trainPlan;
    public String startStationCode;
    public String lastCarAt;
    public String trainCode;
    public String endStationName;
    public String stationCode;
    public String stationTnm;
    public int direction;
    public String confusion;
    public String lastReceiptDate;
    public JSONArray confusions;
    public String directAt;
    public String trainStatus;
    public String endStationCode;
    public String orgStnCd;
    public String orgStnNm;
    public String dstStnCd;
    public String dstStnNm;
    public String line;
    public String frontGbn;

    /**
     * Nulls confusions while the default fields are written, so the default mechanism writes null
     * for it. The finally block puts it back, so the live object is unchanged even if writing
     * throws. The text, or null, is then written as one extra object after the default fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONArray c = this.confusions;
        this.confusions = null;
        try {
            out.defaultWriteObject();
        } finally {
            this.confusions = c;
        }
        out.writeObject(c == null ? null : c.toString());
    }

    /**
     * After the default fields, reads the extra object. If none follows, OptionalDataException
     * leaves confusions null. A String is parsed back into a JSONArray, and malformed JSON becomes
     * InvalidObjectException with the parser's message. A null or non-String object leaves
     * confusions at the null the default fields gave it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object s;
        try {
            s = in.readObject();
        } catch (OptionalDataException e) {
            return;
        }
        if (s instanceof String) {
            try {
                this.confusions = new JSONArray((String) s);
            } catch (JSONException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

    @Override
    public String toString() {
        return "TTCVoEn{trainY='" + this.trainYear + "', trainP='" + this.trainPlan + "', trainC='" + this.trainCode + "', sts=" + this.status + ", dir=" + this.direction + ", startStnCd='" + this.startStationCode + "', startStnNm='" + this.startStationName + "', endStnCd='" + this.endStationCode + "', endStnNm='" + this.endStationName + "', stationCd='" + this.stationCode + "', stationNm='" + this.stationName + "', confusion='" + this.confusion + "', confusions=" + this.confusions + "}";
    }
}
