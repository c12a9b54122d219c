/*
 * Stores files in a FastDFS cluster and reads them back through one StorageClient shared by the
 * whole class. There are five public upload methods, taking a multipart file, a FileItem, a Base64
 * string or raw bytes. Only the two that have a file name check size and extension, but all attach
 * the same fixed metadata and hand the bytes to uploadFile. readimg fetches bytes by group and
 * path. The client is built from fdfs_client.properties on the classpath when the class loads, and
 * is rebuilt on demand if that failed.
 */
package com.xz.common.utils.fastdfs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.csource.common.MyException;
import org.csource.common.NameValuePair;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient;
import org.csource.fastdfs.StorageServer;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;
import org.springframework.web.multipart.MultipartFile;

public class FastdfsClientUtil {
	/**
	 * Set by the static block below, or later by getStorageClient when that first try returned
	 * null; it is public, so outside code can also replace it.
	 */
	public static StorageClient storageClient;

	/**
	 * Declared before the static block, so it is already built when that block calls getInstance;
	 * placed after it, the block would get null.
	 */
	private static FastdfsClientUtil instance = new FastdfsClientUtil();
	
	static {
		if(storageClient ==null){
			storageClient =FastdfsClientUtil.getInstance().initStorageClient();
		}
	}
	public static FastdfsClientUtil getInstance(){
		return instance;
	}

	/**
	 * The shared client is not thread-safe (it keeps the storage connection of the call in
	 * progress), and it is static, so every instance uses it: each call to it goes through
	 * uploadFile or downloadFile, which lock the class. If it could not be made when the class
	 * loaded, it is made again here.
	 */
	private static synchronized String[] uploadFile(byte[] filebuf, String ext, NameValuePair[] nvp) throws IOException, MyException {
		return getStorageClient().upload_file(filebuf, ext, nvp);
	}

	private static synchronized byte[] downloadFile(String groupName, String path) throws IOException, MyException {
		return getStorageClient().download_file(groupName, path);
	}

	private static StorageClient getStorageClient() throws IOException {
		if(storageClient ==null){
			storageClient =FastdfsClientUtil.getInstance().initStorageClient();
		}
		// Still null after the retry means the tracker could not be reached, so callers get an
		// IOException with a message instead of a null client.
		if(storageClient ==null){
			throw new IOException("文件服务器连接失败");
		}
		return storageClient;
	}

	/**
     * 上传文件
     *
     * @param myfile
     *            上传的文件
     * @return 组名/文件路径
     * @throws Exception 
     */
    public String upload(MultipartFile myfile) throws Exception {
		try {
			String originalFilename = myfile.getOriginalFilename();		// 原始文件名
			// The extension is the text after the last dot: "report.PDF" gives "PDF", checked as
			// "pdf". A name with no dot has lastIndexOf -1, so the whole name becomes the
			// extension and is rejected unless it equals an allowed one.
			String ext = originalFilename.substring(originalFilename.lastIndexOf(".")+1,originalFilename.length());
			if (myfile.isEmpty()) {
				throw new Exception("请选择文件后上传");
			}
			// The limit is 2 * 1024 * 1024 = 2097152 bytes, so a file of exactly that size passes.
			if(myfile.getSize()>1024*1024*2) {
				throw new Exception("文件长度过大，请上传2M以内文件");
			}
			
			//允许上传的文件后缀名集合
			HashMap<String, String> extMap = new HashMap<String, String>();
			extMap.put("image", "jpg,jpeg,png,bmp,doc,docx,pdf,ppt,txt,xlsx,xls");
			if(!Arrays.asList(extMap.get("image").split(",")).contains(ext.toLowerCase())){
				throw new Exception("上传文件扩展名是不允许的扩展名。\n只允许" + extMap.get("image") + "格式。");
			}
        	byte[] filebuf = myfile.getBytes();
            NameValuePair[] nvp = new NameValuePair[] { new NameValuePair("width", "140"), new NameValuePair("heigth", "140"),
                    new NameValuePair("author", "acme") };
            String[] fields = uploadFile(filebuf,ext.toLowerCase(),nvp);
            // fields[0] is the group name and fields[1] the stored file's name; readimg takes
            // these two parts as separate arguments.
            return fields[0] + "/" + fields[1];
		} catch (FileNotFoundException e) {
			throw new Exception("找不到文件");
		}
    }
	
