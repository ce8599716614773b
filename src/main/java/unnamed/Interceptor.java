package unnamed;

/**
 * Looks at a request before it is queued and may replace it.
 */
public interface Interceptor {
    Request process(Request request);
}
