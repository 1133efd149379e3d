package com.cyvalor.eunited.models;

import com.google.gson.annotations.SerializedName;

/**
 * A section of the papers, as searchlist.php lists them and the section picker shows them.
 */
public class Result {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public Result(Result result) {
        this.id = result.id;
        this.name = result.name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
