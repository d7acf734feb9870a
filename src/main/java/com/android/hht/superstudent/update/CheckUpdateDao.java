/*
 * Asks the server whether a firmware update exists for a product model and build version, and
 * turns the reply into an UpdateDataInfo. getUpdateInfo checks its inputs, sends the GET request
 * through doUpdate, checks the reply's result flag and then reads the data object. A null return
 * means there is nothing to offer: empty input, no reply, a false result, a no-update code or a
 * malformed field all end the same way.
 */
package com.android.hht.superstudent.update;

import com.android.hht.superstudent.entity.UpdateDataInfo;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.HHTUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateDao {
	
	/**
	 * Each parameter is wrapped in a one-element array because the request helper takes a map from
	 * names to value arrays.
	 */
	private static JSONObject doUpdate(String productmodel, String buildversion){
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("productmodel", new String[]{productmodel});
		params.put("buildversion", new String[]{buildversion});
		return HttpRequest.doGet(params, "/api/firewares/upware");
	}

	public static UpdateDataInfo getUpdateInfo(String productmodel, String buildversion){
		UpdateDataInfo infoData = null;
		if (HHTUtils.isEmpty(productmodel) || HHTUtils.isEmpty(buildversion)) {
			return null;
		}
		JSONObject jsonObject = doUpdate(productmodel,buildversion);
		if (jsonObject == null) {
			return null;
		}
		// The result field is parsed with Boolean.valueOf, so anything other than a
		// case-insensitive "true", including null, counts as failure.
		boolean result = Boolean.valueOf(HttpRequest.returnResult(jsonObject));
		if (!result) {
			infoData = null;
		}else {
			jsonObject = jsonObject.optJSONObject("data");
			String hasupdate;
			try {
				hasupdate = jsonObject.getString("hasupdate");
				// "3"、"4" 表示无需更新，清理下载目录
				if(HHTUtils.isEmpty(hasupdate) || "3".equals(hasupdate) || "4".equals(hasupdate)){
					HHTUtils.deleteFile("/mnt/sdcard/SuperFile");
					return  null;
				}
				// Every field is read with the throwing getters, so one missing or mistyped field,
				// such as a non-integer forceupdate, turns the whole result into null through the
				// catch.
				infoData = new UpdateDataInfo();
				infoData.setVersion(jsonObject.getString("version"));
				infoData.setFirewareurl(jsonObject.getString("firewareurl"));
				infoData.setFirewarelog(jsonObject.getString("firewarelog"));
				infoData.setForceupdate(jsonObject.getInt("forceupdate"));
				infoData.setHasupdate(hasupdate);
			} catch (JSONException e) {
				infoData = null;
			}
	    }
		return infoData;
	}
}
