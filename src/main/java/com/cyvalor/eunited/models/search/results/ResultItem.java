/*
 * Carries one search hit as plain strings, filled by Gson from snake_case JSON keys or through its
 * setters, and rendered as text by toString.
 */
package com.cyvalor.eunited.models.search.results;

import com.google.gson.annotations.SerializedName;

public class ResultItem {

    @SerializedName("mag_id")
    private String magId;

    @SerializedName("mag_image")
    private String magImage;

    @SerializedName("mag_date")
    private String magDate;

    @SerializedName("mag_name")
    private String magName;

    /**
     * Page and subscription are held as text. Gson's string handling also accepts a JSON number
     * here and stores its digits, so callers parse them when they need numbers.
     */
    @SerializedName("page")
    private String page;

    @SerializedName("subscription")
    private String subscription;

    @SerializedName("mag_thumbnail")
    private String magThumbnail;

    @SerializedName("content")
    private String content;

    public void setMagId(String magId){
        this.magId = magId;
    }
    public String getMagId(){
        return this.magId;
    }

    public void setMagImage(String magImage){
        this.magImage = magImage;
    }
    public String getMagImage(){
        return this.magImage;
    }

    public void setMagDate(String magDate){
        this.magDate = magDate;
    }
    public String getMagDate(){
        return this.magDate;
    }

    public void setMagName(String magName){
        this.magName = magName;
    }
    public String getMagName(){
        return this.magName;
    }

    public void setPage(String page){
        this.page = page;
    }
    public String getPage(){
        return this.page;
    }

    public void setSubscription(String subscription){
        this.subscription = subscription;
    }
    public String getSubscription(){
        return this.subscription;
    }

    public void setMagThumbnail(String magThumbnail){
        this.magThumbnail = magThumbnail;
    }
    public String getMagThumbnail(){
        return this.magThumbnail;
    }

    public void setContent(String content){
        this.content = content;
    }
    public String getContent(){
        return this.content;
    }

    @Override
    public String toString(){
        // Labels use the JSON key names rather than the field names, and null fields print as
        // 'null' in quotes. A hit with magId "12" starts with ResultItem{mag_id = '12'.
        return
                "ResultItem{" +
                        "mag_id = '" + magId + '\'' +
                        ",mag_image = '" + magImage + '\'' +
                        ",mag_date = '" + magDate + '\'' +
                        ",mag_name = '" + magName + '\'' +
                        ",page = '" + page + '\'' +
                        ",subscription = '" + subscription + '\'' +
                        ",mag_thumbnail = '" + magThumbnail + '\'' +
                        ",content = '" + content + '\'' +
                        "}";
    }
}
