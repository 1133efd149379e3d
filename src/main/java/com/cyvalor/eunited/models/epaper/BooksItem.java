/*
 * Gson fills one entry of the store list's books array. All eighteen values arrive as strings,
 * dates and sizes included, and the getters return them unchanged. Lots(BooksItem) copies every
 * field into a bundle under the same JSON key, which is how the store and database forms of a
 * paper line up.
 */
package com.cyvalor.eunited.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * One paper (issue) of the store list. thumbnail and cover are paths under
 * String.format(URLHelp.getBaseDownloadURL(), id); size and preview_size are the bytes of the full
 * and preview files.
 */
public class BooksItem {

    @SerializedName("arrangeid")
    private String arrangeid;

    /**
     * Formatted into the download base URL for the cover paths. The store grid also uses it as the
     * key of its progress map and of its database lookups.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("sku_id")
    private String skuId;

    @SerializedName("title")
    private String title;

    /**
     * For store lots, Lots.url appends this path to the formatted base URL.
     */
    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("cover")
    private String cover;

    /**
     * Read back as the release date, which the grid shows and uses to find the book's folder.
     */
    @SerializedName("item_date")
    private String itemDate;

    @SerializedName("date")
    private String date;

    @SerializedName("updated")
    private String updated;

    @SerializedName("price")
    private String price;

    @SerializedName("status")
    private String status;

    @SerializedName("issues")
    private String issues;

    @SerializedName("edicategory_id")
    private String edicategoryId;

    /**
     * LotCategory collects the lots whose value here equals its own id.
     */
    @SerializedName("lotcategory_id")
    private String lotcategoryId;

    @SerializedName("desc")
    private String desc;

    @SerializedName("content")
    private String content;

    @SerializedName("size")
    private String size;

    @SerializedName("preview_size")
    private String previewSize;

    public String getArrangeid() {
        return arrangeid;
    }

    public String getId() {
        return id;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCover() {
        return cover;
    }

    public String getItemDate() {
        return itemDate;
    }

    public String getDate() {
        return date;
    }

    public String getUpdated() {
        return updated;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getIssues() {
        return issues;
    }

    public String getEdicategoryId() {
        return edicategoryId;
    }

    public String getLotcategoryId() {
        return lotcategoryId;
    }

    public String getDesc() {
        return desc;
    }

    public String getContent() {
        return content;
    }

    public String getSize() {
        return size;
    }

    public String getPreviewSize() {
        return previewSize;
    }
}
