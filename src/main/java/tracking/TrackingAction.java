/*
 * Holds one tracking event (action URL, uid, session id), rejects a malformed action URL at
 * construction, and turns the event into a request string through TrackingInfo.buildRequest.
 */
package tracking;

import android.content.Context;

public class TrackingAction  {
	public String actionUrl;
	public String uid;
	public String sessionId;
	
	public TrackingAction(Context context, String _actionUrl, String _uid, String _sessionId) throws TrackingException {
		if(isValidAction(_actionUrl)) {
			this.actionUrl = _actionUrl;
			this.uid = _uid;
			this.sessionId = _sessionId;
		} else {
			throw new TrackingException("ActionName Fault!!!");
		}
	}

	/**
	 * A valid name has at least one '/' and no whitespace or '|'. For example, "shop/cart" passes,
	 * while "shop cart" and "home" fail. A null name throws NullPointerException.
	 */
	public final boolean isValidAction(String actionName) {
		boolean result = true;

		if(actionName.indexOf('/') == -1) 
			return false;  

		for(int i = 0 ; i < actionName.length() ; i++) {
			char chkChar = actionName.charAt(i);
			if(Character.isWhitespace(chkChar) || chkChar == '|') {
			    result = false;
			    break;
			}
		}
		return result;
	}
	
	public String buildPayload(TrackingInfo info)  {
		StringBuffer payLoad = info.buildRequest(actionUrl, uid, sessionId);

		if(payLoad == null || payLoad.length() == 0) return null;
		
		return payLoad.toString();
	}
}
