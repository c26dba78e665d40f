/*
 * Holds the splash advert that LoadAdverPresenter parses from the server's JSON through GsonUtils.
 * The class has only getters, so its own code never changes a field after parsing.
 */
package com.dalbenor.osportsapp.bean;

/**
 * The splash advert, as the shop's server describes it in JSON.
 */
public class Advert {
    private String title;
    private String link;
    private String linkInBrowser;
    private int sec;
    private String bgcolor;
    /**
     * This is the image URL. LoadAdverPresenter rejects an advert when it is null and downloads
     * from it in loadImage.
     */
    private String image;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getLinkInBrowser() {
        return linkInBrowser;
    }

    public int getSec() {
        return sec;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getImage() {
        return image;
    }
}
