// Stand-in for the app's backend: the endpoints of questions and diaries: mind-asks, their comments and replies, diaries.
// Tables: mindask (a question, its label ids in label_ids), mindask_discussion (comments on a question; a
// reply carries its thread's first comment in reply_discussion_last_id, its writer in reply_discussion_user_id
// and the person replied to in discussion_user_id), mindask_praise (who praised which comment),
// mindask_log (a teacher's diary, its blocks in mindaskLogList), mindask_log_discussion (comments on a diary).
package stubserver;

import com.fennebex.xingfu.common.Constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class QuestionApi {

	static void register(Backend b) {
		b.register("queryAllLabel.do", r -> Backend.ok("labelList", new ArrayList<>(b.table("label"))));
		b.register("addMindAsk.do", r -> addMindAsk(b, r));
		b.register("queryMindAsk.do", r -> queryMindAsk(b, r));
		b.register("queryMyMindAsk.do", r -> queryMyMindAsk(b, r));
		b.register("queryMindAskDetail.do", r -> queryMindAskDetail(b, r));
		b.register("deleteMindAsk.do", r -> deleteMindAsk(b, r));
		b.register("queryMindAskDiscussion.do", r -> queryMindAskDiscussion(b, r));
		b.register("addMindAskDiscussion.do", r -> addMindAskDiscussion(b, r));
		b.register("addMindAskDiscussionReply.do", r -> addMindAskDiscussionReply(b, r));
		b.register("addPraiseMindAsk.do", r -> addPraiseMindAsk(b, r));
		b.register("addMindAskLog.do", r -> addMindAskLog(b, r));
		b.register("queryMindAskLog.do", r -> queryMindAskLog(b, r));
		b.register("queryMindAskLogDetail.do", r -> queryMindAskLogDetail(b, r));
		b.register("deleteMindAskLog.do", r -> deleteMindAskLog(b, r));
		b.register("queryMindAskLogDiscussion.do", r -> queryMindAskLogDiscussion(b, r));
		b.register("addMindAskLogDiscussion.do", r -> addMindAskLogDiscussion(b, r));
	}

	// ---- questions ----

	/** Both ask forms: a known user, a title and at least one known label. */
	static Map<String, Object> addMindAsk(Backend b, Request r) {
		Map<String, Object> user = b.user(r.param("mindask_user_id"));
		r.require("mindask_title");
		List<Object> labelIds = new ArrayList<>();
		for (Object item : r.list("label_list")) {
			Object labelId = item instanceof Map ? ((Map<?, ?>) item).get("label_id") : null;
			if (b.find("label", "label_id", labelId) == null) {
				throw Backend.fail(Constant.ReturnCode.RETURN_NEED_PARAMETER, "标签不存在");
			}
			labelIds.add(b.find("label", "label_id", labelId).get("label_id"));
		}
		if (labelIds.isEmpty()) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NEED_PARAMETER, "请选择标签");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("mindask_user_id", user.get("user_id"));
		row.put("mindask_title", r.param("mindask_title").trim());
		row.put("mindask_content", r.param("mindask_content", ""));
		row.put("is_show_user_name", r.param("is_show_user_name", "1"));
		row.put("is_show_all", r.param("is_show_all", "0"));
		row.put("mood", r.param("mood", ""));
		row.put("label_ids", labelIds);
		row.put("read_num", 0);
		row.put("create_time", Backend.now());
		b.insert("mindask", row);
		return Backend.ok();
	}

	/** By label (all when mindask_label is empty), newest first; questions for teachers only go to teachers (user_type "1"). */
	static Map<String, Object> queryMindAsk(Backend b, Request r) {
		String label = r.param("mindask_label", "");
		boolean teacher = "1".equals(r.param("user_type"));
		List<Map<String, Object>> rows = b.filter("mindask", q -> (label.isEmpty() || hasLabel(q, label))
				&& (teacher || !"1".equals(String.valueOf(q.get("is_show_all")))));
		return Backend.ok("mindAskList", items(b, Backend.newestFirst(rows), r));
	}

	static Map<String, Object> queryMyMindAsk(Backend b, Request r) {
		List<Map<String, Object>> rows = b.where("mindask", "mindask_user_id", r.param("user_id"));
		return Backend.ok("myMindAskList", items(b, Backend.newestFirst(rows), r));
	}

	/** One question; each look counts as a read. */
	static Map<String, Object> queryMindAskDetail(Backend b, Request r) {
		Map<String, Object> q = mindask(b, r.param("mindask_id"));
		q.put("read_num", Backend.number(q.get("read_num")) + 1);
		Map<String, Object> answer = Backend.ok();
		answer.putAll(item(b, q));
		return answer;
	}

	/** Only the asker deletes a question; its comments and praises go with it. */
	static Map<String, Object> deleteMindAsk(Backend b, Request r) {
		Map<String, Object> q = mindask(b, r.param("mindask_id"));
		if (!Backend.same(q.get("mindask_user_id"), r.param("user_id"))) {
			throw Backend.fail(Constant.ReturnCode.RETURN_SERVER_ERROR, "只能删除自己的提问");
		}
		Object id = q.get("mindask_id");
		List<Object> comments = new ArrayList<>();
		for (Map<String, Object> d : b.where("mindask_discussion", "mindask_id", id)) {
			comments.add(d.get("discussion_id"));
		}
		b.delete("mindask_praise", p -> comments.stream().anyMatch(c -> Backend.same(c, p.get("discussion_id"))));
		b.delete("mindask_discussion", d -> Backend.same(d.get("mindask_id"), id));
		b.delete("mindask", m -> Backend.same(m.get("mindask_id"), id));
		return Backend.ok();
	}

	private static boolean hasLabel(Map<String, Object> q, String label) {
		for (Object id : (List<?>) q.get("label_ids")) {
			if (Backend.same(id, label)) {
				return true;
			}
		}
		return false;
	}

	private static List<Map<String, Object>> items(Backend b, List<Map<String, Object>> rows, Request r) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> q : Backend.page(rows, r)) {
			out.add(item(b, q));
		}
		return out;
	}

	/** A question as the lists and the detail read it: the asker, its labels and its comment count. */
	private static Map<String, Object> item(Backend b, Map<String, Object> q) {
		Map<String, Object> m = new LinkedHashMap<>(q);
		m.remove("label_ids");
		m.put("mindask_id", id(q.get("mindask_id")));
		Map<String, Object> asker = b.find("user", "user_id", q.get("mindask_user_id"));
		m.put("user_id", q.get("mindask_user_id"));
		m.put("user_name", asker == null ? "" : asker.get("user_name"));
		m.put("head_img", asker == null ? "" : asker.get("head_img"));
		List<Map<String, Object>> labels = new ArrayList<>();
		for (Object labelId : (List<?>) q.get("label_ids")) {
			Map<String, Object> label = b.find("label", "label_id", labelId);
			if (label != null) {
				labels.add(label);
			}
		}
		m.put("MyMindAskLabel", labels);
		m.put("count", b.where("mindask_discussion", "mindask_id", q.get("mindask_id")).size());
		return m;
	}

	// ---- comments on a question ----

	/**
	 * The first comments of the threads, newest first: the teachers' (discussion_user_type "1") or the
	 * others'; each with its replies (huifuList) oldest first. "0003" when the page is empty.
	 */
	static Map<String, Object> queryMindAskDiscussion(Backend b, Request r) {
		Map<String, Object> q = mindask(b, r.param("mindask_id"));
		boolean teachers = "1".equals(r.param("discussion_user_type"));
		List<Map<String, Object>> firsts = Backend.newestFirst(b.filter("mindask_discussion",
				d -> Backend.same(d.get("mindask_id"), q.get("mindask_id")) && d.get("reply_discussion_last_id") == null
						&& teachers == !String.valueOf(d.get("teacher_id")).isEmpty()));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : Backend.page(firsts, r)) {
			Map<String, Object> m = comment(b, d);
			List<Map<String, Object>> replies = new ArrayList<>();
			for (Map<String, Object> reply : b.where("mindask_discussion", "reply_discussion_last_id", d.get("discussion_id"))) {
				Map<String, Object> rm = comment(b, reply);
				rm.put("reply_discussion_last_id", id(reply.get("reply_discussion_last_id")));
				Map<String, Object> to = b.find("user", "user_id", reply.get("discussion_user_id"));
				rm.put("pinglun_user_name", to == null ? "" : to.get("user_name"));
				replies.add(rm);
			}
			m.put("huifuList", replies);
			out.add(m);
		}
		if (out.isEmpty()) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NO_DATA, "没有数据");
		}
		return Backend.ok("MindAskDiscussionList", out);
	}

	/** A comment by a known user; a teacher's (the user's teacher_id) is listed among the teachers'. */
	static Map<String, Object> addMindAskDiscussion(Backend b, Request r) {
		Map<String, Object> q = mindask(b, r.param("mindask_id"));
		Map<String, Object> user = b.user(r.param("discussion_user_id"));
		r.require("discussion_content");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("mindask_id", q.get("mindask_id"));
		row.put("discussion_user_id", user.get("user_id"));
		row.put("reply_discussion_user_id", user.get("user_id"));
		row.put("teacher_id", user.get("teacher_id") == null ? "" : String.valueOf(user.get("teacher_id")));
		putContent(row, r);
		b.insert("mindask_discussion", "discussion_id", row);
		AccountApi.credit(b, user.get("user_id"), "5");
		return Backend.ok();
	}

	/** A reply in the thread of reply_discussion_last_id, written by reply_discussion_user_id to discussion_user_id. */
	static Map<String, Object> addMindAskDiscussionReply(Backend b, Request r) {
		Map<String, Object> q = mindask(b, r.param("mindask_id"));
		Map<String, Object> writer = b.user(r.param("reply_discussion_user_id"));
		Map<String, Object> to = b.user(r.param("discussion_user_id"));
		Map<String, Object> first = b.find("mindask_discussion", "discussion_id", r.param("reply_discussion_last_id"));
		if (first == null || first.get("reply_discussion_last_id") != null
				|| !Backend.same(first.get("mindask_id"), q.get("mindask_id"))) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NO_DATA, "评论不存在");
		}
		r.require("discussion_content");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("mindask_id", q.get("mindask_id"));
		row.put("discussion_user_id", to.get("user_id"));
		row.put("reply_discussion_user_id", writer.get("user_id"));
		row.put("reply_discussion_last_id", first.get("discussion_id"));
		row.put("reply_discussion_type", r.param("reply_discussion_type", ""));
		row.put("teacher_id", writer.get("teacher_id") == null ? "" : String.valueOf(writer.get("teacher_id")));
		putContent(row, r);
		b.insert("mindask_discussion", "discussion_id", row);
		AccountApi.credit(b, writer.get("user_id"), "5");
		return Backend.ok();
	}

	/** A known user praises a comment once ("0005" the second time). */
	static Map<String, Object> addPraiseMindAsk(Backend b, Request r) {
		Map<String, Object> user = b.user(r.param("discussion_user_id"));
		Map<String, Object> d = b.find("mindask_discussion", "discussion_id", r.param("id"));
		if (d == null) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NO_DATA, "评论不存在");
		}
		if (!b.filter("mindask_praise", p -> Backend.same(p.get("discussion_id"), d.get("discussion_id"))
				&& Backend.same(p.get("discussion_user_id"), user.get("user_id"))).isEmpty()) {
			throw Backend.fail(Constant.ReturnCode.RETURN_HAVE_VOITE, "已经赞过了");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("discussion_id", d.get("discussion_id"));
		row.put("discussion_user_id", user.get("user_id"));
		row.put("type", r.param("type", ""));
		b.insert("mindask_praise", "praise_id", row);
		AccountApi.credit(b, user.get("user_id"), "6");
		d.put("praise", Backend.number(d.get("praise")) + 1);
		return Backend.ok();
	}

	private static void putContent(Map<String, Object> row, Request r) {
		row.put("discussion_content", r.param("discussion_content").trim());
		row.put("discussion_pic", r.param("discussion_pic", ""));
		row.put("discussion_type", r.param("discussion_type", "0"));
		row.put("praise", 0);
		row.put("create_time", Backend.now());
	}

	/** A comment with its writer's name, picture and sex. */
	private static Map<String, Object> comment(Backend b, Map<String, Object> d) {
		Map<String, Object> m = new LinkedHashMap<>(d);
		m.put("discussion_id", id(d.get("discussion_id")));
		Object writerId = d.containsKey("reply_discussion_user_id") ? d.get("reply_discussion_user_id") : d.get("discussion_user_id");
		Map<String, Object> writer = b.find("user", "user_id", writerId);
		m.put("user_name", writer == null ? "" : writer.get("user_name"));
		m.put("head_img", writer == null ? "" : writer.get("head_img"));
		m.put("sex", writer == null ? "" : writer.get("sex"));
		return m;
	}

	// ---- diaries ----

	/** A teacher's diary: a title or at least one block; blocks kept in log_index order. */
	static Map<String, Object> addMindAskLog(Backend b, Request r) {
		r.require("teacher_id");
		Map<String, Object> writer = teacherUser(b, r.param("teacher_id"));
		if (writer == null && b.find("teacher", "teacher_id", r.param("teacher_id")) == null) {
			throw Backend.fail(Constant.ReturnCode.RETURN_USER_NOT_EXISTED, "导师不存在");
		}
		List<Map<String, Object>> blocks = new ArrayList<>();
		for (Object block : r.list("mindask_log_list")) {
			blocks.add(new LinkedHashMap<>((Map<String, Object>) block));
		}
		blocks.sort((x, y) -> Long.compare(Backend.number(x.get("log_index")), Backend.number(y.get("log_index"))));
		String title = r.param("mindask_log_title", "").trim();
		if (title.isEmpty() && blocks.isEmpty()) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NEED_PARAMETER, "内容不能为空");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("teacher_id", r.param("teacher_id"));
		row.put("mindask_log_title", title);
		row.put("mindaskLogList", blocks);
		row.put("read_num", 0);
		row.put("praise", 0);
		row.put("create_time", Backend.now());
		b.insert("mindask_log", row);
		AccountApi.credit(b, writer == null ? null : writer.get("user_id"), "3");
		return Backend.ok();
	}

	/** A teacher's diaries, newest first. */
	static Map<String, Object> queryMindAskLog(Backend b, Request r) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> log : Backend.page(Backend.newestFirst(b.where("mindask_log", "teacher_id", r.param("teacher_id"))), r)) {
			out.add(diary(b, log));
		}
		return Backend.ok("mindAskLogList", out);
	}

	/** One diary with its writer; each look counts as a read. */
	static Map<String, Object> queryMindAskLogDetail(Backend b, Request r) {
		Map<String, Object> log = mindaskLog(b, r.param("mindask_log_id"));
		log.put("read_num", Backend.number(log.get("read_num")) + 1);
		Map<String, Object> answer = Backend.ok();
		answer.putAll(diary(b, log));
		return answer;
	}

	static Map<String, Object> deleteMindAskLog(Backend b, Request r) {
		Map<String, Object> log = mindaskLog(b, r.param("mindask_log_id"));
		b.delete("mindask_log_discussion", d -> Backend.same(d.get("mindask_log_id"), log.get("mindask_log_id")));
		b.delete("mindask_log", l -> l == log);
		return Backend.ok();
	}

	/** A diary's comments, oldest first (the app numbers them as floors). */
	static Map<String, Object> queryMindAskLogDiscussion(Backend b, Request r) {
		Map<String, Object> log = mindaskLog(b, r.param("mindask_log_id"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : Backend.page(b.where("mindask_log_discussion", "mindask_log_id", log.get("mindask_log_id")), r)) {
			out.add(comment(b, d));
		}
		return Backend.ok("MindAskDiscussionList", out);
	}

	static Map<String, Object> addMindAskLogDiscussion(Backend b, Request r) {
		Map<String, Object> log = mindaskLog(b, r.param("mindask_log_id"));
		Map<String, Object> user = b.user(r.param("discussion_user_id"));
		r.require("discussion_content");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("mindask_log_id", log.get("mindask_log_id"));
		row.put("discussion_user_id", user.get("user_id"));
		putContent(row, r);
		b.insert("mindask_log_discussion", "discussion_id", row);
		return Backend.ok();
	}

	private static Map<String, Object> diary(Backend b, Map<String, Object> log) {
		Map<String, Object> m = new LinkedHashMap<>(log);
		m.put("mindask_log_id", id(log.get("mindask_log_id")));
		// DayNoteActivity shows read_num as it comes: a whole number as text
		m.put("read_num", id(log.get("read_num")));
		Map<String, Object> writer = teacherUser(b, log.get("teacher_id"));
		m.put("user_name", writer == null ? "" : writer.get("user_name"));
		m.put("head_img", writer == null ? "" : writer.get("head_img"));
		return m;
	}

	// ---- look-ups ----

	/** A known user by id, else "1004" (also for a logged-out -1). */

	private static Map<String, Object> teacherUser(Backend b, Object teacherId) {
		return teacherId == null || teacherId.toString().isEmpty() ? null : b.find("user", "teacher_id", teacherId);
	}

	private static Map<String, Object> mindask(Backend b, Object id) {
		Map<String, Object> q = b.find("mindask", "mindask_id", id);
		if (q == null) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NO_DATA, "问题不存在");
		}
		return q;
	}

	private static Map<String, Object> mindaskLog(Backend b, Object id) {
		Map<String, Object> log = b.find("mindask_log", "mindask_log_id", id);
		if (log == null) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NO_DATA, "日志不存在");
		}
		return log;
	}

	/** Ids go out as strings: the app casts them with (String). */
	private static String id(Object id) {
		Long n = Backend.number(id);
		return n == null ? String.valueOf(id) : String.valueOf(n);
	}

}
