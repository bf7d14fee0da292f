// Stand-in for the practitioner exam server (https://examine.learn-portal.example/examMobile, port 443):
// the endpoints of com.veltanix.cyry.manager.CyryAddressManager on stubs/server/data/cyry.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

public class CyryRoutes {
    private static final String API = "examMobile/api/v1/mobile/";
    private static final Map<String, File> uploads = new HashMap<>();

    static JsonObject db() {
        return data("cyry.json").getAsJsonObject();
    }

    public static void register() {
        route(443, API + "examinee/getSubjectByExaminee", req -> {
            JsonObject examinee = find("examinees", "examineeCertificateNum", req.param("examineeCertificateNum"));
            if (examinee == null) {
                return fail("1", "未查询到考生报名信息");
            }
            JsonArray batches = new JsonArray();
            for (JsonElement b : examinee.getAsJsonArray("batches")) {
                JsonArray subjects = new JsonArray();
                for (JsonElement s : b.getAsJsonObject().getAsJsonArray("subjectBhs")) {
                    JsonObject subject = new JsonObject();
                    subject.add("subjectBh", s);
                    subjects.add(subject);
                }
                JsonObject batch = new JsonObject();
                batch.add("batchBh", b.getAsJsonObject().get("batchBh"));
                batch.add("subjects", subjects);
                batches.add(batch);
            }
            JsonObject record = new JsonObject();
            record.add("examineeBh", examinee.get("examineeBh"));
            record.add("examineeName", examinee.get("examineeName"));
            record.add("examineeSubjectsVOList", batches);
            return ok(record);
        });
        route(443, API + "test/getTestBySubject", req -> {
            JsonObject body = req.json();
            String examineeBh = body.get("examineebh").getAsString();
            List<String> subjects = new ArrayList<>();
            body.getAsJsonArray("subjectBhs").forEach(s -> subjects.add(s.getAsString()));
            JsonArray list = new JsonArray();
            for (JsonElement e : db().getAsJsonArray("tests")) {
                JsonObject test = e.getAsJsonObject();
                if (str(test, "batchBh").equals(body.get("batchBh").getAsString()) && subjects.contains(str(test, "subjectBh"))) {
                    list.add(describe(test, examineeBh));
                }
            }
            return ok(list);
        });
        route(443, API + "test/startTestVerification", req -> {
            JsonObject test = find("tests", "testBh", req.param("testBh"));
            if (test == null || !str(test, "batchBh").equals(req.param("batchBh"))) {
                return fail("1", "考试不存在");
            }
            if (find("examinees", "examineeBh", req.param("examineeBh")) == null) {
                return fail("1", "考生不存在");
            }
            return surplus(test, req.param("examineeBh")) <= 0 ? fail("1", "考试次数已用完") : ok(null);
        });
        route(443, API + "test/startTest", req -> {
            JsonObject test = find("tests", "testBh", req.param("testBh"));
            if (test == null || surplus(test, req.param("examineeBh")) <= 0) {
                return fail("1", "不能开始考试");
            }
            JsonArray papers = db().getAsJsonArray("papers");
            String n = String.format("%04d", papers.size() + 1);
            JsonObject paper = new JsonObject();
            paper.addProperty("paperBh", "SJ" + n);
            paper.addProperty("classHourBh", "XS" + n);
            paper.add("testBh", test.get("testBh"));
            paper.addProperty("examineeBh", req.param("examineeBh"));
            paper.addProperty("start", System.currentTimeMillis());
            paper.add("answers", new JsonObject());
            paper.add("photos", new JsonArray());
            papers.add(paper);
            JsonObject record = new JsonObject();
            record.add("testBh", test.get("testBh"));
            record.add("paperBh", paper.get("paperBh"));
            record.add("classHourBh", paper.get("classHourBh"));
            return ok(record);
        });
        route(443, API + "test/getTestSelectedByTestbh", req -> {
            JsonObject paper = paper(req.param("paperBh"), req.param("examineeBh"));
            JsonArray rows = new JsonArray();
            for (JsonObject q : questions(test(paper))) {
                JsonObject row = q.deepCopy();
                row.remove("rightAnswer");
                row.remove("score");
                row.addProperty("questionXh", String.valueOf(rows.size() + 1));
                row.add("testBh", paper.get("testBh"));
                rows.add(row);
            }
            return rows(rows, req);
        });
        route(443, API + "test/saveAnswerInfo", req -> {
            JsonObject body = req.json();
            answer(paper(str(body, "paperBh"), str(body, "examineeBh")), body);
            JsonObject record = new JsonObject();
            record.add("questionBh", body.get("questionBh"));
            return ok(record);
        });
        route(443, API + "test/saveBatchAnswerInfo", req -> {
            JsonObject body = req.json();
            JsonObject paper = paper(str(body, "paperBh"), str(body, "examineeBh"));
            for (JsonElement a : body.getAsJsonArray("questionStudentAnswerDTOList")) {
                answer(paper, a.getAsJsonObject());
            }
            return ok(null);
        });
        route(443, API + "test/endTestVerification", req -> {
            JsonObject paper = paper(req.param("paperBh"), null);
            JsonObject test = test(paper);
            long least = Long.parseLong(str(test, "leastTime")) * 60000;
            if (System.currentTimeMillis() - paper.get("start").getAsLong() < least) {
                return fail("-1", "答题时间未满" + str(test, "leastTime") + "分钟，暂不能交卷");
            }
            int open = questions(test).size() - paper.getAsJsonObject("answers").size();
            return open > 0 ? fail("-2", "还有" + open + "道题未作答，确定要交卷吗？") : ok(null);
        });
        route(443, API + "test/endTest", req -> {
            JsonObject paper = paper(req.param("paperBh"), req.param("examineeBh"));
            if (!paper.has("isComplete")) {
                score(paper);
            }
            JsonObject record = new JsonObject();
            for (String k : new String[]{"whetherQualified", "sureSize", "errorSize", "paperScore"}) {
                record.add(k, paper.get(k));
            }
            return ok(record);
        });
        route(443, API + "classhour", req -> {
            JsonObject body = req.json();
            JsonObject paper = paper(str(body, "paperBh"), str(body, "examineeBh"));
            if (!str(paper, "classHourBh").equals(str(body, "classHourBh")) || !uploads.containsKey(str(body, "picAddress"))) {
                return fail("1", "学时照片无效");
            }
            paper.getAsJsonArray("photos").add(body);
            return ok(null);
        });
        route(443, API + "papers", req -> {
            JsonArray rows = new JsonArray();
            JsonArray papers = db().getAsJsonArray("papers");
            for (int i = papers.size() - 1; i >= 0; i--) {
                JsonObject paper = papers.get(i).getAsJsonObject();
                if (str(paper, "examineeBh").equals(req.param("examineeBh"))) {
                    rows.add(row(paper));
                }
            }
            return rows(rows, req);
        });
        route(443, "examMobile/sys/file/fileUpload4Str", req -> {
            String hex = req.param("imgHexStr");
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            if (bytes.length < 4 || (bytes[0] & 0xFF) != 0xFF || (bytes[1] & 0xFF) != 0xD8) {
                return fail("1", "图片格式错误");
            }
            File file = File.createTempFile("cyry", ".jpg");
            file.deleteOnExit();
            Files.write(file.toPath(), bytes);
            String fileBh = "ZP" + String.format("%04d", uploads.size() + 1);
            uploads.put(fileBh, file);
            JsonObject record = new JsonObject();
            record.addProperty("fileBh", fileBh);
            record.addProperty("businessType", req.param("businessType"));
            return ok(record);
        });
        route(443, "examMobile/sys/file/download4Ftp/", req -> {
            String fileBh = req.seg("examMobile/sys/file/download4Ftp/", 0);
            JsonElement name = db().getAsJsonObject("files").get(fileBh);
            File file = name != null ? file(name.getAsString()) : uploads.get(fileBh);
            if (file == null) {
                throw new Status(404, "文件不存在");
            }
            return file;
        });
    }

