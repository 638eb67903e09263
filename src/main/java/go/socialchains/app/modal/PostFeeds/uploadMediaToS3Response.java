/*
 * Simple XML parses an XML reply rooted at PostResponse into this object, which has getters only,
 * so values come solely from parsing. strict = false lets unknown elements pass, and required =
 * false leaves any absent element null instead of failing the read.
 */
package go.socialchains.app.modal.PostFeeds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PostResponse", strict = false)
public class uploadMediaToS3Response {

    @Element(name = "Location",required = false)
    private String location;

    @Element(name = "Bucket",required = false)
    private String bucket;

    @Element(name = "Key",required = false)
    private String key;

    @Element(name = "ETag",required = false)
    private String eTag;

    /**
     * Read from a link attribute on the root element; with no name given, the field name is used
     * as the attribute name.
     */
    @Attribute(required = false)
    private String link;


    public String getLocation() {
        return location;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public String geteTag() {
        return eTag;
    }

    public String getLink() {
        return link;
    }
}
