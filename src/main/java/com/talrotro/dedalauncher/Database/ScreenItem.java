/*
 * Holds one stored tile as plain fields with getters and setters that check nothing. The full
 * constructor sets every field except id, which stays 0 until setID gives it a value. The empty
 * constructor leaves every field at its default, so a caller can fill it one setter at a time.
 */
package com.talrotro.dedalauncher.Database;

/**
 * One tile of the launcher as DatabaseHandler stores it: what it does (action and data), what it
 * shows (description, imageRes, colorRes), whose it is (user, 10000 for all users) and where it
 * stands (screenPosition and positionInScreen).
 */
public class ScreenItem {

    /**
     * Key that getScreenItemByID looks the tile up by; objects from either constructor hold 0 here
     * until setID is called.
     */
    private int id;
    private String action;
    private String data;
    private String description;
    private int user;
    private int imageRes;
    /**
     * Holds a color resource id such as R.color.white, not a color value.
     */
    private int colorRes;
    private int positionInScreen;
    private int screenPosition;

    public ScreenItem() {
    }

    /**
     * Takes positionInScreen before screenPosition, so slot 3 of screen 1 is passed as ..., 3, 1;
     * swapping the two puts the tile on another screen.
     */
    public ScreenItem(String action, String data, String description, int user, int imageRes, int colorRes, int positionInScreen, int screenPosition) {
        this.action = action;
        this.data = data;
        this.description = description;
        this.user = user;
        this.imageRes = imageRes;
        this.colorRes = colorRes;
        this.positionInScreen = positionInScreen;
        this.screenPosition = screenPosition;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getPositionInScreen() {
        return positionInScreen;
    }

    public void setPositionInScreen(int positionInScreen) {
        this.positionInScreen = positionInScreen;
    }

    public int getScreenPosition() {
        return screenPosition;
    }

    public void setScreenPosition(int screenPosition) {
        this.screenPosition = screenPosition;
    }
}
