package com.galvara.org.kohaopac;

/**
 * One fine as the server sends it: date, amount and description.
 */
public class FineList {
    private String date, amount, description;

    public FineList(String date, String amount, String description) {
        this.date = date;
        this.amount = amount;
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }
}
