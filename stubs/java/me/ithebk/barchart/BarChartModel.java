// Stand-in for the me.ithebk.barchart library: the app only declares a list of this type.
package me.ithebk.barchart;

public class BarChartModel {
}
