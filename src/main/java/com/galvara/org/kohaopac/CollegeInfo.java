/*
 * Immutable pair of a college name and its code, set once in the constructor and read back through
 * getters.
 */
package com.galvara.org.kohaopac;

public class CollegeInfo {
    private String college_name,code;

    public CollegeInfo(String college, String code) {
        this.college_name = college;
        this.code = code;
    }

    public String getCollegeName()
    {
     return  this.college_name;
    }
    public String getCollegeCode()
    {
     return this.code;
    }
}