	public StorageClient initStorageClient() {
		try {
			// getResource returns null when the properties file is not on the classpath, and the
			// resulting NullPointerException is caught below.
			String path = FastdfsClientUtil.class.getClassLoader().getResource("fdfs_client.properties").getPath();
			ClientGlobal.init(path);
			TrackerClient tracker = new TrackerClient();
			TrackerServer trackerServer = tracker.getConnection();
			StorageServer storageServer = null;
			StorageClient storageClient = new StorageClient(trackerServer, storageServer);

			return storageClient;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String uploadBinary(String imageBinary) throws Exception {
		try {
			// No size, empty or type check is made here, and the bytes are always stored with
			// extension jpg.
			byte[] filebuf = Base64.decodeBase64(imageBinary);
			NameValuePair[] nvp = new NameValuePair[] { new NameValuePair("width", "140"), new NameValuePair("heigth", "140"),
					new NameValuePair("author", "acme") };
			String[] fields = uploadFile(filebuf, "jpg", nvp);
			return fields[0] + "/" + fields[1];

		} catch (FileNotFoundException e) {
			throw new Exception("找不到文件");
		}
	}
	
	/** 
     * 上传文件
     */
    public String uploadIOS(FileItem fileItem) throws Exception {
		try {
			String fileName = fileItem.getName();
			String fileExt = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()); //上传文件扩展名
			// A size of 0 stands for an empty upload; the checks that follow match those in
			// upload.
			if(fileItem.getSize()==0){
				throw new Exception("请选择文件后上传");
			}
			if(fileItem.getSize()>1024*1024*2) {
				throw new Exception("文件长度过大，请上传2M以内文件");
			}
			//允许上传的文件后缀名集合
			HashMap<String, String> extMap = new HashMap<String, String>();
			extMap.put("image", "jpg,jpeg,png,bmp,doc,docx,pdf,ppt,txt,xlsx,xls");
			if(!Arrays.asList(extMap.get("image").split(",")).contains(fileExt.toLowerCase())){
				throw new Exception("上传文件扩展名是不允许的扩展名。\n只允许" + extMap.get("image") + "格式。");
			}
        	byte[] filebuf = fileItem.get();
            NameValuePair[] nvp = new NameValuePair[] { new NameValuePair("width", "140"), new NameValuePair("heigth", "140"),
                    new NameValuePair("author", "acme") };
            String[] fields = uploadFile(filebuf,fileExt.toLowerCase(),nvp);
            return fields[0] + "/" + fields[1];
		} catch (FileNotFoundException e) {
			throw new Exception("找不到文件");
		}
    }
	
	public String uploadImgByBase64(String strBase64) throws Exception {
		
		try {
			// The generated name is used only to derive the extension, which is therefore always
			// jpg.
			String upName = UUID.randomUUID().toString()+System.currentTimeMillis()+".jpg";
			 String ext = upName.substring(upName.lastIndexOf(".")+1,upName.length());

			byte[] filebuf = null;

			// Base64解码
			filebuf = Base64.decodeBase64(strBase64);
			for (int i = 0; i < filebuf.length; ++i) {
				if (filebuf[i] < 0) {// 调整异常数据
					filebuf[i] += 256;
				}
			}
			NameValuePair[] nvp = new NameValuePair[] { new NameValuePair("width", "140"), new NameValuePair("heigth", "140"),
                    new NameValuePair("author", "acme") };
			String[] fields = uploadFile(filebuf, ext.toLowerCase(), nvp);
			return fields[0] + "/" + fields[1];

		} catch (FileNotFoundException e) {
			throw new Exception("找不到文件");
		}
	}
	
	/**
	 * Every failure, including an unreachable file server, is printed and swallowed, so a null
	 * return is the only sign of a failed read.
	 */
	public byte[] readimg(String groupName,String imgPath){
		byte[] bt = null;
		try {
			bt = downloadFile(groupName, imgPath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MyException e) {
			e.printStackTrace();
		}
		return bt;
	}
	
	/**
	 * 上传图片二进制流
	 */
	public String uploadImgByByteStream(byte[] filebuf) throws Exception {
		try {
			// As in uploadImgByBase64, the extension is always jpg and the bytes are stored
			// without any check.
			String upName =  UUID.randomUUID().toString()+System.currentTimeMillis()+".jpg";
			 String ext = upName.substring(upName.lastIndexOf(".")+1,upName.length());
			NameValuePair[] nvp = new NameValuePair[] { new NameValuePair("width", "140"), new NameValuePair("heigth", "140"),
                    new NameValuePair("author", "acme") };
			String[] fields = uploadFile(filebuf, ext.toLowerCase(), nvp);
			return fields[0] + "/" + fields[1];
		} catch (FileNotFoundException e) {
			throw new Exception("找不到文件");
		}
	}
}
