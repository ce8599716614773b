/*
 * Sanitizes the request URL and, for a BodyRequest, its body through NetworkUtils.sanitize, builds
 * queueing and body message text from them, calls ErrorReporter.report twice plus once more for a
 * body, and returns null on both paths.
 */
package unnamed;

public final class RequestInterceptor implements Interceptor {
    @Override
    public final Request process(Request request) {
        String sanitizedUrl = NetworkUtils.sanitize(request.url);
        String.valueOf(request.tag);
        new StringBuilder("Queueing Request to ").append(sanitizedUrl).append(" \n");
        ErrorReporter.report();
        ErrorReporter.report();
        if (request instanceof BodyRequest) {
            String sanitizedBody = NetworkUtils.sanitize(((BodyRequest) request).body);
            new StringBuilder("\n Body: \n").append(sanitizedBody);
            ErrorReporter.report();
            return null;
        }
        return null;
    }
}
