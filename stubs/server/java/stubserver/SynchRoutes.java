// Stand-in for the remote-learning server's practice endpoints (port 9000): the question bank per subject,
// chapters with the accuracy of the answers each student sent, mock exams drawn from the bank with their
// scores, and each student's wrong questions counted from putWrongQue.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.*;

public class SynchRoutes {
    static JsonObject db() {
        return data("synch.json").getAsJsonObject();
    }

    /** The student the request's token was issued to (403 without a valid token). */
    static String student(Req req) {
        return RemoteRoutes.student(req).get("studentId").getAsString();
    }

    static List<JsonObject> bank(String km) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db().getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("km").getAsString().equals(km)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static boolean ofType(JsonObject q, String questionType) {
        boolean pic = !q.get("questionPic").getAsString().isEmpty();
        switch (questionType) {
            case "xzt":
                return !q.get("type").getAsString().equals("2");
            case "pdt":
                return q.get("type").getAsString().equals("2");
            case "ytt":
                return pic;
            default:
                return !pic;
        }
    }

    /** This student's tallies per question: {right, wrong, last}. */
    static JsonObject answers(String student) {
        JsonObject all = db().getAsJsonObject("answers");
        if (!all.has(student)) {
            all.add(student, new JsonObject());
        }
        return all.getAsJsonObject(student);
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    public static void register() {
        route(9000, "synchpic/", req -> file(req.path.substring("synchpic/".length())));

        route(9000, "api/v1/getSpecialQuestionList", req -> {
            student(req);
            String type = req.json().get("questionType").getAsString();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : bank(req.param("km"))) {
                if (ofType(q, type)) {
                    list.add(q);
                }
            }
            return page(toArray(list), req);
        });

        route(9000, "api/v1/getKnowledgePointList", req -> {
            JsonObject mine = answers(student(req));
            JsonArray out = new JsonArray();
            for (JsonElement e : db().getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("km").getAsString().equals(req.param("km"))) {
                    continue;
                }
                int right = 0, total = 0;
                for (JsonObject q : bank(req.param("km"))) {
                    JsonObject t = mine.getAsJsonObject(q.get("questionBh").getAsString());
                    if (q.get("chapterbh").equals(c.get("chapterbh")) && t != null) {
                        right += t.get("right").getAsInt();
                        total += t.get("right").getAsInt() + t.get("wrong").getAsInt();
                    }
                }
                JsonObject k = c.deepCopy();
                k.addProperty("accuracy", total == 0 ? 0f : (float) right / total);
                out.add(k);
            }
            return ok(out);
        });

        route(9000, "api/v1/getChapterQuestionList", req -> {
            student(req);
            JsonElement chapter = req.json().get("chapterbh");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : bank(req.param("km"))) {
                if (q.get("chapterbh").equals(chapter)) {
                    list.add(q);
                }
            }
            return page(toArray(list), req);
        });

        route(9000, "api/v1/putWrongQue", req -> {
            JsonObject mine = answers(student(req));
            for (JsonElement e : req.json().getAsJsonArray("questionList")) {
                String bh = e.getAsJsonObject().get("questionBh").getAsString();
                String key = "1".equals(e.getAsJsonObject().get("status").getAsString()) ? "right" : "wrong";
                JsonObject t = mine.has(bh) ? mine.getAsJsonObject(bh) : new JsonObject();
                t.addProperty(key, (t.has(key) ? t.get(key).getAsInt() : 0) + 1);
                for (String k : new String[]{"right", "wrong"}) {
                    if (!t.has(k)) {
                        t.addProperty(k, 0);
                    }
                }
                if (key.equals("wrong")) {
                    t.addProperty("last", System.nanoTime());
                }
                mine.add(bh, t);
            }
            return ok(null);
        });

        route(9000, "api/v1/getStudentWrongQue", req -> {
            JsonObject mine = answers(student(req));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : db().getAsJsonArray("questions")) {
                JsonObject t = mine.getAsJsonObject(e.getAsJsonObject().get("questionBh").getAsString());
                if (t != null && t.get("wrong").getAsInt() > 0) {
                    JsonObject w = e.getAsJsonObject().deepCopy();
                    w.addProperty("wrongtimes", t.get("wrong").getAsString());
                    w.addProperty("last", t.get("last").getAsLong());
                    list.add(w);
                }
            }
            list.sort((a, b) -> Long.compare(b.get("last").getAsLong(), a.get("last").getAsLong()));
            return page(toArray(list), req);
        });

        route(9000, "api/v1/getExaminationInfo", req -> {
            student(req);
            List<JsonObject> list = bank(req.param("km"));
            Collections.shuffle(list);
            return ok(toArray(list.subList(0, Math.min(list.size(), db().get("randomExamSize").getAsInt()))));
        });

        route(9000, "api/v1/getQzExamInfo", req -> {
            student(req);
            return ok(toArray(bank(req.param("km"))));
        });

        route(9000, "api/v1/submitExam", req -> {
            String who = student(req);
            JsonObject body = req.json();
            JsonObject scores = db().getAsJsonObject("scores");
            if (!scores.has(who)) {
                JsonObject s = new JsonObject();
                s.add("random", new JsonArray());
                s.add("qz", new JsonArray());
                scores.add(who, s);
            }
            scores.getAsJsonObject(who).getAsJsonArray(body.get("examtype").getAsString()).add(body.get("score").getAsInt());
            return envelope("0", "交卷成功，本次得分" + body.get("score").getAsString() + "分", null);
        });

        route(9000, "api/v1/getExamList", req -> {
            JsonObject mine = db().getAsJsonObject("scores").getAsJsonObject(student(req));
            JsonArray out = new JsonArray();
            if (mine != null) {
                for (String type : new String[]{"random", "qz"}) {
                    JsonArray s = mine.getAsJsonArray(type);
                    int sum = 0, best = 0;
                    for (JsonElement e : s) {
                        sum += e.getAsInt();
                        best = Math.max(best, e.getAsInt());
                    }
                    JsonObject stat = new JsonObject();
                    stat.addProperty("doTimes", s.size());
                    double ave = s.size() == 0 ? 0 : Math.round(sum * 10.0 / s.size()) / 10.0;
                    stat.addProperty("aveScore", ave == Math.rint(ave) ? (Number) (long) ave : ave);
                    stat.addProperty("bestScore", best);
                    out.add(stat);
                }
            }
            return ok(out);
        });
    }
}
