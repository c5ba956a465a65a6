/*
 * Keeps the first non-null JSON result and gives it to listeners. Listeners added before it
 * arrives wait in a queue and are called once, and later listeners get it at once.
 */
package com.evdelix.interfaces;

import com.evdelix.CommonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskQueueListener {
	private List<CommonListener<JSONObject>> taskQueue = new ArrayList<CommonListener<JSONObject>>();
	private JSONObject jsonObject = null;
	public void addTask(CommonListener<JSONObject> listener){
		if(jsonObject !=null){
			listener.result(jsonObject);
		}else{
			taskQueue.add(listener);
		}
	}
	public void result(JSONObject data){
		// Null data is ignored, so queued listeners keep waiting.
		if(data!=null){
			jsonObject = data;
			for(CommonListener<JSONObject> task : taskQueue){
				task.result(data);
			}
			taskQueue.clear();
		}
	};

}
