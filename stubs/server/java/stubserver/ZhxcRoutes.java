// Stand-in for the driving-school platform server (port 8183): the endpoints of com.veltanix.zhxc.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

public class ZhxcRoutes {
    static JsonObject db() {
        return data("zhxc.json").getAsJsonObject();
    }

    public static void register() {
        route(8183, "api/v1/appStartParam", req -> ok(db().get("appStartParam")));
        route(8183, "api/v1/getAppAdpictures/", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db().getAsJsonArray("adPictures")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("type").getAsString().equals(req.seg("api/v1/getAppAdpictures/", 0))
                        && (list.size() < Integer.parseInt(req.param("getCount")))) {
                    list.add(ad);
                }
            }
            return list.size() == 0 ? fail("1", "暂无广告") : ok(list);
        });
        route(8183, "static/", req -> file(req.path.substring("static/".length())));
    }
}
