package com.cyvalor.eunited.models.newspaper;

import android.database.Cursor;
import android.os.Bundle;

import com.cyvalor.eunited.models.epaper.BooksItem;

/**
 * One paper (issue), from the store list, a DownloadedBookDB row or a bundle. Its values are kept
 * under the DownloadedBookDB column names, so the three sources give the same lot.
 */
public class Lots {

    /** Set for a lot read from the database, whose thumbnail and cover are already full URLs. */
    private static final String STORED = "stored";

    private final Bundle data = new Bundle();
    private LotCategory lotsCategory;

    public Lots(Cursor cursor) {
        for (String column : cursor.getColumnNames())
            data.putString(column, cursor.getString(cursor.getColumnIndex(column)));
        data.putBoolean(STORED, true);
    }

    public Lots(Bundle bundle) {
        data.putAll(bundle);
    }

    public Lots(BooksItem item) {
        data.putString("arrangeid", item.getArrangeid());
        data.putString("id", item.getId());
        data.putString("sku_id", item.getSkuId());
        data.putString("title", item.getTitle());
        data.putString("thumbnail", item.getThumbnail());
        data.putString("cover", item.getCover());
        data.putString("item_date", item.getItemDate());
        data.putString("date", item.getDate());
        data.putString("updated", item.getUpdated());
        data.putString("price", item.getPrice());
        data.putString("status", item.getStatus());
        data.putString("issues", item.getIssues());
        data.putString("edicategory_id", item.getEdicategoryId());
        data.putString("lotcategory_id", item.getLotcategoryId());
        data.putString("desc", item.getDesc());
        data.putString("content", item.getContent());
        data.putString("size", item.getSize());
        data.putString("preview_size", item.getPreviewSize());
    }

    public Bundle getLotsBundle() {
        return new Bundle(data);
    }

    public String getArrangeid() {
        return data.getString("arrangeid");
    }

    public String getID() {
        return data.getString("id");
    }

    public String getSKU() {
        return data.getString("sku_id");
    }

    public String getTitle() {
        return data.getString("title");
    }

    /** The server gives a path under the book's download folder; baseUrl takes the book id. */
    public String getThumbnailURL(boolean isFullVersion, String baseUrl) {
        return url("thumbnail", baseUrl);
    }

    public String getCoverURL(boolean isFullVersion, String baseUrl) {
        return url("cover", baseUrl);
    }

    private String url(String key, String baseUrl) {
        return data.getBoolean(STORED) ? data.getString(key) : String.format(baseUrl, getID()) + data.getString(key);
    }

    /** yyyy-MM-dd, also the name of the book's folder. */
    public String getReleaseDate() {
        return data.getString("item_date");
    }

    public String getDate() {
        return data.getString("date");
    }

    public String getUpdateDate() {
        return data.getString("updated");
    }

    public String getPrice() {
        return data.getString("price");
    }

    public String getStatus() {
        return data.getString("status");
    }

    public String getIssues() {
        return data.getString("issues");
    }

    public String getEdditionID() {
        return data.getString("edicategory_id");
    }

    public String getLotCatogoryID() {
        return data.getString("lotcategory_id");
    }

    public String getDesc() {
        return data.getString("desc");
    }

    public String getContent() {
        return data.getString("content");
    }

    public String getTotalFileSize() {
        return data.getString("size");
    }

    public String getPreviewFileSize() {
        return data.getString("preview_size");
    }

    /** The user a database row was saved under ("GUEST" for a preview); null for a store lot. */
    public String getUserIDForThisLot() {
        return data.getString("userID");
    }

    /** Null for a lot read from the database or a bundle. */
    public LotCategory getLotsCategory() {
        return lotsCategory;
    }

    void setLotsCategory(LotCategory lotsCategory) {
        this.lotsCategory = lotsCategory;
    }
}
