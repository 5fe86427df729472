/*
 * Holds two string fields, banner and courses, with plain getters and setters; unset fields read
 * as null.
 */
package com.dralatec.bf8.model.bean;

public class AdActionJson {

    private String banner;
    private String courses;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getCourses() {
        return courses;
    }

    public void setCourses(String courses) {
        this.courses = courses;
    }
}
