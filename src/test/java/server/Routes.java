package server;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** For tests: what the stand-in server gets at an address, and a reply of the test's in place of its own. */
public final class Routes {
    private static final Map<String, StubServer.Api> OWN = new HashMap<String, StubServer.Api>();

    /**
     * From now on the address answers with body, or with its own answer again where body is null; returns the
     * parameters of the requests it gets.
     */
    public static List<Map<String, String>> answer(String url, String body) {
        String path = URI.create(url).getPath();
        StubServer.Api own = OWN.computeIfAbsent(path, StubServer.ROUTES::get);
        List<Map<String, String>> seen = new CopyOnWriteArrayList<Map<String, String>>();
        StubServer.ROUTES.put(path, q -> {
            seen.add(new HashMap<String, String>(q.params));
            return body == null ? own.answer(q) : body;
        });
        return seen;
    }
}
