package net.fenrezo.shisheng.model;

/**
 * id stays 0 and name null until their setters are called.
 */
public class Grade {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
