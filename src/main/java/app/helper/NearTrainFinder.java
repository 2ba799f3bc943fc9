/*
 * Finds the train closest to a station on that station's line from a list of live train records.
 * It comes in two variants for two TrainInfo types: findNearTrains uses app.train.model.TrainInfo
 * and its up/down code, and findNearTrainsByDirection uses app.model.TrainInfo and a line kind
 * derived from getDelay. Each variant first narrows the list with its filter, then walks the
 * StationUtils station graph for the current fallbackCode region one neighbouring station per
 * pass. It returns the first train found at the station being checked. The returned TrainInfo is
 * the caller's own object with its terminus text overwritten.
 */
package app.helper;

import app.model.SubwayStation;
import app.model.TrainInfo;
import app.transit.RouteLabels;

import utils.CSLog;

import java.util.ArrayList;

public class NearTrainFinder {
    public final String tag = getClass().getSimpleName();
    public final int typeOne = 1;
    public final int typeTwo = 2;

    /**
     * Keeps the trains whose getUpdownLine text parses to routeType, in input order; elements must
     * be app.train.model.TrainInfo and the text numeric, or the cast or parse throws.
     */
    public final ArrayList filterByRouteType(int routeType, ArrayList trainInfos) {
        ArrayList<app.train.model.TrainInfo> newList = new ArrayList<>();

        if (trainInfos.size() >= 0) {
            for (int i = 0; i < trainInfos.size(); i++) {
                app.train.model.TrainInfo info = (app.train.model.TrainInfo) trainInfos.get(i);
                int updownCode = Integer.parseInt(info.getUpdownLine());
                if (updownCode == routeType) {
                    newList.add(info);
                }
            }
        }

        return newList;
    }

    public final ArrayList filterByLineKind(int lineKind, ArrayList trainInfos) {
        ArrayList<TrainInfo> newList = new ArrayList<>();

        if (trainInfos.size() >= 0) {
            for (int i = 0; i < trainInfos.size(); i++) {
                TrainInfo info = (TrainInfo) trainInfos.get(i);
                // Delay codes 2, 4 and 6 count as kind 2 and every other value as kind 1; for
                // example delay 3 is kept for lineKind 1 and delay 4 for lineKind 2.
                int updownCode = (info.getDelay() == 2 || info.getDelay() == 4 || info.getDelay() == 6) ? 2 : 1;
                if (updownCode == lineKind) {
                    newList.add(info);
                }
            }
        }
        return newList;
    }

