// Stand-in for the app's backend: the endpoints of shares and shows: share feed and detail, video shares, show contest, events and features.
// Tables: share (share_type "1" pictures in imageList, "2" a video in share_tv_path with its cover in
// share_pic_path), share_praise (who liked which share), collection (collection_type "1" a share),
// discussion (a comment; type is the share's share_type, tv_id the share's id, as the account group's
// "my comments" reads it), show (a contestant of the show contest, her pictures in showImage), vote (one a
// day per user and contestant), activity (an event, its pictures in imageList), feature_content (the
// paragraphs of a feature). Read from the other groups' tables: user, attention, information, feature.
package stubserver;

import com.fennebex.xingfu.common.Constant.ReturnCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShareApi {

	static void register(Backend b) {
		// the feeds: the share tab lists picture shares, the show page every share
		b.register("queryShare.do", r -> Backend.ok("shareList",
				items(b, Backend.page(Backend.newestFirst(b.where("share", "share_type", "1")), r))));
		b.register("newQueryShare.do", r -> Backend.ok("shareList",
				items(b, Backend.page(Backend.newestFirst(b.table("share")), r))));
		b.register("newAddShare.do", r -> addShare(b, r));
		b.register("newQueryShareDetail.do", r -> shareDetail(b, r));
		b.register("queryShareDetail.do", r -> shareDetail(b, r));
		b.register("newQueryShareDiscussion.do", r -> Backend.ok("shareDiscussionList", discussions(b, r)));
		b.register("queryShareDiscussion.do", r -> Backend.ok("shareDiscussionList", discussions(b, r)));
		b.register("newAddShareDiscussion.do", r -> addDiscussion(b, r));
		b.register("newPraiseShare.do", r -> mark(b, r, "share_praise", null, true));
		b.register("newDeletePraiseShare.do", r -> mark(b, r, "share_praise", null, false));
		b.register("addShareCollection.do", r -> mark(b, r, "collection", "1", true));
		b.register("deleteShareCollection.do", r -> mark(b, r, "collection", "1", false));
		b.register("newDeleteShare.do", r -> deleteShare(b, r));

		// the show contest
		b.register("queryShow.do", r -> Backend.ok("showList", Backend.page(shows(b.table("show")), r)));
		b.register("queryShowDetail.do", r -> {
			Map<String, Object> show = show(b, r.param("show_user_id"));
			return Backend.ok("showList", shows(Collections.singletonList(show)), "showImage", list(show.get("showImage")));
		});
		b.register("addVotes.do", r -> vote(b, r));

		// events, news and features
		b.register("queryActivity.do", r -> Backend.ok("rows", ids(b.table("activity"), "activity_id")));
		b.register("queryActivityDetail.do", r -> {
			Map<String, Object> event = b.find("activity", "activity_id", r.id("activity_id"));
			if (event == null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "活动不存在");
			}
			return Backend.ok("shareList", ids(Collections.singletonList(event), "activity_id"),
					"imageList", list(event.get("imageList")));
		});
		// the carousels: promoted news that have a picture to show
		b.register("selectInformationTuiGuang.do", r -> Backend.ok("infoList", ids(b.filter("information",
				i -> "1".equals(String.valueOf(i.get("tui_guang"))) && !list(i.get("imageList")).isEmpty()), "info_id")));
		b.register("selectInformation.do", r -> Backend.ok("infoList",
				Backend.page(ids(Backend.newestFirst(b.table("information")), "info_id"), r)));
		b.register("queryFeatureDetail.do", r -> {
			Map<String, Object> feature = b.find("feature", "feature_id", r.id("feature_id"));
			if (feature == null) {
				throw Backend.fail(ReturnCode.RETURN_NO_DATA, "专题不存在");
			}
			feature.put("read_num", count(feature.get("read_num")) + 1);
			Map<String, Object> answer = Backend.ok();
			answer.putAll(feature);
			answer.put("list", b.where("feature_content", "feature_id", feature.get("feature_id")));
			return answer;
		});
	}

	// ---- shares ----

	/** A picture share (share_type "1", its uploaded pictures in image_list) or a video share ("2"). */
	static Map<String, Object> addShare(Backend b, Request r) {
		Map<String, Object> user = user(b, r.param("user_id"));
		r.require("share_type");
		String type = r.param("share_type");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("user_id", user.get("user_id"));
		row.put("share_type", type);
		row.put("share_title", r.param("share_title", ""));
		row.put("share_content", r.param("share_content", ""));
		row.put("share_address", r.param("share_address", ""));
		if (type.equals("1")) {
			List<Object> images = r.list("image_list");
			if (images.isEmpty()) {
				throw Backend.fail(ReturnCode.RETURN_NEED_PARAMETER, "请选择图片");
			}
			row.put("imageList", images);
		} else if (type.equals("2")) {
			r.require("share_tv_path", "share_pic_path");
			row.put("imageList", new ArrayList<>());
			row.put("share_pic_path", r.param("share_pic_path"));
			row.put("share_pic_width", r.intParam("share_pic_width", 0));
			row.put("share_pic_height", r.intParam("share_pic_height", 0));
			row.put("share_tv_path", r.param("share_tv_path"));
		} else {
			throw Backend.fail(ReturnCode.RETURN_NEED_PARAMETER, "分享类型有误");
		}
		row.put("read_num", 0);
		row.put("create_time", Backend.now());
		b.insert("share", row);
		AccountApi.credit(b, user.get("user_id"), "4");
		return Backend.ok();
	}

	/** The share with its pictures, and whether the user has collected it, follows attention_user_id, liked it ("9" not yet). */
	static Map<String, Object> shareDetail(Backend b, Request r) {
		Map<String, Object> share = share(b, r.param("share_id"));
		share.put("read_num", count(share.get("read_num")) + 1);
		String userId = r.param("user_id", "-1");
		boolean follows = !b.filter("attention", a -> Backend.same(a.get("user_id"), userId)
				&& "2".equals(a.get("attention_type")) && Backend.same(a.get("attention_user_id"), r.param("attention_user_id"))).isEmpty();
		return Backend.ok("imageList", list(share.get("imageList")),
				"shareList", items(b, Collections.singletonList(share)),
				"iscollection", marked(b, "collection", userId, share) ? "1" : "9",
				"isAttention", follows ? "1" : "9",
				"ispraise", marked(b, "share_praise", userId, share) ? "1" : "9");
	}

	/** Only the author deletes a share; its likes, collections and comments go with it. */
	static Map<String, Object> deleteShare(Backend b, Request r) {
		Map<String, Object> share = share(b, r.param("share_id"));
		if (!Backend.same(share.get("user_id"), r.param("user_id"))) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "只能删除自己的分享");
		}
		Object id = share.get("share_id");
		b.delete("share", s -> s == share);
		b.delete("share_praise", p -> Backend.same(p.get("share_id"), id));
		b.delete("collection", c -> Backend.same(c.get("share_id"), id));
		b.delete("discussion", d -> !"0".equals(d.get("type")) && Backend.same(d.get("tv_id"), id));
		return Backend.ok();
	}

	/** Likes (share_praise) and collections: one a user and share; adding twice and removing what is not there are refused. */
	static Map<String, Object> mark(Backend b, Request r, String table, String collectionType, boolean add) {
		Map<String, Object> user = user(b, r.param("user_id"));
		Map<String, Object> share = share(b, r.param("share_id"));
		boolean there = marked(b, table, user.get("user_id"), share);
		if (add && there) {
			throw Backend.fail(ReturnCode.RETURN_ALREADY_EXISTED, "已经做过了");
		}
		if (!add && !there) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "还没有做过");
		}
		if (add) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("user_id", user.get("user_id"));
			row.put("share_id", share.get("share_id"));
			if (collectionType != null) {
				row.put("collection_type", collectionType);
			}
			row.put("create_time", Backend.now());
			b.insert(table, row);
			if (table.equals("share_praise")) {
				AccountApi.credit(b, user.get("user_id"), "6");
			}
		} else {
			b.delete(table, m -> isMark(m, user.get("user_id"), share));
		}
		return Backend.ok();
	}

	static boolean marked(Backend b, String table, Object userId, Map<String, Object> share) {
		return !b.filter(table, m -> isMark(m, userId, share)).isEmpty();
	}

	static boolean isMark(Map<String, Object> m, Object userId, Map<String, Object> share) {
		return Backend.same(m.get("user_id"), userId) && Backend.same(m.get("share_id"), share.get("share_id"))
				&& (m.get("collection_type") == null || "1".equals(m.get("collection_type")));
	}

	/** The share's comments, oldest first, from the offset `page`. */
	static List<Map<String, Object>> discussions(Backend b, Request r) {
		Map<String, Object> share = share(b, r.param("share_id"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : comments(b, share)) {
			Map<String, Object> item = new LinkedHashMap<>(d);
			item.put("discussion_id", String.valueOf(d.get("discussion_id")));
			putAuthor(b, item, d.get("user_id"));
			out.add(item);
		}
		return Backend.page(out, r);
	}

	/** A comment of text or a picture; answers the comments from the offset `page`, so the new one is among them. */
	static Map<String, Object> addDiscussion(Backend b, Request r) {
		Map<String, Object> user = user(b, r.param("user_id"));
		Map<String, Object> share = share(b, r.param("share_id"));
		if (r.param("discussion_content", "").trim().isEmpty() && r.param("discussion_pic", "").isEmpty()) {
			throw Backend.fail(ReturnCode.RETURN_NEED_PARAMETER, "请输入内容");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("type", share.get("share_type"));
		row.put("tv_id", share.get("share_id"));
		row.put("user_id", user.get("user_id"));
		row.put("discussion_content", r.param("discussion_content", "").trim());
		row.put("discussion_pic", r.param("discussion_pic", ""));
		row.put("discussion_type", r.param("discussion_type", "0"));
		row.put("create_time", Backend.now());
		// what "my comments" shows of the thing commented on
		row.put("_title", share.get("share_title"));
		row.put("tv_pic_path", cover(share));
		row.put("tv_time", share.get("create_time"));
		Map<String, Object> author = b.find("user", "user_id", share.get("user_id"));
		row.put("teacher_name", author == null ? "" : author.get("user_name"));
		b.insert("discussion", row);
		return Backend.ok("shareDiscussionList", discussions(b, r));
	}

	static List<Map<String, Object>> comments(Backend b, Map<String, Object> share) {
		return b.filter("discussion", d -> !"0".equals(d.get("type")) && Backend.same(d.get("tv_id"), share.get("share_id")));
	}

	/** Shares as the feeds and the detail read them: id as a string, the author, the counts. */
	static List<Map<String, Object>> items(Backend b, List<Map<String, Object>> shares) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : shares) {
			Map<String, Object> item = new LinkedHashMap<>(s);
			item.put("share_id", String.valueOf(s.get("share_id")));
			item.put("imageList", list(s.get("imageList")));
			putAuthor(b, item, s.get("user_id"));
			int comments = comments(b, s).size();
			item.put("discussion", comments);
			item.put("count", comments);
			item.put("praise", b.filter("share_praise", p -> isMark(p, p.get("user_id"), s)).size());
			item.put("collection", b.filter("collection", c -> isMark(c, c.get("user_id"), s)).size());
			out.add(item);
		}
		return out;
	}

	static void putAuthor(Backend b, Map<String, Object> item, Object userId) {
		Map<String, Object> u = b.find("user", "user_id", userId);
		item.put("user_name", u == null ? "" : u.get("user_name"));
		item.put("head_img", u == null || u.get("head_img") == null ? "" : u.get("head_img"));
		item.put("sex", u == null || u.get("sex") == null ? "" : u.get("sex"));
	}

	static String cover(Map<String, Object> share) {
		List<Object> images = list(share.get("imageList"));
		if (!images.isEmpty() && images.get(0) instanceof Map) {
			return String.valueOf(((Map<?, ?>) images.get(0)).get("share_pic"));
		}
		return String.valueOf(share.get("share_pic_path"));
	}

	static Map<String, Object> share(Backend b, String shareId) {
		Map<String, Object> share = shareId == null ? null : b.find("share", "share_id", shareId);
		if (share == null) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "分享不存在");
		}
		return share;
	}

	// ---- the show contest ----

	static Map<String, Object> show(Backend b, String showUserId) {
		Map<String, Object> show = showUserId == null ? null : b.find("show", "show_user_id", showUserId);
		if (show == null) {
			throw Backend.fail(ReturnCode.RETURN_NO_DATA, "选手不存在");
		}
		return show;
	}

	/** Contestants as the wall and the profile read them: show_user_id as a string. */
	static List<Map<String, Object>> shows(List<Map<String, Object>> rows) {
		return ids(rows, "show_user_id");
	}

	/** One vote a day for each contestant from each user ("0005" for a second). */
	static Map<String, Object> vote(Backend b, Request r) {
		Map<String, Object> user = user(b, r.param("user_id"));
		Map<String, Object> show = show(b, r.param("show_user_id"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!b.filter("vote", v -> Backend.same(v.get("user_id"), user.get("user_id"))
				&& Backend.same(v.get("show_user_id"), show.get("show_user_id")) && today.equals(v.get("vote_date"))).isEmpty()) {
			throw Backend.fail(ReturnCode.RETURN_HAVE_VOITE, "您今天已经投过票了");
		}
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("user_id", user.get("user_id"));
		v.put("show_user_id", show.get("show_user_id"));
		v.put("vote_date", today);
		b.insert("vote", v);
		show.put("show_votes", count(show.get("show_votes")) + 1);
		return Backend.ok();
	}

	// ---- helpers ----

	static Map<String, Object> user(Backend b, String userId) {
		Map<String, Object> user = userId == null ? null : b.find("user", "user_id", userId);
		if (user == null) {
			throw Backend.fail(ReturnCode.RETURN_USER_NOT_EXISTED, "请先登录");
		}
		return user;
	}

	/** Copies of the rows with the id the app casts with (String) as a string. */
	static List<Map<String, Object>> ids(List<Map<String, Object>> rows, String key) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<>(row);
			Long id = Backend.number(row.get(key));
			item.put(key, id == null ? String.valueOf(row.get(key)) : String.valueOf(id));
			item.put("imageList", list(row.get("imageList")));
			out.add(item);
		}
		return out;
	}

	static List<Object> list(Object v) {
		return v instanceof List ? new ArrayList<>((List<?>) v) : new ArrayList<>();
	}

	static int count(Object v) {
		Long n = Backend.number(v);
		return n == null ? 0 : n.intValue();
	}

}
