/*
 * Installs a process-wide default handler for uncaught exceptions. When an exception's description
 * contains "hiar", it appends a JSON record to a crash log file in the cache directory; in every
 * case it then kills the process. The singleton is meant to be set up with init(Context), which
 * sets crashLogPath; init() only installs the handler. The log file holds one JSON array, which is
 * read, extended by one object and rewritten on each logged crash.
 */
package com.drasarex.sdk.exception;

import android.content.Context;
import android.os.Looper;

import com.drasarex.sdk.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSUncaughtException implements Thread.UncaughtExceptionHandler {

	private static HSUncaughtException INSTANCE=new HSUncaughtException();
	private String crashLogPath;
	private HSUncaughtException() {
		
	}
	
	public static HSUncaughtException getInstance(){
		return INSTANCE;
	}
	
	public void init(Context ctx){
		File cacheDir=ctx.getExternalCacheDir();
		// Falls back to the internal cache when getExternalCacheDir returns null, which happens
		// when external storage is unavailable.
		crashLogPath=(cacheDir!=null?cacheDir:ctx.getCacheDir()).getPath()+"/crashLog.txt";
		//设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public void init(){
		//设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		// The log is written on a new thread that prepares its own Looper, and the process is
		// killed as soon as printError returns.
		new Thread() { 
			public void run() {
				Looper.prepare(); 
				printError( ex);			
				android.os.Process.killProcess(android.os.Process.myPid());
				Looper.loop();
				
			};
		}.start(); 
	}
	
	private void printError(Throwable ex){
		String err="";
			 for(StackTraceElement ste :ex.getStackTrace()){
				 err+=ste.toString()+"\n";
			 }
			 // The stack text was collected above, before fillInStackTrace replaces the trace with
			 // the current thread's. Only throwables whose toString (class name plus message)
			 // contains lowercase "hiar" are saved; the others leave no record.
			 String logName=ex.fillInStackTrace().toString();
			 if(logName.indexOf("hiar")==-1)
				 return ;
			 saveCrashLog(logName,err);
	}
	
	private void saveCrashLog(String errorName,String errorContent){
		JSONArray jsonArray=new JSONArray();
		File file=new File(crashLogPath);
		if(!file.exists()){
			
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// An existing file is parsed as a JSON array. If parsing fails, the empty array
			// created above is kept, so the rewrite drops the earlier content.
			String log=FileUtil.readSdcardFile(crashLogPath);
			try {
				jsonArray=new JSONArray(log);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONObject  jsonObject=new JSONObject();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String currentTimeString = sDateFormat.format(new Date());
		try {
			jsonObject.put("errorName",errorName);
			jsonObject.put("errorContent", errorContent);
			jsonObject.put("errerType", "crash");
			jsonObject.put("datetime",currentTimeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 jsonArray.put(jsonObject);
		FileUtil.writeSdcardFile(crashLogPath,jsonArray.toString());
			
	}
}
