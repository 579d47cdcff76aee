/*
 * Rewrites a full URL so that its scheme and host come from a configured base while its path is
 * kept, or returns the URL untouched when no base is set.
 */
package jf.dictionary.ui;

/**
 * Where the app's web servers are. The URLs in the code are the defaults; the system property
 * {@code jf.dictionary.server} (a base such as {@code http://localhost:8080/}) points all of them at
 * that host, each keeping its own path.
 */
public final class ServerUrl {
    public static final String PROPERTY = "jf.dictionary.server";

    private ServerUrl() {}

    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
