package go.socialchains.app.helper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the links in a piece of text: the link preview of a post (the first link becomes its
 * preview_url) and copying a link from a long-pressed message.
 */
public class HyperLinkTextHelper {

    /**
     * A link starts with a scheme (http, https, ftp) or with "www." and runs to the next
     * whitespace. It may not end with punctuation that usually closes a sentence.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile(
            "\\(?\\b(?:(?:https?|ftp)://|www\\.)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]",
            Pattern.CASE_INSENSITIVE);

    private static HyperLinkTextHelper instance = new HyperLinkTextHelper();

    private HyperLinkTextHelper() {
    }

    public static synchronized HyperLinkTextHelper getInstance() {
        if (instance == null)
            instance = new HyperLinkTextHelper();
        return instance;
    }

    /**
     * Returns the links in text, in the order they appear; empty (never null) when there is
     * none or text is null. A link written in parentheses, "(www.example.com)", is returned
     * without them. The links are returned as written: "www." links get no scheme added.
     */
    public ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return links;
        }
        Matcher matcher = LINK_PATTERN.matcher(text);
        while (matcher.find()) {
            String link = matcher.group();
            if (link.startsWith("(")) {
                link = link.substring(1);
                if (link.endsWith(")") && !link.contains("(")) {
                    link = link.substring(0, link.length() - 1);
                }
            }
            links.add(link);
        }
        return links;
    }
}
