/*
 * Plain holder for a titled row with target, slab and payout strings; the setters assign fields
 * directly, with nothing checked or converted.
 */
package com.ralrolia.telepathy.model;

public class Demo {

    private String title;
    /**
     * Gson matches these capitalised names against the keys Target, Slab and Payout, so renaming a
     * field changes which key is read.
     */
    private String Target;
    private String Slab;
    private String Payout;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return Target;
    }

    public void setTarget(String target) {
        Target = target;
    }

    public String getSlab() {
        return Slab;
    }

    public void setSlab(String slab) {
        Slab = slab;
    }

    public String getPayout() {
        return Payout;
    }

    public void setPayout(String payout) {
        Payout = payout;
    }
}
