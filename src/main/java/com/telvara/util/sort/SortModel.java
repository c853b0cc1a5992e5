package com.telvara.util.sort;

/**
 * One entry of the sorted list: a name and the letter of the section it is listed under.
 */
public class SortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
