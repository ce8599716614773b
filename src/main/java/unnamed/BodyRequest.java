package unnamed;

/**
 * A request that carries a body.
 */
public class BodyRequest extends Request {
    public final String body;

    public BodyRequest(String url, Object tag, String body) {
        super(url, tag);
        this.body = body;
    }
}
