package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Test-only: what a purchase or an issued code leaves in the backend replacement, which only reads it. */
public final class Purchases {
    private Purchases() {
    }

    /** Gives the user the package, as if it had been bought. */
    public static void grantPackage(Backend backend, String userId, String packageCode) {
        synchronized (backend) {
            if (!backend.users.containsKey(userId) || !backend.packages.containsKey(packageCode))
                throw new IllegalArgumentException("unknown user or package: " + userId + ", " + packageCode);
            Map<String, Long> g = backend.grants.get(userId);
            if (g == null) backend.grants.put(userId, g = new LinkedHashMap<>());
            g.put(packageCode, Backend.now());
            backend.libraryTime.put(userId, Backend.now());
        }
    }

    /** A stored-value code, which verification answers with its value; spending it is still refused. */
    public static void issueValueCode(Backend backend, String code, int value) {
        synchronized (backend) {
            backend.valueCodes.put(code, value);
        }
    }
}
