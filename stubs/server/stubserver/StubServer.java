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
    /** The one storage bucket that api/bucket/sign hands out. */
    private static final String BUCKET = "superstudent";
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Storage folders made, and the upload sign given out for each bucket. */
    private final java.util.Set<String> dirs = new java.util.HashSet<>();
    private final Map<String, String> signs = new HashMap<>();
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
        homeworkRoutes();
        circleRoutes();
        classRoutes();
    }

    private static List<String> toList(java.util.Iterator<String> keys) {
        List<String> list = new ArrayList<>();
        keys.forEachRemaining(list::add);
        return list;
    }

    /** Back to the seed's state. */
    public synchronized void reset() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        // times in the seed are relative: "x_hours_ago": h and "x_in_hours": h become x in unix seconds
        long now = System.currentTimeMillis() / 1000;
        for (java.util.Iterator<String> names = db.keys(); names.hasNext(); ) {
            JSONArray items = db.optJSONArray(names.next());
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                for (String key : item == null ? new ArrayList<String>() : toList(item.keys())) {
                    if (key.endsWith("_hours_ago")) {
                        item.put(key.substring(0, key.length() - 10), now - item.getLong(key) * 3600);
                    } else if (key.endsWith("_in_hours")) {
                        item.put(key.substring(0, key.length() - 9), now + item.getLong(key) * 3600);
                    }
                }
            }
        }
        files.clear();
        dirs.clear();
        signs.clear();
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
        } else if (path.startsWith("cos/")) {
            body = storage(path.substring(4), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Authorization"),
                    readAll(ex.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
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
            // The code only goes to standard output, unlike the SMS gateway this stands in for: no
            // text or voice call reaches the phone, and sentCode is how a run reads it back.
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
                            .put("chname", s.get("realname")).put("pmobile", s.optString("parents_mobile")).put("cmobile", s.optString("mobile"))
                            .put("cgender", s.optString("gender")).put("pname", s.optString("parents")).put("pid", s.optString("parents_id"))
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
            JSONObject teacher = find(db.getJSONArray("teachers"), "uid", p.get("uid"));
            if (teacher != null) {
                return ok(teacherInfo(teacher), "");
            }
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

    /** The upload SDK's storage: a folder (op=create; -178 when it is there) or a file, under a bucket's sign. */
    private JSONObject storage(String bucketPath, String query, String sign, byte[] bytes) {
        try {
            String bucket = bucketPath.substring(0, bucketPath.indexOf('/'));
            if (sign == null || !sign.equals(signs.get(bucket))) {
                return new JSONObject().put("code", -96).put("message", "签名错误");
            }
            if ("op=create".equals(query)) {
                return new JSONObject().put("code", dirs.add(bucketPath) ? 0 : -178);
            }
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("access_url", store(bucketPath, bytes)));
        } catch (JSONException e) {
            return fail(e.getMessage());
        }
    }

    /** A stored file's URL: as it is when absolute, else on this server. */
    String fileUrl(String url) {
        return url.startsWith("http") ? url : url() + url;
    }

    /** A copy of the owner's files (or a file's marks), their URLs made whole. */
    JSONArray filesOf(JSONObject owner, String key) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray list = owner.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = new JSONObject(list.getJSONObject(i).toString());
            out.put(f.put("hwf_url", fileUrl(f.getString("hwf_url"))).put("mark", filesOf(f, "mark")));
        }
        return out;
    }

    JSONArray array(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    JSONObject replyOf(String wkcId, String uid) throws JSONException {
        JSONArray replies = array("replies");
        for (int i = 0; i < replies.length(); i++) {
            JSONObject r = replies.getJSONObject(i);
            if (r.getString("re_wcid").equals(wkcId) && r.getString("re_student").equals(uid)) {
                return r;
            }
        }
        return null;
    }

    /** A page of 20 from a list; pages count from 1. */
    static JSONArray page(List<JSONObject> all, String page) {
        int from = (Integer.parseInt(page == null ? "1" : page) - 1) * 20;
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + 20, all.size()); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** The student's homework, newest first, as the lists read it. */
    private List<JSONObject> worksOf(JSONObject s) throws JSONException {
        List<JSONObject> works = new ArrayList<>();
        for (JSONObject w : list(array("homework"), null, null)) {
            if (!contains(s.getJSONArray("class_ids"), w.getString("class_id"))) {
                continue;
            }
            JSONObject teacher = find(db.getJSONArray("teachers"), "uid", w.getString("work_author"));
            JSONObject reply = replyOf(w.getString("wkc_id"), s.getString("uid"));
            works.add(new JSONObject(w.toString()).put("class_nick", teacher.get("realname")).put("avatar", teacher.optString("avatar"))
                    .put("class_name", classOf(w.getString("class_id")).get("class_name")).put("replied", reply != null)
                    .put("re_id", reply == null ? "" : reply.get("re_id")).put("work_create", String.valueOf(w.get("wkc_date")))
                    .put("wkm_status", reply != null && reply.optBoolean("re_resstatus") ? "1" : "0")
                    .put("files", filesOf(w, "files")));
        }
        works.sort((a, b) -> Long.compare(b.optLong("wkc_date"), a.optLong("wkc_date")));
        return works;
    }

    private void homeworkRoutes() {
        routes.put("api/hwork/myworks", p -> {
            JSONObject s = student(p.get("uid"));
            if (s == null) {
                return fail("学生不存在");
            }
            long now = System.currentTimeMillis() / 1000;
            boolean history = "1".equals(p.get("flag"));
            int finish = 0;
            List<JSONObject> works = new ArrayList<>();
            for (JSONObject w : worksOf(s)) {
                if ((w.getLong("wkc_expire") <= now) == history) {
                    finish += w.getBoolean("replied") ? 1 : 0;
                    works.add(w);
                }
            }
            return ok(new JSONObject().put("finish", String.valueOf(finish)).put("total", String.valueOf(works.size()))
                    .put("works", page(works, p.get("page"))), "");
        });
        routes.put("api/hwork/myWorksList", p -> {
            JSONObject s = student(p.get("uid"));
            if (s == null) {
                return fail("学生不存在");
            }
            boolean finished = "1".equals(p.get("flag"));
            String subject = p.get("subjectid");
            List<JSONObject> works = new ArrayList<>();
            for (JSONObject w : worksOf(s)) {
                if (w.getBoolean("replied") == finished && (subject == null || subject.isEmpty() || subject.equals(w.optString("work_subjectid")))) {
                    works.add(w);
                }
            }
            return ok(page(works, p.get("page")), "");
        });
        routes.put("api/hwork/subjects", p -> ok(array("subjects"), ""));
        routes.put("api/hwork/createHomework", p -> {
            for (String classId : p.get("classes").split(",")) {
                JSONObject w = new JSONObject().put("work_id", newId()).put("wkc_id", newId()).put("class_id", classId)
                        .put("work_author", p.get("work_author")).put("work_title", p.get("work_title"))
                        .put("work_desc", p.containsKey("work_desc") ? p.get("work_desc") : "").put("work_type", "3").put("work_qnum", "0").put("work_needmark", "0")
                        .put("wkc_date", System.currentTimeMillis() / 1000).put("wkc_expire", Long.parseLong(p.get("work_expire")))
                        .put("files", new JSONArray());
                array("homework").put(w);
            }
            return ok(null, "作业已布置");
        });
        routes.put("api/hwork/createReply", p -> {
            JSONObject work = find(array("homework"), "wkc_id", p.get("re_wcid"));
            if (work == null || student(p.get("re_student")) == null) {
                return fail("作业不存在");
            }
            JSONObject reply = replyOf(p.get("re_wcid"), p.get("re_student"));
            if (reply == null) {
                reply = new JSONObject().put("re_id", newId()).put("re_wcid", p.get("re_wcid")).put("re_student", p.get("re_student"));
                array("replies").put(reply);
            }
            JSONArray files = new JSONArray();
            String encoded = p.get("files");
            if (encoded != null && !encoded.isEmpty()) {
                // name|size|extension|/folder/|seconds, joined by ':'
                for (String entry : new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8).split(":")) {
                    String[] f = entry.split("\\|");
                    files.put(new JSONObject().put("hwf_id", newId()).put("hwf_path", f[3]).put("hwf_type", 2)
                            .put("hwf_url", "files/" + BUCKET + f[3] + f[0]).put("hwf_length", Integer.parseInt(f[4]))
                            .put("hwf_size", f[1]).put("hwf_ext", f[2]));
                }
            }
            reply.put("re_work", p.get("re_work")).put("re_desc", p.get("re_desc")).put("files", files)
                    .put("re_create", String.valueOf(System.currentTimeMillis() / 1000));
            return ok(new JSONObject().put("re_id", reply.get("re_id")), "作业已提交");
        });
        routes.put("api/hwork/replyDetail", p -> {
            JSONObject reply = find(array("replies"), "re_id", p.get("replyid"));
            if (reply == null) {
                return fail("答案不存在");
            }
            JSONObject s = student(reply.getString("re_student"));
            // the reply's files with their types (2 answers, 3 teacher's voices); the lists carry the work's own
            JSONArray files = filesOf(reply, "files");
            return ok(new JSONObject().put("re_id", reply.get("re_id")).put("uid", s.get("uid")).put("realname", s.get("realname"))
                    .put("avatar", s.optString("avatar")).put("re_create", reply.get("re_create"))
                    .put("re_recommend", reply.optInt("re_recommend")).put("re_resstatus", reply.optBoolean("re_resstatus"))
                    .put("re_res", reply.optInt("re_res")).put("files", files), "");
        });
        routes.put("api/bucket/sign", p -> {
            String sign = Long.toHexString(random.nextLong());
            signs.put(BUCKET, sign);
            return ok(new JSONObject().put("bucketName", BUCKET).put("sign", sign), "");
        });
        routes.put("api/lele/studetailres", p -> {
            JSONArray results = array("lele_results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                if (r.getString("wkc_id").equals(p.get("wcid")) && r.getString("uid").equals(p.get("uid"))) {
                    return ok(r, "");
                }
            }
            return fail("暂无学习结果");
        });
        routes.put("api/hwork/hworkCode", p -> {
            JSONObject s = student(p.get("uid"));
            if (s == null) {
                return fail("学生不存在");
            }
            if (!s.has("hwork_code")) {
                s.put("hwork_code", Long.toHexString(random.nextLong()));
            }
            return ok(s.get("hwork_code"), "");
        });
    }

    /** A teacher's profile, as the contact screen reads it. */
    private JSONObject teacherInfo(JSONObject t) throws JSONException {
        JSONArray classes = new JSONArray();
        JSONArray schools = new JSONArray();
        JSONArray ids = t.getJSONArray("class_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = classOf(ids.getString(i));
            classes.put(new JSONObject().put("class_name", c.get("class_name")));
            schools.put(new JSONObject().put("school_name", schoolName(c)));
        }
        return new JSONObject(t.toString()).put("usertype", "1").put("classes", classes).put("schools", schools)
                .put("defaultSchoolName", schools.length() == 0 ? "" : schools.getJSONObject(0).get("school_name"));
    }

    /** Someone's name and avatar, as the lists show them (class_nick is the name in the class). */
    private JSONObject person(String uid) throws JSONException {
        JSONObject who = student(uid);
        if (who == null) {
            who = find(db.getJSONArray("teachers"), "uid", uid);
        }
        return new JSONObject().put("class_nick", who == null ? "" : who.get("realname"))
                .put("realname", who == null ? "" : who.get("realname")).put("avatar", who == null ? "" : who.optString("avatar"));
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (java.util.Iterator<String> k = from.keys(); k.hasNext(); ) {
            String key = k.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    /** A message for the author of a post, when someone else comments on or praises it. */
    private void notify(JSONObject post, String fromUid, String what) throws JSONException {
        if (!post.getString("r_uid").equals(fromUid)) {
            array("messages").put(new JSONObject().put("mc_id", newId()).put("uid", post.get("r_uid"))
                    .put("function_type", "class_classicle").put("read", false)
                    .put("mc_date", System.currentTimeMillis() / 1000)
                    .put("mc_content", person(fromUid).getString("realname") + what));
        }
    }

    private static List<JSONObject> list(JSONArray array, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (key == null || array.getJSONObject(i).optString(key).equals(value)) {
                out.add(array.getJSONObject(i));
            }
        }
        return out;
    }

    private static void removeAll(JSONArray array, String key, String value) throws JSONException {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                array.remove(i);
            }
        }
    }

    private void circleRoutes() {
        routes.put("api/classicle/studentResources", p -> {
            JSONObject s = student(p.get("uid"));
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject post : list(array("resources"), null, null)) {
                if (s != null && contains(s.getJSONArray("class_ids"), post.getString("class_id"))) {
                    JSONObject shown = merge(new JSONObject(post.toString()), person(post.getString("r_uid")));
                    shown.put("r_comment", String.valueOf(list(array("comments"), "r_id", post.getString("r_id")).size()));
                    List<JSONObject> likes = list(array("likes"), "r_id", post.getString("r_id"));
                    shown.put("r_like", String.valueOf(likes.size())).put("like", list(new JSONArray(likes), "ua_uid", s.getString("uid")).isEmpty() ? 0 : 1);
                    JSONArray files = shown.optJSONArray("files");
                    for (int i = 0; files != null && i < files.length(); i++) {
                        files.getJSONObject(i).put("f_domain", url() + "files/" + BUCKET)
                                .put("f_thumbnail", fileUrl("files/" + BUCKET + files.getJSONObject(i).getString("thumb")));
                    }
                    posts.add(shown);
                }
            }
            posts.sort((a, b) -> Long.compare(b.optLong("r_time"), a.optLong("r_time")));
            return ok(new JSONObject().put("resources", page(posts, p.get("page"))), "");
        });
        routes.put("api/classicle/createResource", p -> {
            JSONArray files = new JSONArray();
            String encoded = p.get("files");
            if (encoded != null && !encoded.isEmpty()) {
                // name|size|extension|/folder/source name|thumbnail path, joined by ','
                for (String entry : new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8).split(",")) {
                    String[] f = entry.split("\\|");
                    String folder = f[3].substring(1, f[3].lastIndexOf('/') + 1);
                    files.put(new JSONObject().put("f_name", f[0]).put("f_size", f[1]).put("f_path", folder + f[0]).put("thumb", f[4]));
                }
            }
            array("resources").put(new JSONObject().put("r_id", newId()).put("r_uid", p.get("uid")).put("class_id", p.get("class_id"))
                    .put("r_content", p.get("content")).put("r_time", System.currentTimeMillis() / 1000).put("files", files));
            return ok(null, "发布成功");
        });
        routes.put("api/classicle/deleteResource", p -> {
            removeAll(array("resources"), "r_id", p.get("r_id"));
            return ok(null, "已删除");
        });
        routes.put("api/classicle/likeResource", p -> {
            JSONObject post = find(array("resources"), "r_id", p.get("r_id"));
            if (post == null) {
                return fail("动态不存在");
            }
            array("likes").put(new JSONObject().put("ua_id", newId()).put("r_id", p.get("r_id")).put("ua_uid", p.get("uid"))
                    .put("ua_time", System.currentTimeMillis() / 1000));
            notify(post, p.get("uid"), " 赞了你的动态");
            return ok(null, "点赞成功");
        });
        routes.put("api/classicle/dislikeResource", p -> {
            for (JSONObject like : list(array("likes"), "r_id", p.get("r_id"))) {
                if (like.getString("ua_uid").equals(p.get("uid"))) {
                    removeAll(array("likes"), "ua_id", like.getString("ua_id"));
                }
            }
            return ok(null, "已取消点赞");
        });
        routes.put("api/classicle/commentResource", p -> {
            JSONObject post = find(array("resources"), "r_id", p.get("r_id"));
            if (post == null) {
                return fail("动态不存在");
            }
            JSONObject parent = p.containsKey("c_id") ? find(array("comments"), "c_id", p.get("c_id")) : null;
            array("comments").put(new JSONObject().put("c_id", newId()).put("r_id", p.get("r_id")).put("c_uid", p.get("uid"))
                    .put("c_comment", p.get("comment")).put("c_date", System.currentTimeMillis() / 1000)
                    .put("parent_realname", parent == null ? "" : person(parent.getString("c_uid")).get("realname")));
            notify(post, p.get("uid"), " 评论了你的动态：" + p.get("comment"));
            return ok(null, "评论成功");
        });
        routes.put("api/classicle/comments", p -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject c : list(array("comments"), "r_id", p.get("r_id"))) {
                all.add(merge(new JSONObject(c.toString()), person(c.getString("c_uid"))));
            }
            return ok(new JSONObject().put("total", String.valueOf(all.size())).put("resources", page(all, p.get("page"))), "");
        });
        routes.put("api/classicle/likes", p -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject like : list(array("likes"), "r_id", p.get("r_id"))) {
                all.add(merge(new JSONObject(like.toString()), person(like.getString("ua_uid"))));
            }
            return ok(new JSONObject().put("total", String.valueOf(all.size())).put("resources", page(all, p.get("page"))), "");
        });
        routes.put("api/messagecenter/messages", p -> {
            List<JSONObject> mine = list(array("messages"), "uid", p.get("uid"));
            mine.sort((a, b) -> Long.compare(b.optLong("mc_date"), a.optLong("mc_date")));
            JSONArray shown = page(mine, p.get("page"));
            for (int i = 0; i < shown.length(); i++) {
                shown.getJSONObject(i).put("read", true);
            }
            return ok(new JSONObject().put("messages", shown), "");
        });
        routes.put("api/messagecenter/deleteMessages", p -> {
            removeAll(array("messages"), "uid", p.get("uid"));
            return ok(null, "消息已清空");
        });
        routes.put("api/messagecenter/unreadMessagesNumForMobile", p -> {
            int unread = 0;
            for (JSONObject m : list(array("messages"), "uid", p.get("uid"))) {
                unread += m.optBoolean("read") ? 0 : 1;
            }
            return ok(unread, "");
        });
    }

    private void classRoutes() {
        routes.put("api/announce/studentAnnounces", p -> {
            JSONObject s = student(p.get("uid"));
            List<JSONObject> notices = new ArrayList<>();
            for (JSONObject n : list(array("notices"), null, null)) {
                if (s != null && contains(s.getJSONArray("class_ids"), n.getString("class_id"))) {
                    boolean replied = !list(array("notice_replies"), "ann_id", n.getString("ann_id")).stream()
                            .filter(r -> r.optString("uid").equals(p.get("uid"))).findAny().isEmpty();
                    notices.add(merge(new JSONObject(n.toString()), person(n.getString("ann_putid")))
                            .put("class_name", classOf(n.getString("class_id")).get("class_name"))
                            .put("annju_id", n.getString("ann_id") + "-" + p.get("uid")).put("replied", replied ? "1" : "0")
                            .put("reply_num", list(array("notice_replies"), "ann_id", n.getString("ann_id")).size()));
                }
            }
            notices.sort((a, b) -> Long.compare(b.optLong("ann_dateline"), a.optLong("ann_dateline")));
            return notices.isEmpty() ? fail("暂无通知") : ok(page(notices, p.get("page")), "");
        });
        routes.put("api/announce/announceReply", p -> {
            if (find(array("notices"), "ann_id", p.get("ann_id")) == null) {
                return fail("通知不存在");
            }
            for (JSONObject r : list(array("notice_replies"), "ann_id", p.get("ann_id"))) {
                if (r.optString("uid").equals(p.get("uid"))) {
                    return ok(null, "已确认");
                }
            }
            array("notice_replies").put(new JSONObject().put("ann_id", p.get("ann_id")).put("uid", p.get("uid")));
            return ok(null, "已确认");
        });
        routes.put("api/vote/votes", p -> {
            List<JSONObject> votes = new ArrayList<>();
            for (JSONObject v : list(array("votes"), "class_id", p.get("class_id"))) {
                votes.add(voteOf(v, p.get("uid")));
            }
            votes.sort((a, b) -> Long.compare(b.optLong("addtime"), a.optLong("addtime")));
            return ok(page(votes, p.get("page")), "");
        });
        routes.put("api/vote/getvote", p -> {
            JSONObject v = find(array("votes"), "vote_id", p.get("vote_id"));
            if (v == null) {
                return fail("投票不存在");
            }
            JSONArray voted = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JSONObject c : list(array("vote_choices"), "vote_id", p.get("vote_id"))) {
                if (seen.add(c.getString("uid"))) {
                    voted.put(person(c.getString("uid")).put("uid", c.get("uid")));
                }
            }
            return ok(new JSONObject().put("votedUsers", voted).put("selections", voteOf(v, p.get("uid")).get("selections")), "");
        });
        routes.put("api/vote/subvote", p -> {
            JSONObject v = find(array("votes"), "vote_id", p.get("vote_id"));
            if (v == null) {
                return fail("投票不存在");
            }
            String[] answers = p.get("answer_ids").split(",");
            if (System.currentTimeMillis() / 1000 > v.getLong("end_time")) {
                return fail("投票已结束");
            }
            if (!list(array("vote_choices"), "vote_id", p.get("vote_id")).stream().filter(c -> c.optString("uid").equals(p.get("uid"))).findAny().isEmpty()) {
                return fail("你已经投过票了");
            }
            if (answers.length > v.getInt("v_maxselect")) {
                return fail("最多只能选" + v.getInt("v_maxselect") + "项");
            }
            for (String answer : answers) {
                array("vote_choices").put(new JSONObject().put("vote_id", p.get("vote_id")).put("answer_id", answer).put("uid", p.get("uid")));
            }
            return ok(null, "投票成功");
        });
        routes.put("api/group/teacherByStudent", p -> {
            JSONObject s = student(p.get("uid"));
            JSONArray teachers = new JSONArray();
            for (JSONObject t : list(db.getJSONArray("teachers"), null, null)) {
                JSONArray ids = t.getJSONArray("class_ids");
                for (int i = 0; s != null && i < ids.length(); i++) {
                    if (contains(s.getJSONArray("class_ids"), ids.getString(i))) {
                        teachers.put(new JSONObject(t.toString()).put("class_id", ids.get(i)).put("class_nick", t.get("realname"))
                                .put("class_name", classOf(ids.getString(i)).get("class_name")));
                    }
                }
            }
            return ok(teachers, "");
        });
        routes.put("api/leave/makeRequestForLeave", p -> {
            if (find(db.getJSONArray("teachers"), "uid", p.get("receiver_uid")) == null) {
                return fail("请选择老师");
            }
            array("leaves").put(new JSONObject().put("n_id", newId()).put("n_uid", p.get("child_id")).put("n_receiver_uid", p.get("receiver_uid"))
                    .put("n_content", p.get("content")).put("n_stime", p.get("stime")).put("n_etime", p.get("etime"))
                    .put("n_date", System.currentTimeMillis() / 1000).put("n_status", "1").put("n_reply", "").put("n_state", "0"));
            return ok(null, "请假已提交");
        });
        routes.put("api/leave/parentLeaveList", p -> {
            boolean untreated = "untreated".equals(p.get("status"));
            List<JSONObject> leaves = new ArrayList<>();
            for (JSONObject l : list(array("leaves"), "n_uid", p.get("uid"))) {
                // status 1: waiting for the teacher; 2: agreed; 3: refused
                if ("1".equals(l.getString("n_status")) == untreated) {
                    leaves.add(merge(new JSONObject(l.toString()), person(l.getString("n_receiver_uid"))));
                }
            }
            leaves.sort((a, b) -> Long.compare(b.optLong("n_date"), a.optLong("n_date")));
            return ok(page(leaves, p.get("page")), "");
        });
    }

    /** A vote as the lists read it: its state, whether this user voted, and each option's count. */
    private JSONObject voteOf(JSONObject v, String uid) throws JSONException {
        List<JSONObject> choices = list(array("vote_choices"), "vote_id", v.getString("vote_id"));
        java.util.Set<String> voters = new java.util.HashSet<>();
        for (JSONObject c : choices) {
            voters.add(c.getString("uid"));
        }
        JSONArray selections = new JSONArray();
        JSONArray options = v.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            String answerId = v.getString("vote_id") + "-" + i;
            int poll = 0;
            boolean mine = false;
            for (JSONObject c : choices) {
                if (c.getString("answer_id").equals(answerId)) {
                    poll++;
                    mine |= c.getString("uid").equals(uid);
                }
            }
            selections.put(new JSONObject().put("answer", options.get(i)).put("poll", String.valueOf(poll))
                    .put("allSelectionsCount", String.valueOf(voters.size())).put("vote_id", v.get("vote_id"))
                    .put("answer_id", answerId).put("selected", mine ? "1" : "0"));
        }
        boolean ongoing = System.currentTimeMillis() / 1000 <= v.getLong("end_time");
        return merge(new JSONObject(v.toString()), person(v.getString("uid"))).put("class_name", classOf(v.getString("class_id")).get("class_name"))
                .put("isOnGoing", ongoing ? "1" : "0").put("isVote", voters.contains(uid) ? "1" : "0").put("selections", selections);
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
