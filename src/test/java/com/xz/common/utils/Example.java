/*
 * Runs each helper once against live services. It starts a Spring context from CallerConfig so
 * that static bean lookups work, uploads the file named by the first argument to FastDFS, reads it
 * back and caches its id in Redis with a 60-second expiry. It then prints a pager's HTML and the
 * BigDecimal given for null. The context stays open around every call, since RedisUtil reaches
 * Redis through the template bean registered in that context.
 */
package com.xz.common.utils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

import com.xz.common.utils.fastdfs.FastdfsClientUtil;
import com.xz.common.utils.initvalue.InitValue;
import com.xz.common.utils.pager.DataPager;
import com.xz.common.utils.redis.RedisUtil;

/** The README's example: every job once, as a calling web application uses them. */
public class Example {

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(CallerConfig.class)) {
			System.out.println("context: " + context.getBeanDefinitionCount() + " beans");

			File file = new File(args[0]);
			// The file's bytes are copied into a disk-backed FileItem so that it can be wrapped in
			// a CommonsMultipartFile, the type that upload takes.
			FileItem item = new DiskFileItemFactory().createItem("file", "application/octet-stream", false, file.getName());
			try (OutputStream out = item.getOutputStream()) {
				Files.copy(file.toPath(), out);
			}
			FastdfsClientUtil fastdfs = FastdfsClientUtil.getInstance();
			String id = null;
			try {
				id = fastdfs.upload(new CommonsMultipartFile(item));
				System.out.println("uploaded: " + id);
			} catch (Exception e) {
				System.out.println("refused: " + e.getMessage());
			}
			if (id != null) {
				// The id is group and file name joined at the first slash:
				// "group1/M00/00/00/x.jpg" splits into "group1" and "M00/00/00/x.jpg", the two
				// arguments readimg takes.
				int slash = id.indexOf('/');
				System.out.println("read back: " + fastdfs.readimg(id.substring(0, slash), id.substring(slash + 1)).length + " bytes");
				RedisUtil.set("example:upload", id, 60);
				System.out.println("cached: " + RedisUtil.get("example:upload"));
			}

			DataPager<String> pager = new DataPager<String>();
			// 200 rows at 20 per page make 10 pages, and page 6 is listed as 1 2 ... 4 5 6 7 8 ...
			// 10.
			pager.setPage(6);
			pager.setSize(20);
			pager.setTotal(200);
			System.out.println("pager: " + pager.getPageHtml());
			System.out.println("null as BigDecimal: " + InitValue.getValue(null));
		}
	}
}
