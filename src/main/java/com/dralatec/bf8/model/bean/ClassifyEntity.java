/*
 * Read-only id and title as the server list gives them.
 */
package com.dralatec.bf8.model.bean;

/**
 * A video category.
 */
public class ClassifyEntity {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
