// Stand-in for the app's backend: the files it serves (pictures, model/head/poster zips, fonts, the APK).
// Pictures are solid-colour images made here; meshes are tiny text files made here; no downloaded art.
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class FileMaker {
	static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	private FileMaker() {
	}

	/** 纯色图片，颜色由名字决定（散开名字的 hash，相邻的名字颜色也明显不同）；fmt 为 "png" 或 "jpg" */
	static byte[] image(String name, int w, int h, String fmt) {
		try {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x404040 | ((name.hashCode() * 0x9E3779B1) >>> 8 & 0xBFBFBF)));
			g.fillRect(0, 0, w, h);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg".equals(fmt) ? "jpg" : "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 一个三角形的 OBJ 网格 */
	static byte[] obj(String name) {
		return text("# stand-in mesh " + name + "\nmtllib " + name + ".mtl\n"
				+ "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nvn 0 0 1\n"
				+ "usemtl " + name + "\nf 1/1/1 2/2/1 3/3/1\n");
	}

	static byte[] mtl(String name, String texture) {
		return text("newmtl " + name + "\nKa 1 1 1\nKd 1 1 1\nmap_Kd " + texture + "\n");
	}

	/** .tri：morph 工具读写的三角网格，与应用自带的 .tri 同一种纯文本（"v x y z" 顶点行、"f a b c" 面行，1 起） */
	static byte[] tri(String name) {
		return text("# stand-in tri " + name + "\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** 模型包：身体（config.json 带 height）、发型、眼镜 */
	static byte[] modelZip(String kind, int id, int height) {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put(kind + ".obj", obj(kind));
		m.put(kind + ".mtl", mtl(kind, kind + ".jpg"));
		m.put(kind + ".jpg", image(kind + id, 64, 64, "jpg"));
		m.put("view.png", image("view" + kind + id, 120, 160, "png"));
		m.put("show_bkg.png", image("bkg" + kind + id, 120, 160, "png"));
		if ("body".equals(kind))
			m.put("config.json", text("{\"height\":" + height + ",\"modId\":" + id + "}"));
		return zip(m);
	}

	/** 头部包：解压到 diy/<id>/0，FaceChangeTask 与 EditModelView 读这些文件 */
	static byte[] headZip(String id) {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("face.obj", obj("face"));
		m.put("face.mtl", mtl("face", "face1.jpg"));
		m.put("faceSkin.tri", tri("faceSkin"));
		m.put("teethLower.tri", tri("teethLower"));
		m.put("teethUpper.tri", tri("teethUpper"));
		m.put("face1.jpg", image("face" + id, 128, 128, "jpg"));
		m.put("faceOriginal.jpg", image("face" + id, 128, 128, "jpg"));
		m.put("view.png", image("view" + id, 120, 160, "png"));
		m.put("screenshot.jpg", image("shot" + id, 120, 160, "jpg"));
		return zip(m);
	}

	static byte[] posterZip(String id, String posterInfo) {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("posterInfo.json", text(posterInfo));
		m.put("posters.png", image("poster" + id, 180, 320, "png"));
		m.put("posters_thmb.png", image("poster" + id, 45, 80, "png"));
		return zip(m);
	}

	static byte[] font() {
		try {
			File f = new File(FONT);
			return f.exists() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] apk() {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("README.txt", text("Stand-in update package served by the backend stand-in.\n"));
		return zip(m);
	}

	static byte[] zip(Map<String, byte[]> files) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(out);
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setTime(0L); // 固定时间，同一内容的 md5 不变
				z.putNextEntry(ze);
				z.write(e.getValue());
				z.closeEntry();
			}
			z.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
