/*
 * Handles the company domain lookup started by SSOWebToAppActivity. On success, it saves the
 * company settings to LoginPreference, applies the domain and user id rule to the activity's
 * Company, and then requests the mobile UI template. That reply goes to MobileUiCallback, which
 * starts the stored intent. A failed or non-JSON reply ends the chain and launches nothing.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.util.Log;

import fensaza.domain.DomainAddress;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class SsoLoginCallback implements Callback
{
    public final SSOWebToAppActivity activity;
    public final int companySeq;
    public final Intent intent;

    public SsoLoginCallback(SSOWebToAppActivity activity, int companySeq, Intent intent)
    {
        this.activity = activity;
        this.companySeq = companySeq;
        this.intent = intent;
    }

    @Override
    public void onResponse(Call fromCall, int statusCode, Response response)
    {
    	// Logging here runs only when isRealServer() is true.
    	if (DomainAddress.isRealServer())
    	{
    		Log.d("TEST", "url : "+fromCall.getUrl());
        	Log.d("TEST", "response : "+response);
    	}
    	
        if (response instanceof JsonResponse)
        {
            JsonResponse jsonResponse = (JsonResponse) response;
            String isSuccess = jsonResponse.getString("IsSuccess");
            // IsSuccess is compared with "YES" ignoring case; any other value, or a missing one,
            // stops the chain.
            if ("YES".equalsIgnoreCase(isSuccess))
            {
                String companyDomain = jsonResponse.getString("CompanyDomain");
                String ruleId = jsonResponse.getString("UserIdRule");
                String gateLogoUrl = jsonResponse.getString("GateLogoUrl");
                String bgColor = jsonResponse.getString("BgColor");
                
                // These preferences are written before the template call, which reads the company
                // sequence back from them.
                LoginPreference loginPreference = new LoginPreference(activity.getApplicationContext());
                loginPreference.setCompanySeq(companySeq);
                loginPreference.setDomainInfo(companyDomain);
                loginPreference.setRuleId(ruleId);
                loginPreference.setGateLogoUrl(gateLogoUrl);
                loginPreference.setBgColor(bgColor);


    			// The Company must hold the new domain before getMobileUITemplate builds the
    			// template request URL.
    			SSOWebToAppActivity.companyOf(activity).setDefaultHost(activity.getBaseContext(), companyDomain);
    			SSOWebToAppActivity.companyOf(activity).setRuleId(ruleId);
    			
                Call mobileUITemplateCall = new Call(SSOWebToAppActivity.companyOf(activity).getMobileUITemplate(activity.getApplicationContext(), 
                		(new LoginPreference(activity.getApplicationContext())).getCompanySeq()));
                
                // Passing this lets MobileUiCallback reach the activity and intent held here.
                MobileUiCallback builder = new MobileUiCallback(this);
                mobileUITemplateCall.call(builder);
            }
        }
    }
}
