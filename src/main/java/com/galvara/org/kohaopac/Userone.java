/*
 * Stores five strings from the constructor; getters expose name, usn, email and expire, while bnum
 * stays package-visible only.
 */
package com.galvara.org.kohaopac;

public class Userone {

    String name;
    String email;
    String bnum;
    String usn;
    String expire;


    public Userone(String name, String email, String bnum, String usn,String expire) {
        this.name = name;
        this.email = email;
        this.bnum = bnum;
        this.usn = usn;
        this.expire = expire;
    }

    public String getname() {
        return name;
    }

    public String getusn(){
        return usn;
    }
    public String getemail() {
        return email;
    }

    public String getExpire(){
        return expire;
    }
}
