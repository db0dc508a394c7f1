/*
 * Handles the reply to the mobile UI template request made after an SSO login, and opens the next
 * screen once the server reports success. It holds the SsoLoginCallback so that it can reach the
 * waiting activity and the intent prepared for it.
 */
package kr.co.CysaZo;

import android.util.Log;

import fensaza.domain.DomainAddress;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class MobileUiCallback implements Callback
{
    public final SsoLoginCallback ssoLoginCallback;

    public MobileUiCallback(SsoLoginCallback ssoLoginCallback)
    {
        this.ssoLoginCallback = ssoLoginCallback;
    }

    @Override
    public void onResponse(Call fromCall, int statusCode, Response response)
    {
    	// The request URL and the reply are logged only when DomainAddress.isRealServer() is
    	// false.
    	if (!DomainAddress.isRealServer())
    	{
	    	Log.d("TEST", "url : "+fromCall.getUrl());
	    	Log.d("TEST", "response : "+response);
    	}
    	if (response instanceof JsonResponse)
        {
            JsonResponse jsonResponse = (JsonResponse) response;
            int errorCode = jsonResponse.getInt("error_code");

            // An error_code of 0 means success; any other value leaves the SSO activity open on
            // screen.
            if (errorCode == 0)
            {
                ssoLoginCallback.activity.startActivity(ssoLoginCallback.intent);
                ssoLoginCallback.activity.finish();
            }
        }
    }
}
