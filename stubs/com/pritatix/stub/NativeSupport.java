/*
 * Part of the backend stand-in (see BackendStub) that the game's native-bridge modules use: the
 * login server's IP-country lookup of the IP check, a static file host for downloads, and plug
 * entries the config server adds to the SdkConfig it serves. State is kept in memory.
 */
package com.pritatix.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NativeSupport {

    /** Country code the lookup answers for an address no range covers, and for private ranges */
    public static final String UNKNOWN = "unKnow";

    /** IPv4 ranges (network, prefix length, country), first match wins */
    private static final Map<String, String> RANGES = new LinkedHashMap<>();
    /** file name under /files/ -> content and type */
    private static final Map<String, BackendStub.Reply> FILES = new LinkedHashMap<>();
    /** plug name -> entries the served SdkConfig carries for it */
    private static final Map<String, Object> PLUGS = new LinkedHashMap<>();

    private NativeSupport() {
    }

    /** Registers the routes; BackendStub calls it once */
    static void register() {
        BackendStub.base("files", "files");
        BackendStub.route("login", "/ip/getIpContry.do", NativeSupport::ipCountry);
        BackendStub.route("files", "/*", NativeSupport::file);
        seedRanges();
    }

    private static void seedRanges() {
        synchronized (RANGES) {
            RANGES.clear();
            // loopback and private networks have no country
            RANGES.put("127.0.0.0/8", UNKNOWN);
            RANGES.put("10.0.0.0/8", UNKNOWN);
            RANGES.put("172.16.0.0/12", UNKNOWN);
            RANGES.put("192.168.0.0/16", UNKNOWN);
            // the documentation networks stand for addresses at home and abroad
            RANGES.put("192.0.2.0/24", "CN");
            RANGES.put("198.51.100.0/24", "US");
            RANGES.put("203.0.113.0/24", "JP");
        }
    }

    /** Adds (or replaces) a range of the lookup table, e.g. ("1.2.3.0/24", "SG") */
    public static void setIpCountry(String cidr, String country) {
        synchronized (RANGES) {
            RANGES.put(cidr, country);
        }
    }

    /** Puts back the lookup table, the files and the plug entries as they were at start */
    public static void reset() {
        seedRanges();
        synchronized (FILES) {
            FILES.clear();
        }
        synchronized (PLUGS) {
            PLUGS.clear();
        }
    }

    /** Serves bytes at /files/{name} */
    public static void putFile(String name, byte[] content, String contentType) {
        synchronized (FILES) {
            BackendStub.Reply reply = new BackendStub.Reply(200, contentType, "(" + content.length + " bytes)");
            reply.bytes = content;
            FILES.put(name, reply);
        }
    }

    /** Makes the served SdkConfig carry plug {@code name} with these entries (key, value, ...) */
    public static void setPlugConfig(String name, String... keyValues) {
        Map<String, Object> entries = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            entries.put(keyValues[i], keyValues[i + 1]);
        }
        synchronized (PLUGS) {
            PLUGS.put(name, entries);
        }
    }

    /** The plug entries set with setPlugConfig */
    static Map<String, Object> plugConfigs() {
        synchronized (PLUGS) {
            return new LinkedHashMap<>(PLUGS);
        }
    }

    /** GET {loginUrl}/ip/getIpContry.do?ip=a.b.c.d -> {"status":"success","data":country} */
    private static BackendStub.Reply ipCountry(BackendStub.Req req) {
        String ip = req.param("ip").trim();
        long address = parseIpv4(ip);
        if (address < 0) {
            return BackendStub.Reply.json("{\"status\":\"fail\",\"data\":\"\",\"message\":\"invalid ip\"}");
        }
        String country = UNKNOWN;
        synchronized (RANGES) {
            for (Map.Entry<String, String> e : RANGES.entrySet()) {
                String[] parts = e.getKey().split("/");
                int prefix = Integer.parseInt(parts[1]);
                long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
                if ((address & mask) == (parseIpv4(parts[0]) & mask)) {
                    country = e.getValue();
                    break;
                }
            }
        }
        return BackendStub.Reply.json("{\"status\":\"success\",\"data\":\"" + country + "\"}");
    }

    /** a.b.c.d as an unsigned number, or -1 when it is no IPv4 address */
    private static long parseIpv4(String ip) {
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String p : parts) {
            if (p.isEmpty() || p.length() > 3 || !p.chars().allMatch(Character::isDigit)) {
                return -1;
            }
            int n = Integer.parseInt(p);
            if (n > 255) {
                return -1;
            }
            value = (value << 8) | n;
        }
        return value;
    }

    private static BackendStub.Reply file(BackendStub.Req req) {
        synchronized (FILES) {
            BackendStub.Reply reply = FILES.get(req.path.startsWith("/") ? req.path.substring(1) : req.path);
            return reply != null ? reply : BackendStub.Reply.notFound();
        }
    }
}
