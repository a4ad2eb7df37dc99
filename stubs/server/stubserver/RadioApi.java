// Stand-in for the app's backend: the endpoints of radio: programmes, labels, comments, collections, my programmes.
// Tables: radio (a programme: teacher_id, user_id of the teacher's user, radio_title, radio_content, radio_path,
// radio_bg_pic, radio_time in seconds, radio_size in MB, status "1" published or "0" a draft, label_ids, read_num,
// collection, create_time), radio_bg_image (the radio home's banners), radio_discussion (comments on a programme).
// Shared with the other groups: user (a teacher is a user with a teacher_id), teacher, label, collection
// (collection_type "3" = a programme, under radio_id).
package stubserver;

import com.fennebex.xingfu.common.Constant.ReturnCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RadioApi {

	static void register(Backend b) {
		// HeartFMActivity: banners, the newest and the most listened strips, the paged list
		b.register("queryRadioBgImage.do", r -> Backend.ok("radioBgList", new ArrayList<>(b.table("radio_bg_image"))));
		b.register("queryRadioByTime.do", r -> {
			List<Map<String, Object>> newest = Backend.newestFirst(published(b));
			List<Map<String, Object>> hot = new ArrayList<>(newest);
			hot.sort((x, y) -> Long.compare(Backend.number(y.get("read_num")), Backend.number(x.get("read_num"))));
			return Backend.ok("zuixinlist", items(b, newest.subList(0, Math.min(6, newest.size()))),
					"zuireilist", items(b, hot.subList(0, Math.min(6, hot.size()))));
		});
		b.register("queryRadioByBianqi.do", r -> Backend.ok("tuijianlist", items(b, Backend.page(Backend.newestFirst(published(b)), r))));
		// FmTypesView: one label's programmes
		b.register("queryRadioByLabel.do", r -> {
			r.require("radio_label");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> radio : Backend.newestFirst(published(b))) {
				if (hasLabel(radio, r.param("radio_label"))) {
					rows.add(radio);
				}
			}
			return Backend.ok("radioList", items(b, Backend.page(rows, r)));
		});

		// AudioDetailActivity: one programme (each look counts as a listen), its recommendations, comments, collection
		b.register("queryRadioById.do", r -> {
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			radio.put("read_num", Backend.number(radio.get("read_num")) + 1);
			Map<String, Object> answer = Backend.ok();
			answer.putAll(item(b, radio));
			answer.put("fabu_time", radio.get("create_time"));
			answer.put("isCollection", collected(b, r.param("user_id"), radio) == null ? "9" : "1");
			return answer;
		});
		b.register("queryRadioByIdTuijian.do", r -> {
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			List<Map<String, Object>> sameLabel = new ArrayList<>();
			List<Map<String, Object>> others = new ArrayList<>();
			for (Map<String, Object> other : Backend.newestFirst(published(b))) {
				if (other != radio) {
					boolean shared = false;
					for (Object label : (List<?>) radio.get("label_ids")) {
						shared |= hasLabel(other, String.valueOf(label));
					}
					(shared ? sameLabel : others).add(other);
				}
			}
			sameLabel.addAll(others);
			return Backend.ok("Tuijianlist", items(b, Backend.page(sameLabel, r)));
		});
		b.register("queryRadioDiscussionById.do", r -> {
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> d : Backend.page(b.where("radio_discussion", "radio_id", radio.get("radio_id")), r)) {
				Map<String, Object> m = new LinkedHashMap<>(d);
				m.put("discussion_id", id(d.get("discussion_id")));
				Map<String, Object> writer = b.find("user", "user_id", d.get("discussion_user_id"));
				m.put("user_name", writer == null ? "" : writer.get("user_name"));
				m.put("head_img", writer == null ? "" : writer.get("head_img"));
				m.put("sex", writer == null ? "" : writer.get("sex"));
				out.add(m);
			}
			return Backend.ok("discussionList", out);
		});
		b.register("addRadioDiscussion.do", r -> {
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			Map<String, Object> user = b.user(r.param("discussion_user_id"));
			r.require("discussion_content");
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("radio_id", radio.get("radio_id"));
			row.put("discussion_user_id", user.get("user_id"));
			row.put("discussion_content", r.param("discussion_content").trim());
			row.put("discussion_pic", r.param("discussion_pic", ""));
			row.put("discussion_type", r.param("discussion_type", "0"));
			row.put("create_time", Backend.now());
			b.insert("radio_discussion", "discussion_id", row);
			return Backend.ok();
		});
		b.register("addRadioCollection.do", r -> {
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			Map<String, Object> user = b.user(r.param("user_id"));
			if (collected(b, user.get("user_id"), radio) != null) {
				throw Backend.fail(ReturnCode.RETURN_ALREADY_EXISTED, "已经收藏过了");
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("user_id", user.get("user_id"));
			row.put("collection_type", "3");
			row.put("radio_id", radio.get("radio_id"));
			row.put("create_time", Backend.now());
			b.insert("collection", row);
			radio.put("collection", Backend.number(radio.get("collection")) + 1);
			return Backend.ok();
		});
		b.register("deleteRadioCollection.do", r -> {
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			Map<String, Object> c = collected(b, b.user(r.param("user_id")).get("user_id"), radio);
			if (c == null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "没有收藏过");
			}
			b.delete("collection", row -> row == c);
			radio.put("collection", Backend.number(radio.get("collection")) - 1);
			return Backend.ok();
		});
		// AudioDetailActivity (the owner) and MineFMView: a programme goes with its comments and collections
		b.register("deleteRadio.do", r -> {
			Object radioId = radio(b, r.param("radio_id")).get("radio_id");
			b.delete("radio_discussion", d -> Backend.same(d.get("radio_id"), radioId));
			b.delete("collection", c -> "3".equals(String.valueOf(c.get("collection_type"))) && Backend.same(c.get("radio_id"), radioId));
			b.delete("radio", x -> Backend.same(x.get("radio_id"), radioId));
			return Backend.ok();
		});

		// MineFMView and the teacher's home: a teacher's programmes, drafts too, newest first
		b.register("queryMyRadio.do", r -> {
			r.require("teacher_id");
			List<Map<String, Object>> rows = Backend.newestFirst(b.where("radio", "teacher_id", r.param("teacher_id")));
			return Backend.ok("radioList", items(b, Backend.page(rows, r)));
		});
		// SendAudioActivity: a new programme (or draft) over an uploaded recording, and a draft sent again
		b.register("addRadio.do", r -> {
			Map<String, Object> teacher = teacher(b, r);
			r.require("radio_path", "radio_title", "radio_bg_pic");
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("teacher_id", r.param("teacher_id"));
			row.put("user_id", teacher.get("user_id"));
			row.put("radio_path", r.param("radio_path"));
			row.put("radio_time", Backend.decimal(r.param("radio_time", "0")));
			row.put("radio_size", Backend.decimal(r.param("radio_size", "0")));
			putContent(b, r, row, true);
			row.put("read_num", 0);
			row.put("collection", 0);
			row.put("create_time", Backend.now());
			b.insert("radio", row);
			if ("1".equals(row.get("status"))) {
				AccountApi.credit(b, row.get("user_id"), "1");
			}
			return Backend.ok();
		});
		b.register("updateRadio.do", r -> {
			teacher(b, r);
			Map<String, Object> radio = radio(b, r.param("radio_id"));
			if (!Backend.same(radio.get("teacher_id"), r.param("teacher_id"))) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "不是您的节目");
			}
			r.require("radio_title", "radio_bg_pic");
			putContent(b, r, radio, !r.list("label_list").isEmpty());
			return Backend.ok();
		});
	}

	/** Title, text, cover, status ("1" published, else a draft) and, when asked, the labels: at least one, each known. */
	private static void putContent(Backend b, Request r, Map<String, Object> row, boolean labels) {
		row.put("radio_title", r.param("radio_title").trim());
		row.put("radio_content", r.param("radio_content", "").trim());
		row.put("radio_bg_pic", r.param("radio_bg_pic"));
		row.put("status", "1".equals(r.param("status")) ? "1" : "0");
		if (labels) {
			List<Object> labelIds = new ArrayList<>();
			for (Object item : r.list("label_list")) {
				Map<String, Object> label = b.find("label", "label_id", item instanceof Map ? ((Map<?, ?>) item).get("label_id") : null);
				if (label == null) {
					throw Backend.fail(ReturnCode.RETURN_NEED_PARAMETER, "标签不存在");
				}
				labelIds.add(label.get("label_id"));
			}
			if (labelIds.isEmpty()) {
				throw Backend.fail(ReturnCode.RETURN_NEED_PARAMETER, "请选择标签");
			}
			row.put("label_ids", labelIds);
		}
	}

	private static List<Map<String, Object>> published(Backend b) {
		return b.filter("radio", x -> "1".equals(x.get("status")));
	}

	private static List<Map<String, Object>> items(Backend b, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> radio : rows) {
			out.add(item(b, radio));
		}
		return out;
	}

	/** A programme as the lists and the detail read it: ids and status as text, its teacher's name and picture. */
	private static Map<String, Object> item(Backend b, Map<String, Object> radio) {
		Map<String, Object> m = new LinkedHashMap<>(radio);
		m.remove("label_ids");
		m.put("radio_id", id(radio.get("radio_id")));
		m.put("teacher_id", String.valueOf(radio.get("teacher_id")));
		Map<String, Object> user = b.find("user", "teacher_id", radio.get("teacher_id"));
		Map<String, Object> teacher = b.find("teacher", "teacher_id", radio.get("teacher_id"));
		m.put("user_name", user != null ? user.get("user_name") : teacher != null ? teacher.get("teacher_name") : "");
		m.put("head_img", user != null ? user.get("head_img") : teacher != null ? teacher.get("teacher_head_img") : "");
		return m;
	}

	private static boolean hasLabel(Map<String, Object> radio, String label) {
		for (Object id : (List<?>) radio.get("label_ids")) {
			if (Backend.same(id, label)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> collected(Backend b, Object userId, Map<String, Object> radio) {
		List<Map<String, Object>> rows = b.filter("collection", c -> "3".equals(String.valueOf(c.get("collection_type")))
				&& Backend.same(c.get("user_id"), userId) && Backend.same(c.get("radio_id"), radio.get("radio_id")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Map<String, Object> radio(Backend b, Object radioId) {
		Map<String, Object> radio = b.find("radio", "radio_id", radioId);
		if (radio == null) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "节目不存在");
		}
		return radio;
	}

	/** A known user by id, else "1004" (also for a logged-out -1). */

	/** The teacher of teacher_id: a user with that teacher_id, or a teacher row; else "1004". */
	private static Map<String, Object> teacher(Backend b, Request r) {
		r.require("teacher_id");
		Map<String, Object> user = b.find("user", "teacher_id", r.param("teacher_id"));
		if (user == null && b.find("teacher", "teacher_id", r.param("teacher_id")) == null) {
			throw Backend.fail(ReturnCode.RETURN_USER_NOT_EXISTED, "老师不存在");
		}
		return user == null ? new LinkedHashMap<>() : user;
	}

	/** Ids go out as strings: the app passes them on as text. */
	private static String id(Object id) {
		Long n = Backend.number(id);
		return n == null ? String.valueOf(id) : String.valueOf(n);
	}

}
