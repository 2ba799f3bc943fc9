/*
 * Does the download and parsing on the AsyncTask background thread and delivers the result on the
 * main thread. doInBackground builds the request from the station's current code, fetches the XML,
 * and then either collects upcoming trains or fills the hour tables. An empty reply or any failure
 * returns null with errorMessage set, and onPostExecute passes that message to onError.
 * setListener and setNextOnly must be called before execute, because the run reads both.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.helper.StationUtils;
import app.helper.TimeUtils;
import app.model.StationRecord;
import app.model.SubwayStation;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import utils.CSLog;

/**
 * Station timetable of one day type (1 weekday, 2 Saturday, 3 holiday) from the same timetable
 * service as SubwayApi.requestTimetable, for the station's current line. The result handed to
 * onLoaded is a list of two entries, direction INOUT_TAG "1" first and the other direction second:
 * with setNextOnly(true) the next two trains of each direction as StationRecords (code =
 * INOUT_TAG, timestamp = seconds until departure, name = end station, address = express mark),
 * otherwise a String[21][2] table per direction (row 0 is 05 o'clock; column 0 holds direction
 * "1", column 1 the other direction).
 */
public class SubwayTimetableTask extends AsyncTask<Void, Void, Object> {

    public interface TimetableListener {
        void onLoaded(Object data);
        void onError(String message);
    }

    public final String tag = getClass().getSimpleName();
    public Context context;
    public SubwayStation station;
    /**
     * Sent unchanged as the weektag request parameter.
     */
    public int day;
    public boolean nextOnly = false;
    public TimetableListener listener;
    /**
     * Written on the background thread and read in onPostExecute; it only matters when the result
     * is null.
     */
    public String errorMessage = null;

    public SubwayTimetableTask(Context context, SubwayStation station, int day) {
        this.context = context;
        this.station = station;
        this.day = day;
    }

    public void setListener(TimetableListener listener) {
        this.listener = listener;
    }

    public void setNextOnly(boolean nextOnly) {
        this.nextOnly = nextOnly;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            // Both codes are taken at getIndex(), so the line name and the station code refer to
            // the same line of a transfer station.
            String lineNum = station.getSeoulApiName(context, station.getCodes()[station.getIndex()]);
            String stCode = StationUtils.toBaseCode(station.getPaddedCodes()[station.getIndex()]);
            String url = "http://transit.example/yeyak/XmlData_hosuntime.jsp?line=" + lineNum
                    + "&pageidx=1&pagesize=999&stCode=" + stCode + "&weektag=" + day + "&source=tottaApp";
            CSLog.i(tag, "시간표 호출 " + url);

            // A new client is built for each run, with 10-second connect and read timeouts. A
            // timeout throws and ends in the network error message.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // The whole reply is read into memory and the HTTP status is not checked. A reply that
            // does not parse as XML is reported through the catch below.
            String body = response.body().string();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(body.getBytes()));
            // Each list element is one departure. If there are none, the operator has no data for
            // this station, and that is reported with its own message instead of the network one.
            NodeList nodeList = document.getElementsByTagName("list");
            if (nodeList.getLength() == 0) {
                errorMessage = "해당 기관에서 준비중입니다.";
                return null;
            }

            // The current clock time is converted with the same parseDurationSeconds as each
            // departure, so the two values can be subtracted.
            int currentTime = TimeUtils.parseDurationSeconds(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            ArrayList firstTrains = new ArrayList();
            ArrayList secondTrains = new ArrayList();
            String[][] firstTable = emptyTable();
            String[][] secondTable = emptyTable();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) node;
                String leftTime = TimeUtils.insertColons(childText("START_TIME", element)).toString();
                String inoutTag = childText("INOUTTAG", element);
                String expressYn = childText("CODE_DIV", element);
                SubwayStation end = StationUtils.findStation(StationUtils.getLinesForRegion(station.getName()), 2,
                        StationUtils.toPairedCode(childText("END_STATION", element)));
                // If the end station is not found, the row keeps an empty end name instead of
                // failing.
                String endName = end == null ? "" : end.getDisplayName();
                // Any INOUTTAG other than "1", including a missing one (empty text), counts as the
                // second direction.
                boolean first = "1".equals(inoutTag);

                if (nextOnly) {
                    int scheduledTime = TimeUtils.parseDurationSeconds(leftTime);
                    ArrayList trains = first ? firstTrains : secondTrains;
                    // Keeps only departures later than now, at most two per direction, in the
                    // order the reply lists them. Times do not wrap past midnight: at 23:50 a
                    // 00:10 departure counts as earlier and is skipped.
                    if (currentTime < scheduledTime && trains.size() < 2) {
                        StationRecord record = new StationRecord();
                        record.setCode(inoutTag);
                        // For example, a departure at 13:10:00 with the current time 13:05:09
                        // gives 291 seconds.
                        record.setTimestamp(scheduledTime - currentTime);
                        record.setName(endName);
                        // A CODE_DIV of "Y" or "D" marks an express; any other value leaves the
                        // mark empty.
                        record.setAddress("Y".equals(expressYn) || "D".equals(expressYn) ? "(급행)" : "");
                        trains.add(record);
                    }
                } else {
                    // Hour 5 maps to row 0, so 23:41 gives row 18, while 00:30 gives -5 and is
                    // dropped. An hour that is not a number throws, and the whole run then reports
                    // the network message.
                    int row = Integer.parseInt(leftTime.split(":")[0]) - 5;
                    if (row < 0 || row >= 21) {
                        continue;
                    }
                    String text = leftTime.substring(0, 5) + " (" + endName + ")\n\n";
                    if (first) {
                        // Each direction has its own table but fills only one column: direction
                        // "1" goes in column 0 of the first table, the other direction in column 1
                        // of the second.
                        firstTable[row][0] += text;
                    } else {
                        secondTable[row][1] += text;
                    }
                }
            }

            ArrayList result = new ArrayList();
            if (nextOnly) {
                result.add(firstTrains);
                result.add(secondTrains);
            } else {
                result.add(firstTable);
                result.add(secondTable);
            }
            return result;
        } catch (Exception e) {
            CSLog.e(tag, "timetable error " + e.toString());
            errorMessage = "네트워크 오류가 있습니다. 잠시 후 다시 시도해주세요.";
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no listener, the result is dropped.
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onError(errorMessage);
        } else {
            listener.onLoaded(result);
        }
    }

    public String[][] emptyTable() {
        // Cells start as empty strings so that += appends text instead of producing a "null"
        // prefix.
        String[][] table = new String[21][2];
        for (int i = 0; i < table.length; i++) {
            table[i][0] = "";
            table[i][1] = "";
        }
        return table;
    }

    public String childText(String name, Element element) {
        NodeList nodes = element.getElementsByTagName(name);
        // Returns the text of the first descendant with this tag, or an empty string when there is
        // no such element or it has no child node. Only the first child's value is read.
        if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null) {
            return "";
        }
        return nodes.item(0).getFirstChild().getNodeValue();
    }
}
