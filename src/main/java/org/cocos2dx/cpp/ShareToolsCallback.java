/*
 * Receives the JSON result of a share: plat, status and optional memo.
 */
package org.cocos2dx.cpp;

import org.json.JSONObject;

interface ShareToolsCallback {
    public void shareCallback(JSONObject _jsonObj);
}
