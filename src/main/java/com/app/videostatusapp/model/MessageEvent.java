/*
 * Pairs a screen name with a sort type and has no setters; the "" defaults are always replaced by
 * the constructor arguments, null included.
 */
package com.app.videostatusapp.model;

public class MessageEvent {



    String screenName = "";
    String sortType = "";

    public MessageEvent(String screenName, String sortType){
        this.screenName = screenName;
        this.sortType = sortType;
    }

    public String getScreenName(){
        return screenName;
    }

    public String getSortType(){
        return sortType;
    }

}
