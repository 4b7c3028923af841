/*
 * One target row as a KPI name and its value, both kept as strings exactly as Gson reads them.
 */
package com.ralrolia.telepathy.model;

public class DailyTargetModel {

    /**
     * The upper-case name matches the KPI key, since Gson maps fields by their exact name.
     */
    private String KPI;

    private String value;

    public String getKPI() {
        return KPI;
    }

    public void setKPI(String KPI) {
        this.KPI = KPI;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
