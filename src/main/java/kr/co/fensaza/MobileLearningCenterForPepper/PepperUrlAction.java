/*
 * Rejects category content, classroom series, classroom contents and lecture category-group
 * addresses as the home URL. The check ignores case, and every other address is left to the base
 * rule.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import kr.co.CysaZo.Common.UrlAction;

public class PepperUrlAction extends UrlAction {
    @Override
    public boolean CheckHomeUrl(String view_url) {
        String url = view_url.toLowerCase();
        if (url.contains("/imgcategory/contents") || url.contains("/imgclassroom/series") || url.contains("/imgclassroom/contents"))
            return false;
        else if (url.contains("/lecture/categorygroup"))
            return false;
        else
            return super.CheckHomeUrl(view_url);
    }
}
