/*
 * Stand-in for the survey back end the app talks to, which can't be had here: the /api/mi/... calls
 * (login, universities, tasks, evaluations, publishing, charts, password, feedback, push), the version
 * and chart template checks with the files they offer, and the survey pages the task links open.
 * State is seeded from seed.json and changed by the requests; every answer is computed from it.
 * It answers by path whatever the Host header (the app reaches it through http.proxyHost/proxyPort).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SurveyServer {
    /** The whole state: seed.json as loaded, changed by the requests (feedback and devices are added). */
    public final JsonObject db;
    private final HttpServer http;
    /** token -> {university, user} */
    private final Map<String, JsonObject[]> tokens = new HashMap<>();

    private SurveyServer(int port) throws IOException {
        db = JsonParser.parseReader(new InputStreamReader(SurveyServer.class.getResourceAsStream("seed.json"), UTF_8))
                .getAsJsonObject();
        db.add("feedback", new JsonArray());
        db.add("devices", new JsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SurveyServer start(int port) {
        try {
            return new SurveyServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("survey server on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port());
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        Object r;
        int code = 200;
        try {
            Map<String, String> p = new HashMap<>();
            parse(x.getRequestURI().getRawQuery(), p);
            if ("POST".equals(x.getRequestMethod())) {
                parse(new String(x.getRequestBody().readAllBytes(), UTF_8), p);
            }
            r = answer(x.getRequestURI().getPath().replaceAll("/+", "/"), p);
        } catch (Exception e) {
            code = 500;
            r = e.toString();
        }
        String type = r instanceof JsonElement ? "application/json" : r instanceof byte[] ? "application/octet-stream" : "text/html";
        if (r == null) {
            code = 404;
            r = "not found";
        }
        byte[] b = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static void parse(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) throws IOException {
        JsonArray unis = db.getAsJsonArray("universities");
        switch (path) {
            case "/api/mi/universitys": {
                JsonArray a = new JsonArray();
                for (JsonElement e : unis) {
                    JsonObject u = e.getAsJsonObject(), o = new JsonObject();
                    for (String k : new String[]{"name", "code", "host"}) o.add(k, u.get(k));
                    a.add(o);
                }
                return ok("data", a);
            }
            case "/api/Login.aspx":
                if ("checkversion".equals(p.get("action"))) return ok("data", db.get("version"));
                if ("gettemplateversion".equals(p.get("action"))) {
                    if (!tokens.containsKey(p.get("userid"))) return err("601", "登录已失效，请重新登录");
                    JsonObject o = db.getAsJsonObject("template").deepCopy();
                    o.addProperty("result", "ok");
                    return o;
                }
                return err("603", "未知操作");
            case "/api/mi/login": {
                JsonObject u = find(unis, "code", p.get("universitycode"));
                if (u == null) return err("602", "学校不存在");
                JsonObject user = find(arr(u, "users"), "code", p.get("username"));
                if (user == null || !s(user, "pwd").equals(p.get("password"))) return err("602", "用户名或密码错误");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, new JsonObject[]{u, user});
                JsonObject d = new JsonObject();
                d.addProperty("token", t);
                d.addProperty("usercode", s(user, "code"));
                d.addProperty("username", s(user, "name"));
                d.addProperty("universitycode", s(u, "code"));
                d.addProperty("universityname", s(u, "name"));
                d.addProperty("role", user.get("role").getAsInt());
                return ok("data", d);
            }
            // The file served is 4096 bytes of repeated text naming the version, not an
            // installable Android package as a real APK is.
            case "/download/survey.apk": {
                byte[] b = new byte[4096];
                byte[] v = ("survey " + s(db.getAsJsonObject("version"), "versionname") + "\n").getBytes(UTF_8);
                for (int i = 0; i < b.length; i++) b[i] = v[i % v.length];
                return b;
            }
            case "/download/template.zip": {
                File f = new File("src/main/assets/chart/temp_chart.html");
                if (!f.isFile()) return null;
                String dir = "chart_v" + s(db.getAsJsonObject("template"), "version") + "/";
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry(dir));
                    z.putNextEntry(new ZipEntry(dir + "temp_chart.html"));
                    z.write(Files.readAllBytes(f.toPath()));
                }
                return b.toByteArray();
            }
            case "/survey/page":
            case "/survey/answer":
            case "/survey/result":
                return page(path, p.get("task"));
        }
        if (!path.startsWith("/api/mi/")) return null;
        JsonObject[] who = tokens.get(p.get("token"));
        if (who == null) return err("601", "登录已失效，请重新登录");
        return api(path.substring(8), p, who[0], who[1]);
    }

    private Object api(String call, Map<String, String> p, JsonObject u, JsonObject user) {
        JsonArray a = new JsonArray();
        String id = p.get("taskid"), state = p.get("state");
        switch (call) {
            case "mytasks":
                for (JsonElement e : arr(u, "tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    t.addProperty("url", "/survey/page?task=" + s(t, "id"));
                    if (s(t, "user").equals(s(user, "code")) && s(t, "type").equals(p.get("type"))) a.add(t);
                }
                return ok("data", a);
            case "stage":
            case "myevaluates": {
                String term = termName(u, p.get("term"));
                for (JsonElement e : arr(u, call.equals("stage") ? "stage" : "evaluates")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!s(o, "term").equals(term)) continue;
                    if (call.equals("stage")) {
                        o.addProperty("url", "/survey/result?task=" + s(o, "id"));
                    } else {
                        JsonArray c = row(arr(u, "classes"), s(o, "classcode"));
                        o.addProperty("classname", c == null ? "" : c.get(1).getAsString());
                        double[] v = new double[3];
                        for (int k = 1; k <= 4; k++) add(v, u, t -> termName(u, t).equals(term), cl -> cl == c, k);
                        o.addProperty("evaluationscore", v[1] > 0 ? String.format("%.1f", v[0] / v[1]) : "");
                    }
                    a.add(o);
                }
                return ok("data", a);
            }
            case "immediate":
                for (JsonElement e : arr(u, "immediate")) {
                    JsonObject o = e.getAsJsonObject();
                    o.addProperty("url", "/survey/result?task=" + s(o, "guid"));
                    String st = s(o, "state");
                    o.addProperty("statename", st.equals("20") ? "已发布" : st.equals("21") ? "进行中" : st.equals("23") ? "已结束" : "未发布");
                    a.add(o);
                }
                return ok("data", a);
            case "publishimmediate": {
                JsonObject o = find(arr(u, "immediate"), "guid", id);
                if (o == null) return err("604", "评估不存在");
                boolean pub = s(o, "state").equals("20") || s(o, "state").equals("21");
                if ("1".equals(state)) {
                    if (s(o, "state").equals("23")) return err("603", "评估已结束，不能发布");
                    if (pub) return err("603", "评估已发布");
                    o.addProperty("state", "20");
                } else if ("0".equals(state)) {
                    if (!pub) return err("603", "评估未发布");
                    o.addProperty("state", "10");
                } else return err("603", "参数错误");
                return ok(null, null);
            }
            case "setimmediatetime": {
                JsonObject o = find(arr(u, "immediate"), "guid", id);
                if (o == null) return err("604", "评估不存在");
                String e = checkDates(p.get("starttime"), p.get("endtime"), true);
                if (e != null) return err("603", e);
                o.addProperty("startdate", p.get("starttime"));
                o.addProperty("enddate", p.get("endtime"));
                return ok(null, null);
            }
            case "resultevaluates":
                return ok("data", arr(u, "results"));
            case "publishtask": {
                JsonObject o = find(arr(u, "results"), "id", id);
                if (o == null) return err("604", "评估不存在");
                if (!"1".equals(state) && !"0".equals(state)) return err("603", "参数错误");
                if (state.equals("1") == s(o, "state").equals("1")) return err("603", state.equals("1") ? "评估已发布" : "评估未发布");
                o.addProperty("state", state);
                return ok(null, null);
            }
            case "settask": {
                JsonObject o = find(arr(u, "results"), "id", id);
                if (o == null) return err("604", "评估不存在");
                String e = checkDates(p.get("studentstarttime"), p.get("studentendtime"), false);
                if (e == null) e = checkDates(p.get("teachstarttime"), p.get("teachendtime"), false);
                if (e != null) return err("603", e);
                o.addProperty("studentstartdate", p.getOrDefault("studentstarttime", ""));
                o.addProperty("studentenddate", p.getOrDefault("studentendtime", ""));
                o.addProperty("teacherstartdate", p.getOrDefault("teachstarttime", ""));
                o.addProperty("teacherenddate", p.getOrDefault("teachendtime", ""));
                return ok(null, null);
            }
            case "terms":
            case "reportfilter": {
                // TermsList has a boolean iscurrent, CommonData a "1"/"0" one
                String k = call.equals("terms") ? "terms" : Map.of("8", "terms", "6", "departments", "9", "majors", "10", "grades").get(p.get("statstype"));
                if (k == null) return err("603", "不支持的统计类型");
                for (JsonElement e : arr(u, k)) {
                    JsonObject o = item(u, e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
                    if (call.equals("terms")) o.addProperty("iscurrent", o.get("iscurrent").getAsString().equals("1"));
                    a.add(o);
                }
                return ok("data", a);
            }
            case "teachsurveyscopes": {
                JsonArray c = row(arr(u, "classes"), p.get("classcode"));
                if (c == null) return err("604", "班级不存在");
                for (String k : new String[]{"1", "2", "3", "4"}) a.add(item(u, k, scopeName(u, c, k)));
                return ok("data", a);
            }
            case "getreport":
                return report(u, p);
            case "teachchart":
                return teachChart(u, p);
            case "changepassword":
                if (!s(user, "pwd").equals(p.get("oldpassword"))) return err("603", "原密码错误");
                if (p.getOrDefault("newpaaasword", "").length() < 6) return err("603", "新密码至少6位");
                user.addProperty("pwd", p.get("newpaaasword"));
                return ok(null, null);
            case "feedback": {
                if (p.getOrDefault("content", "").trim().isEmpty()) return err("603", "反馈内容不能为空");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"content", "contact", "source"}) o.addProperty(k, p.getOrDefault(k, ""));
                o.addProperty("usercode", s(user, "code"));
                o.addProperty("universitycode", s(u, "code"));
                db.getAsJsonArray("feedback").add(o);
                return ok(null, null);
            }
            case "registerpush":
                db.getAsJsonObject("devices").addProperty(p.getOrDefault("deviceid", ""), p.get("alias"));
                return ok(null, null);
            case "removepush":
                db.getAsJsonObject("devices").remove(p.getOrDefault("deviceid", ""));
                return ok(null, null);
        }
        return null;
    }

    /** Admin chart. type 1: one semester, x = the chosen departments/majors/grades (all departments if none),
     * a series per stat object; type 2: x = the semesters, a series per chosen group (the whole school if none). */
    private Object report(JsonObject u, Map<String, String> p) {
        List<String> objs = list(p.get("computetype")), sem = list(p.get("semester"));
        if (objs.isEmpty() || objs.stream().anyMatch(o -> objName(o).isEmpty())) return err("603", "请选择统计对象");
        Map<String, Predicate<JsonArray>> groups = new LinkedHashMap<>();
        String[][] dims = {{"department", "departments", "2"}, {"major", "majors", "3"}, {"grade", "grades", "4"}};
        for (String[] d : dims) {
            if (!groups.isEmpty()) break;
            for (String code : list(p.get(d[0]))) {
                JsonArray r = row(arr(u, d[1]), code);
                int i = Integer.parseInt(d[2]);
                if (r != null) groups.put(r.get(1).getAsString(), c -> c.get(i).getAsString().equals(code));
            }
        }
        JsonArray x = new JsonArray(), series = new JsonArray();
        if ("2".equals(p.get("type"))) {
            if (groups.isEmpty()) groups.put("全校", c -> true);
            List<String> terms = termsWithData(u, c -> groups.values().stream().anyMatch(g -> g.test(c)));
            for (String t : terms) x.add(termName(u, t));
            for (String o : objs) {
                groups.forEach((name, g) -> {
                    List<double[]> cells = new ArrayList<>();
                    for (String t : terms) cells.add(add(new double[3], u, t::equals, g, Integer.parseInt(o)));
                    series.add(series(objs.size() > 1 ? name + "-" + objName(o) : name, cells));
                });
            }
        } else {
            if (sem.isEmpty()) sem = List.of(s(u, "current"));
            List<String> terms = sem;
            if (groups.isEmpty()) {
                for (JsonElement e : arr(u, "departments")) {
                    String code = e.getAsJsonArray().get(0).getAsString();
                    groups.put(e.getAsJsonArray().get(1).getAsString(), c -> c.get(2).getAsString().equals(code));
                }
            }
            groups.keySet().forEach(x::add);
            for (String o : objs) {
                List<double[]> cells = new ArrayList<>();
                groups.values().forEach(g -> cells.add(add(new double[3], u, terms::contains, g, Integer.parseInt(o))));
                series.add(series(objName(o), cells));
            }
        }
        return chart(x, series);
    }

    /** Teacher chart for one class and scope (1 self, 2 class, 3 college, 4 school). type 2: x = the semesters;
     * type 1: x = the classes of the scope in the current semester. */
    private Object teachChart(JsonObject u, Map<String, String> p) {
        JsonArray c = row(arr(u, "classes"), p.get("classcode"));
        if (c == null) return err("604", "班级不存在");
        String scope = p.getOrDefault("departmentcode", ""), name = scopeName(u, c, scope);
        if (name == null) return err("603", "请选择统计范围");
        if (objName(p.get("computetype")).isEmpty()) return err("603", "请选择统计对象");
        int obj = Integer.parseInt(p.get("computetype"));
        int col = scope.equals("1") ? 5 : scope.equals("2") ? 0 : scope.equals("3") ? 2 : -1;
        Predicate<JsonArray> in = cl -> col < 0 || cl.get(col).equals(c.get(col));
        JsonArray x = new JsonArray(), series = new JsonArray();
        List<double[]> cells = new ArrayList<>();
        if ("2".equals(p.get("type"))) {
            for (String t : termsWithData(u, in)) {
                x.add(termName(u, t));
                cells.add(add(new double[3], u, t::equals, in, obj));
            }
            series.add(series(name, cells));
        } else {
            String cur = s(u, "current");
            for (JsonElement e : arr(u, "classes")) {
                JsonArray cl = e.getAsJsonArray();
                double[] v = add(new double[3], u, cur::equals, cl::equals, obj);
                if (in.test(cl) && v[1] > 0) {
                    x.add(cl.get(1));
                    cells.add(v);
                }
            }
            series.add(series(termName(u, cur), cells));
        }
        return chart(x, series);
    }

    private static String scopeName(JsonObject u, JsonArray c, String scope) {
        switch (scope) {
            case "1": return "本人";
            case "2": return "本班(" + c.get(1).getAsString() + ")";
            case "3": return "本院(" + row(arr(u, "departments"), c.get(2).getAsString()).get(1).getAsString() + ")";
            case "4": return "全校";
        }
        return null;
    }

    /** Adds the count-weighted score of stat object obj (1-4) over the matching records to v {sum, count, records}. */
    private static double[] add(double[] v, JsonObject u, Predicate<String> term, Predicate<JsonArray> cls, int obj) {
        for (JsonElement e : arr(u, "scores")) {
            JsonArray r = e.getAsJsonArray();
            if (obj < 1 || obj > 4 || !term.test(r.get(0).getAsString()) || !cls.test(row(arr(u, "classes"), r.get(1).getAsString()))) continue;
            int n = r.get(2).getAsInt();
            v[0] += n * r.get(2 + obj).getAsDouble();
            v[1] += n;
            v[2]++;
        }
        return v;
    }

    private static List<String> termsWithData(JsonObject u, Predicate<JsonArray> cls) {
        List<String> a = new ArrayList<>();
        for (JsonElement e : arr(u, "terms")) {
            String t = e.getAsJsonArray().get(0).getAsString();
            if (add(new double[3], u, t::equals, cls, 1)[1] > 0) a.add(t);
        }
        return a;
    }

    private static JsonObject series(String name, List<double[]> cells) {
        JsonObject s = new JsonObject();
        JsonArray data = new JsonArray(), tag = new JsonArray();
        for (double[] v : cells) {
            data.add(v[1] > 0 ? Math.round(v[0] / v[1] * 100) / 100.0 : 0);
            tag.add((int) v[1] + "-" + (int) v[2]);
        }
        s.addProperty("name", name);
        s.add("data", data);
        s.add("tag", tag);
        return s;
    }

    private static JsonObject chart(JsonArray x, JsonArray series) {
        JsonObject d = new JsonObject();
        d.addProperty("unit", "分");
        d.add("xaxis", x);
        d.add("series", series);
        return ok("data", d);
    }

    private String objName(String code) {
        JsonElement n = code == null ? null : db.getAsJsonObject("objs").get(code);
        return n == null ? "" : n.getAsString();
    }

    /** Survey pages: a task's form, its answer (moving the task to done) and the view of any item by id. */
    private Object page(String path, String id) {
        JsonObject o = null;
        for (JsonElement u : db.getAsJsonArray("universities")) {
            for (String k : new String[]{"tasks", "stage", "immediate", "results"}) {
                for (JsonElement e : arr(u.getAsJsonObject(), k)) {
                    JsonObject t = e.getAsJsonObject();
                    if (id != null && (id.equals(s(t, "id")) || id.equals(s(t, "guid")))) o = t;
                }
            }
        }
        if (o == null || !path.equals("/survey/result") && !o.has("user")) return null;
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(s(o, "name"))
                .append("</title></head><body><h3>").append(s(o, "name")).append("</h3>");
        if (path.equals("/survey/result")) {
            h.append("<table>");
            o.entrySet().forEach(e -> h.append("<tr><td>").append(e.getKey()).append("</td><td>")
                    .append(e.getValue().getAsString()).append("</td></tr>"));
            h.append("</table>");
        } else if (s(o, "type").equals("1")) {
            h.append("<p>问卷已提交，谢谢！</p>");
        } else if (path.equals("/survey/answer")) {
            o.addProperty("type", "1");
            o.addProperty("resulturl", "/survey/result?task=" + id);
            h.append("<p>提交成功，谢谢！</p>");
        } else {
            h.append("<form method=\"post\" action=\"/survey/answer\"><input type=\"hidden\" name=\"task\" value=\"").append(id)
                    .append("\"><p>总体评价：<label><input type=\"radio\" name=\"q1\" value=\"5\" checked>满意</label>")
                    .append("<label><input type=\"radio\" name=\"q1\" value=\"3\">一般</label>")
                    .append("<label><input type=\"radio\" name=\"q1\" value=\"1\">不满意</label></p>")
                    .append("<p>建议：<textarea name=\"q2\"></textarea></p><input type=\"submit\" value=\"提交\"></form>");
        }
        return h.append("</body></html>").toString();
    }

    /** yyyy-MM-dd[ HH:mm] texts compare as strings; both empty passes unless required. */
    private static String checkDates(String start, String end, boolean required) {
        boolean s = start == null || start.isEmpty(), e = end == null || end.isEmpty();
        if (s && e && !required) return null;
        if (s || e) return "请设置开始和结束时间";
        return end.compareTo(start) < 0 ? "结束时间不能早于开始时间" : null;
    }

    /** The name of a term given by code or name; none means the current term. */
    private static String termName(JsonObject u, String codeOrName) {
        String c = codeOrName == null || codeOrName.isEmpty() ? s(u, "current") : codeOrName;
        for (JsonElement e : arr(u, "terms")) {
            JsonArray t = e.getAsJsonArray();
            if (t.get(0).getAsString().equals(c) || t.get(1).getAsString().equals(c)) return t.get(1).getAsString();
        }
        return c;
    }

    /** CommonData: code, name, id (the code) and iscurrent ("1" for the current term, else "0"). */
    private static JsonObject item(JsonObject u, String code, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        o.addProperty("id", code);
        o.addProperty("iscurrent", code.equals(s(u, "current")) ? "1" : "0");
        return o;
    }

    private static List<String> list(String commas) {
        List<String> a = new ArrayList<>();
        for (String v : (commas == null ? "" : commas).split(",")) if (!v.trim().isEmpty()) a.add(v.trim());
        return a;
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (v != null && v.equals(s(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray row(JsonArray rows, String code) {
        for (JsonElement e : rows) if (e.getAsJsonArray().get(0).getAsString().equals(code)) return e.getAsJsonArray();
        return null;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonObject ok(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        if (k != null) o.add(k, v);
        return o;
    }

    private static JsonObject err(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("errorcode", code);
        o.addProperty("message", message);
        return o;
    }
}
