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
    }

    /** Back to the seed's state. */
    public synchronized void reset() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis() / 1000;
        JSONArray homework = db.optJSONArray("homework");
        for (int i = 0; homework != null && i < homework.length(); i++) {
            JSONObject work = homework.getJSONObject(i);
            work.put("wkc_date", now - work.optLong("assigned_hours_ago") * 3600)
                    .put("wkc_expire", now + work.optLong("expires_in_hours") * 3600);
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

    private void homeworkRoutes() {
        routes.put("api/hwork/myworks", p -> {
            JSONObject s = student(p.get("uid"));
            if (s == null) {
                return fail("学生不存在");
            }
            long now = System.currentTimeMillis() / 1000;
            boolean history = "1".equals(p.get("flag"));
            List<JSONObject> works = new ArrayList<>();
            int finish = 0;
            JSONArray homework = array("homework");
            for (int i = 0; i < homework.length(); i++) {
                JSONObject w = homework.getJSONObject(i);
                if (!contains(s.getJSONArray("class_ids"), w.getString("class_id")) || (w.getLong("wkc_expire") <= now) != history) {
                    continue;
                }
                JSONObject teacher = find(db.getJSONArray("teachers"), "uid", w.getString("work_author"));
                JSONObject reply = replyOf(w.getString("wkc_id"), s.getString("uid"));
                finish += reply == null ? 0 : 1;
                works.add(new JSONObject(w.toString()).put("class_nick", teacher.get("realname")).put("avatar", teacher.optString("avatar"))
                        .put("class_name", classOf(w.getString("class_id")).get("class_name")).put("replied", reply != null)
                        .put("re_id", reply == null ? "" : reply.get("re_id")).put("work_create", String.valueOf(w.get("wkc_date")))
                        .put("work_needmark", "0").put("wkm_status", reply == null ? "0" : reply.optString("re_resstatus", "0"))
                        .put("files", filesOf(w, "files")));
            }
            works.sort((a, b) -> Long.compare(b.optLong("wkc_date"), a.optLong("wkc_date")));
            return ok(new JSONObject().put("finish", String.valueOf(finish)).put("total", String.valueOf(works.size()))
                    .put("works", page(works, p.get("page"))), "");
        });
        routes.put("api/hwork/createHomework", p -> {
            for (String classId : p.get("classes").split(",")) {
                JSONObject w = new JSONObject().put("work_id", newId()).put("wkc_id", newId()).put("class_id", classId)
                        .put("work_author", p.get("work_author")).put("work_title", p.get("work_title"))
                        .put("work_desc", p.containsKey("work_desc") ? p.get("work_desc") : "").put("work_type", "3").put("work_qnum", "0")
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
            // the work's own attachments are type 1; the reply's files keep their types (2 answers, 3 teacher's voices)
            JSONArray files = filesOf(find(array("homework"), "wkc_id", reply.getString("re_wcid")), "files");
            for (int i = 0; i < files.length(); i++) {
                files.getJSONObject(i).put("hwf_type", 1);
            }
            JSONArray own = filesOf(reply, "files");
            for (int i = 0; i < own.length(); i++) {
                files.put(own.getJSONObject(i));
            }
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

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
