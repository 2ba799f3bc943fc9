package session;

/**
 * Today's date ("yy-MM-dd", Seoul time) as set when the main screen starts.
 */
public class TodayHolder {

    public static TodayHolder instance;

    public String today;

    public static TodayHolder getInstance() {
        if (instance == null) {
            instance = new TodayHolder();
        }
        return instance;
    }

    public void setToday(String today) {
        this.today = today;
    }
}