    /** A test as the exam list shows it for this examinee: totals, tries left and the last result. */
    private static JsonObject describe(JsonObject test, String examineeBh) {
        JsonObject t = test.deepCopy();
        t.remove("questionBhs");
        int total = 0;
        List<JsonObject> questions = questions(test);
        for (JsonObject q : questions) {
            total += q.get("score").getAsInt();
        }
        t.addProperty("questionNum", String.valueOf(questions.size()));
        t.addProperty("testScore", String.valueOf(total));
        t.addProperty("surplusExamNum", String.valueOf(surplus(test, examineeBh)));
        t.addProperty("whetherReExamination", "0");
        t.addProperty("paperBh", "");
        for (JsonObject paper : papers(test, examineeBh)) {
            t.addProperty("whetherReExamination", "1");
            if (paper.has("isComplete")) {
                t.add("paperScoreLast", paper.get("paperScore"));
                t.add("whetherQualifiedLast", paper.get("whetherQualified"));
            }
        }
        return t;
    }

    /** Counts right and wrong answers, scores them and judges the paper against the pass mark. */
    private static void score(JsonObject paper) {
        JsonObject test = test(paper);
        JsonObject answers = paper.getAsJsonObject("answers");
        int sure = 0, score = 0;
        List<JsonObject> questions = questions(test);
        for (JsonObject q : questions) {
            JsonElement given = answers.get(str(q, "questionBh"));
            if (given != null && letters(given.getAsString()).equals(letters(str(q, "rightAnswer")))) {
                sure++;
                score += q.get("score").getAsInt();
            }
        }
        long end = System.currentTimeMillis();
        paper.addProperty("end", end);
        paper.addProperty("isComplete", "1");
        paper.addProperty("sureSize", String.valueOf(sure));
        paper.addProperty("errorSize", String.valueOf(questions.size() - sure));
        paper.addProperty("paperScore", String.valueOf((double) score));
        paper.addProperty("whetherQualified", score >= Double.parseDouble(str(test, "qualifiedScore")) ? "1" : "0");
    }

