/*
 * Buffers log entries in memory and posts them in batches to a fixed URL from a background timer.
 * A separate path posts one entry at once to a URL the caller gives. The first print call starts
 * the timer. Each tick drains the shared buffer under its lock and sends the drained entries as
 * one JSON array under the form field "log". A failed send stops the timer, and the next print
 * starts a new one.
 */
package com.u8.sdk.log;

import com.u8.sdk.plugin.utils.U8HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class URemoteLogPrinter {

	private boolean running;
	private List<ULog> logs;
	private String url;

	private int interval = 1 * 1000;
	private Timer timer;

	public URemoteLogPrinter(){};

	public URemoteLogPrinter(String url, int interval) {
		this.logs = Collections.synchronizedList(new ArrayList<ULog>());
		this.url = url;
		this.interval = interval;

	}

	/**
	 * Copying and clearing under one lock puts an entry added at the same time into either this
	 * batch or the next one.
	 */
	public List<ULog> getAndClear() {
		synchronized (this.logs) {
			List<ULog> ls = new ArrayList<ULog>(this.logs);
			this.logs.clear();
			return ls;
		}
	}

	public void print(ULog log) {
		this.start();
		synchronized (this.logs) {
			this.logs.add(log);
		}
	}

	public void printImmediate(String url, ULog log){
		Map<String, String> params = new HashMap<String, String>();
		params.put("log", log.toJSON());

		try {
			U8HttpUtils.httpPost(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start(){
		if(running){
			return;
		}

		this.running = true;

		TimerTask task = new LogPrintTask();


		timer = new Timer(true);
		timer.scheduleAtFixedRate(task, 100, this.interval);

	}

	public void stop(){
		if(timer != null){
			timer.cancel();
		}
		this.running = false;

	}

	class LogPrintTask extends TimerTask{

		@Override
		public void run() {
			try {
				List<ULog> logs = URemoteLogPrinter.this.getAndClear();
				if(logs.size() > 0){
					StringBuilder sb = new StringBuilder();

					sb.append("[");
					for(ULog log : logs) {
						sb.append(log.toJSON()).append(",");
					}
					// Drops the trailing comma: entries a and b give "[a,b," and then "[a,b]".
					sb.deleteCharAt(sb.length() - 1).append("]");

					Map<String, String> params = new HashMap<String, String>();
					params.put("log", sb.toString());

					U8HttpUtils.httpPost(url, params);
				}
			} catch (Exception e) {
				e.printStackTrace();
				URemoteLogPrinter.this.stop();
			}
		}
	}

}
