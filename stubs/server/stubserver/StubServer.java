// Stand-in for the school's backend (and its SMS gateway and update host), for runs and tests here:
// the JDK's HTTP server answering the paths that net/HttpDao sends, with state in memory,
// loaded from a seed file and changed by requests. Start: StubServer <seed.json> <port>
package stubserver;

import com.dalteria.common.permission.SecurityChecker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {
    /** A path's answer, from the request's parameters (the last path segment under "id"). */
    interface Route {
        JSONObject handle(Map<String, String> p) throws JSONException;
    }

    /** Files the server has from the start, such as the apks it offers. */
    private static final String FILES = "stubs/server/files";
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The code last sent to each mobile. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final String seedPath;
    JSONObject db;
    private int nextId = 5000;

    public static void main(String[] args) throws Exception {
        StubServer server = start(args[0], Integer.parseInt(args[1]));
        System.out.println("stand-in server on " + server.url());
    }

    public static StubServer start(String seedPath, int port) throws IOException, JSONException {
        return new StubServer(seedPath, port);
    }

    private StubServer(String seedPath, int port) throws IOException, JSONException {
        this.seedPath = seedPath;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        accountRoutes();
        profileRoutes();
    }

    /** Back to the seed's state. */
    public synchronized void reset() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        files.clear();
        codes.clear();
    }

    /** The server's state, for a run or a test to look at or to change. */
    public JSONObject state() {
        return db;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("files/")) {
            body = files.get(path);
            if (body == null && Files.isRegularFile(Paths.get(FILES, path.substring(6)))) {
                body = Files.readAllBytes(Paths.get(FILES, path.substring(6)));
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            type = "application/octet-stream";
        } else {
            String query = ex.getRequestURI().getRawQuery();
            String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String[]> params = parse(query == null ? form : query);
            body = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String[]> params) {
        try {
            int check = SecurityChecker.check(params);
            if (check != 0) {
                return fail("签名校验失败").put("code", check);
            }
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, String[]> e : params.entrySet()) {
                p.put(e.getKey(), e.getValue()[0]);
            }
            Route route = routes.get(path);
            if (route == null && path.contains("/")) {
                route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
                p.put("id", path.substring(path.lastIndexOf('/') + 1));
            }
            return route == null ? fail("未知接口: " + path) : route.handle(p);
        } catch (JSONException e) {
            return fail(e.getMessage());
        }
    }

    private static Map<String, String[]> parse(String encoded) {
        Map<String, List<String>> lists = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            lists.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        Map<String, String[]> params = new HashMap<>();
        lists.forEach((k, v) -> params.put(k, v.toArray(new String[0])));
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JSONObject ok(Object data, String message) throws JSONException {
        return new JSONObject().put("success", true).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Stores bytes under files/ and returns their URL. */
    String store(String name, byte[] bytes) {
        String path = "files/" + name;
        files.put(path, bytes);
        return url() + path;
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject student(String uid) throws JSONException {
        return find(db.getJSONArray("students"), "uid", uid);
    }

    JSONObject classOf(String classId) throws JSONException {
        return find(db.getJSONArray("classes"), "class_id", classId);
    }

    String schoolName(JSONObject clazz) throws JSONException {
        return find(db.getJSONArray("schools"), "school_id", clazz.getString("school_id")).getString("school_name");
    }

    /** The student's last class, or null. */
    JSONObject classOfStudent(JSONObject student) throws JSONException {
        JSONArray ids = student.getJSONArray("class_ids");
        return ids.length() == 0 ? null : classOf(ids.getString(ids.length() - 1));
    }

    /** The code last sent to this mobile, as the phone would receive it. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private void accountRoutes() {
        routes.put("api/login/login", p -> {
            JSONObject s = find(db.getJSONArray("students"), "username", p.get("username"));
            if (s == null) {
                s = find(db.getJSONArray("students"), "mobile", p.get("username"));
            }
            if (s == null || !s.getString("password").equals(p.get("password"))) {
                return fail("用户名或密码错误");
            }
            JSONObject clazz = classOfStudent(s);
            JSONObject data = new JSONObject().put("uid", s.get("uid")).put("parents", s.optString("parents"))
                    .put("username", s.get("username")).put("realname", s.get("realname"))
                    .put("school_name", clazz == null ? "" : schoolName(clazz)).put("avatar", s.optString("avatar"))
                    .put("mobile", s.optString("mobile")).put("usertoken", Long.toHexString(random.nextLong()))
                    .put("logintime", String.valueOf(System.currentTimeMillis() / 1000));
            return ok(data, "登录成功");
        });
        routes.put("api/group/myclass", p -> {
            JSONObject s = student(p.get("uid"));
            JSONArray data = new JSONArray();
            JSONArray ids = s == null ? new JSONArray() : s.getJSONArray("class_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject c = classOf(ids.getString(i));
                data.put(new JSONObject().put("class_name", c.get("class_name")).put("class_id", c.get("class_id"))
                        .put("uid", s.get("uid")).put("flag", "1"));
            }
            return ok(data, "");
        });
        routes.put("api/userstep/checkmobile", p -> find(db.getJSONArray("students"), "mobile", p.get("mobile")) == null
                ? ok(null, "手机号可以使用") : fail("该手机号已注册"));
        routes.put("api/userstep/sendmcode", p -> {
            String mobile = p.get("mobile");
            if ("find".equals(p.get("type")) && find(db.getJSONArray("students"), "mobile", mobile) == null) {
                return fail("该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println(("2".equals(p.get("sendway")) ? "voice" : "SMS") + " code for " + mobile + ": " + code);
            return ok(null, "验证码已发送");
        });
        routes.put("api/loginapp/reg", p -> {
            String mobile = p.get("username");
            if (!codeMatches(mobile, p.get("mobile_code"))) {
                return fail("验证码错误");
            }
            if (find(db.getJSONArray("students"), "mobile", mobile) != null) {
                return fail("该手机号已注册");
            }
            JSONObject s = new JSONObject().put("uid", newId()).put("username", mobile).put("mobile", mobile)
                    .put("password", p.get("userpassword")).put("realname", p.get("realname")).put("gender", "0")
                    .put("parents", "").put("class_ids", new JSONArray()).put("creditid", "").put("nfckey", "").put("avatar", "");
            db.getJSONArray("students").put(s);
            codes.remove(mobile);
            return ok(new JSONObject().put("uid", s.get("uid")).put("username", mobile).put("realname", s.get("realname")), "注册成功");
        });
        routes.put("api/loginapp/resetpwd", p -> {
            String mobile = p.get("emailormobile");
            JSONObject s = find(db.getJSONArray("students"), "mobile", mobile);
            if (s == null || !codeMatches(mobile, p.get("code"))) {
                return fail("验证码错误");
            }
            s.put("password", p.get("newpassword"));
            codes.remove(mobile);
            return ok(null, "密码重置成功");
        });
        routes.put("api/group/studentsByName", p -> {
            JSONObject clazz = find(db.getJSONArray("classes"), "class_code", p.get("classcode"));
            if (clazz == null) {
                return fail("班级编号不存在");
            }
            JSONArray pchilds = new JSONArray();
            JSONArray students = db.getJSONArray("students");
            for (int i = 0; i < students.length(); i++) {
                JSONObject s = students.getJSONObject(i);
                if (s.getString("realname").equals(p.get("ch_name")) && contains(s.getJSONArray("class_ids"), clazz.getString("class_id"))) {
                    pchilds.put(new JSONObject().put("class_id", clazz.get("class_id")).put("cnfckey", s.optString("nfckey"))
                            .put("chname", s.get("realname")).put("pmobile", s.optString("mobile")).put("cmobile", s.optString("mobile"))
                            .put("cgender", s.optString("gender")).put("pname", s.optString("parents")).put("pid", "")
                            .put("ccreditid", s.optString("creditid")).put("class_validkey", clazz.get("class_code"))
                            .put("class_name", clazz.get("class_name")).put("cavatar", s.optString("avatar")).put("cid", s.get("uid")));
                }
            }
            return ok(new JSONObject().put("totalnum", String.valueOf(pchilds.length())).put("pchilds", pchilds), "");
        });
        routes.put("api/group/choseuser", p -> {
            JSONObject src = student(p.get("srcuid"));
            JSONObject target = student(p.get("targetuid"));
            if (src == null || target == null) {
                return fail("学生不存在");
            }
            // The account just made takes over the student already in the class.
            target.put("username", src.get("username")).put("password", src.get("password")).put("mobile", p.get("mobile"));
            JSONArray students = db.getJSONArray("students");
            for (int i = 0; i < students.length(); i++) {
                if (students.getJSONObject(i) == src) {
                    students.remove(i);
                    break;
                }
            }
            return ok(null, "关联成功");
        });
        routes.put("api/user/improveInfo", p -> {
            JSONObject s = student(p.get("uid"));
            JSONObject clazz = find(db.getJSONArray("classes"), "class_code", p.get("classcode"));
            if (s == null || clazz == null) {
                return fail("班级编号不存在");
            }
            if (!contains(s.getJSONArray("class_ids"), clazz.getString("class_id"))) {
                s.getJSONArray("class_ids").put(clazz.get("class_id"));
            }
            for (String key : new String[] {"gender", "creditid", "nfckey"}) {
                if (p.containsKey(key)) {
                    s.put(key, p.get(key));
                }
            }
            if (p.containsKey("Filedata")) {
                s.put("avatar", store("avatar/" + s.get("uid") + "-" + newId() + ".png", Base64.getMimeDecoder().decode(p.get("Filedata"))));
            }
            return ok(new JSONObject().put("uid", s.get("uid")).put("school", schoolName(clazz)).put("name", s.get("realname"))
                    .put("class", clazz.get("class_name")).put("nfckey", s.optString("nfckey")).put("avatar", s.optString("avatar"))
                    .put("class_id", clazz.get("class_id")), "资料已完善");
        });
        routes.put("api/firewares/upware", p -> {
            JSONObject update = db.getJSONObject("update");
            boolean newer = update.getString("version").compareTo(p.get("buildversion")) > 0;
            return ok(new JSONObject(update.toString()).put("hasupdate", newer ? "1" : "3"), "");
        });
    }

    private void profileRoutes() {
        routes.put("api/user/studentInfos", p -> {
            JSONObject s = student(p.get("uid"));
            if (s == null) {
                return fail("学生不存在");
            }
            JSONObject clazz = classOfStudent(s);
            String school = clazz == null ? "" : schoolName(clazz);
            return ok(new JSONObject().put("uid", s.get("uid")).put("realname", s.get("realname"))
                    .put("gender", s.optString("gender")).put("mobile", s.optString("mobile")).put("avatar", s.optString("avatar"))
                    .put("creditid", s.optString("creditid")).put("nfckey", s.optString("nfckey")).put("s_name", school)
                    .put("school_name", school).put("class_name", clazz == null ? "" : clazz.get("class_name"))
                    .put("class_id", clazz == null ? "" : clazz.get("class_id")), "");
        });
        routes.put("api/user/studentInfo/", p -> {
            JSONObject s = student(p.get("id"));
            if (s == null) {
                return fail("学生不存在");
            }
            for (String key : new String[] {"realname", "avatar", "gender", "creditid", "nfckey"}) {
                if (p.containsKey(key)) {
                    s.put(key, p.get(key));
                }
            }
            return ok(null, "修改成功");
        });
        routes.put("api/user/cutavatar/", p -> {
            JSONObject s = student(p.get("id"));
            if (s == null) {
                return fail("学生不存在");
            }
            s.put("avatar", store("avatar/" + s.get("uid") + "-" + newId() + ".png", Base64.getMimeDecoder().decode(p.get("url"))));
            return ok(s.get("avatar"), "头像修改成功");
        });
        routes.put("api/user/updatepass/", p -> {
            JSONObject s = student(p.get("id"));
            if (s == null || !s.getString("password").equals(p.get("oldpassword"))) {
                return fail("原密码错误");
            }
            s.put("password", p.get("userpassword"));
            return ok(null, "密码修改成功");
        });
        routes.put("api/user/bindmobile", p -> {
            JSONObject s = student(p.get("uid"));
            if (s == null || !codeMatches(p.get("mobile"), p.get("code"))) {
                return fail("验证码错误");
            }
            s.put("mobile", p.get("mobile"));
            codes.remove(p.get("mobile"));
            return ok(null, "手机号绑定成功");
        });
        routes.put("api/appnew/userreport", p -> {
            if (!db.has("reports")) {
                db.put("reports", new JSONArray());
            }
            db.getJSONArray("reports").put(new JSONObject(p));
            return ok(null, "反馈已提交");
        });
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