    /** A paper as the past exams list shows it. */
    private static JsonObject row(JsonObject paper) {
        JsonObject test = describe(test(paper), str(paper, "examineeBh"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject row = new JsonObject();
        for (String k : new String[]{"testName", "testScore", "questionNum"}) {
            row.add(k, test.get(k));
        }
        row.add("paperBh", paper.get("paperBh"));
        row.addProperty("paperStartTime", format.format(new Date(paper.get("start").getAsLong())));
        row.addProperty("isComplete", paper.has("isComplete") ? "1" : "2");
        if (paper.has("isComplete")) {
            long minutes = (paper.get("end").getAsLong() - paper.get("start").getAsLong() + 59999) / 60000;
            row.addProperty("paperEndTime", format.format(new Date(paper.get("end").getAsLong())));
            row.addProperty("testDuration", String.valueOf(minutes));
            for (String k : new String[]{"paperScore", "whetherQualified", "sureSize", "errorSize"}) {
                row.add(k, paper.get(k));
            }
            if (!"1".equals(str(paper, "whetherQualified"))) {
                row.addProperty("remarks", "成绩未达到及格分数" + str(test, "qualifiedScore") + "分，可在剩余次数内补考");
            }
        }
        return row;
    }

    private static void answer(JsonObject paper, JsonObject answer) {
        if (paper.has("isComplete")) {
            throw new Status(400, "考试已结束");
        }
        boolean inPaper = false;
        for (JsonObject q : questions(test(paper))) {
            inPaper |= str(q, "questionBh").equals(str(answer, "questionBh"));
        }
        if (!inPaper) {
            throw new Status(400, "试题不属于本试卷");
        }
        String given = str(answer, "examineeAnswer");
        if (letters(given).isEmpty()) {
            paper.getAsJsonObject("answers").remove(str(answer, "questionBh"));
        } else {
            paper.getAsJsonObject("answers").addProperty(str(answer, "questionBh"), given);
        }
    }

    /** "A,C," and "C,A" are the same answer. */
    private static String letters(String answer) {
        String[] parts = answer.replace(" ", "").split(",");
        Arrays.sort(parts);
        return String.join("", parts);
    }

    private static JsonObject paper(String paperBh, String examineeBh) {
        JsonObject paper = find("papers", "paperBh", paperBh);
        if (paper == null || (examineeBh != null && !str(paper, "examineeBh").equals(examineeBh))) {
            throw new Status(404, "试卷不存在");
        }
        return paper;
    }

    private static List<JsonObject> papers(JsonObject test, String examineeBh) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db().getAsJsonArray("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (str(paper, "testBh").equals(str(test, "testBh")) && str(paper, "examineeBh").equals(examineeBh)) {
                list.add(paper);
            }
        }
        return list;
    }

    private static int surplus(JsonObject test, String examineeBh) {
        return Integer.parseInt(str(test, "examNum")) - papers(test, examineeBh).size();
    }

    private static JsonObject test(JsonObject paper) {
        return find("tests", "testBh", str(paper, "testBh"));
    }

    private static List<JsonObject> questions(JsonObject test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement bh : test.getAsJsonArray("questionBhs")) {
            list.add(find("questions", "questionBh", bh.getAsString()));
        }
        return list;
    }

    private static JsonObject find(String table, String key, String value) {
        for (JsonElement e : db().getAsJsonArray(table)) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** One page of rows in the exam server's shape: the page fields and rows inside the record. */
    private static JsonObject rows(JsonArray all, Req req) {
        JsonObject page = page(all, req);
        JsonObject record = page.getAsJsonObject("page");
        record.add("rows", page.get("record"));
        return ok(record);
    }
}
