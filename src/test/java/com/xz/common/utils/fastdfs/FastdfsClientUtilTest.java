/*
 * Checks the FastDFS upload helpers against a running server that speaks the FastDFS protocol.
 * Every upload method must store exactly the bytes it was given, under an id with the expected
 * extension. The tests also require uploads to refuse empty, oversized and disallowed files, to
 * stay correct under concurrent use, and to rebuild a cleared client. Reading an unknown file must
 * give null. Each stored id is checked by reading it back through readimg.
 */
package com.xz.common.utils.fastdfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/** Needs the FastDFS stand-in running: java stubs/FastdfsServer.java */
public class FastdfsClientUtilTest {

	private final FastdfsClientUtil util = FastdfsClientUtil.getInstance();

	/**
	 * Mixed bytes, including zero, -1 and a high byte, so any byte changed on the way through
	 * fails the array comparison.
	 */
	private static final byte[] DATA = { (byte) 0x89, 'P', 'N', 'G', 0, -1, 42 };

	/**
	 * Builds the FileItem that uploadIOS takes, with name as the client file name whose extension
	 * the upload checks.
	 */
	private static FileItem item(String name, byte[] data) throws Exception {
		FileItem item = new DiskFileItemFactory().createItem("file", "application/octet-stream", false, name);
		item.getOutputStream().write(data);
		item.getOutputStream().close();
		return item;
	}

	/** Reads back what an upload stored and checks it is what was given. */
	private void storedAs(String id, String ext, byte[] data) {
		// The id must end in the lowercased extension: "a.PNG" must come back ending in ".png",
		// and the Base64 and byte-array uploads in ".jpg".
		assertTrue(id, id.endsWith("." + ext));
		int slash = id.indexOf('/');
		// The id is split at its first slash into group and file name, and the bytes read back
		// must equal the input exactly.
		assertArrayEquals(data, util.readimg(id.substring(0, slash), id.substring(slash + 1)));
	}

	@Test
	public void eachUploadStoresWhatItWasGiven() throws Exception {
		// Covers all five upload paths: a Spring MultipartFile, a commons FileItem, two Base64
		// strings and a raw byte array.
		storedAs(util.upload(new MockMultipartFile("file", "a.PNG", null, DATA)), "png", DATA);
		storedAs(util.uploadIOS(item("b.pdf", DATA)), "pdf", DATA);
		storedAs(util.uploadBinary(Base64.encodeBase64String(DATA)), "jpg", DATA);
		storedAs(util.uploadImgByBase64(Base64.encodeBase64String(DATA)), "jpg", DATA);
		storedAs(util.uploadImgByByteStream(DATA), "jpg", DATA);
	}

	/**
	 * Passes only if the upload throws and its message begins with the expected text. An upload
	 * that returns normally reaches fail, whose AssertionError is not an Exception and so escapes
	 * the catch.
	 */
	private static void refused(String message, Callable<String> upload) {
		try {
			upload.call();
			fail("accepted: " + message);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void uploadsRefuseEmptyTooLargeAndDisallowedFiles() throws Exception {
		// Exactly 2 MB (2,097,152 bytes) is the largest size accepted. The copy that is one byte
		// longer must be refused, while the exact size is stored at the end of this test.
		final byte[] twoMb = new byte[1024 * 1024 * 2];
		final byte[] tooLarge = Arrays.copyOf(twoMb, twoMb.length + 1);
		// Each rule is checked through both upload and uploadIOS: empty content, then one byte
		// over the limit, then an .exe name with valid content.
		refused("请选择文件后上传", () -> util.upload(new MockMultipartFile("file", "a.png", null, new byte[0])));
		refused("文件长度过大", () -> util.upload(new MockMultipartFile("file", "a.png", null, tooLarge)));
		refused("上传文件扩展名是不允许的扩展名", () -> util.upload(new MockMultipartFile("file", "a.exe", null, DATA)));
		refused("请选择文件后上传", () -> util.uploadIOS(item("a.png", new byte[0])));
		refused("文件长度过大", () -> util.uploadIOS(item("a.png", tooLarge)));
		refused("上传文件扩展名是不允许的扩展名", () -> util.uploadIOS(item("a.exe", DATA)));
		storedAs(util.upload(new MockMultipartFile("file", "big.jpg", null, twoMb)), "jpg", twoMb);
		storedAs(util.uploadIOS(item("big.jpg", twoMb)), "jpg", twoMb);
	}

	@Test
	public void concurrentUploadsEachStoreTheirOwnData() throws Exception {
		// 64 uploads run on 8 threads, each with distinct content (the decimal text of i), so any
		// upload that stored or returned another task's data fails its read-back.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<?>> uploads = new ArrayList<>();
		for (int i = 0; i < 64; i++) {
			final byte[] data = String.valueOf(i).getBytes();
			// Each through its own instance, as callers that construct the class get; all share one client.
			final FastdfsClientUtil own = new FastdfsClientUtil();
			uploads.add(pool.submit(() -> {
				storedAs(own.uploadImgByByteStream(data), "jpg", data);
				return null;
			}));
		}
		for (Future<?> upload : uploads) {
			// get rethrows an assertion failure from a task, wrapped in an ExecutionException, so
			// a failed read-back fails this test.
			upload.get();
		}
		pool.shutdown();
	}

	@Test
	public void aClientThatCouldNotBeMadeAtLoadIsMadeOnUse() throws Exception {
		// Clearing the shared static client mimics one that could not be created when the class
		// loaded; the next upload must create it again.
		FastdfsClientUtil.storageClient = null;
		storedAs(util.uploadImgByByteStream(DATA), "jpg", DATA);
	}

	@Test
	public void readingAnUnknownFileGivesNull() {
		// An unknown file in a known group and a file in an unknown group must both give null
		// rather than throw.
		assertNull(util.readimg("group1", "M00/00/00/none.jpg"));
		assertNull(util.readimg("group9", "M00/00/00/none.jpg"));
	}
}
