/*
 * Writes and reads text files under the external storage root, optionally in a subdirectory. Both
 * go through FileIsExists, which builds the path and creates any missing folders and an empty
 * file. write runs on the caller's thread. read runs on a new thread, so its StorageCallback calls
 * arrive off the caller's thread.
 */
package dma.xch.hmi.api;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import dma.xch.hmi.api.callback.StorageCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

//文件读写
public class StorageAPI {
	private static final String TAG = "StorageAPI";

	//首先判断文件夹是 否存在，不存在先创建文件夹，最后创建文件即可
			public void write(Context context,String directory, String fileName, String writeData,StorageCallback callback) {
		
		// An empty file name or empty data throws NullPointerException instead of calling the
		// callback.
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(writeData)) {
			throw new  NullPointerException();
		}
		try {
			// FileOutputStream opened without append replaces any existing content.
			FileOutputStream outStream = new FileOutputStream(FileIsExists(context,directory, fileName));
			PrintWriter mPrintWriter = new PrintWriter(new OutputStreamWriter(outStream));
			mPrintWriter.write(writeData);
			mPrintWriter.flush();
			outStream.close();
			mPrintWriter.close();
			callback.writeSuccess(writeData);
		} catch (FileNotFoundException e) {
			callback.writeFail(e.getMessage());
			e.printStackTrace();
		} catch (IOException  e) {
			callback.writeFail(e.getMessage());
			e.printStackTrace();
		}
	}

	public void read(final Context context,final String directory,final String fileName,final StorageCallback callback) {
		if (TextUtils.isEmpty(fileName)) {
			throw new  NullPointerException();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					StringBuffer sbRead = new StringBuffer();
					// A missing file is created empty first, so reading it normally gives
					// readSuccess with an empty string rather than readFail.
					FileInputStream fis = new FileInputStream(FileIsExists(context, directory, fileName));
					BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
					String result = null;
					// Lines are joined with their line breaks dropped, so "a" and "b" on two lines
					// read back as "ab".
					while ((result = reader.readLine()) != null) {
						sbRead.append(result);
					}

					callback.readSuccess(sbRead.toString());

					fis.close();
					reader.close();
				} catch (FileNotFoundException e) {
					callback.readFail(e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					callback.readFail(e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 判断路径 以及 文件是否存在
	private File FileIsExists(Context context,String directory,String fileName) {
		String parentFilePath = "";
        // For directory "logs" and fileName "a.txt" the file is <external root>/logs/a.txt; an
        // empty directory puts the file at the root.
        if ( !TextUtils.isEmpty(directory)) {
            parentFilePath =this.getDirectory(context) + "/" + directory;
        }else {
            Log.e("","2");
            parentFilePath =this.getDirectory(context);
        }

		File file = new File(parentFilePath, "/" + fileName);
		if (!file.exists()) {
            Log.e("-------",parentFilePath+"/"+fileName);
            try {
                // mkdirs runs first because createNewFile fails when the parent folders are
                // missing.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
		}
		return file;
	}

	private String getDirectory(Context context) {
		// sdcard文件目录地址
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

}
