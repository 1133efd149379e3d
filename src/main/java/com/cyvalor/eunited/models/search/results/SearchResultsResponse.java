package com.cyvalor.eunited.models.search.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of searchmag.php: the asked slice of the matching pages.
 */
public class SearchResultsResponse {

    @SerializedName("result")
    private List<ResultItem> result;

    public List<ResultItem> getResult() {
        return result;
    }
}
