// Stand-in for the app's backend: the frame's own endpoints. Uploads (uploadimage.do, uploadtv.do,
// uploadRadio.do under whatever path the app posts them to) are stored in a temp folder, listed in
// table "upload", and served back at `<the path they were posted to>upload/<file>`; seed pictures
// (stubs/seed/pics) are served at any path with /pic/. Also the launch screen's guide pictures.
package stubserver;

import com.fennebex.xingfu.common.Constant;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

class FrameApi {

	static void register(Backend b) {
		// MainActivity: the guide pages, "list" of {image_pic}
		b.register("selectBeginImage.do", r -> Backend.ok("list", new ArrayList<>(b.table("begin_image"))));
		b.register("uploadimage.do", r -> upload(b, r, "pic"));
		b.register("uploadtv.do", r -> upload(b, r, "tv"));
		b.register("uploadRadio.do", r -> upload(b, r, "radio"));
	}

	/** Stores the file; answers its URL under `<kind>_path` (pictures also width and height). */
	static Map<String, Object> upload(Backend b, Request r, String kind) throws IOException {
		if (r.file == null || r.file.length == 0) {
			throw Backend.fail(Constant.ReturnCode.RETURN_NEED_PARAMETER, "没有上传文件");
		}
		String fileName = UUID.randomUUID().toString().substring(0, 8) + "." + extension(r.file, kind);
		Files.write(new File(b.uploads, fileName).toPath(), r.file);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("url", r.base + "upload/" + fileName);
		row.put("file", fileName);
		row.put("kind", kind);
		row.put("size", r.file.length);
		row.putAll(r.params);
		if (kind.equals("pic")) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(r.file));
			row.put("width", image == null ? 0 : image.getWidth());
			row.put("height", image == null ? 0 : image.getHeight());
		}
		b.insert("upload", row);
		Map<String, Object> answer = Backend.ok(kind + "_path", row.get("url"));
		if (kind.equals("pic")) {
			answer.put("width", row.get("width"));
			answer.put("height", row.get("height"));
		}
		return answer;
	}

	private static String extension(byte[] data, String kind) {
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "png";
		}
		if (data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "gif";
		}
		return kind.equals("tv") ? "mp4" : kind.equals("radio") ? "mp3" : "jpg";
	}

	/** An uploaded file, else a seed picture, by name; 404 when neither has it. */
	static void serveFile(Backend b, HttpExchange ex, String name) throws IOException {
		File f = new File(b.uploads, name);
		if (!f.isFile()) {
			f = new File(b.root, "seed/pics/" + name);
		}
		if (name.isEmpty() || name.startsWith(".") || !f.isFile()) {
			Backend.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1);
		String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
				: ext.equals("jpg") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4"
				: ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
		Backend.send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}
}
