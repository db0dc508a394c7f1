/*
 * Base network Callback that hands every onResponse, with the same call, result code and response,
 * to the abstract onTourResponse, so subclasses implement that method instead of onResponse and
 * add their own handling there.
 */
package kr.co.fensaza.tourmaker.listener.common;

import android.app.Activity;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.tourmaker.util.DomainPreference;

public abstract class TourCommonResponseCallback implements Callback {

    public TourCommonResponseCallback(Activity activity) {
        if (new DomainPreference(activity).isNeedProfile()) {
            System.currentTimeMillis();
        }
    }

    @Override
    public void onResponse(Call call, int resultCode, Response response) {
        onTourResponse(call, resultCode, response);

    }

    public abstract void onTourResponse(Call call, int resultCode, Response response);
}
