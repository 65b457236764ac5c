/*
 * Holds one user as plain fields with getters and setters that check nothing; the three-argument
 * constructor leaves id at 0 until setID.
 */
package com.talrotro.dedalauncher.Database;

/**
 * One launcher user as DatabaseHandler stores it. Screen items point to a user through its id.
 */
public class User {

    private int id;
    private String name;
    private String password;
    /**
     * Free text here, neither parsed nor checked; the tests create users with null for both
     * password and permissions.
     */
    private String permissions;

    public User() {
    }

    public User(String name, String password, String permissions) {
        this.name = name;
        this.password = password;
        this.permissions = permissions;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
