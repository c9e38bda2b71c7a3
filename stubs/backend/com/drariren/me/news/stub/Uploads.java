// Stand-in for the app's backend: the file host (multipart upload.php) and GET of files, pages and images.
package com.drariren.me.news.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Uploads {
	static final String PATH = "upload.php";

	/** One part of a multipart/form-data body. */
	static class Part {
		String filename;
		byte[] bytes;

		String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/** upload.php: {app_upload_file, uid, token, server, from} → plain JSON {state, url, msg}. */
	static void upload(Store s, HttpExchange ex) throws IOException, JSONException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, Part> parts = type != null && type.contains("boundary=")
				? multipart(Backend.readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9))
				: new HashMap<String, Part>();
		JSONObject out = new JSONObject();
		synchronized (s) {
			Account a = s.session(text(parts, "uid"), text(parts, "token"));
			Part file = parts.get("app_upload_file");
			if (a == null) {
				out.put("state", 0).put("url", "").put("msg", "请先登录");
			} else if (file == null || file.filename == null || file.bytes.length == 0) {
				out.put("state", 0).put("url", "").put("msg", "没有收到文件");
			} else {
				String server = text(parts, "server").replaceAll("[^A-Za-z0-9_]", "");
				String name = file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
				String path = "files/" + (server.isEmpty() ? "misc" : server) + "/" + a.uid + "-" + (s.files.size() + 1) + "-" + name;
				s.files.put(path, file.bytes);
				String url = s.base + path;
				if ("users".equals(server)) {
					a.headIMG = url;
				}
				out.put("state", 1).put("url", url).put("msg", "上传成功");
			}
		}
		Backend.log("POST " + PATH + " -> state " + out.optInt("state") + " " + out.optString("url"));
		Backend.sendJson(ex, out);
	}

	private static String text(Map<String, Part> parts, String name) {
		Part p = parts.get(name);
		return p == null ? "" : p.text().trim();
	}

	/** GET: uploaded files, then pages of the data file ("pages"), then generated images. */
	static void get(Store s, String path, HttpExchange ex) throws IOException {
		byte[] file;
		JSONObject page;
		synchronized (s) {
			file = s.files.get(path);
			JSONObject pages = s.data.optJSONObject("pages");
			page = pages == null ? null : pages.optJSONObject(path);
			if (page == null) {
				page = NewsApi.page(s, path);
			}
		}
		String lower = path.toLowerCase();
		if (file != null) {
			Backend.send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", file);
		} else if (page != null) {
			String title = page.optString("title");
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
					+ title + "</h3>" + page.optString("body") + "</body></html>";
			Backend.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
			Backend.send(ex, 200, "image/png", png(path));
		} else {
			Backend.send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, Part> multipart(byte[] body, String boundary) {
		Map<String, Part> parts = new HashMap<>();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, blank, start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // the CRLF before the delimiter
			Part p = new Part();
			p.bytes = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, p.bytes, 0, p.bytes.length);
			p.filename = param(head, "filename");
			String name = param(head, "name");
			if (name != null) {
				parts.put(name, p);
			}
			pos = next;
		}
		return parts;
	}

	private static String param(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A solid-colour 120x80 PNG whose colour follows from the path. */
	static byte[] png(String path) throws IOException {
		int w = 120;
		int h = 80;
		int rgb = path.hashCode() & 0xffffff | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
