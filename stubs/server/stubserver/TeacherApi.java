// Stand-in for the app's backend: the endpoints of teachers, classes and news: teacher home, messages, gifts, courses, schools, study tours, news.
// Tables: teacher, school, tv (a teacher's videos, by season tv_quarter; tuijian "1" = recommended),
// school_tv, gift, user_gift (the gifts a user holds: gift_number), teacher_gift (gifts sent to a
// teacher), teacher_message (a reply has parent_id), study (study_type 1 or 2), feature, information
// (news; info_type "2" a lecture). Shared with the other groups: user, label, attention (attention_type
// "1" a teacher), discussion (type "0" a comment on a video), credit.
package stubserver;

import com.fennebex.xingfu.common.Constant.ReturnCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class TeacherApi {

	static void register(Backend b) {
		// ---- teacher home ----
		// TeacherActivityTwo, TeacherDetailActivity and MyGradeActivity read the teacher as a user
		// (head_img, user_name, introduce); TeacherActivity reads the teacher_* keys.
		b.register("queryTeacherIntroduce.do", r -> {
			Map<String, Object> t = teacher(b, r);
			Object teacherId = t.get("teacher_id");
			Map<String, Object> owner = b.find("user", "teacher_id", teacherId);
			Map<String, Object> a = Backend.ok();
			a.putAll(card(t));
			a.put("head_img", t.get("teacher_head_img"));
			a.put("user_name", t.get("teacher_name"));
			a.put("introduce", t.get("teacher_introduce"));
			a.put("sex", t.get("sex"));
			a.put("city", t.get("city"));
			a.put("register_time", t.get("register_time"));
			a.putAll(AccountApi.grade(b, owner == null ? null : owner.get("user_id")));
			String today = Backend.now().substring(0, 10);
			int day = 0, total = 0;
			for (Map<String, Object> g : b.where("teacher_gift", "teacher_id", teacherId)) {
				int amount = Backend.number(g.get("amount")).intValue();
				total += amount;
				day += String.valueOf(g.get("create_time")).startsWith(today) ? amount : 0;
			}
			a.put("day_total", day);
			a.put("total", total);
			a.put("attention_total", fans(b, teacherId).size());
			a.put("isAttention", following(b, r.param("user_id"), teacherId) ? "1" : "0");
			List<Map<String, Object>> labels = new ArrayList<>();
			for (Object labelId : list(t.get("label_list"))) {
				Map<String, Object> label = b.find("label", "label_id", labelId);
				if (label != null) {
					labels.add(label);
				}
			}
			a.put("labelList", labels);
			return a;
		});
		b.register("addTeacherAttention.do", r -> {
			Object userId = b.user(r.id("user_id")).get("user_id");
			Object teacherId = teacher(b, r).get("teacher_id");
			if (following(b, userId, teacherId)) {
				throw Backend.fail(ReturnCode.HAVE_ATTENTION, "您已经关注过");
			}
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("user_id", userId);
			a.put("attention_type", "1");
			a.put("teacher_id", teacherId);
			a.put("create_time", Backend.now());
			b.insert("attention", a);
			AccountApi.credit(b, userId, "8");
			return Backend.ok();
		});
		b.register("cancelTeacherAttention.do", r -> {
			long userId = r.id("user_id");
			Object teacherId = teacher(b, r).get("teacher_id");
			if (b.delete("attention", a -> "1".equals(a.get("attention_type")) && Backend.same(a.get("user_id"), userId)
					&& Backend.same(a.get("teacher_id"), teacherId)) == 0) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "您没有关注过");
			}
			return Backend.ok();
		});

		// ---- gifts: the user's stock (user_gift) goes to the teacher (teacher_gift) ----
		b.register("queryAllGift.do", r -> Backend.ok("giftList", ids(b.table("gift"), "gift_id")));
		b.register("queryMyGift.do", r -> Backend.ok("giftList", ids(b.where("user_gift", "user_id", r.id("user_id")), "gift_id")));
		b.register("queryGiftByTeacher.do", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> g : Backend.newestFirst(b.where("teacher_gift", "teacher_id", teacher(b, r).get("teacher_id")))) {
				Map<String, Object> item = new LinkedHashMap<>(g);
				item.put("user_name", name(b, g.get("user_id")));
				item.put("gift_name", b.find("gift", "gift_id", g.get("gift_id")).get("gift_name"));
				out.add(item);
			}
			return Backend.ok("giftList", Backend.page(out, r));
		});
		b.register("addTeacherGift.do", r -> {
			Object userId = b.user(r.id("user_id")).get("user_id");
			Object teacherId = teacher(b, r).get("teacher_id");
			r.require("gift_id");
			Map<String, Object> gift = b.find("gift", "gift_id", r.param("gift_id"));
			if (gift == null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "礼物不存在");
			}
			int amount = Math.max(1, r.intParam("amount", 1));
			List<Map<String, Object>> held = b.filter("user_gift",
					g -> Backend.same(g.get("user_id"), userId) && Backend.same(g.get("gift_id"), gift.get("gift_id")));
			int number = held.isEmpty() ? 0 : Backend.number(held.get(0).get("gift_number")).intValue();
			if (number < amount) {
				throw Backend.fail(ReturnCode.RETURN_SERVER_ERROR, "您没有该礼物");
			}
			held.get(0).put("gift_number", number - amount);
			Map<String, Object> sent = new LinkedHashMap<>();
			sent.put("user_id", userId);
			sent.put("teacher_id", teacherId);
			sent.put("gift_id", gift.get("gift_id"));
			sent.put("amount", amount);
			sent.put("create_time", Backend.now());
			b.insert("teacher_gift", sent);
			return Backend.ok();
		});

		// ---- the message board: messages, and replies under them (parent_id) ----
		b.register("queryTeacherMessage.do", r -> {
			Object teacherId = teacher(b, r).get("teacher_id");
			List<Map<String, Object>> top = Backend.newestFirst(b.filter("teacher_message",
					m -> m.get("parent_id") == null && Backend.same(m.get("teacher_id"), teacherId)));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : Backend.page(top, r)) {
				Map<String, Object> item = message(b, m);
				item.putAll(profile(b, m.get("user_id")));
				List<Map<String, Object>> replies = new ArrayList<>();
				for (Map<String, Object> reply : b.where("teacher_message", "parent_id", m.get("message_id"))) {
					Map<String, Object> ri = message(b, reply);
					ri.put("message_id", str(m.get("message_id")));
					ri.put("reply_message_id", str(reply.get("message_id")));
					ri.put("reply_user_id", str(reply.get("reply_user_id")));
					ri.put("user_name", name(b, reply.get("reply_user_id")));
					ri.put("pinglun_user_name", name(b, reply.get("user_id")));
					replies.add(ri);
				}
				item.put("reply_list", replies);
				out.add(item);
			}
			return Backend.ok("messageList", out, "total", top.size());
		});
		b.register("addTeacherMessage.do", r -> {
			Object userId = b.user(r.id("user_id")).get("user_id");
			Object teacherId = teacher(b, r).get("teacher_id");
			r.require("message_content");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("teacher_id", teacherId);
			m.put("user_id", userId);
			m.put("message_content", r.param("message_content"));
			m.put("create_time", Backend.now());
			b.insert("teacher_message", "message_id", m);
			return Backend.ok();
		});
		// user_id is the one answered, reply_user_id the one who answers
		b.register("addReplyTeacherMessage.do", r -> {
			Object answered = b.user(r.id("user_id")).get("user_id");
			Object replier = b.user(r.id("reply_user_id")).get("user_id");
			r.require("message_content");
			Map<String, Object> m = b.find("teacher_message", "message_id", r.id("message_id"));
			if (m == null || m.get("parent_id") != null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "留言不存在");
			}
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("teacher_id", m.get("teacher_id"));
			reply.put("parent_id", m.get("message_id"));
			reply.put("user_id", answered);
			reply.put("reply_user_id", replier);
			reply.put("message_content", r.param("message_content"));
			reply.put("create_time", Backend.now());
			b.insert("teacher_message", "message_id", reply);
			return Backend.ok();
		});
		// a message (with its replies) or a reply, named by its id, its user_id and its teacher
		b.register("deleteTeacherMessage.do", r -> {
			long id = r.id("message_id");
			Map<String, Object> m = b.find("teacher_message", "message_id", id);
			if (m == null || !Backend.same(m.get("user_id"), r.id("user_id"))
					|| !Backend.same(m.get("teacher_id"), r.param("teacher_id"))) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "留言不存在");
			}
			b.delete("teacher_message", x -> Backend.same(x.get("message_id"), id) || Backend.same(x.get("parent_id"), id));
			return Backend.ok();
		});

		// ---- a teacher's videos (tv), by season ----
		b.register("queryTeacherSelfTV.do",
				r -> Backend.ok("tvList", Backend.page(tvs(b, Backend.newestFirst(b.where("tv", "teacher_id", teacher(b, r).get("teacher_id")))), r)));
		b.register("selectTuiJianTvByTeacher.do", r -> {
			Object teacherId = teacher(b, r).get("teacher_id");
			TreeSet<Long> seasons = new TreeSet<>();
			List<Map<String, Object>> recommended = new ArrayList<>();
			for (Map<String, Object> tv : b.where("tv", "teacher_id", teacherId)) {
				seasons.add(Backend.number(tv.get("tv_quarter")));
				if ("1".equals(tv.get("tuijian"))) {
					recommended.add(tv);
				}
			}
			List<Map<String, Object>> jiList = new ArrayList<>();
			for (Long season : seasons) {
				Map<String, Object> ji = new LinkedHashMap<>();
				ji.put("tv_quarter", season);
				jiList.add(ji);
			}
			return Backend.ok("isattention", following(b, r.param("user_id"), teacherId) ? "1" : "0", "jiList", jiList,
					"teacherTvList", tvs(b, recommended));
		});
		b.register("selectTeacherTvByJi.do", r -> {
			Object teacherId = teacher(b, r).get("teacher_id");
			r.require("tv_quarter");
			return Backend.ok("jiTvList", tvs(b, b.filter("tv",
					tv -> Backend.same(tv.get("teacher_id"), teacherId) && Backend.same(tv.get("tv_quarter"), r.param("tv_quarter")))));
		});
		b.register("selectTuiJianTvDetail.do", r -> {
			Map<String, Object> tv = video(b, r, "tv", "tv_id");
			return Backend.ok("tvDetail", tvs(b, Collections.singletonList(tv)));
		});
		b.register("selectSchoolTvDetail.do", r -> {
			Map<String, Object> a = Backend.ok();
			a.putAll(ids(Collections.singletonList(video(b, r, "school_tv", "school_tv_id")), "school_tv_id").get(0));
			a.put("count", comments(b, r.param("tv_id")).size());
			return a;
		});
		// comments on a video; school videos share the tv_id that the app sends
		b.register("selectTuiJianTvDetailDiscussion.do", r -> {
			r.require("tv_id");
			return Backend.ok("list", Backend.page(withAuthors(b, comments(b, r.param("tv_id"))), r));
		});
		b.register("addTvDiscussion.do", r -> {
			Object userId = b.user(r.id("user_id")).get("user_id");
			r.require("tv_id", "discussion_content");
			Map<String, Object> tv = b.find("tv", "tv_id", r.param("tv_id"));
			Map<String, Object> schoolTv = b.find("school_tv", "school_tv_id", r.param("tv_id"));
			if (tv == null && schoolTv == null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "视频不存在");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("user_id", userId);
			d.put("type", "0");
			d.put("tv_id", r.param("tv_id"));
			d.put("discussion_content", r.param("discussion_content"));
			d.put("create_time", Backend.now());
			// what the commenter's own list (PingLunListView) shows of the video
			if (tv != null) {
				d.put("_title", tv.get("tv_title"));
				d.put("tv_pic_path", tv.get("tv_pic_path"));
				d.put("tv_time", tv.get("tv_time"));
				d.put("teacher_name", b.find("teacher", "teacher_id", tv.get("teacher_id")).get("teacher_name"));
			} else {
				d.put("_title", schoolTv.get("school_title"));
				d.put("tv_pic_path", schoolTv.get("school_pic_path"));
				d.put("tv_time", schoolTv.get("school_tv_time"));
			}
			b.insert("discussion", d);
			AccountApi.credit(b, userId, "2");
			return Backend.ok("list", withAuthors(b, Collections.singletonList(d)));
		});

		// ---- famous teachers and schools ----
		b.register("selectTeacherAndSchool.do", r -> Backend.ok("teacherList", cards(b.table("teacher")),
				"schoolList", ids(b.table("school"), "school_id")));
		b.register("selectTeacher.do", r -> Backend.ok("teacherList", Backend.page(cards(b.table("teacher")), r)));
		b.register("selectSchool.do", r -> Backend.ok("schoolList", Backend.page(ids(b.table("school"), "school_id"), r)));
		b.register("selectTuiJianTv.do", r -> Backend.ok("teacherTvList", tvs(b, b.where("tv", "tuijian", "1"))));
		b.register("queryTeacherTV.do", r -> Backend.ok("tvList", Backend.page(tvs(b, Backend.newestFirst(b.table("tv"))), r)));
		b.register("selectTuiJianTvBySchool.do", r -> {
			r.require("school_id");
			if (b.find("school", "school_id", r.param("school_id")) == null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "学堂不存在");
			}
			List<Map<String, Object>> all = ids(b.where("school_tv", "school_id", r.param("school_id")), "school_tv_id");
			List<Map<String, Object>> recommended = new ArrayList<>();
			for (Map<String, Object> tv : all) {
				if ("1".equals(tv.get("tuijian"))) {
					recommended.add(tv);
				}
			}
			return Backend.ok("SchoolTvList", Backend.page(all, r), "SchoolTuijianList", recommended);
		});

		// ---- study tours: two blocks (study_type 1 and 2), each read by the app under studyList1 ----
		b.register("queryStudy1.do", r -> Backend.ok("studyList1", studies(b, 1, false)));
		b.register("queryStudy2.do", r -> Backend.ok("studyList1", studies(b, 2, false)));
		b.register("queryTuiJianStudy1.do", r -> Backend.ok("studyList1", studies(b, 1, true)));
		b.register("queryTuiJianStudy2.do", r -> Backend.ok("studyList1", studies(b, 2, true)));
		b.register("queryStudyDetail.do", r -> {
			Map<String, Object> a = Backend.ok();
			a.putAll(ids(Collections.singletonList(read(b, r, "study", "study_id")), "study_id").get(0));
			return a;
		});
		b.register("queryFeature.do", r -> Backend.ok("featureList", Backend.page(ids(Backend.newestFirst(b.table("feature")), "feature_id"), r)));

		// ---- news (ZiXunActivity) and lectures (HeartZiXunActivity): the text, then its pictures ----
		b.register("selectInformationById.do", r -> information(b, r));
		b.register("queryTvInfoById.do", r -> information(b, r));
	}

	private static Map<String, Object> information(Backend b, Request r) {
		Map<String, Object> info = new LinkedHashMap<>(read(b, r, "information", "info_id"));
		Object images = info.remove("imageList");
		info.put("info_id", str(info.get("info_id")));
		return Backend.ok("infolist", Collections.singletonList(info), "imageList", images == null ? new ArrayList<>() : images);
	}

	/** The row named by the request's idKey, read once more (read_num); "0003" when there is none. */
	private static Map<String, Object> read(Backend b, Request r, String table, String idKey) {
		r.require(idKey);
		Map<String, Object> row = b.find(table, idKey, r.param(idKey));
		if (row == null) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "内容不存在");
		}
		Long n = Backend.number(row.get("read_num"));
		row.put("read_num", n == null ? 1 : n + 1);
		return row;
	}

	/** A video by the app's tv_id, read once more. */
	private static Map<String, Object> video(Backend b, Request r, String table, String idKey) {
		r.require("tv_id");
		Map<String, Object> row = b.find(table, idKey, r.param("tv_id"));
		if (row == null) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "视频不存在");
		}
		Long n = Backend.number(row.get("read_num"));
		row.put("read_num", n == null ? 1 : n + 1);
		return row;
	}

	private static List<Map<String, Object>> studies(Backend b, int type, boolean recommendedOnly) {
		return ids(b.filter("study", s -> Backend.same(s.get("study_type"), type)
				&& (!recommendedOnly || "1".equals(s.get("tuijian")))), "study_id");
	}

	/** The comments on a video, oldest first (the app numbers them as floors). */
	private static List<Map<String, Object>> comments(Backend b, Object tvId) {
		return b.filter("discussion", d -> "0".equals(d.get("type")) && Backend.same(d.get("tv_id"), tvId));
	}

	private static List<Map<String, Object>> withAuthors(Backend b, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : rows) {
			Map<String, Object> item = new LinkedHashMap<>(d);
			item.putAll(profile(b, d.get("user_id")));
			out.add(item);
		}
		return out;
	}

	/** Videos as the lists read them: ids as strings, the teacher's name, the comment count. */
	private static List<Map<String, Object>> tvs(Backend b, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = ids(rows, "tv_id");
		for (Map<String, Object> tv : out) {
			Map<String, Object> t = b.find("teacher", "teacher_id", tv.get("teacher_id"));
			tv.put("teacher_id", str(tv.get("teacher_id")));
			tv.put("teacher_name", t == null ? "" : t.get("teacher_name"));
			tv.put("count", comments(b, tv.get("tv_id")).size());
		}
		return out;
	}

	private static Map<String, Object> message(Backend b, Map<String, Object> m) {
		Map<String, Object> item = new LinkedHashMap<>(m);
		item.remove("parent_id");
		item.put("message_id", str(m.get("message_id")));
		item.put("teacher_id", str(m.get("teacher_id")));
		item.put("user_id", str(m.get("user_id")));
		return item;
	}

	/** The author's head_img, user_name and sex. */
	private static Map<String, Object> profile(Backend b, Object userId) {
		Map<String, Object> u = b.find("user", "user_id", userId);
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("head_img", u == null || u.get("head_img") == null ? "" : u.get("head_img"));
		p.put("user_name", name(b, userId));
		p.put("sex", u == null || u.get("sex") == null ? "" : u.get("sex"));
		return p;
	}

	private static String name(Backend b, Object userId) {
		Map<String, Object> u = b.find("user", "user_id", userId);
		return u == null || u.get("user_name") == null ? "" : String.valueOf(u.get("user_name"));
	}

	private static List<Map<String, Object>> cards(List<Map<String, Object>> teachers) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> t : teachers) {
			out.add(card(t));
		}
		return out;
	}

	/** A teacher as the lists read one (teacher_id a string: MoreTeacherActivity casts it). */
	private static Map<String, Object> card(Map<String, Object> t) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("teacher_id", str(t.get("teacher_id")));
		c.put("teacher_name", t.get("teacher_name"));
		c.put("teacher_head_img", t.get("teacher_head_img"));
		c.put("teacher_PT", t.get("teacher_PT"));
		c.put("teacher_introduce", t.get("teacher_introduce"));
		return c;
	}

	private static List<Map<String, Object>> fans(Backend b, Object teacherId) {
		return b.filter("attention", a -> "1".equals(a.get("attention_type")) && Backend.same(a.get("teacher_id"), teacherId));
	}

	private static boolean following(Backend b, Object userId, Object teacherId) {
		for (Map<String, Object> a : fans(b, teacherId)) {
			if (Backend.same(a.get("user_id"), userId)) {
				return true;
			}
		}
		return false;
	}

	/** The teacher named by the request's teacher_id: "0004" without one, "0003" when unknown. */
	private static Map<String, Object> teacher(Backend b, Request r) {
		r.require("teacher_id");
		Map<String, Object> t = b.find("teacher", "teacher_id", r.param("teacher_id"));
		if (t == null) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "老师不存在");
		}
		return t;
	}


	/** Copies of the rows with their id as a string, as the app compares and casts ids. */
	private static List<Map<String, Object>> ids(List<Map<String, Object>> rows, String idKey) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<>(row);
			item.put(idKey, str(row.get(idKey)));
			out.add(item);
		}
		return out;
	}

	private static String str(Object id) {
		Long n = Backend.number(id);
		return n != null ? String.valueOf(n) : id == null ? "" : String.valueOf(id);
	}

	private static List<?> list(Object v) {
		return v instanceof List ? (List<?>) v : new ArrayList<>();
	}

}
