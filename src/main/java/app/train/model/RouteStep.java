/*
 * Plain mutable holder of six strings describing one step of a route.
 */
package app.train.model;

public class RouteStep {

    public String lineName;
    public String fromStation;
    public String toStation;
    public String direction;
    public String duration;
    public String mode;
}
