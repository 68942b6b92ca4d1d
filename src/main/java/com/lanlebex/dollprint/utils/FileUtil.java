/*
 * Static helpers for copying, deleting, renaming and listing files and folders on local storage,
 * and for line-by-line text replacement and splitting path strings. The copy methods stream bytes
 * through a small buffer and report success as a boolean instead of throwing. The directory copies
 * recurse into subfolders: one mirrors a folder's contents and can delete the source afterwards,
 * and the other copies only files whose names end with a suffix into a new subfolder. The deletion
 * helpers empty a folder depth-first before removing it. Some steps are handed to FileSizeUtil,
 * and logging goes through Utils.
 */
package com.lanlebex.dollprint.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private static final String TAG = "FileUtil";
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径 如：c:/fqf.txt
	 * @param newPath String 复制后路径 如：f:/fqf.txt
	 * @param need2Delete 复制后是否删除原文件
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath, boolean need2Delete) {
		boolean result = false;
		int bytesum = 0; 
		try {
			File oldfile = new File(oldPath); 
			// A missing path or a directory skips the copy and returns false without creating
			// newPath.
			if (oldfile.exists() && oldfile.isFile()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				// FileOutputStream creates newPath or truncates it if it already exists.
				FileOutputStream fs = new FileOutputStream(newPath); 
				Utils.LOGD(TAG, "  copy:" + oldPath+" >  "+newPath);
				byte[] buffer = new byte[1024*4]; 
				int byteread = 0; 
				// read may fill less than the buffer, so only byteread bytes are written; a
				// 10000-byte file goes through as 4096, 4096 and 1808.
				while ( (byteread = inStream.read(buffer)) != -1) { 
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread); 
				} 
				fs.close(); 
				inStream.close();  
				// The source is removed only after both streams are closed, so the copy is
				// complete on disk first; the delete's outcome does not affect result.
				if(need2Delete) FileSizeUtil.deleteFile(oldPath);
				Utils.LOGD(TAG, "            OK");
				result = true;
			} 
		} catch (Exception e) { 
			// Any exception, including a failure to open either path, is logged and leaves result
			// false.
			Utils.LOGE(TAG, "复制单个文件操作出错"); 
			e.printStackTrace(); 

		} 
		return result;
	} 
    /**
     * Same byte copy as above with no option to delete the source; the suffix-filtered directory
     * copy and copyIfNotExist use this form.
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
            boolean result=false;
            int bytesum = 0; 
            try { 
                    File oldfile = new File(oldPath); 
                    if (oldfile.exists() && oldfile.isFile()) { //文件存在时
                            InputStream inStream = new FileInputStream(oldPath); //读入原文件
                            FileOutputStream fs = new FileOutputStream(newPath); 
                            Utils.LOGD(TAG, "  copy:" + oldPath+" >  "+newPath);
                            byte[] buffer = new byte[1024*4]; 
                            int byteread = 0; 
                            while ( (byteread = inStream.read(buffer)) != -1) { 
                                    bytesum += byteread; //字节数 文件大小
 
                                    fs.write(buffer, 0, byteread); 
                            } 
                            fs.close(); 
                            inStream.close();  
                            Utils.LOGD(TAG, "            OK");
                            result=true;
                    } 

            } catch (Exception e) { 
                    Utils.LOGE(TAG, "复制单个文件操作出错"); 
                    e.printStackTrace(); 

            } 
            return result; 


    }
	/**
	 * 复制整个文件夹内容
	 * @param file1 String 原文件路径 如：c:/fqf
	 * @param file2 String 复制后路径 如：f:/fqf/ff
	 * @return boolean
	 */
	public static boolean copyDirectory(String file1, String file2, boolean needDeleteSrcDir) {
		boolean result = false;
		File in = new File(file1); 
		// out.exists() is checked only after this FileSizeUtil call on file2, so the destination
		// must exist by then or nothing is copied.
		FileSizeUtil.isFolderExists(file2);
		File out = new File(file2);
		if (in.exists() && out.exists()){
			if (in.isDirectory() && out.isDirectory()){
				Utils.LOGE(FileUtil.class, "cpoy start");
				Utils.LOGE(FileUtil. class,"file1 = " +file1);
				Utils.LOGE(FileUtil. class,"file2 = " +file2);
				File[] file = in.listFiles();
				FileInputStream fis = null ;
				FileOutputStream fos = null ;
				// Stays true only if every entry in this folder and in its subfolders was copied;
				// a failure sets it false, but the loop still goes on to the remaining entries.
				boolean copied = true;
				for (int i = 0; i < file.length; i++) {
					if (file[i].isFile()) {
						try {
							// If opening fails here, the file is skipped and the copy is marked
							// as incomplete.
							fis = new FileInputStream(file[i]);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							copied = false;
							continue;
						}
						try {
							// The target keeps the source file's name inside file2, and a file
							// already there with that name is overwritten.
							File f = new File(file2 + "/" + file[i].getName());
							fos = new FileOutputStream(f);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							copied = false;
							try {
								fis.close();
							} catch (IOException e1) {
							}
							continue;
						}
						byte[] b = new byte[5 * 1024];
	
						int c;
						try {
							while ((c = fis.read(b)) != -1) {
								fos.write(b, 0, c);
							}
							fis.close();
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							copied = false;
						}
					} else {
						// Subfolders recurse with the same flag, so each one may delete its own
						// source folder once its copy succeeds, before the parent is handled.
						if (!copyDirectory(file1 + "/" + file[i].getName(), file2 + "/"
								+ file[i].getName(), needDeleteSrcDir)) copied = false;
					}
				}
				// The source is deleted only if every file inside it was copied.
				if (needDeleteSrcDir && copied)  FileSizeUtil.delFolder(file1);
				// An empty source folder gives true, because copied starts true and nothing fails.
				result = copied;
			}else{
				Utils.LOGE(TAG, "要copy的不是一个目录");
			}
		}else{
			Utils.LOGE(TAG, "输入或输出文件不存在");
		}
		return result;
	}

	/**
	 * Recreates srcDir as a new subfolder of destPath with the same name and copies in only files
	 * whose names end with suffix; subfolders are recreated at every level even if they hold no
	 * matching file.
	 */
	public static boolean copyDirectory(String srcDir, String destPath, String suffix)
	{	
		boolean result = false;
		File srcF = new File(srcDir);
		File dstF = new File(destPath);
		if(srcF.exists() && dstF.exists() && srcF.isDirectory() && dstF.isDirectory())
		{			
			File dstF1 = new File(destPath+File.separator+srcF.getName()); 
			Utils.LOGD(TAG, "  copy:" + srcDir+" >  "+destPath);
			// mkdir fails when that subfolder already exists, so copying into a destination that
			// already holds a folder with this name returns false.
			if(dstF1.mkdir())
			{				
				File[] flist = listFilePath(srcDir); 
				if(flist != null && flist.length != 0)
				{
					int count = 0;
					for(File f : flist)
					{
						if(f.isDirectory())
						{
							if(copyDirectory(f.getAbsolutePath(), dstF1.getAbsolutePath(), suffix) == false)
							{
								// The first subfolder or file that fails ends the whole copy with
								// false, and whatever was already copied stays in place.
								return result;
							}
						}
						else
						{
							if(f.getName().endsWith(suffix))
							{
								count++;
								if(copyFile(f.getAbsolutePath(), dstF1.getAbsolutePath()+File.separator+f.getName()) == false)
								{
									return result;
								}
							}
						}
					}
					Utils.LOGD(TAG, "  copyed :" + count);
					result = true;
				}
				else
				{
					// An empty source folder, or a listing that returns null, still counts as
					// success once the target subfolder is made.
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletes files whose names end with suffix from path and all its subfolders, but keeps every
	 * folder.
	 */
	public static boolean deleteFileWithSuffix(String path, String suffix)
	{
		boolean result = false;
		File f = new File(path);
		// A missing path or a plain file returns false.
		if(f.exists() && f.isDirectory())
		{
			File[] flist = listFilePath(path); 
			if(flist != null && flist.length != 0)
			{
				int count = 0;
				for(File f1 : flist)
				{
					if(f1.isDirectory())
					{
						if(deleteFileWithSuffix(f1.getAbsolutePath() , suffix) == false)
						{
							// Stops at the first failed delete; files removed before it are not
							// restored.
							return result;
						}
					}
					else
					{
						if(f1.getName().endsWith(suffix))
						{
							Utils.LOGD(TAG, "  copy:" + f1.getAbsolutePath());
							count++;
							if(f1.delete() == false)
							{
								return result;
							}
						}
					}
				}
				Utils.LOGD(TAG, "  deleted :" + count);
				result = true;
			}
			else
			{
				// An empty folder counts as success.
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a missing path or a non-directory, so callers check for null before
	 * looping.
	 */
	public static File[] listFilePath(String path)
	{
		File f = new File(path);
		if(f.exists() && f.isDirectory())
		{
			return f.listFiles();			
		}
		return null;
	}
	
	/**
	 * Same checks as listFilePath, but returns only entry names.
	 */
	public static String[] list(String path)
	{
		File f = new File(path);
		if(f.exists() && f.isDirectory())
		{
			return f.list();			
		}
		return null;
	}
	
	/**
     * 文件内容替换
     * 
     * @param filePath 文件路径
     * @param specialStr 要替换的行的结尾
     * @param targetStr 替换后的内容
     * @return boolean
     * @throws IOException
     */
    public static boolean fileReplace(String filePath, String specialStr, String targetStr) throws IOException {

        BufferedWriter bw = null;
        // The temp file is written into the folder that holds filePath.
        String path = new File(filePath).getAbsoluteFile().getParent();
        // A file named temp.file in that folder is overwritten; the writer is opened before the
        // source is read.
        bw = new BufferedWriter(new FileWriter(path + File.separator + "temp.file"));
        BufferedReader br = new BufferedReader(new FileReader(filePath));
        String line = null;
        
        try 
        {
            while ((line = br.readLine()) != null) 
            {
                // The whole line is replaced by targetStr, not just its matching end; with
                // specialStr ".png", the line "icon=a.png" becomes targetStr.
                if (line.endsWith(specialStr)) 
                {
                    line = targetStr;
                }
                // Every line, replaced or not, gets a line separator.
                line = line + System.getProperty("line.separator");
                bw.write(line);
            }
            br.close();
            bw.close();

            // The original is deleted and the temp file is renamed into its place; true is
            // returned whatever delete and renameTo report.
            File src = new File(filePath);
            src.delete();
            File dest = new File(path + File.separator + "temp.file");
            dest.renameTo(src);
            return true;
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (bw != null) {
                bw.close();
            }
        }
        return false;
    }

    /**
     * Returns the file's text with each line that ends in specialStr cut at its last "png" and
     * appendLine added in its place; the file on disk is not changed.
     */
    public static String readReplace(String filePath, String appendLine, String specialStr) throws FileNotFoundException {
        String line = null;
        StringBuffer buf = new StringBuffer();
        BufferedReader br = new BufferedReader(new FileReader(filePath));
        try {
            while ((line = br.readLine()) != null) {
                if (line.endsWith(specialStr)) {

                    line.replace("png",appendLine);
                    // For "a/b.png" with appendLine "jpg", lastIndexOf gives 4, substring gives
                    // "a/b.", and the result is "a/b.jpg"; a matching line with no "png" makes
                    // substring(0, -1) throw StringIndexOutOfBoundsException out of this method.
                    String str = line.substring(0,line.lastIndexOf("png"));
                    line = str + appendLine;

                }
                buf.append(line);
                // Every line gets a separator, including the last one.
                buf.append(System.getProperty("line.separator"));
            }

        } catch (IOException e) {
            // After a read error the text gathered so far is returned.
            e.printStackTrace();
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return buf.toString();
    }

    
	public static String getFilePathWithoutName(String file){  // windows路径中带名字的保留路径

		String tmpFile = null;
		// A null or empty argument returns null.
		if(file != null && file.length() > 0)
		{
			// Both slash kinds are turned into the platform separator before searching.
			String s = file.replace("\\", File.separator);
			s = s.replace("/", File.separator);
			int last = s.lastIndexOf(File.separator);
			// "a/b/c.txt" gives "a/b/", including the trailing separator; a bare name or a single
			// leading separator such as "/c.txt" gives "./".
			if(last > 0)
			{
				tmpFile = s.substring(0, last+1);
			}
			else
			{
				tmpFile = "." + File.separator; 
			}
		}
		return tmpFile;
	}
	
	/**
	 * Returns the text after the last slash or backslash, so "dir/sub/a.zip" gives "a.zip"; a name
	 * with no separator gives null, and a trailing separator gives an empty string.
	 */
	public static String getFileName(String file){
		String retval = file.replace('/',File.separatorChar );
		retval =retval.replace('\\',File.separatorChar );
		int indx = retval.lastIndexOf(File.separator );
		if (indx < 0) return null;
		return retval.substring(indx+1);
	}
	
	 /**
	  * Returns the path of the first entry directly inside dirName whose path ends with suffix, in
	  * the unspecified listFiles order; subfolders are not searched, and "" means no match or a
	  * missing folder.
	  */
	 public static String getFilePath(String dirName,String suffix)   
	   {   
	       File baseFile = new File(dirName);   
	       if (baseFile.exists())   
	       {   
	           File[] filelist = baseFile.listFiles();   
	           if (filelist != null)  
	           {   
	               for (File f : filelist)   
	               {   
	                   if(f.getPath().endsWith(suffix))  
	                   {   
	                       return f.getPath() ;   
	                   }   
	               }   
	           }   
	       }  
	       return "";   
	   }   
	 
		/**
		 * 删除文件夹
		 * @param folderPath
		 *            文件夹路径
		 */
		public static boolean delFolder(String folderPath) {
			boolean ret = false;
			ret = delFolder(new File(folderPath));
			return ret;
		}

		/**
		 * 删除文件夹
		 * @param folderFile 要删除的文件夹
		 */
		public static boolean delFolder(File folderFile) {
			try {
				delAllFile(folderFile); // 删除完里面所有内容
				folderFile.delete(); // 删除空文件夹
			} catch (Exception e) {
				Utils.LOGE(TAG, "删除文件夹操作出错");
				e.printStackTrace();
				return false;
			}
			
			// Only an exception makes this return false; deletes that fail quietly still lead here
			// and return true.
			Utils.LOGD(TAG, folderFile.getAbsolutePath() + " has deleted.");
			return true;
		}
		
		/**
		 * 删除filepath文件夹下的所有文件和文件夹，不会删掉filepath本身
		 * @param filepath 文件夹, 不会删除filepath
		 * @return 文件夹非空且已处理时为true
		 */
		public static  boolean delAllFile(File filepath) {
			boolean ret = false;
			// A missing path or a plain file gives false; an empty folder also gives false even
			// though nothing is left to delete.
			if (filepath.exists() && filepath.isDirectory() ) {
				File[] flist = filepath.listFiles();
				if( flist != null && flist.length != 0)
				{
					for (File tmp : flist) {
						if (tmp.isFile()) {
							Utils.LOGD(TAG, "  delete:" + tmp.getAbsolutePath());
							tmp.delete();
						} else if (tmp.isDirectory()) {
							delAllFile(tmp.getAbsolutePath()); // 先删除文件夹里面的文件
							tmp.delete();// 再删除空文件夹
						}
					}
					ret = true;
				}
			}
			return ret;
		}

		/**
		 * 删除dir文件夹下的所有文件和文件夹，不会删掉dir本身
		 * @param dir 文件夹路径, 不会删除dir
		 * @return 文件夹非空且已处理时为true
		 */
		public static boolean delAllFile(String dir) {
			return delAllFile(new File(dir));
		}
		
		 /**
	     * 修改文件名称，目标文件已存在时先删除
	     * 
	     * @param sourcePath
	     * @param targetPath
	     */
	    public static void renameFile(String sourcePath, String targetPath) {
	        if (sourcePath.equals(targetPath))
	            return;

	        File oldfile = new File(sourcePath);
	        File newfile = new File(targetPath);
	        // A missing source does nothing, and the target is left alone.
	        if (oldfile.exists()) {
	            if (newfile.exists()) {
	                Utils.LOGE(TAG, targetPath + "已经存在！");
	                // The target is removed first so renameTo can take its name; if the rename
	                // then fails, the target is gone and the source stays.
	                newfile.delete();
	            }
	            oldfile.renameTo(newfile);
	        }
	    }

	/**
	 * 目标文件不存在时才复制
	 */
	public static boolean copyIfNotExist(String oldPath, String newPath) {
		// An existing newPath, even a directory, short-circuits to true without copying.
		return new File(newPath).exists() || copyFile(oldPath, newPath);
	}
}