    /**
     * Returns at most one train: the first in the filtered list located at the station being
     * checked. Returns an empty list when the starting station is not found; a train whose station
     * is not found is skipped.
     */
    public ArrayList findNearTrains(int upDownValue, app.model.SubwayStation subwayStation, ArrayList info) {
        // Only the station's current line, picked by getIndex, is followed while walking.
        String lineCode = subwayStation.getCodes()[subwayStation.getIndex()];
        String stationName = subwayStation.getDisplayName();
        ArrayList<app.train.model.TrainInfo> newTrainInfoList = new ArrayList<>();

        new StringBuilder()
                .append("getNearTrain: 시작 ").append(upDownValue).append(" , ").append(stationName).append(" , ").append(info.size());

        ArrayList<app.train.model.TrainInfo> filtered = filterByRouteType(upDownValue, info);
        ArrayList lines = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);
        int loops = 0;
        app.model.SubwayStation currentStation = null;
        // Each pass checks one station. When the previous pass found no neighbour on the line,
        // currentStation is null and the search restarts from the origin station, so such walks
        // repeat until the 10-pass limit.
        while (true) {
            loops++;
            if (currentStation == null) {
                currentStation = StationUtils.findStation(lines, 0, stationName);
            }

            if (currentStation == null) {
                return new ArrayList<>();
            }

            // linkAdjacentStations yields the station with its neighbours filled in; trains are
            // matched against its description, not its display name.
            app.model.SubwayStation matched = StationUtils.linkAdjacentStations(lines, currentStation);
            String stationDescription = matched.getDescription();

            for (int i = 0; i < filtered.size(); i++) {
                app.train.model.TrainInfo trainInfo = (app.train.model.TrainInfo) filtered.get(i);
                int arrivalStatus = Integer.parseInt(trainInfo.getTrainStatus());

                // stationName is always the origin, so in every pass a train already at the origin
                // with a status above 2 is ignored; a status of 2 or less there is still checked.
                if (stationName.equals(trainInfo.getStationName()) && arrivalStatus > 2) {
                    continue;
                } else {
                    app.model.SubwayStation trainStation = StationUtils.findStation(lines, 0, trainInfo.getStationName());

                    // A train whose station is not found is skipped.
                    if (trainStation == null) {
                        continue;
                    } else if (!trainStation.getDescription().equals(stationDescription)) {
                        continue;
                    }

                    app.model.SubwayStation terminusStation = StationUtils.findStation(
                            lines, 0, trainInfo.getStationTname());

                    if (terminusStation == null) {
                        if (upDownValue == 1) {
                            String lineCodeStr = subwayStation.getCodes()[subwayStation.getIndex()];
                            if (lineCodeStr.equals("2") || lineCodeStr.equals("6")) {
                                trainInfo.setStationTname("내선순환");
                            }
                        } else {
                            String lineCodeStr = subwayStation.getCodes()[subwayStation.getIndex()];
                            if (lineCodeStr.equals("2") || lineCodeStr.equals("6")) {
                                trainInfo.setStationTname("외선순환");
                            }
                        }
                    } else {
                        trainInfo.setStationTname(terminusStation.getDisplayName());
                    }
                    // Filtered order decides which train wins when several sit at the same
                    // station.
                    newTrainInfoList.add(trainInfo);
                    break;
                }
            }

            // Ten passes bound the walk; if nothing matched by then, the empty list is returned.
            if (newTrainInfoList.size() >= 1 || loops >= 10) {
                return newTrainInfoList;
            } else {
                try {
                    app.model.SubwayStation[] candidates;
                    // Special lines step to next stations and all others to previous stations.
                    if (RouteLabels.isSpecialLine(lineCode)) {
                        candidates = matched.getNextStations();
                    } else {
                        candidates = matched.getPrevStations();
                    }

                    currentStation = null;

                    // The outer loop does not stop on a match, so when several neighbours carry
                    // lineCode, the last one in the array becomes currentStation; null entries and
                    // placeholders named "-" are skipped.
                    for (int i = 0; i < candidates.length; i++) {
                        app.model.SubwayStation candidate = candidates[i];

                        if (candidate != null && !candidate.getDisplayName().equals("-")) {
                            for (int j = 0; j < candidate.getCodes().length; j++) {
                                if (candidate.getCodes()[j].equals(lineCode)) {
                                    currentStation = candidate;
                                    break;
                                }
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                    // A null neighbour array or a null field in a neighbour ends the search with
                    // the list collected so far, which is empty at this point.
                    CSLog.e("TAG", "error 367 NullPointerException ==============================");
                    return newTrainInfoList;
                }
            }
        }
    }

    /**
     * Looks up stations by the padded code with lookup kind 2 and filters with filterByLineKind;
     * otherwise it follows the same pass structure, restart-from-origin behaviour and 10-pass
     * limit as findNearTrains.
     */
    public ArrayList findNearTrainsByDirection(int direction, app.model.SubwayStation subwayStation, ArrayList trainInfoList) {
        String lineCode = subwayStation.getCodes()[subwayStation.getIndex()];
        String shortCode = subwayStation.getPaddedCodes()[subwayStation.getIndex()];
        ArrayList<TrainInfo> newArrivalList = new ArrayList<>();
        ArrayList filteredTrainList = filterByLineKind(direction, trainInfoList);
        ArrayList allLines = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);

        int loops = 0;
        app.model.SubwayStation currentStation = null;
        while (true) {
            loops++;
            if (currentStation == null) {
                currentStation = StationUtils.findStation(allLines, 2, shortCode);
            }

            if (currentStation == null) {
                return new ArrayList<>();
            } else {
                app.model.SubwayStation matchedStation = StationUtils.linkAdjacentStations(allLines, currentStation);
                String currentDesc = matchedStation.getDescription();

                for (int i = 0; i < filteredTrainList.size(); i++) {
                    TrainInfo trainInfo = (TrainInfo) filteredTrainList.get(i);

                    // A train is skipped only when its getDirection equals the origin's padded
                    // code and its status is 3 or more; every other train goes on to the location
                    // check.
                    if (!shortCode.equals(trainInfo.getDirection()) || trainInfo.getStatus() < 3) {
                        String matchField = trainInfo.getDirection();
                        String altMatchField = trainInfo.getStartStation();

                        // Status 1 switches the location fields to getArrivalTime and
                        // getEndStation instead of getDirection and getStartStation. The first
                        // field is looked up with kind 2 and the second with kind 0 as a fallback.
                        if (trainInfo.getStatus() == 1) {
                            matchField = trainInfo.getArrivalTime();
                            altMatchField = trainInfo.getEndStation();
                        }

                        app.model.SubwayStation foundStation = StationUtils.findStation(allLines, 2, matchField);

                        if (foundStation == null) {
                            foundStation = StationUtils.findStation(allLines, 0, altMatchField);
                        }

                        // If both lookups fail, foundStation is null and the train is skipped.
                        if (foundStation != null && foundStation.getDescription().equals(currentDesc)) {
                            app.model.SubwayStation terminusStation = StationUtils.findStation(
                                    allLines, 0, trainInfo.getDstStation());

                            if (terminusStation == null) {
                                if (direction == 1) {
                                    String lineCodeStr = subwayStation.getCodes()[subwayStation.getIndex()];
                                    if (lineCodeStr.equals("2") || lineCodeStr.equals("6")) {
                                        if (trainInfo.getDelay() == 3 || trainInfo.getDelay() == 5) {
                                            trainInfo.setDstStation("상행");
                                        } else {
                                            trainInfo.setDstStation("내선순환");
                                        }
                                    }
                                } else {
                                    String lineCodeStr = subwayStation.getCodes()[subwayStation.getIndex()];
                                    if (lineCodeStr.equals("2") || lineCodeStr.equals("6")) {
                                        if (trainInfo.getDelay() == 4 || trainInfo.getDelay() == 6) {
                                            trainInfo.setDstStation("하행");
                                        } else {
                                            trainInfo.setDstStation("외선순환");
                                        }
                                    }
                                }
                            } else {
                                trainInfo.setDstStation(terminusStation.getDisplayName());
                            }

                            newArrivalList.add(trainInfo);
                            break;
                        }
                    }
                }

                if (newArrivalList.size() >= 1 || loops >= 10) {
                    return newArrivalList;
                } else {
                    try {
                        app.model.SubwayStation[] candidates;
                        // For the listed line codes, direction 1 walks to previous stations and
                        // any other direction to next stations; every other line walks the
                        // opposite way.
                        if (lineCode.equals("1") || lineCode.equals("2") || lineCode.equals("3") || lineCode.equals("4") || 
                            lineCode.equals("5") || lineCode.equals("6") || lineCode.equals("7") || lineCode.equals("8") || 
                            lineCode.equals("9") || lineCode.equals("A") || lineCode.equals("G") || lineCode.equals("S") || 
                            lineCode.equals("SL")) {
                            if (direction == 1) {
                                candidates = matchedStation.getPrevStations();
                            } else {
                                candidates = matchedStation.getNextStations();
                            }
                        } else if (direction == 1) {
                            candidates = matchedStation.getNextStations();
                        } else {
                            candidates = matchedStation.getPrevStations();
                        }

                        currentStation = null;

                        // As in findNearTrains, the last neighbour carrying lineCode wins, and
                        // nulls and "-" placeholders are skipped.
                        for (int i = 0; i < candidates.length; i++) {
                            app.model.SubwayStation candidate = candidates[i];

                            if (candidate != null && !candidate.getDisplayName().equals("-")) {
                                for (int j = 0; j < candidate.getCodes().length; j++) {
                                    if (candidate.getCodes()[j].equals(lineCode)) {
                                        currentStation = candidate;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException npe) {
                        // Ends the search with the list collected so far, which is empty here.
                        CSLog.e("TAG", "error 367 NullPointerException ==============================");
                        return newArrivalList;
                    }
                }
            }
        }
    }
}
