/*
 * News entry that Gson fills from JSON keys named in @SerializedName, plus an expanded flag for
 * the UI. Gson skips transient fields, so expanded stays false after parsing. hasImage treats a
 * null or empty image_path as no image, and getFullImageUrl then returns null instead of building
 * a URL.
 */
package jf.dictionary.ui;

import com.google.gson.annotations.SerializedName;

public class NewsItem {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("image_path")
    private String image_path;

    @SerializedName("created_at")
    private String created_at;

    // Field to track expanded state for UI (not from API)
    private transient boolean expanded = false;

    // Getters
    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getImagePath() { return image_path; }
    public String getCreatedAt() { return created_at; }
    public boolean isExpanded() { return expanded; }

    // Setters
    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setImagePath(String image_path) { this.image_path = image_path; }
    public void setCreatedAt(String created_at) { this.created_at = created_at; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    // Helper method to get full image URL
    public String getFullImageUrl() {
        if (hasImage()) {
            return ServerUrl.of("https://app.example/news/") + image_path;
        }
        return null;
    }

    // Helper method to check if item has an image
    public boolean hasImage() {
        return image_path != null && !image_path.isEmpty();
    }
}
