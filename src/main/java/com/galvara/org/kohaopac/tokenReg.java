/*
 * Wraps a token string given at construction and returns it unchanged.
 */
package com.galvara.org.kohaopac;

public class tokenReg {

    String token;
    String name;

    public tokenReg(String token) {
        this.token = token;
    }
    public String getToken() {
        return token;
    }
}
