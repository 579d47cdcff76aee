/*
 * Gson mapping of a news reply, holding a status string and a list of NewsItem. Either field is
 * null when its key is absent.
 */
package jf.dictionary.ui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private List<NewsItem> data;

    public String getStatus() { return status; }
    public List<NewsItem> getData() { return data; }

    public void setStatus(String status) { this.status = status; }
    public void setData(List<NewsItem> data) { this.data = data; }
}
