// Stand-in for the driving-school platform's timing endpoints (port 8183): the student's timing record and simulator state.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

public class JslcRoutes {
    static JsonObject db() {
        return data("jslc.json").getAsJsonObject();
    }

    public static void register() {
        route(8183, "api/getStudent/", req -> {
            for (JsonElement e : db().getAsJsonArray("students")) {
                if (e.getAsJsonObject().get("personNum").getAsString().equals(req.seg("api/getStudent/", 0))) {
                    return ok(e);
                }
            }
            return fail("1", "未查询到学员信息");
        });
        route(8183, "api/simulationTrain/", req -> {
            JsonElement state = db().getAsJsonObject("simulators").get(req.seg("api/simulationTrain/", 0));
            return state == null ? fail("1", "未查询到模拟培训信息") : ok(state);
        });
    }
}
