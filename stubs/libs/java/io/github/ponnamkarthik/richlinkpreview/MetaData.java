// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview). A small
// replacement written for this project from the app's calls; it is not the published library.
package io.github.ponnamkarthik.richlinkpreview;

/** Link preview fields read from a page. Every field starts as "" (never null). */
public class MetaData {
    private String url = "";
    private String imageurl = "";
    private String title = "";
    private String description = "";
    private String sitename = "";
    private String mediatype = "";
    private String favicon = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }
}
