// Stand-in for the app's backend: the endpoints of account and Mine: login, register, passwords, profile, album, my
// posts and comments, follows, collections, points.
// Tables: user, validation_code (one code per phone; the SMS is an outside service, so the code goes
// to the server's log), user_image (album), attention (attention_type "1" a teacher, "2" a user),
// credit (points: credit_type "1" fm .. "9" add, as TodayGetActivity reads them; each group credits
// its own deeds). Read from the other groups' tables: share, collection, discussion, teacher, radio.
package stubserver;

import com.fennebex.xingfu.common.Constant.ReturnCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountApi {

	/** Points a level needs (MyGradeActivity's table): a user is at the level of the first one not yet reached. */
	static final int[] LEVELS = { 10, 20, 40, 80, 160, 320, 640, 1200, 2400, 3700, 6300, 8200, 10600, 13400,
			16600, 20400, 24800, 29800, 35600, 42000 };
	/** Points per credit_type "1".."9": fm, video, note, share, answer, praise, login, follow, add. */
	static final int[] POINTS = { 10, 10, 5, 5, 5, 1, 2, 1, 2 };

	private static final Random RANDOM = new Random();

	static void register(Backend b) {
		b.register("login.do", r -> {
			String phone = phone(r);
			if (r.param("password", "").trim().isEmpty()) {
				throw Backend.fail(ReturnCode.USER_PASSWORD_NULL, "请输入密码");
			}
			Map<String, Object> user = b.find("user", "user_phone", phone);
			if (user == null || !r.param("password").equals(user.get("password"))) {
				throw Backend.fail(ReturnCode.RETURN_NAME_OR_PASS_WRONG, "账号或密码错误");
			}
			return login(b, user);
		});
		b.register("loginByThirdParty.do", r -> {
			r.require("user_type", "id");
			Map<String, Object> user = null;
			for (Map<String, Object> u : b.where("user", "third_id", r.param("id"))) {
				if (Backend.same(u.get("user_type"), r.param("user_type"))) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser("", "");
				user.put("user_type", r.param("user_type"));
				user.put("third_id", r.param("id"));
				user.put("user_name", r.param("nickname", ""));
				user.put("sex", "男".equals(r.param("sex")) ? "1" : "女".equals(r.param("sex")) ? "2" : r.param("sex", ""));
				user.put("head_img", r.param("headimgurl", ""));
				b.insert("user", user);
			}
			return login(b, user);
		});
		b.register("getValidationCode.do", r -> {
			String phone = phone(r);
			boolean known = b.find("user", "user_phone", phone) != null;
			if ("2".equals(r.param("purpose_type")) && !known) {
				throw Backend.fail(ReturnCode.RETURN_USER_NOT_EXISTED, "该手机号未注册");
			}
			if ("1".equals(r.param("purpose_type")) && known) {
				throw Backend.fail(ReturnCode.RETURN_ALREADY_EXISTED, "该手机号已注册");
			}
			b.delete("validation_code", c -> phone.equals(c.get("user_phone")));
			Map<String, Object> code = new LinkedHashMap<>();
			code.put("user_phone", phone);
			code.put("validation_code", String.format("%06d", RANDOM.nextInt(1000000)));
			code.put("purpose_type", r.param("purpose_type", ""));
			code.put("create_time", Backend.now());
			b.insert("validation_code", code);
			// the SMS itself is an outside service: the code goes to the log in its place
			System.out.println("stubserver: SMS to " + phone + ": code " + code.get("validation_code"));
			return Backend.ok();
		});
		b.register("register.do", r -> {
			String phone = phone(r);
			String password = password(r);
			if (b.find("user", "user_phone", phone) != null) {
				throw Backend.fail(ReturnCode.RETURN_ALREADY_EXISTED, "该手机号已注册");
			}
			checkCode(b, r, phone);
			Map<String, Object> user = newUser(phone, password);
			user.put("user_name", r.param("user_name", phone));
			b.insert("user", user);
			b.delete("validation_code", c -> phone.equals(c.get("user_phone")));
			return login(b, user);
		});
		b.register("resetPassword.do", r -> {
			String phone = phone(r);
			String password = password(r);
			Map<String, Object> user = b.find("user", "user_phone", phone);
			if (user == null) {
				throw Backend.fail(ReturnCode.RETURN_USER_NOT_EXISTED, "该手机号未注册");
			}
			checkCode(b, r, phone);
			user.put("password", password);
			b.delete("validation_code", c -> phone.equals(c.get("user_phone")));
			return Backend.ok();
		});
		b.register("updatePassword.do", r -> {
			String phone = phone(r);
			String password = password(r);
			Map<String, Object> user = b.find("user", "user_phone", phone);
			if (user == null || !r.param("oldPassword", "").equals(user.get("password"))) {
				throw Backend.fail(ReturnCode.RETURN_NAME_OR_PASS_WRONG, "原密码错误");
			}
			user.put("password", password);
			return Backend.ok();
		});
		b.register("updateUserInfo.do", r -> {
			Map<String, Object> user = b.user(r.id("user_id"));
			for (String key : new String[] { "user_name", "head_img", "sex", "birth_date", "introduce" }) {
				if (r.param(key) != null) {
					user.put(key, r.param(key));
				}
			}
			return Backend.ok();
		});
		b.register("queryUserInfoById.do", r -> {
			Map<String, Object> user = b.user(r.id("user_id"));
			Object id = user.get("user_id");
			Map<String, Object> answer = Backend.ok();
			answer.putAll(profile(user));
			answer.put("shareTotal", b.where("share", "user_id", id).size());
			answer.put("discussionTotal", discussions(b, id).size());
			answer.put("attention_teacher", attentions(b, id, "1").size());
			answer.put("attention_user", attentions(b, id, "2").size());
			answer.put("share_collection", b.where("collection", "user_id", id).size());
			return answer;
		});

		// album: a teacher's (teacher_id given) or the user's own
		b.register("adduserimage.do", r -> {
			r.require("image_path");
			Map<String, Object> user = b.user(r.id("user_id"));
			Map<String, Object> image = new LinkedHashMap<>();
			image.put("user_id", user.get("user_id"));
			image.put("teacher_id", user.get("teacher_id") == null ? "" : user.get("teacher_id"));
			image.put("image_path", r.param("image_path"));
			image.put("width", r.intParam("width", 0));
			image.put("height", r.intParam("height", 0));
			image.put("create_time", Backend.now());
			b.insert("user_image", image);
			credit(b, user.get("user_id"), "9");
			return Backend.ok("user_image_id", image.get("user_image_id"));
		});
		b.register("queryuserimage.do", r -> Backend.ok("userImages", Backend.page(Backend.newestFirst(album(b, r)), r)));
		b.register("deleteuserimage.do", r -> {
			Map<String, Object> user = b.user(r.id("user_id"));
			List<Object> ids = new ArrayList<>();
			for (Object o : r.list("image_list")) {
				if (o instanceof Map) {
					ids.add(((Map<?, ?>) o).get("user_image_id"));
				}
			}
			int gone = b.delete("user_image", i -> Backend.same(i.get("user_id"), user.get("user_id"))
					&& ids.stream().anyMatch(id -> Backend.same(id, i.get("user_image_id"))));
			if (gone == 0) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "没有可删除的照片");
			}
			return Backend.ok();
		});

		// what the user posted, said, follows and keeps
		b.register("queryMyShare.do", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> s : Backend.newestFirst(b.where("share", "user_id", r.id("user_id")))) {
				out.add(share(s));
			}
			return Backend.ok("shareList", Backend.page(out, r));
		});
		b.register("queryMyDiscussion.do",
				r -> Backend.ok("discussionList", Backend.page(discussions(b, r.id("user_id")), r)));
		b.register("queryMyAttention.do", r -> {
			r.require("attention_type");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : Backend.newestFirst(attentions(b, r.id("user_id"), r.param("attention_type")))) {
				Map<String, Object> item = new LinkedHashMap<>(a);
				if ("1".equals(r.param("attention_type"))) {
					Map<String, Object> t = b.find("teacher", "teacher_id", a.get("teacher_id"));
					if (t != null) {
						item.putAll(t);
					}
					item.put("teacher_id", String.valueOf(a.get("teacher_id")));
				} else {
					Map<String, Object> u = b.find("user", "user_id", a.get("attention_user_id"));
					if (u != null) {
						item.putAll(profile(u));
					}
				}
				out.add(item);
			}
			return Backend.ok("attentionList", Backend.page(out, r));
		});
		b.register("addUserAttention.do", r -> {
			long userId = r.id("user_id");
			b.user(userId);
			Map<String, Object> other = b.user(r.id("attention_user_id"));
			for (Map<String, Object> a : attentions(b, userId, "2")) {
				if (Backend.same(a.get("attention_user_id"), other.get("user_id"))) {
					throw Backend.fail(ReturnCode.HAVE_ATTENTION, "您已经关注过");
				}
			}
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("user_id", userId);
			a.put("attention_type", "2");
			a.put("attention_user_id", other.get("user_id"));
			a.put("create_time", Backend.now());
			b.insert("attention", a);
			credit(b, userId, "8");
			return Backend.ok();
		});
		b.register("deleteUserAttention.do", r -> {
			long userId = r.id("user_id");
			long other = r.id("attention_user_id");
			if (b.delete("attention", a -> Backend.same(a.get("user_id"), userId) && "2".equals(a.get("attention_type"))
					&& Backend.same(a.get("attention_user_id"), other)) == 0) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "您没有关注过");
			}
			return Backend.ok();
		});
		b.register("queryMyCollection.do", r -> {
			long userId = r.id("user_id");
			r.require("collection_type");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : Backend.newestFirst(b.filter("collection", c -> Backend.same(c.get("user_id"), userId)
					&& Backend.same(c.get("collection_type"), r.param("collection_type"))))) {
				Map<String, Object> item = new LinkedHashMap<>(c);
				Map<String, Object> s = b.find("share", "share_id", c.get("share_id"));
				Map<String, Object> radio = b.find("radio", "radio_id", c.get("radio_id"));
				if (s != null) {
					item.putAll(share(s));
				} else if (radio != null) {
					item.putAll(radio);
					item.put("radio_id", String.valueOf(radio.get("radio_id")));
					Map<String, Object> author = b.find("user", "user_id", radio.get("user_id"));
					item.putIfAbsent("user_name", author == null ? "" : author.get("user_name"));
				} else {
					continue;
				}
				out.add(item);
			}
			return Backend.ok("collectionList", Backend.page(out, r));
		});

		// today's points of a teacher (the user behind teacher_id) or of the user
		b.register("queryAddRecordByToday.do", r -> {
			Object owner = pointsOwner(b, r);
			Map<String, Object> answer = Backend.ok();
			answer.putAll(grade(b, owner));
			List<Map<String, Object>> records = new ArrayList<>();
			for (int type = 1; type <= 9; type++) {
				int sum = 0;
				for (Map<String, Object> c : credits(b, owner, String.valueOf(type), true)) {
					sum += Backend.number(c.get("credit_number")).intValue();
				}
				if (sum > 0) {
					Map<String, Object> rec = new LinkedHashMap<>();
					rec.put("credit_type", String.valueOf(type));
					rec.put("credit_number", sum);
					records.add(rec);
				}
			}
			answer.put("recordList", records);
			return answer;
		});
	}

	/** Adds the points of one deed (credit_type "1".."9") to a user; a login counts once a day. */
	static void credit(Backend b, Object userId, String type) {
		if (userId == null || ("7".equals(type) && !credits(b, userId, type, true).isEmpty())) {
			return;
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("user_id", userId);
		c.put("credit_type", type);
		c.put("credit_number", POINTS[Integer.parseInt(type) - 1]);
		c.put("create_time", Backend.now());
		b.insert("credit", c);
	}

	private static List<Map<String, Object>> credits(Backend b, Object userId, String type, boolean today) {
		String day = Backend.now().substring(0, 10);
		return b.filter("credit", c -> Backend.same(c.get("user_id"), userId) && type.equals(c.get("credit_type"))
				&& (!today || String.valueOf(c.get("create_time")).startsWith(day)));
	}

	/** The user whose points are asked for: the one behind teacher_id, else user_id. */
	static Object pointsOwner(Backend b, Request r) {
		String teacherId = r.param("teacher_id", "");
		Map<String, Object> u = teacherId.isEmpty() ? null : b.find("user", "teacher_id", teacherId);
		return u != null ? u.get("user_id") : r.param("user_id");
	}

	/**
	 * level, credit_number and the task flags ("1" = done: *_open ever, the plain ones today), as
	 * MyGradeActivity reads them from queryTeacherIntroduce.do (TeacherApi's).
	 */
	static Map<String, Object> grade(Backend b, Object userId) {
		int total = 0;
		for (Map<String, Object> c : b.where("credit", "user_id", userId)) {
			total += Backend.number(c.get("credit_number")).intValue();
		}
		int level = 0;
		while (level < LEVELS.length - 1 && total >= LEVELS[level]) {
			level++;
		}
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("level", level);
		g.put("credit_number", total);
		String[][] tasks = { { "fm", "1" }, { "tv", "2" }, { "log", "3" }, { "share", "4" } };
		for (String[] task : tasks) {
			g.put(task[0] + "_open", credits(b, userId, task[1], false).isEmpty() ? "0" : "1");
			g.put(task[0], credits(b, userId, task[1], true).isEmpty() ? "0" : "1");
		}
		return g;
	}

	private static String phone(Request r) {
		String phone = r.param("user_phone", "").trim();
		if (phone.isEmpty()) {
			throw Backend.fail(ReturnCode.USER_PHONE_NULL, "请输入手机号");
		}
		return phone;
	}

	/** The new password: `password`, or `user_pass` as resetPassword.do names it. */
	private static String password(Request r) {
		String password = r.param("password", r.param("user_pass", "")).trim();
		if (password.isEmpty()) {
			throw Backend.fail(ReturnCode.USER_PASSWORD_NULL, "请输入密码");
		}
		return password;
	}

	private static void checkCode(Backend b, Request r, String phone) {
		String code = r.param("validation_code", "").trim();
		if (code.isEmpty()) {
			throw Backend.fail(ReturnCode.USER_CODE_NULL, "请输入验证码");
		}
		Map<String, Object> kept = b.find("validation_code", "user_phone", phone);
		if (kept == null || !code.equals(kept.get("validation_code"))) {
			throw Backend.fail(ReturnCode.RETURN_VALIDATION_CODE_WRONG, "验证码错误");
		}
	}

	private static Map<String, Object> newUser(String phone, String password) {
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("user_phone", phone);
		user.put("password", password);
		user.put("user_name", "");
		user.put("sex", "");
		user.put("age", 0);
		user.put("birth_date", "");
		user.put("head_img", "");
		user.put("introduce", "");
		user.put("teacher_id", "");
		user.put("user_type", "0");
		user.put("create_time", Backend.now());
		return user;
	}


	/** The user as the app keeps it: everything but the password and the platform id. */
	private static Map<String, Object> profile(Map<String, Object> user) {
		Map<String, Object> p = new LinkedHashMap<>(user);
		p.remove("password");
		p.remove("third_id");
		p.put("teacher_id", user.get("teacher_id") == null ? "" : String.valueOf(user.get("teacher_id")));
		p.putIfAbsent("age", 0);
		return p;
	}

	private static Map<String, Object> login(Backend b, Map<String, Object> user) {
		credit(b, user.get("user_id"), "7");
		Map<String, Object> answer = Backend.ok();
		answer.putAll(profile(user));
		return answer;
	}

	private static List<Map<String, Object>> album(Backend b, Request r) {
		String teacherId = r.param("teacher_id", "");
		if (!teacherId.isEmpty()) {
			return b.where("user_image", "teacher_id", teacherId);
		}
		return b.where("user_image", "user_id", r.id("user_id"));
	}

	private static List<Map<String, Object>> attentions(Backend b, Object userId, String type) {
		return b.filter("attention", a -> Backend.same(a.get("user_id"), userId) && type.equals(a.get("attention_type")));
	}

	/** A share as the lists read it: its id and type as strings, imageList always there. */
	private static Map<String, Object> share(Map<String, Object> s) {
		Map<String, Object> item = new LinkedHashMap<>(s);
		item.put("share_id", String.valueOf(s.get("share_id")));
		item.put("share_type", String.valueOf(s.get("share_type")));
		if (!(item.get("imageList") instanceof List)) {
			item.put("imageList", new ArrayList<>());
		}
		List<?> images = (List<?>) item.get("imageList");
		if (item.get("share_pic_path") == null && !images.isEmpty() && images.get(0) instanceof Map) {
			item.put("share_pic_path", ((Map<?, ?>) images.get(0)).get("share_pic"));
		}
		return item;
	}

	/**
	 * The user's comments, newest first (type "0" on a video, "1" on a share, "2" on a show; tv_id the
	 * thing's id), each with what its writer put on it: _title, tv_pic_path, tv_time, teacher_name.
	 */
	private static List<Map<String, Object>> discussions(Backend b, Object userId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : Backend.newestFirst(b.where("discussion", "user_id", userId))) {
			Map<String, Object> item = new LinkedHashMap<>(d);
			item.put("type", String.valueOf(d.get("type")));
			item.put("tv_id", String.valueOf(d.get("tv_id")));
			Map<String, Object> s = "0".equals(item.get("type")) ? null : b.find("share", "share_id", d.get("tv_id"));
			if (s != null) {
				item.putIfAbsent("attention_user_id", s.get("user_id"));
			}
			out.add(item);
		}
		return out;
	}

	/** Rows in the order they were added, newest first. */
}
