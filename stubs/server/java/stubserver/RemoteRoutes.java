// Stand-in for the remote-learning server (ports 9000, 9001 FAQ page, 9005 minute upload): subjects and tokens
// (trial or bought) per member, student info and learn status, courses with coursewares and video sources and the
// place each student left off, study sessions opened/continued/closed by syncPeriodRecord with the minutes
// putMinutePeriod counts into them against the daily limits, photo applications, discussions, questions and
// replies per material, and feedback. Every call but the token and subjects needs the token it issued (403).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import static stubserver.StubServer.*;

public class RemoteRoutes {
    static final String HOST = "http://www.jp-service.example:9000/";

    static JsonObject db() {
        return data("remote.json").getAsJsonObject();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject byCard(String idcard) {
        JsonObject s = find(db().getAsJsonArray("students"), "idcard", idcard);
        if (s == null) {
            throw new Status(404, "学员不存在");
        }
        return s;
    }

    /** The student the request's Authorization token was issued to; 403 for a missing, unknown or replaced token. */
    public static JsonObject student(Req req) {
        String token = req.headers.get("authorization");
        JsonObject s = token == null ? null : find(db().getAsJsonArray("students"), "token", token);
        if (s == null || token.isEmpty()) {
            throw new Status(403, "token无效");
        }
        return s;
    }

    static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    static JsonArray arr(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    /** Minutes of the given kind ("2" video, "1" exercises, null both) counted in this student's sessions today (or ever). */
    static int minutes(JsonObject s, String learnType, boolean today) {
        int sum = 0;
        String day = now().substring(0, 10);
        for (JsonElement e : arr(s, "periods")) {
            JsonObject p = e.getAsJsonObject();
            if (!today || str(p, "startTime").startsWith(day)) {
                sum += learnType == null || learnType.equals("2") ? p.get("videoMinutes").getAsInt() : 0;
                sum += learnType == null || learnType.equals("1") ? p.get("questionMinutes").getAsInt() : 0;
            }
        }
        return sum;
    }

    static int needLearnTime(JsonObject s) {
        return s.get(s.get("trial").getAsBoolean() ? "trialLearnTime" : "needLearnTime").getAsInt();
    }

    static int hasLearnTime(JsonObject s) {
        return s.get("learnedBefore").getAsInt() + minutes(s, null, false);
    }

    static int canLearnToday(JsonObject s, String learnType) {
        int byKind = s.get(learnType.equals("2") ? "dailyVideoLimit" : "dailyQuestionLimit").getAsInt() - minutes(s, learnType, true);
        int byDay = s.get("daysLearnTime").getAsInt() - minutes(s, null, true);
        return Math.max(0, Math.min(byKind, byDay));
    }

    static JsonObject openPeriod(JsonObject s) {
        JsonArray periods = arr(s, "periods");
        for (JsonElement e : periods) {
            if (str(e.getAsJsonObject(), "endTime").isEmpty()) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject token(JsonObject s, boolean trial) {
        s.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("trial", trial);
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", str(s, "token"));
        r.addProperty("studentId", str(s, "studentId"));
        r.addProperty("systemDate", System.currentTimeMillis());
        return ok(r);
    }

    static String photoUrl(JsonObject s, String base64) throws Exception {
        File f = File.createTempFile("remote_photo_", ".jpg");
        f.deleteOnExit();
        Files.write(f.toPath(), Base64.getMimeDecoder().decode(base64));
        s.addProperty("photoFile", f.getAbsolutePath());
        return HOST + "remotefile/photo/" + str(s, "studentId") + ".jpg?t=" + System.nanoTime();
    }

    /** A post (discussion, question or reply) by this student under the material of the request. */
    static JsonObject post(JsonObject s, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("createperson", str(s, "name"));
        o.addProperty("createdate", now());
        o.addProperty("studentid", str(s, "studentId"));
        for (String k : new String[]{"courseid", "coursewarecode", "materialid"}) {
            o.addProperty(k, str(b, k));
        }
        return o;
    }

    /** Newest first, those whose key has the value (and, given a student, by that student). */
    static JsonArray select(JsonArray all, String key, String value, String studentid) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (str(o, key).equals(value) && (studentid == null || str(o, "studentid").equals(studentid))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Newest first. */
    static JsonArray reversed(JsonArray all) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            out.add(all.get(i));
        }
        return out;
    }

    public static void register() {
        route(9000, "remotefile/photo/", req -> {
            JsonObject s = find(db().getAsJsonArray("students"), "studentId", req.seg("remotefile/photo/", 0).replace(".jpg", ""));
            return s == null ? null : s.has("photoFile") ? new File(str(s, "photoFile")) : file("remote/" + str(s, "photoName"));
        });
        route(9000, "remotefile/", req -> file("remote/" + req.path.substring("remotefile/".length())));
        route(9001, "static/zxjy/FAQ.html", req -> file("remote/FAQ.html"));

        route(9000, "api/v1/getStudentKm", req -> {
            JsonObject s = find(db().getAsJsonArray("students"), "idcard", str(req.json(), "idcard"));
            if (s == null) {
                return fail("1", "未找到远程理论学员信息");
            }
            JsonObject r = new JsonObject();
            r.addProperty("trainMode", str(s, "trainMode"));
            r.addProperty("isPay", str(s, "isPay"));
            r.add("kmList", s.get("subjects"));
            return ok(r);
        });
        route(9000, "api/v1/tryToken/", req -> token(byCard(req.seg("api/v1/tryToken/", 0)), true));
        route(9000, "api/v1/hdtmToken/", req -> {
            JsonObject s = byCard(req.seg("api/v1/hdtmToken/", 0));
            return s.get("isPay").getAsString().equals("1") ? token(s, false) : fail("1", "未购买远程理论课程");
        });
        route(9000, "api/v1/getStudentInfo", req -> {
            JsonObject s = student(req);
            JsonObject r = new JsonObject();
            for (String k : new String[]{"name", "samerate", "timingType"}) {
                r.add(k, s.get(k));
            }
            r.addProperty("photo", s.has("photoFile") || !str(s, "photoName").isEmpty() ? HOST + "remotefile/photo/" + str(s, "studentId") + ".jpg" : "");
            r.addProperty("todayVideoCanLearnTime", canLearnToday(s, "2"));
            r.addProperty("todayQuestionCanLearnTime", canLearnToday(s, "1"));
            r.addProperty("hasLearnTime", hasLearnTime(s));
            r.addProperty("needLearnTime", needLearnTime(s));
            return ok(r);
        });
        route(9000, "api/v1/studentLearnStatus", req -> {
            JsonObject s = student(req);
            JsonObject r = new JsonObject();
            r.addProperty("needLearnTime", String.valueOf(needLearnTime(s)));
            r.addProperty("hasLearnTime", String.valueOf(hasLearnTime(s)));
            r.addProperty("todayHasLearnTime", String.valueOf(minutes(s, null, true)));
            r.addProperty("daysLearnTime", str(s, "daysLearnTime"));
            return ok(r);
        });
        route(9000, "api/v1/uploadStuChangePic", req -> {
            JsonObject s = student(req);
            if (s.has("photoFile") || !str(s, "photoName").isEmpty()) {
                return fail("1", "已有照片，请申请变更");
            }
            photoUrl(s, str(req.json(), "newImg"));
            return ok(null);
        });
        route(9000, "api/v1/uploadStuApplyPic", req -> {
            JsonObject s = student(req);
            String photo = str(req.json(), "newPhoto");
            if (photo.isEmpty()) {
                return fail("1", "请先拍照");
            }
            JsonObject a = new JsonObject();
            a.addProperty("status", "0");
            a.addProperty("applyDate", now());
            a.addProperty("reason", "");
            a.addProperty("newPhoto", photo);
            arr(s, "applies").add(a);
            return envelope("0", "提交成功，等待审核", null);
        });
        route(9000, "api/v1/getStudentApplyInfo", req -> {
            return page(reversed(arr(student(req), "applies")), req);
        });

        route(9000, "api/v1/getCourseInfo", req -> {
            JsonObject s = student(req);
            JsonObject state = obj(s, "courseState");
            JsonArray list = new JsonArray();
            for (JsonElement e : db().getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "km").equals(req.param("km"))) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"courseid", "curriculum", "subjectcode"}) {
                        o.add(k, c.get(k));
                    }
                    JsonObject st = obj(state, str(c, "courseid"));
                    o.addProperty("updatedate", str(st, "updatedate"));
                    o.addProperty("lastlearnsource", str(st, "lastlearnsource"));
                    list.add(o);
                }
            }
            return ok(list);
        });
        route(9000, "api/v1/getSourceInfo/", req -> {
            JsonObject s = student(req);
            JsonObject c = find(db().getAsJsonArray("courses"), "courseid", req.seg("api/v1/getSourceInfo/", 0));
            if (c == null) {
                return fail("1", "课程不存在");
            }
            JsonObject progress = obj(s, "sourceState");
            JsonArray list = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("coursewares")) {
                JsonObject w = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("coursewareid", w.get("coursewareid"));
                o.add("coursewarename", w.get("coursewarename"));
                JsonArray sources = new JsonArray();
                for (JsonElement se : w.getAsJsonArray("sources")) {
                    JsonObject src = se.getAsJsonObject();
                    JsonObject p = obj(progress, str(src, "sourceid"));
                    JsonObject so = new JsonObject();
                    so.add("sourceid", src.get("sourceid"));
                    so.add("name", src.get("name"));
                    so.addProperty("sourceurl", HOST + "remotefile/" + str(src, "file"));
                    so.addProperty("laststation", p.has("laststation") ? str(p, "laststation") : "0");
                    so.addProperty("learnStatus", str(p, "learnStatus"));
                    sources.add(so);
                }
                o.add("sourceinfolist", sources);
                list.add(o);
            }
            return ok(list);
        });
        route(9000, "api/v1/updateSourceStatus", req -> {
            JsonObject s = student(req);
            JsonObject b = req.json();
            JsonObject p = obj(obj(s, "sourceState"), str(b, "resourcebh"));
            if (b.has("laststation")) {
                p.addProperty("laststation", str(b, "laststation"));
            }
            if (!str(p, "learnStatus").equals("2")) {
                p.addProperty("learnStatus", str(b, "resourcestatus"));
            }
            JsonObject st = obj(obj(s, "courseState"), str(b, "courseid"));
            st.addProperty("updatedate", now());
            st.addProperty("lastlearnsource", str(b, "resourcebh"));
            return ok(null);
        });

        route(9000, "api/v2/syncPeriodRecord", req -> {
            JsonObject s = student(req);
            JsonObject b = req.json();
            String type = str(b, "learnType");
            JsonObject open = openPeriod(s);
            if (type.equals("js")) {
                if (open != null) {
                    open.addProperty("endTime", now());
                    open.addProperty("photoEnd", !str(b, "photo").isEmpty());
                }
                return ok(null);
            }
            if (str(b, "photo").isEmpty() || Float.parseFloat(str(b, "sameRate")) < s.get("samerate").getAsFloat()) {
                return fail("1", "人脸比对未通过，不能开始学习");
            }
            if (type.equals("xxz") && open != null) {
                open.addProperty("learnType", "xxz");
                return ok(null);
            }
            if (open != null) {
                open.addProperty("endTime", now());
            }
            JsonObject p = new JsonObject();
            p.addProperty("learnBh", str(b, "learnBh"));
            p.addProperty("learnType", type);
            p.addProperty("courseValue", str(b, "km"));
            p.addProperty("startTime", now());
            p.addProperty("endTime", "");
            p.addProperty("videoMinutes", 0);
            p.addProperty("questionMinutes", 0);
            arr(s, "periods").add(p);
            return ok(null);
        });
        route(9005, "api/v2/putMinutePeriod", req -> {
            JsonObject s = student(req);
            JsonObject p = openPeriod(s);
            if (p == null) {
                return fail("10", "未开始学习，学时无效");
            }
            String type = str(req.json(), "learnType");
            if (canLearnToday(s, type) <= 0) {
                return type.equals("2") ? fail("32", "今日视频学习时长已用完") : fail("31", "今日习题学习时长已用完");
            }
            String key = type.equals("2") ? "videoMinutes" : "questionMinutes";
            p.addProperty(key, p.get(key).getAsInt() + 1);
            int inSession = p.get("videoMinutes").getAsInt() + p.get("questionMinutes").getAsInt();
            if (hasLearnTime(s) >= needLearnTime(s)) {
                return fail("30", "学时已学满，请签退");
            }
            if (canLearnToday(s, type) <= 0) {
                return type.equals("2") ? fail("52", "今日视频学习时长已用完") : fail("51", "今日习题学习时长已用完");
            }
            int every = s.get("faceCheckMinutes").getAsInt();
            if (every > 0 && inSession % every == 0) {
                return p.get("learnType").getAsString().equals("xxz") ? fail("50", "请重新拍照验证") : fail("20", "请重新拍照验证");
            }
            return ok(null);
        });
        route(9000, "api/v1/submitDiscuss", req -> {
            JsonObject s = student(req);
            JsonObject b = req.json();
            if (str(b, "discusscontent").trim().isEmpty() || str(b, "materialid").isEmpty()) {
                return fail("1", "讨论内容不能为空");
            }
            JsonObject d = post(s, b);
            d.addProperty("discusscontent", str(b, "discusscontent"));
            db().getAsJsonArray("discusses").add(d);
            return envelope("0", "发表成功", null);
        });
        route(9000, "api/v1/getDiscussList", req -> {
            student(req);
            return page(select(db().getAsJsonArray("discusses"), "materialid", str(req.json(), "materialid"), null), req);
        });
        route(9000, "api/v1/submitAsk", req -> {
            JsonObject s = student(req);
            JsonObject b = req.json();
            if (str(b, "askcontent").trim().isEmpty()) {
                return fail("1", "内容不能为空");
            }
            JsonObject parent = find(db().getAsJsonArray("asks"), "askid", str(b, "replyid"));
            if (!str(b, "replyid").isEmpty() && parent == null) {
                return fail("1", "该提问不存在");
            }
            JsonObject a = post(s, b);
            a.addProperty("askid", "A" + (db().getAsJsonArray("asks").size() + 1));
            a.addProperty("askcontent", str(b, "askcontent"));
            a.addProperty("replyid", str(b, "replyid"));
            a.addProperty("replycount", "0");
            db().getAsJsonArray("asks").add(a);
            if (parent != null) {
                parent.addProperty("replycount", String.valueOf(parent.get("replycount").getAsInt() + 1));
            }
            return envelope("0", parent == null ? "提问成功" : "回复成功", null);
        });
        route(9000, "api/v1/getAskList", req -> {
            student(req);
            JsonObject b = req.json();
            JsonArray asks = db().getAsJsonArray("asks");
            if (!str(b, "replyid").isEmpty()) {
                return page(select(asks, "replyid", str(b, "replyid"), null), req);
            }
            JsonArray top = select(asks, "replyid", "", null);
            return page(b.has("materialid") ? select(top, "materialid", str(b, "materialid"), null) : select(top, "studentid", str(b, "studentid"), null), req);
        });
        route(9000, "api/v1/getStuReplyAndParentAskList", req -> {
            String me = str(student(req), "studentId");
            JsonArray asks = db().getAsJsonArray("asks");
            JsonArray parents = new JsonArray();
            for (JsonElement e : select(asks, "studentid", me, null)) {
                JsonObject parent = find(asks, "askid", str(e.getAsJsonObject(), "replyid"));
                if (parent != null && !parents.contains(parent)) {
                    parents.add(parent);
                }
            }
            return page(parents, req);
        });
        route(9000, "api/v1/getStuReply", req -> {
            String me = str(student(req), "studentId");
            return page(select(db().getAsJsonArray("asks"), "replyid", str(req.json(), "askid"), me), req);
        });
        route(9000, "api/v1/submitFeedback", req -> {
            JsonObject s = student(req);
            JsonObject f = req.json();
            f.addProperty("studentid", str(s, "studentId"));
            f.addProperty("createdate", now());
            db().getAsJsonArray("feedbacks").add(f);
            return envelope("0", "提交成功", null);
        });
        route(9000, "api/v1/getPeriodInfo", req -> {
            JsonArray out = new JsonArray();
            JsonArray periods = arr(student(req), "periods");
            for (int i = periods.size() - 1; i >= 0; i--) {
                JsonObject p = periods.get(i).getAsJsonObject();
                JsonObject r = new JsonObject();
                r.add("courseValue", p.get("courseValue"));
                r.add("startTime", p.get("startTime"));
                r.add("endTime", p.get("endTime"));
                int min = p.get("videoMinutes").getAsInt() + p.get("questionMinutes").getAsInt();
                boolean valid = min > 0 && p.has("photoEnd") && p.get("photoEnd").getAsBoolean();
                r.addProperty("periodStatus", str(p, "endTime").isEmpty() ? "" : valid ? "1" : "2");
                r.addProperty("remark", valid ? "" : min == 0 ? "学习时长不足1分钟" : "签退未拍照");
                r.addProperty("periodTime", String.valueOf(min));
                out.add(r);
            }
            return page(out, req);
        });
    }
}
