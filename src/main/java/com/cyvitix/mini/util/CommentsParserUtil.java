/*
 * Maps the JSON for a comment, and for each reply in its replies array, onto Comments and Replies
 * objects. Both parsers copy the id, description, score, user name, avatar source under
 * user.avatars.q, and the created and updated times. They skip any key that is absent or JSON
 * null, so that field keeps its default. Replies are read one level deep, because parseReplie does
 * not look at a nested replies key.
 */
package com.cyvitix.mini.util;

import com.cyvitix.mini.ws.response.Comments;
import com.cyvitix.mini.ws.response.Replies;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsParserUtil {
	
	public static Comments parseComments(JSONObject json) throws JSONException{
		
		Comments comments = new Comments();
		
		if(isExist(json, "id"))
			comments.commentId = getString(json, "id");
		
		if(isExist(json, "description"))
			comments.commentDescription = getString(json, "description");
		
		if(isExist(json, "replies")) {
			// Throws a JSONException if replies is present but is not an array, or holds an
			// element that is not an object, which aborts the whole comment.
			JSONArray array = json.getJSONArray("replies");
			int size = array.length();
			
			ArrayList<Replies> repliesItems = new ArrayList<Replies>(size);
			
			for (int j = 0; j < size; ++j) {
				repliesItems.add(parseReplie(array.getJSONObject(j)));
			}
			
			comments.replies  = repliesItems;
		}
		
		if(isExist(json, "score"))
			comments.score = getString(json,"score");
	
		if(isExist(json, "user")) {
			JSONObject userObj = json.getJSONObject("user");
			if(isExist(userObj, "avatars")){
				JSONObject avatarsObj = userObj.getJSONObject("avatars");
				if(isExist(avatarsObj,"q")){
					JSONObject qObj = avatarsObj.getJSONObject("q");
					// The avatar URL is set only when user, avatars and q all exist. A q object
					// without source gives an empty string.
					comments.q = getString(qObj, "source");
				}
				
			}
			if(isExist(userObj, "name"))
				comments.name = getString(userObj, "name");
			
		}
		
		if(isExist(json, "created_time"))
			comments.create_time = getString(json, "created_time");
			
		if(isExist(json, "updated_time"))
			comments.update_time = getString(json, "updated_time");
		
		return comments;
				
	}
	
	
	public static Replies parseReplie(JSONObject json) throws JSONException{
		
		Replies replie = new Replies();
		
		if(isExist(json, "id"))
			replie.commentId = getString(json, "id");
		
		if(isExist(json, "description"))
			replie.commentDescription = getString(json, "description");

		if(isExist(json,"score"))
			replie.score = getString(json,"score");
		
		if(isExist(json, "user")) {
			JSONObject userObj = json.getJSONObject("user");
			if(isExist(userObj, "avatars")){
				JSONObject avatarsObj = userObj.getJSONObject("avatars");
				if(isExist(avatarsObj,"q")){
					JSONObject qObj = avatarsObj.getJSONObject("q");
					replie.q = getString(qObj, "source");
				}
				
			}
			if(isExist(userObj, "name"))
				replie.name = getString(userObj, "name");
			
		}
		
		if(isExist(json, "created_time"))
			replie.create_time = getString(json, "created_time");
			
		if(isExist(json, "updated_time"))
			replie.update_time = getString(json, "updated_time");
		
		return replie;
	}
	



	
	
	public static boolean isExist(JSONObject object, String key){
		// JSON null counts as missing, so {"score": null} leaves score unset.
		if(object.has(key) && !object.isNull(key)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Gives "" for a missing or JSON-null key instead of throwing, so getString({}, "name") is "".
	 */
	public static String getString(JSONObject object, String key) throws JSONException{
		if(isExist(object, key))
			return object.getString(key);
		else
			return "";
		
	}
	

	
	
	
	private CommentsParserUtil(){
		
	}
	

}
