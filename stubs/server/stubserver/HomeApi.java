// Stand-in for the app's backend: the home feed's promoted carousel (HappyHeartView); selectBeginImage is in FrameApi.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

	static void register(Backend b) {
		// HappyHeartView's carousel: the promoted rows of "information" (tui_guang "1"), each with its imageList
		b.register("queryTvInfoTuiGuang.do", r -> {
			List<Map<String, Object>> infoList = new ArrayList<>();
			for (Map<String, Object> row : b.where("information", "tui_guang", "1")) {
				Map<String, Object> info = new LinkedHashMap<>(row);
				if (info.get("imageList") == null) {
					info.put("imageList", new ArrayList<>());
				}
				infoList.add(info);
			}
			return Backend.ok("infoList", infoList);
		});
	}
}
