package com.cyvalor.eunited.models.search;

import com.cyvalor.eunited.models.Result;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of searchlist.php: entry 0 stands for all sections, the others are the sections.
 */
public class SearchCategoryResponse {

    @SerializedName("result")
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }
}
