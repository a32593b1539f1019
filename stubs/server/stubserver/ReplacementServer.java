/*
 * A small local replacement for the made-up web servers the app calls (see SERVER.md), for the
 * tests. It is not the real service: one com.sun.net.httpserver.HttpServer on port 80 answers for
 * all five hosts from one small data set of its own (/server-data.json on the test class path:
 * death notices, their ceremonies, tributes and condolences, funeral homes and their addresses),
 * filtering, paging and storing posts in memory. Images are plain PNGs (and one PDF) made here.
 * The hosts reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class ReplacementServer {

    private static final int PAGE_SIZE = 10;

    // The fields of each answer, as SERVER.md lists them.
    private static final String[] LIST = {"codfalecimento", "nome", "dataobito", "imagem", "endereco", "enderecocurto",
            "nomefuneraria", "latitudevelorio", "longitudevelorio", "latitudefuneral", "longitudefuneral"};
    private static final String[] DETAIL = {"nome", "idade", "datanascimento", "dataobito", "imagem", "imagemgrande",
            "imagemcartaz", "imagemagencia", "morada", "endereco", "naturalidade", "familiares", "localvelorio",
            "lugarvelorio", "diavelorio", "horachegadavelorio", "tercovelorio", "localfuneral", "localizacao",
            "datafuneral", "horafuneral", "cemiterio", "nomefuneraria", "codfuneraria", "telefoneagencia", "latitude",
            "longitude", "notas"};
    private static final String[] ALERT = {"codfalecimento", "nome", "nomefuneraria", "enderecocurto",
            "latitudevelorio", "longitudevelorio", "latitudefuneral", "longitudefuneral"};
    private static final String[] HOME_ROW = {"coduser", "nome", "endereco", "imagem", "latitude", "longitude", "sede",
            "idmoradasecundaria", "telefoneapp"};
    private static final String[] HOME_DETAIL = {"nome", "endereco", "imagem", "introducao", "texto", "servicos",
            "facebook", "gmaps", "latitude", "longitude", "telefoneapp", "linkfacebook", "campos"};
    private static final String[] ADDRESS = {"nome", "endereco", "coduser", "latitude", "longitude"};
    private static final List<String> EXACT = Arrays.asList("idfreguesia", "idconcelho", "iddistrito", "sede");

    // Path -> the hosts that serve it; posts -> their required fields.
    private static final Map<String, String> HOSTS = new HashMap<>();
    private static final Map<String, String> REQUIRED = new HashMap<>();
    static {
        HOSTS.put("/get-falecimentos-list.php", "www.obituaries.example");
        HOSTS.put("/get-falecimento-detail.php", "www.obituary-portal.example");
        HOSTS.put("/get-funerarias-list.php", "www.listing-service.example");
        HOSTS.put("/get-funeraria-detail.php", "www.agency-directory.example");
        HOSTS.put("/get-funerarias-list-simple.php", "www.funeral-notices.example");
        HOSTS.put("/app-service-get-falecimentos.php", "www.obituary-service.example");
        HOSTS.put("/app-insert-click-agencia.php", "www.obituary-portal.example www.listing-service.example www.agency-directory.example");
        HOSTS.put("/app-insert-homenagem.php", "www.obituary-portal.example");
        HOSTS.put("/app-insert-condolencia.php", "www.obituary-portal.example");
        HOSTS.put("/app-envia-amigo.php", "www.obituary-portal.example");
        HOSTS.put("/app-registo-notificacoes.php", "www.obituary-portal.example");
        HOSTS.put("/app-envia-contacto.php", "www.agency-directory.example");
        REQUIRED.put("/app-insert-click-agencia.php", "coduser");
        REQUIRED.put("/app-insert-homenagem.php", "codfalecimento tipo nome");
        REQUIRED.put("/app-insert-condolencia.php", "codfalecimento nome mensagem");
        REQUIRED.put("/app-envia-amigo.php", "codfalecimento nome email");
        REQUIRED.put("/app-registo-notificacoes.php", "codfalecimento email");
        REQUIRED.put("/app-envia-contacto.php", "coduser nome email mensagem");
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static Map<String, String> localidades;                                          // idfreguesia -> full name
    private static final Map<String, Map<String, String>> notices = new LinkedHashMap<>();  // by codfalecimento, newest first
    private static final Map<String, Map<String, String>> homes = new LinkedHashMap<>();    // by coduser, main address
    private static final List<Map<String, String>> addresses = new ArrayList<>();           // main and other addresses
    private static final Map<String, List<Map<String, String>>> lists = new HashMap<>();    // "homenagens|125" -> rows
    private static final Map<String, List<Map<String, String>>> posts = new HashMap<>();
    private static final Map<String, Integer> clicks = new HashMap<>();

    private ReplacementServer() {
    }

    /** Starts the server once, on the address that www.obituaries.example resolves to, port 80. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            if (notices.isEmpty()) {
                load();
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.obituaries.example"), 80), 0);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", ReplacementServer::handle);
            // The dispatcher thread takes the daemon flag of the thread that starts the server.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops answering, as a server that is down; start() brings it back with the same data. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** The accepted posts to one endpoint (e.g. "app-envia-amigo.php"), oldest first, as their form fields. */
    public static synchronized List<Map<String, String>> posts(String endpoint) {
        return new ArrayList<>(posts.getOrDefault("/" + endpoint, new ArrayList<>()));
    }

    /** How many accepted app-insert-click-agencia.php posts carried this coduser (on any of its hosts). */
    public static synchronized int clicks(String coduser) {
        return clicks.getOrDefault(coduser, 0);
    }

    private static void load() throws IOException {
        try (Reader in = new InputStreamReader(ReplacementServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)) {
            JsonObject data = GSON.fromJson(in, JsonObject.class);
            localidades = strings(data.getAsJsonObject("localidades"));
            for (JsonElement e : data.getAsJsonArray("funerarias")) {
                Map<String, String> home = strings(e.getAsJsonObject());
                home.put("sede", "1");
                home.put("idmoradasecundaria", "0");
                homes.put(home.get("coduser"), home);
                addresses.add(home);
                JsonArray others = e.getAsJsonObject().getAsJsonArray("moradas");
                for (JsonElement m : others == null ? new JsonArray() : others) {
                    Map<String, String> address = new HashMap<>(home);
                    address.putAll(strings(m.getAsJsonObject()));
                    address.put("sede", "0");
                    addresses.add(address);
                }
            }
            List<JsonObject> all = new ArrayList<>();
            data.getAsJsonArray("falecimentos").forEach(e -> all.add(e.getAsJsonObject()));
            all.sort(Comparator.comparing((JsonObject o) -> Integer.parseInt(o.get("codfalecimento").getAsString())).reversed());
            for (JsonObject o : all) {
                Map<String, String> notice = strings(o);
                Map<String, String> home = homes.get(notice.get("codfuneraria"));
                notice.put("nomefuneraria", home.get("nome"));
                notice.put("telefoneagencia", home.get("telefoneapp"));
                notice.put("latitude", home.get("latitude"));
                notice.put("longitude", home.get("longitude"));
                notices.put(notice.get("codfalecimento"), notice);
                for (String kind : new String[] {"cerimonias", "homenagens", "condolencias"}) {
                    if (o.has(kind)) {
                        o.getAsJsonArray(kind).forEach(e -> list(kind, notice.get("codfalecimento")).add(strings(e.getAsJsonObject())));
                    }
                }
            }
        }
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        o.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                .forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        return map;
    }

    private static List<Map<String, String>> list(String kind, String codfalecimento) {
        return lists.computeIfAbsent(kind + "|" + codfalecimento, k -> new ArrayList<>());
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            boolean post = "POST".equals(x.getRequestMethod());
            String type = "application/json; charset=utf-8";
            byte[] body;
            if (path.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else if (path.endsWith(".pdf")) {
                type = "application/pdf";
                body = pdf();
            } else if (!HOSTS.containsKey(path) || !Arrays.asList(HOSTS.get(path).split(" ")).contains(host)) {
                x.sendResponseHeaders(404, -1);
                return;
            } else if (post != (REQUIRED.containsKey(path) || path.equals("/app-service-get-falecimentos.php"))) {
                x.sendResponseHeaders(405, -1);
                return;
            } else {
                String raw = post ? new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : x.getRequestURI().getRawQuery();
                body = GSON.toJson(answer(path, form(raw))).getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static synchronized Object answer(String path, Map<String, String> q) {
        String cod = q.getOrDefault("codfalecimento", "");
        switch (path) {
            case "/get-falecimentos-list.php":
                return listAnswer(new ArrayList<>(notices.values()), q, LIST, "nomefalecimento", "nomepessoa");
            case "/get-falecimento-detail.php":
                if (q.containsKey("falecimento")) {
                    return notices.containsKey(cod) ? project(Arrays.asList(notices.get(cod)), DETAIL) : new ArrayList<>();
                }
                for (String kind : new String[] {"cerimonias", "homenagens", "condolencias"}) {
                    if (q.containsKey(kind)) {
                        return new ArrayList<>(lists.getOrDefault(kind + "|" + cod, List.of()));
                    }
                }
                return new ArrayList<>();
            case "/get-funerarias-list.php":
                return listAnswer(addresses, q, HOME_ROW, "nomefuneraria");
            case "/get-funerarias-list-simple.php":
                q.put("sede", "1");
                return listAnswer(addresses, q, new String[] {"coduser", "nome"}, "nomefuneraria");
            case "/get-funeraria-detail.php":
                String other = q.getOrDefault("idmoradasecundaria", "0");
                List<Map<String, String>> shown = new ArrayList<>(), rest = new ArrayList<>();
                for (Map<String, String> a : addresses) {
                    if (a.get("coduser").equals(q.get("coduser"))) {
                        (a.get("idmoradasecundaria").equals(other) ? shown : rest).add(a);
                    }
                }
                return q.containsKey("lista_moradas") ? project(shown.isEmpty() ? shown : rest, ADDRESS) : project(shown, HOME_DETAIL);
            case "/app-service-get-falecimentos.php":
                String[] parts = q.getOrDefault("url", "").split("\\|", -1);
                if (parts.length != 4) {
                    return new ArrayList<>();
                }
                List<String> fregs = Arrays.asList(parts[0].split("_")), agencias = Arrays.asList(parts[1].split("_"));
                return project(notices.values().stream()
                        .filter(n -> fregs.contains(n.get("idfreguesia")) || agencias.contains(n.get("codfuneraria")))
                        .filter(n -> n.get("publicado").compareTo(parts[2]) > 0 && n.get("publicado").compareTo(parts[3]) <= 0)
                        .collect(Collectors.toList()), ALERT);
            default:
                return store(path, q);
        }
    }

    /** Suggestions for termo; else the matching rows: all of them when filtered, else one page. */
    private static Object listAnswer(List<Map<String, String>> rows, Map<String, String> q, String[] fields, String... nameParams) {
        if (q.containsKey("termo")) {
            return filter(rows, q, "termo").stream().filter(r -> !"0".equals(r.get("sede")))
                    .map(r -> r.get("nome")).distinct().map(n -> Map.of("nome", n)).collect(Collectors.toList());
        }
        List<Map<String, String>> found = filter(rows, q, nameParams);
        if (!q.containsKey("page") && !q.isEmpty()) {
            return project(found, fields);
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
        return project(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)), fields);
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> rows, Map<String, String> q, String... nameParams) {
        List<String> names = Arrays.asList(nameParams);
        return rows.stream().filter(r -> q.entrySet().stream().allMatch(e -> {
            String k = e.getKey(), v = e.getValue();
            if (EXACT.contains(k)) {
                return v.equals(r.get(k));
            } else if (names.contains(k)) {
                return norm(r.get("nome")).contains(norm(v));
            } else if (k.equals("localidade")) {
                return norm(localidades.getOrDefault(r.get("idfreguesia"), "")).contains(norm(v));
            }
            return true;
        })).collect(Collectors.toList());
    }

    /** Lower case, no accents, none of the characters the app strips from search terms, single spaces. */
    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase()
                .replaceAll("[#'*\"@%^-]", "").replaceAll("\\s+", " ").trim();
    }

    private static List<Map<String, String>> project(List<Map<String, String>> rows, String[] fields) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            Map<String, String> o = new LinkedHashMap<>();
            for (String f : fields) {
                o.put(f, r.getOrDefault(f, ""));
            }
            out.add(o);
        }
        return out;
    }

    /** A post: {"sucess":"1"} once stored, {"sucess":"0"} when a required field is empty or names nothing known. */
    private static Map<String, String> store(String path, Map<String, String> f) {
        for (String k : REQUIRED.get(path).split(" ")) {
            if (f.getOrDefault(k, "").trim().isEmpty()) {
                return Map.of("sucess", "0");
            }
        }
        String cod = f.get("codfalecimento"), user = f.get("coduser"), tipo = f.get("tipo");
        boolean click = path.equals("/app-insert-click-agencia.php");
        // The detail screen of a notice sends its click with the notice's code.
        if ((cod != null && !notices.containsKey(cod))
                || (user != null && !homes.containsKey(user) && !(click && notices.containsKey(user)))
                || (tipo != null && !tipo.equals("1") && !tipo.equals("2"))) {
            return Map.of("sucess", "0");
        }
        posts.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(f));
        if (click) {
            clicks.merge(user, 1, Integer::sum);
        } else if (path.equals("/app-insert-homenagem.php")) {
            list("homenagens", cod).add(project(List.of(f), new String[] {"nome", "email", "linkfb", "tipo"}).get(0));
        } else if (path.equals("/app-insert-condolencia.php")) {
            list("condolencias", cod).add(project(List.of(f), new String[] {"nome", "email", "mensagem"}).get(0));
        }
        return Map.of("sucess", "1");
    }

    /** A 64x64 PNG of one colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0x404040 | (path.hashCode() & 0xBFBFBF));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF with one line of text. */
    private static byte[] pdf() {
        String text = "BT /F1 24 Tf 40 100 Td (Cartaz) Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
