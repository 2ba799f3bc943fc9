package app.train.model;

/**
 * One notice. id and idx hold the same notice number; date is the first posting date; readYn is
 * "Y" once the notice was opened. phone is the number the notice offers to call, if any.
 */
public class NoticeInfo {

    public String id;
    public String idx;
    public String title;
    public String content;
    public String date;
    public String category;
    public String readYn;
    public String phone;
}
