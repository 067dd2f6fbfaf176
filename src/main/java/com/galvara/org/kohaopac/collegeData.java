/*
 * Carries one college's details as ten public strings, set once in the constructor and readable
 * through getters or the fields directly.
 */
package com.galvara.org.kohaopac;

public class collegeData {

    public String code,college_name,description,url,libraryphoneNo,libraryEmail,libraryName,collegeAddress,LN,
            LD;

    /**
     * Arguments are assigned by position with no checks, so callers must keep this exact order; a
     * swapped pair of strings compiles but lands in the wrong fields, and nulls are stored as
     * given.
     */
    public collegeData(String code, String college_name, String description, String url, String libraryphoneNo,
                       String libraryEmail, String libraryName, String collegeAddress, String LN, String LD) {
        this.code = code;
        this.college_name = college_name;
        this.description = description;
        this.url = url;
        this.libraryphoneNo = libraryphoneNo;
        this.libraryEmail = libraryEmail;
        this.libraryName = libraryName;
        this.collegeAddress = collegeAddress;
        this.LN = LN;
        this.LD = LD;
    }

    public String getCode() {
        return code;
    }

    public String getCollege_name() {
        return college_name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getLibraryphoneNo() {
        return libraryphoneNo;
    }

    public String getLibraryEmail() {
        return libraryEmail;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getCollegeAddress() {
        return collegeAddress;
    }

    public String getLN() {
        return LN;
    }

    public String getLD() {
        return LD;
    }
}
