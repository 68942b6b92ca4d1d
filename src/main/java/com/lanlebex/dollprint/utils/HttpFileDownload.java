/*
 * Downloads one URL into a folder with blocking network I/O and broadcasts progress at most once a
 * second. The file is named from the last part of the URL, or from a random UUID when there is
 * none. Progress counts start at downedSize and are sent as Intent extras along with the caller's
 * position, modelID and totalSize. Any failure is caught and reported only as false.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HttpFileDownload
{
	public static final int MSG_PROGREESS = 0x091234;
	private static final String TAG = "HttpFileDownload";
	
	public static boolean download(Context context, int position, int modelID, String url, String path, int totalSize, int downedSize)
	{
		boolean result = false;
        try
        {
                URL surl = new URL(url);
                Utils.LOGD(TAG, "url openConnection");
                HttpURLConnection connection = (HttpURLConnection) surl.openConnection();
                connection.setConnectTimeout(Common.SOCK_CONN_TIMEOUT);
                connection.setReadTimeout(Common.SOCK_READ_TIMEOUT);
                Utils.LOGD(TAG, "openConnection getInputStream");
                InputStream ins =  connection.getInputStream(); 
                File tmpFile = new File(path);
                // mkdirs also creates any missing parent folders of path.
                if(!tmpFile.exists())
                {
                		tmpFile.mkdirs();
                }
                
                // Takes the text after the last slash of the URL, including any query string.
                String fname = FileUtil.getFileName(url);
                if (fname == null) {
					fname = UUID.randomUUID().toString() + ".temp";
				}
                // Progress counts from downedSize, but FileOutputStream still rewrites the file
                // from its start.
                int dsize = downedSize + 0;
                long lastTime = System.currentTimeMillis();
                OutputStream out = new FileOutputStream(path+File.separator+fname);
                byte[] b = new byte[1024*4]; 
                int j = 0; 
                while((j = ins.read(b))!= -1)
                {
                	out.write(b,0,j);
                	dsize += j;
                	// Broadcasts are throttled to one per second, so 3.5 s of reading sends about
                	// three; bytes read after the last broadcast are not reported, so the final
                	// progress can stay below totalSize.
                	if(System.currentTimeMillis() - lastTime >= 1000)
                	{
                        Intent intent = new Intent();
                        // Receivers must register for this exact action string to get progress.
                        intent.setAction("TMAX_UPDATE_DOWNLOAD_ROGRESS");
                        intent.putExtra("position", position);
                        intent.putExtra("modelID", modelID);
                        intent.putExtra("totalSize", totalSize);
                        intent.putExtra("progress", dsize);
                        context.sendBroadcast(intent);
                        lastTime = System.currentTimeMillis();
                	}
                }
                out.flush();
                out.close();
                ins.close();
                result = true;
        }
        catch (Exception e)
        {
                // Any failure returns false, including HTTP error statuses, for which
                // getInputStream throws; a partly written file may stay on disk.
                e.printStackTrace();
        }

    return result;
	}
}
