package com.evdelix.interfaces;

import com.evdelix.CommonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listeners wait for the first non-null result; afterwards addTask calls them at once with the
 * latest stored result.
 */
public class TaskQueueListener {
	private List<CommonListener<JSONObject>> taskQueue = new ArrayList<CommonListener<JSONObject>>();
	private JSONObject jsonObject = null;
	public void addTask(CommonListener<JSONObject> ml){
		if(jsonObject !=null){
			ml.result(jsonObject);
		}else{
			taskQueue.add(ml);
		}
	}
	public void result(JSONObject ml){
		if(ml!=null){
			jsonObject = ml;
			for(CommonListener<JSONObject> task : taskQueue){
				task.result(ml);
			}
			taskQueue.clear();
		}
	};

}
