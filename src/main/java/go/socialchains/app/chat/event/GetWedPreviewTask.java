/*
 * Fetches a web page with Jsoup and fills a MetaData link preview from its meta and link tags,
 * then passes it to an RxJava emitter. doInBackground picks each field through a fallback chain.
 * The title comes from og:title or the page title, the description from name=description,
 * name=Description or og:description, and the image from og:image or one of several link tags. The
 * favicon comes from apple-touch-icon or icon, and the url from og:url or the host of the
 * requested URL. Relative image and icon paths are resolved against the requested URL with
 * ChatUtils.resolveURL. An IOException sets metaData to null, and onPostExecute then completes
 * without a value.
 */
package go.socialchains.app.chat.event;

import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetWedPreviewTask extends AsyncTaskThread<Void, Void> {
    /**
     * Name of the attribute read from each matched meta tag.
     */
    private static final String TMP_CONTENT = "content";
    private String url = "";
    private ObservableEmitter<MetaData> emitter;
    /**
     * Created in the constructor and filled by doInBackground; it is set to null on fetch failure,
     * which onPostExecute treats as no preview.
     */
    private MetaData metaData;

    public GetWedPreviewTask(ObservableEmitter<MetaData> emitter, String url) {
        this.url = url;
        this.emitter = emitter;
        this.metaData = new MetaData();
    }

    @Override
    public Void doInBackground(Void... params) {
        // Jsoup takes this timeout in milliseconds, so 30000 is 30 seconds.
        int time = 30000;
        try {
            // Blocking HTTP GET; network and HTTP errors surface as IOException and are handled at
            // the end of this method.
            Document doc = Jsoup.connect(url).timeout(time).get();

            Elements metaTags = doc.getElementsByTag("meta");
            // Jsoup returns an empty string for an attribute read from an empty selection, so a
            // page without og:title falls back to its title element.
            String title = doc.select("meta[property=og:title]").attr(TMP_CONTENT);
            if (title == null || title.isEmpty()) {
                title = doc.title();
            }

            metaData.setTitle(title);

            String description = doc.select("meta[name=description]").attr(TMP_CONTENT);
            if (description.isEmpty() || description == null) {
                description = doc.select("meta[name=Description]").attr(TMP_CONTENT);
            }
            if (description.isEmpty() || description == null) {
                description = doc.select("meta[property=og:description]").attr(TMP_CONTENT);
            }
            if (description.isEmpty() || description == null) {
                description = "";
            }
            metaData.setDescription(description);

            Elements mediumElements = doc.select("meta[name=medium]");
            String mediaType;
            // A name=medium tag takes precedence over og:type, and its value "image" is stored as
            // "photo".
            if (!mediumElements.isEmpty()) {
                mediaType = mediumElements.attr(TMP_CONTENT);
                if (mediaType.equals("image")) {
                    mediaType = "photo";
                }
            } else {
                mediaType = doc.select("meta[property=og:type]").attr(TMP_CONTENT);
            }

            metaData.setMediatype(mediaType);

            Elements imageElements = doc.select("meta[property=og:image]");
            if (!imageElements.isEmpty()) {
                String imgSrc = imageElements.attr(TMP_CONTENT);
                if (!imgSrc.isEmpty()) {
                    metaData.setImageurl(ChatUtils.resolveURL(url, imgSrc));
                }

            }

            // When og:image gave no image, image_src, apple-touch-icon and icon are tried in
            // order, and each of the two icon options sets the favicon as well.
            if (metaData.getImageurl().isEmpty()) {
                String image = doc.select("link[rel=image_src]").attr("href");
                if (!image.isEmpty()) {
                    metaData.setImageurl(ChatUtils.resolveURL(url, image));
                } else {
                    String apple = doc.select("link[rel=apple-touch-icon]").attr("href");
                    if (!apple.isEmpty()) {
                        metaData.setImageurl(ChatUtils.resolveURL(url, apple));
                        metaData.setFavicon(ChatUtils.resolveURL(url, apple));
                    } else {
                        String icon = doc.select("link[rel=icon]").attr("href");
                        if (!icon.isEmpty()) {
                            metaData.setImageurl(ChatUtils.resolveURL(url, icon));
                            metaData.setFavicon(ChatUtils.resolveURL(url, icon));
                        }
                    }

                }

            }

            // The favicon is set independently of the image chain, preferring apple-touch-icon
            // over icon, so it is filled even when og:image supplied the image.
            String apple = doc.select("link[rel=apple-touch-icon]").attr("href");
            if (!apple.isEmpty()) {
                apple = ChatUtils.resolveURL(url, apple);
                metaData.setFavicon(apple);
            } else {
                String icon = doc.select("link[rel=icon]").attr("href");
                if (!icon.isEmpty()) {
                    icon = ChatUtils.resolveURL(url, icon);
                    metaData.setFavicon(icon);
                }
            }
            // Scans every meta tag for og:url and og:site_name; a later matching tag overwrites an
            // earlier one.
            for (Element element : metaTags) {
                if (element.hasAttr("property")) {
                    String metaPropertyText = element.attr("property").trim();
                    if (metaPropertyText.equals("og:url")) {
                        metaData.setUrl(element.attr(TMP_CONTENT));
                    }
                    if (metaPropertyText.equals("og:site_name")) {
                        metaData.setSitename(element.attr(TMP_CONTENT));
                    }
                }
            }
            // Without og:url, the URL shown falls back to the host part of the requested URL,
            // dropping its scheme and path; if the string cannot be parsed as a URI, it is used
            // unchanged.
            if (metaData.getUrl().equals("") || metaData.getUrl().isEmpty()) {
                URI myURI = null;
                try {
                    myURI = new URI(url);
                } catch (URISyntaxException e) {
                    myURI = null;
                }
                if (url != null && myURI != null) {
                    metaData.setUrl(myURI.getHost());
                } else {
                    metaData.setUrl(url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            metaData = null;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // An all-empty preview completes without emitting; otherwise a non-null preview is emitted
        // once, and a null one from a failed fetch completes instead.
        if (metaData != null && metaData.getTitle().isEmpty() && metaData.getImageurl().isEmpty() &&
                metaData.getDescription().isEmpty() &&
                metaData.getUrl().isEmpty()) {

            if (Utilities.checkEmitterNotDispose(emitter)) {
                emitter.onComplete();
            }
        } else {
            if (Utilities.checkEmitterNotDispose(emitter)) {
                if (metaData != null) {
                    emitter.onNext(metaData);
                } else {
                    emitter.onComplete();
                }
            }
        }
    }
}
