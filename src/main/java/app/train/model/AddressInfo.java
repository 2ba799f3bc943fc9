/*
 * Plain mutable address holder; country starts as "CA" until a caller assigns another value.
 */
package app.train.model;

public class AddressInfo {

    public String city;
    public String country = "CA";
    public String branchKey;
    public String phone;
    public String state;
    public String street;
    public String zip;
}
