// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview). A small
// replacement written for this project from the app's calls; it is not the published library.
package io.github.ponnamkarthik.richlinkpreview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A link preview card: image, title, description and site. {@link #setLink} fetches the page with
 * Jsoup on a background thread, fills the card on the main thread and reports to the listener.
 * Tapping the card opens the link with ACTION_VIEW.
 */
public class RichLinkViewTwitter extends LinearLayout {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 30000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView siteView;
    private volatile String currentUrl;
    private MetaData metaData;

    public RichLinkViewTwitter(Context context) {
        super(context);
        init(context);
    }

    public RichLinkViewTwitter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichLinkViewTwitter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = makeText(context, 15, Color.BLACK, pad);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(2);
        descriptionView = makeText(context, 13, Color.DKGRAY, pad);
        descriptionView.setMaxLines(3);
        siteView = makeText(context, 12, Color.GRAY, pad);
        siteView.setMaxLines(1);

        setOnClickListener(v -> {
            String url = currentUrl;
            if (url == null || url.isEmpty()) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private TextView makeText(Context context, int sp, int color, int pad) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * Fetches {@code url} in the background and shows its preview. The listener gets onSuccess(true)
     * or onError(e) on the main thread. A later call replaces an earlier one still loading: the
     * earlier result is dropped without a callback.
     */
    public void setLink(final String url, final ViewListener viewListener) {
        currentUrl = url;
        EXECUTOR.execute(() -> {
            try {
                final MetaData data = fetch(url);
                mainHandler.post(() -> {
                    if (!TextUtils.equals(url, currentUrl)) {
                        return;
                    }
                    show(data);
                    if (viewListener != null) {
                        viewListener.onSuccess(true);
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(() -> {
                    if (!TextUtils.equals(url, currentUrl)) {
                        return;
                    }
                    if (viewListener != null) {
                        viewListener.onError(e);
                    }
                });
            }
        });
    }

    /** The preview last shown, or null. */
    public MetaData getMetaData() {
        return metaData;
    }

    private static MetaData fetch(String url) throws Exception {
        Document doc = Jsoup.connect(url).timeout(TIMEOUT_MS).get();
        MetaData data = new MetaData();
        data.setUrl(url);

        String title = meta(doc, "meta[property=og:title]");
        if (title.isEmpty()) {
            title = doc.title();
        }
        data.setTitle(title);

        String description = meta(doc, "meta[property=og:description]");
        if (description.isEmpty()) {
            description = meta(doc, "meta[name=description]");
        }
        data.setDescription(description);

        String image = meta(doc, "meta[property=og:image]");
        if (!image.isEmpty()) {
            data.setImageurl(resolve(url, image));
        }

        data.setSitename(meta(doc, "meta[property=og:site_name]"));
        data.setMediatype(meta(doc, "meta[property=og:type]"));

        String icon = doc.select("link[rel=apple-touch-icon]").attr("href");
        if (icon.isEmpty()) {
            icon = doc.select("link[rel=icon]").attr("href");
        }
        if (icon.isEmpty()) {
            icon = doc.select("link[rel=shortcut icon]").attr("href");
        }
        if (!icon.isEmpty()) {
            data.setFavicon(resolve(url, icon));
        }
        return data;
    }

    private static String meta(Document doc, String query) {
        String value = doc.select(query).attr("content");
        return value == null ? "" : value.trim();
    }

    private static String resolve(String base, String href) {
        try {
            return new URI(base).resolve(href).toString();
        } catch (Exception e) {
            return href;
        }
    }

    private void show(MetaData data) {
        metaData = data;
        setText(titleView, data.getTitle());
        setText(descriptionView, data.getDescription());
        String site = data.getSitename();
        if (site.isEmpty()) {
            try {
                String host = Uri.parse(data.getUrl()).getHost();
                site = host == null ? "" : host;
            } catch (Exception ignored) {
                site = "";
            }
        }
        setText(siteView, site);

        String image = data.getImageurl();
        if (image.isEmpty()) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            try {
                Glide.with(getContext()).load(image).centerCrop().into(imageView);
            } catch (Exception e) {
                imageView.setVisibility(GONE);
            }
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
