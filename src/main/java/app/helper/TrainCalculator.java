package app.helper;

public abstract class TrainCalculator {
    /**
     * Zero-based car of the rider. The beacon data (TRAIN_C_IDX) already counts the cars from 0
     * in the order the car indicators are drawn, on every line, so the index is used as it is;
     * the front/direction reversal is applied by the screens.
     */
    public static int calculateTrainIndex(String lineCode, int trainIndex) {
        return trainIndex;
    }
}
