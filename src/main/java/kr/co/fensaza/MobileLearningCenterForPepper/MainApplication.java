/*
 * Makes sure AppMain.CompanyInfo holds a MainCompany: it is set at construction and again in init
 * if still null, so shared code always reads this app's configuration.
 */
package kr.co.fensaza.MobileLearningCenterForPepper;

import kr.co.CysaZo.Base.BaseApplication;
import kr.co.CysaZo.Common.AppMain;

public class MainApplication extends BaseApplication {
    public MainApplication() {
        if(AppMain.CompanyInfo == null)
            AppMain.CompanyInfo = new MainCompany();
    }

    @Override
    public void init() {
        if(AppMain.CompanyInfo == null)
            AppMain.CompanyInfo = new MainCompany();
    }
}
