// Stand-in for the Baidu AI endpoints (token, OCR general_basic, red wine) and the app's own API
// (feedback, update check), which can't be reached here.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final String[] WINE_FIELDS = {
        "wineNameCn", "wineNameEn", "countryCn", "countryEn", "regionCn", "regionEn",
        "subRegionCn", "subRegionEn", "wineryCn", "wineryEn", "classifyByColor", "classifyBySugar",
        "color", "grapeCn", "grapeEn", "tasteTemperature", "description"
    };

    // One row per wine, columns in the order of WINE_FIELDS.
    private static final String[][] WINES = {
        {"奔富葛兰许", "Penfolds Grange", "澳大利亚", "Australia", "南澳", "South Australia",
         "巴罗萨谷", "Barossa Valley", "奔富酒庄", "Penfolds", "红葡萄酒", "干型",
         "深宝石红色", "西拉", "Shiraz", "16-18℃", "澳大利亚最著名的西拉红葡萄酒，浓郁饱满，陈年潜力极佳。"},
        {"作品一号", "Opus One", "美国", "USA", "加利福尼亚", "California",
         "纳帕谷", "Napa Valley", "作品一号酒庄", "Opus One Winery", "红葡萄酒", "干型",
         "深紫红色", "赤霞珠", "Cabernet Sauvignon", "16-18℃", "木桐酒庄与蒙大维合作酿造的波尔多风格混酿。"},
        {"玛歌酒庄正牌", "Chateau Margaux", "法国", "France", "波尔多", "Bordeaux",
         "玛歌", "Margaux", "玛歌酒庄", "Chateau Margaux", "红葡萄酒", "干型",
         "深宝石红色", "赤霞珠", "Cabernet Sauvignon", "16-18℃", "波尔多一级名庄，酒体优雅细腻，香气复杂。"},
        {"天娜", "Tignanello", "意大利", "Italy", "托斯卡纳", "Tuscany",
         "经典基安帝", "Chianti Classico", "安东尼世家", "Marchesi Antinori", "红葡萄酒", "干型",
         "宝石红色", "桑娇维塞", "Sangiovese", "16-18℃", "超级托斯卡纳的先驱，以桑娇维塞为主的混酿。"},
        {"贝加西西里亚珍藏", "Vega Sicilia Unico", "西班牙", "Spain", "卡斯蒂利亚-莱昂", "Castilla y Leon",
         "杜埃罗河岸", "Ribera del Duero", "贝加西西里亚酒庄", "Vega Sicilia", "红葡萄酒", "干型",
         "深石榴红色", "丹魄", "Tempranillo", "16-18℃", "西班牙最负盛名的红葡萄酒，上市前经长时间陈酿。"},
        {"滴金酒庄", "Chateau d'Yquem", "法国", "France", "波尔多", "Bordeaux",
         "苏玳", "Sauternes", "滴金酒庄", "Chateau d'Yquem", "白葡萄酒", "甜型",
         "金黄色", "赛美蓉", "Semillon", "8-10℃", "苏玳超一级名庄，贵腐甜白葡萄酒的标杆。"}
    };

    public String latestVersion = "1.1.0";

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        JsonObject answer;
        int status = 200;
        if (path.equals("/oauth/2.0/token")) {
            params.putAll(parseForm(body));
            answer = token(params);
        } else if (path.equals("/rest/2.0/ocr/v1/general_basic")) {
            params.putAll(parseForm(body));
            answer = ocr(params);
        } else if (path.equals("/rest/2.0/image-classify/v1/redwine")) {
            params.putAll(parseForm(body));
            answer = redWine(params);
        } else if (path.equals("/api/feedback")) {
            answer = feedback(parseJson(body));
        } else if (path.equals("/api/update")) {
            answer = update(parseJson(body));
        } else {
            status = 404;
            answer = new JsonObject();
            answer.addProperty("error", "not found");
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject token(Map<String, String> p) {
        JsonObject r = new JsonObject();
        if (!"client_credentials".equals(p.get("grant_type"))) {
            r.addProperty("error", "invalid_client");
            r.addProperty("error_description", "unsupported grant_type");
        } else if (isBlank(p.get("client_id")) || isBlank(p.get("client_secret"))) {
            r.addProperty("error", "invalid_client");
            r.addProperty("error_description", "unknown client id or secret");
        } else {
            String t = "24." + UUID.randomUUID().toString().replace("-", "");
            // Tokens are kept only in this server's memory and never expire here, even though
            // expires_in reports 2592000 seconds (thirty days) as Baidu does.
            tokens.add(t);
            r.addProperty("access_token", t);
            r.addProperty("expires_in", 2592000);
        }
        return r;
    }

    private JsonObject ocr(Map<String, String> p) {
        JsonObject r = checkImageRequest(p);
        if (r != null) {
            return r;
        }
        // The text comes from a local tesseract run, so recognition follows tesseract and not
        // Baidu's OCR. A failed or missing run gives words_result_num 0 instead of an error code.
        List<String> lines = recognize(p.get("image"));
        r = new JsonObject();
        r.addProperty("log_id", logId());
        r.addProperty("words_result_num", lines.size());
        JsonArray words = new JsonArray();
        for (String line : lines) {
            JsonObject w = new JsonObject();
            w.addProperty("words", line);
            words.add(w);
        }
        r.add("words_result", words);
        return r;
    }

    private JsonObject redWine(Map<String, String> p) {
        JsonObject r = checkImageRequest(p);
        if (r != null) {
            return r;
        }
        String text = String.join("\n", recognize(p.get("image")));
        String textLetters = lettersOnly(text);
        String textNoSpace = text.replaceAll("\\s+", "");
        r = new JsonObject();
        r.addProperty("log_id", logId());
        // Only the six wines in WINES can be found, unlike Baidu's service, which classifies the
        // label image. For example, OCR text "PENFOLDS\nGRANGE" becomes "penfoldsgrange" and
        // matches "Penfolds Grange". With no match the reply holds only log_id and no result key.
        for (String[] wine : WINES) {
            if (textLetters.contains(lettersOnly(wine[1])) || textNoSpace.contains(wine[0].replaceAll("\\s+", ""))) {
                JsonObject result = new JsonObject();
                for (int i = 0; i < WINE_FIELDS.length; i++) {
                    result.addProperty(WINE_FIELDS[i], wine[i]);
                }
                result.addProperty("hasdetail", 1);
                r.add("result", result);
                break;
            }
        }
        return r;
    }

    private JsonObject feedback(JsonObject req) {
        String content = getString(req, "content");
        if (isBlank(content)) {
            return reply(400, "反馈内容不能为空", null);
        }
        String contact = getString(req, "contact");
        JsonObject item = new JsonObject();
        synchronized (feedback) {
            item.addProperty("id", feedback.size() + 1);
            item.addProperty("content", content);
            item.addProperty("contact", contact == null ? "" : contact);
            item.addProperty("time", System.currentTimeMillis());
            feedback.add(item);
        }
        return reply(200, "success", item);
    }

    private JsonObject update(JsonObject req) {
        int[] current = parseVersion(getString(req, "version"));
        int[] latest = parseVersion(latestVersion);
        if (current == null || latest == null || compareVersions(latest, current) <= 0) {
            return reply(201, "已是最新版本", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", latestVersion);
        data.addProperty("url", baseUrl() + "download/app-" + latestVersion + ".apk");
        data.addProperty("content", "新版本 " + latestVersion);
        return reply(200, "success", data);
    }

    private JsonObject checkImageRequest(Map<String, String> p) {
        String t = p.get("access_token");
        if (t == null || !tokens.contains(t)) {
            JsonObject r = new JsonObject();
            // 110 is Baidu's code for an invalid token. A token is valid here only if this server
            // issued it since it started.
            r.addProperty("error_code", 110);
            r.addProperty("error_msg", "Access token invalid or no longer valid");
            return r;
        }
        return null;
    }

    // Decodes the Base64 image, runs tesseract on it and returns the non-blank, trimmed lines.
    private static List<String> recognize(String base64) {
        List<String> lines = new ArrayList<String>();
        if (base64 == null) {
            return lines;
        }
        Path file = null;
        try {
            file = Files.createTempFile("standin-ocr", ".img");
            Files.write(file, Base64.getMimeDecoder().decode(base64));
            ProcessBuilder pb = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim+eng");
            pb.redirectError(new File("/dev/null"));
            Process proc = pb.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            proc.waitFor();
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            lines.clear();
        } finally {
            if (file != null) {
                file.toFile().delete();
            }
        }
        return lines;
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.add("data", data);
        return r;
    }

    private static int[] parseVersion(String v) {
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        String[] parts = v.trim().split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    private static int compareVersions(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static String lettersOnly(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toLowerCase().toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static JsonObject parseJson(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String getString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long logId() {
        return ThreadLocalRandom.current().nextLong(1000000000000000L, Long.MAX_VALUE);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
