package unnamed;

/**
 * A request to send: where it goes and a tag that names it.
 */
public class Request {
    public final String url;
    public final Object tag;

    public Request(String url, Object tag) {
        this.url = url;
        this.tag = tag;
    }
}
