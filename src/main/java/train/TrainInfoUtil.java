package train;

/**
 * Rules on a train's line and station codes shared by the congestion dialogs.
 */
public abstract class TrainInfoUtil {

    /**
     * Bicycle information can be looked up only for a train whose line and station are known.
     */
    public static boolean isBicycleInfoKnown(String line, String station) {
        return line != null && line.trim().length() > 0 && station != null && station.trim().length() > 0;
    }
}
