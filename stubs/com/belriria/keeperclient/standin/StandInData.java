/*
 * Stand-in backend (not the real care backend): loads the data file with the seed accounts and
 * devices and the device-made data (sleep, vital signs, routine, care moments, messages, SIM
 * plans, FAQ...). The file is the system property "standin.data" if set, else
 * stubs/standin-data.json under the working directory, else "standin-data.json" on the classpath.
 *
 * In its text, {today}, {today-N} and {today+N} become dates ("yyyy-MM-dd") relative to the
 * load day, {now} and {now-Nm} date-times ("yyyy-MM-dd HH:mm:ss", N minutes back), and {base}
 * the stand-in's base URL, so the shipped data always looks recent.
 */
package com.belriria.keeperclient.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInData {

    static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern TOKEN = Pattern.compile("\\{(today|now|base)(?:([+-])(\\d+)m?)?\\}");

    private final JsonObject root;
    /** Where the data came from (a path or "classpath:..."). */
    final String source;

    private StandInData(JsonObject root, String source) {
        this.root = root;
        this.source = source;
    }

    static StandInData load(Path file, String baseUrl) {
        try {
            Path path = file;
            if (path == null && System.getProperty("standin.data") != null) {
                path = Paths.get(System.getProperty("standin.data"));
            }
            if (path == null) {
                Path inStubs = Paths.get("stubs", "standin-data.json");
                if (Files.isRegularFile(inStubs)) {
                    path = inStubs;
                }
            }
            String text;
            String source;
            if (path != null) {
                text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                source = path.toAbsolutePath().toString();
            } else {
                try (InputStream in = StandInData.class.getClassLoader().getResourceAsStream("standin-data.json")) {
                    if (in == null) {
                        throw new IllegalStateException("standin-data.json not found: set -Dstandin.data=<path> or run from the project root");
                    }
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    source = "classpath:standin-data.json";
                }
            }
            return new StandInData(JsonParser.parseString(resolve(text, baseUrl)).getAsJsonObject(), source);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in data: " + e, e);
        }
    }

    private static String resolve(String text, String baseUrl) {
        Matcher m = TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int n = m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) * ("-".equals(m.group(2)) ? -1 : 1);
            String value;
            if ("base".equals(m.group(1))) {
                value = baseUrl;
            } else if ("today".equals(m.group(1))) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, n);
                value = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
            } else {
                value = format(new Date(System.currentTimeMillis() + n * 60_000L));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String format(Date date) {
        return new SimpleDateFormat(FULL, Locale.US).format(date);
    }

    static String now() {
        return format(new Date());
    }

    /** A copy of the array under {@code key} (empty when absent). */
    JsonArray array(String key) {
        JsonElement e = root.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** A copy of the object under {@code key}, or null. */
    JsonObject object(String key) {
        JsonElement e = root.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
    }

    long number(String key, long fallback) {
        JsonElement e = root.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsLong() : fallback;
    }
}
