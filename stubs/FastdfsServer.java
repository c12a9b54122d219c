/*
 * A stand-in for a FastDFS tracker and storage server, in one file, for this project's tests and
 * example; it is not FastDFS. It answers the part of the protocol that fastdfs-client-java sends
 * to upload a file, set its metadata and download it, as tracker and storage both, and keeps the
 * files in a folder.
 *
 * Run: java stubs/FastdfsServer.java [port, default 22122] [folder, a temporary one by default]
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

public class FastdfsServer {
	static final String GROUP = "group1";
	static final byte RESP = 100, QUIT = 82, ENOENT = 2, EIO = 5, EINVAL = 22;
	static Path root;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
		root = (args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("fastdfs")).toAbsolutePath().normalize();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("FastDFS stand-in on " + server.getLocalSocketAddress() + ", files in " + root);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** Each packet: body length (8 bytes), command, status, then the body. */
	static void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] body = new byte[(int) in.readLong()];
				byte cmd = in.readByte();
				in.readByte();
				if (cmd == QUIT) {
					return;
				}
				in.readFully(body);
				byte status = 0;
				byte[] reply;
				try {
					reply = handle(cmd, ByteBuffer.wrap(body), s);
				} catch (IOException e) {
					status = e instanceof NoSuchFileException ? ENOENT : EIO;
					reply = new byte[0];
				}
				if (reply == null) {
					status = EINVAL;
					reply = new byte[0];
				}
				out.write(ByteBuffer.allocate(10 + reply.length).putLong(reply.length).put(RESP).put(status).put(reply).array());
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static byte[] handle(byte cmd, ByteBuffer in, Socket s) throws IOException {
		switch (cmd) {
		case 101: // query store: this server, store path 0
			// Always points to itself with store path 0, unlike a FastDFS tracker, which picks
			// among its storage servers.
			return ByteBuffer.allocate(40).put(storage(s)).put((byte) 0).array();
		case 102: // query fetch: group, file name
		case 103: // query update
			if (!text(in, 16).equals(GROUP)) {
				throw new NoSuchFileException("group");
			}
			return storage(s);
		case 11: { // upload: store path index, size, extension, bytes
			in.get();
			byte[] data = new byte[(int) in.getLong()];
			String ext = text(in, 6);
			in.get(data);
			// A random name, unlike FastDFS storage, which builds the name from facts about the
			// file.
			String name = "M00/00/00/" + UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
			Path file = root.resolve(name);
			Files.createDirectories(file.getParent());
			Files.write(file, data);
			return ByteBuffer.allocate(16 + name.length()).put(fixed(GROUP, 16)).put(name.getBytes(StandardCharsets.UTF_8)).array();
		}
		case 13: { // set metadata: name length, metadata length, flag, group, name, metadata
			int nameLength = (int) in.getLong();
			byte[] meta = new byte[(int) in.getLong()];
			// The flag is ignored and metadata always overwritten, unlike FastDFS, which merges on
			// 'M'.
			in.get();
			text(in, 16);
			Path file = existing(text(in, nameLength));
			in.get(meta);
			Files.write(Paths.get(file + "-meta"), meta);
			return new byte[0];
		}
		case 14: { // download: offset, byte count (0: to the end), group, name
			long offset = in.getLong();
			long count = in.getLong();
			text(in, 16);
			byte[] data = Files.readAllBytes(existing(text(in, in.remaining())));
			int from = (int) Math.min(offset, data.length);
			int to = count == 0 ? data.length : (int) Math.min(data.length, from + count);
			return Arrays.copyOfRange(data, from, to);
		}
		default:
			return null;
		}
	}

	/** Group (16 bytes), IP address (15 bytes) and port (8 bytes) of this server. */
	static byte[] storage(Socket s) {
		return ByteBuffer.allocate(39).put(fixed(GROUP, 16)).put(fixed(s.getLocalAddress().getHostAddress(), 15))
				.putLong(s.getLocalPort()).array();
	}

	static Path existing(String name) throws NoSuchFileException {
		Path file = root.resolve(name).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			throw new NoSuchFileException(name);
		}
		return file;
	}

	static String text(ByteBuffer in, int length) {
		byte[] bytes = new byte[length];
		in.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8).trim();
	}

	static byte[] fixed(String text, int length) {
		return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
	}
}
