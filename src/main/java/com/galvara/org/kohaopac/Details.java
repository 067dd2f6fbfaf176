/*
 * Plain holder for a user's id, token, name, usn, email and suggestion text. The data can be set
 * through the six-argument constructor or left empty with the no-argument one, and it is read
 * through getters.
 */
package com.galvara.org.kohaopac;

public class Details{
    String id;
    String token;
    String name;
    String usn;
    String email;

    public Details() {
    }

    /**
     * The arguments come in the order id, token, suggestion, email, usn, name, which differs from
     * the order of the fields.
     */
    public Details(String id, String token, String suggestion, String email, String usn, String name) {
        this.id = id;
        this.token = token;
        Suggestion = suggestion;
        this.email = email;
        this.usn = usn;
        this.name = name;
    }

    String Suggestion;

    public String getName() {
        return name;
    }

    public String getUsn() {
        return usn;
    }

    public String getEmail() {
        return email;
    }

    public String getSuggestion() {
        return Suggestion;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
