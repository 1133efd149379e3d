package com.cyvalor.eunited.models.search.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of searchmag.php: the number of matching pages and the asked slice of them.
 */
public class SearchResultsResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("total")
    private int total;

    @SerializedName("result")
    private List<ResultItem> result;

    public String getState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public List<ResultItem> getResult() {
        return result;
    }
}
