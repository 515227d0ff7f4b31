// Server replacement: the file endpoints (avatars of persons, groups and communities, downloads of uploaded files).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves the pictures that the app's UrlUtil points at: avatars, and the files that UploadApi keeps
 * (by file ID, CDN key or CDN hash) at /file/download. A person's avatar is the picture registered
 * with ContactApi after its upload; any other avatar is a solid square PNG whose colour is computed
 * from the kind and ID of its owner (any ID has one, as a default avatar), in the asked size
 * (1 small, 2 big, 3 middle).
 */
public class FileApi {

	private final EsnServer server;

	public FileApi(EsnServer server) {
		this.server = server;
		server.on("/file/avatar", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				String id = request.required("pID");
				// the picture the person registered after a CDN upload, else the default one
				String key = ContactApi.avatarKey(server, id);
				UploadApi uploads = UploadApi.of(server);
				if (key != null && uploads != null && uploads.file(key) != null) {
					return download(key);
				}
				return avatar("person:" + id, request.param("size"));
			}
		});
		server.on("/file/groupAvatar", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				String id = request.required("gID");
				return avatar("group:" + id, request.param("size"));
			}
		});
		server.on("/file/communityAvatar", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				String id = request.required("companyID");
				return avatar("community:" + id, request.param("size"));
			}
		});
		server.on("/file/download", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) throws Exception {
				return download(request.required("fileID"));
			}
		});
	}

	/** An uploaded file (kept by UploadApi) as it was sent, whatever size is asked for. */
	private EsnServer.Raw download(String fileID) {
		UploadApi uploads = UploadApi.of(server);
		EsnServer.Part part = uploads != null ? uploads.file(fileID) : null;
		if (part == null) {
			throw new EsnServer.HttpError(404, "no file " + fileID);
		}
		String type = URLConnection.guessContentTypeFromName(part.fileName);
		return new EsnServer.Raw(type != null ? type : "application/octet-stream", part.data);
	}

	/** The avatar of the owner: its colour from the owner's hash, its side from the size. */
	private static EsnServer.Raw avatar(String owner, String size) throws IOException {
		int side = "2".equals(size) ? 200 : "3".equals(size) ? 120 : 60;
		int hash = owner.hashCode();
		// keep each channel in a middle range so white text stays readable on it
		int r = 60 + ((hash >>> 16) & 0xFF) % 140;
		int g = 60 + ((hash >>> 8) & 0xFF) % 140;
		int b = 60 + (hash & 0xFF) % 140;
		return new EsnServer.Raw("image/png", solidPng(side, side, r, g, b));
	}

	/** A PNG (8-bit RGB) of one colour. */
	static byte[] solidPng(int width, int height, int r, int g, int b) throws IOException {
		byte[] raw = new byte[height * (1 + width * 3)];
		int i = 0;
		for (int y = 0; y < height; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			int n = deflater.deflate(buffer);
			compressed.write(buffer, 0, n);
		}
		deflater.end();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write((value >>> 24) & 0xFF);
		out.write((value >>> 16) & 0xFF);
		out.write((value >>> 8) & 0xFF);
		out.write(value & 0xFF);
	}
}
