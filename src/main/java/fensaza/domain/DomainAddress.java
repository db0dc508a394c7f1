/*
 * Picks the base URL for each backend host from two static values shared by every caller: the
 * server environment read from ConfigPreference and a company customization derived from the login
 * company seq. Each getter fills serverDomainType on its first use and reuses it afterwards, and
 * the MLC, MOC and API getters do the same for domainCustom. The company seq, by contrast, is read
 * fresh on every call. Where the customization is checked, ADT_SAM and SAM_WORLD win first.
 * Otherwise a seq above 300000 selects the g-prefixed hosts and any other seq the standard ones.
 * Every branch except the standard MLC one maps any non-REAL environment to a test host.
 */
package fensaza.domain;

import android.content.Context;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;

import kr.co.fensaza.mlccustom.company.DomainCustom;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class DomainAddress {

    /**
     * Null until a getter loads it or a setter assigns it; once set, getters never re-read the
     * preference, so only setDomain or setServerDomainType change it.
     */
    public static ServerDomainType serverDomainType;
    /**
     * The comparison is strict greater-than: seq 300000 uses the standard hosts, while 300001 uses
     * the g-prefixed ones.
     */
    public static final int LIMIT_LMS_RENT_COMPANYSEQ = 300000; // 영리 버전 LMS companyseq 범위

    /**
     * Resolved once from the company seq and then kept, even if the logged-in company later
     * changes; setDomain recomputes it.
     */
    public static DomainCustom domainCustom;

    public static String getUrlMLC(Context context) {
        int companySeq = new LoginPreference(context).getCompanySeq();

        if (serverDomainType == null) {
            serverDomainType = new ConfigPreference(context).getServerDomainType();
        }

        if (domainCustom == null) {
            domainCustom = DomainCustom.valueOf(companySeq);
        }

        // The customization check runs before the seq check, so these two companies get their own
        // host whatever their seq.
        if (domainCustom == DomainCustom.ADT_SAM || domainCustom == DomainCustom.SAM_WORLD) {
            //별도 도메인 사용 업체
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://atd-mlc.learning.example";
            } else {
                return "http://test.atd-mlc.learning.example";
            }
        }

        if (companySeq > LIMIT_LMS_RENT_COMPANYSEQ) {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://gmlc.learning.example";
            } else {
                return "http://testgmlc.learning.example";
            }
        } else {
            return serverDomainType.getPreHost() + "mlc.learning.example";
        }
    }

    /**
     * Does not consult domainCustom, so ADT_SAM and SAM_WORLD companies get the same edu hosts as
     * everyone else; STAGING and DEV both map to the test host.
     */
    public static String getUrlEdu(Context context) {
        int companySeq = new LoginPreference(context).getCompanySeq();

        if (serverDomainType == null) {
            serverDomainType = new ConfigPreference(context).getServerDomainType();
        }

        if (companySeq > LIMIT_LMS_RENT_COMPANYSEQ) {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://g-edu.learning.example";
            } else {
                return "http://testg-edu.learning.example";
            }
        } else {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://edu.learning.example";
            } else {
                return "http://testedu.learning.example";
            }
        }
    }

    /**
     * Same selection as getUrlEdu, for the study hosts: no customization check, and a seq above
     * 300000 picks the g-prefixed host.
     */
    public static String getUrlStudy(Context context) {
        int companySeq = new LoginPreference(context).getCompanySeq();

        if (serverDomainType == null) {
            serverDomainType = new ConfigPreference(context).getServerDomainType();
        }

        if (companySeq > LIMIT_LMS_RENT_COMPANYSEQ) {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://gstudy.learning.example";
            } else {
                return "http://testgstudy.learning.example";
            }
        } else {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://study.learning.example";
            } else {
                return "http://teststudy.learning.example";
            }
        }
    }

    /**
     * Follows getUrlMLC's order (customization first, then seq) but uses a fixed test host instead
     * of preHost in the standard branch.
     */
    public static String getUrlMoc(Context context) {
        int companySeq = new LoginPreference(context).getCompanySeq();

        if (serverDomainType == null) {
            serverDomainType = new ConfigPreference(context).getServerDomainType();
        }

        if (domainCustom == null) {
            domainCustom = DomainCustom.valueOf(companySeq);
        }

        if (domainCustom == DomainCustom.ADT_SAM || domainCustom == DomainCustom.SAM_WORLD) {
            //별도 도메인 사용 업체
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://atd-moc.learning.example";
            } else {
                return "http://testatd-moc.learning.example";
            }
        }

        if (companySeq > LIMIT_LMS_RENT_COMPANYSEQ) {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://gmoc.learning.example";
            } else {
                return "http://testgmoc.learning.example";
            }
        } else {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://moc.learning.example";
            } else {
                return "http://testmoc.learning.example";
            }
        }
    }

    /**
     * Same order as getUrlMoc: customization, then seq, with a fixed test host for any non-REAL
     * environment in every branch.
     */
    public static String getUrlApi(Context context) {
        int companySeq = new LoginPreference(context).getCompanySeq();

        if (serverDomainType == null) {
            serverDomainType = new ConfigPreference(context).getServerDomainType();
        }

        if (domainCustom == null) {
            domainCustom = DomainCustom.valueOf(companySeq);
        }

        if (domainCustom == DomainCustom.ADT_SAM || domainCustom == DomainCustom.SAM_WORLD) {
            //별도 도메인 사용 업체
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://atd-api.learning.example";
            } else {
                return "http://test.atd-api.learning.example";
            }
        }

        if (companySeq > LIMIT_LMS_RENT_COMPANYSEQ) {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://gapi.learning.example";
            } else {
                return "http://test.gapi.learning.example";
            }
        } else {
            if (serverDomainType == ServerDomainType.REAL) {
                return "http://api.learning.example";
            } else {
                return "http://test.api.learning.example";
            }
        }
    }

    /**
     * Same branches as getUrlEdu, but every URL here uses https.
     */
    public static String getUrlApiedumanager(Context context) {
        int companySeq = new LoginPreference(context).getCompanySeq();

        if (serverDomainType == null) {
            serverDomainType = new ConfigPreference(context).getServerDomainType();
        }

        if (companySeq > LIMIT_LMS_RENT_COMPANYSEQ) {
            if (serverDomainType == ServerDomainType.REAL) {
                return "https://gapiedumanager.learning.example";
            } else {
                return "https://testgapiedumanager.learning.example";
            }
        } else {
            if (serverDomainType == ServerDomainType.REAL) {
                return "https://apiedumanager.learning.example";
            } else {
                return "https://testapiedumanager.learning.example";
            }
        }
    }

    /**
     * Reads the field without loading it, so it returns false until a getter or setter has filled
     * serverDomainType.
     */
    public static boolean isRealServer() {
        return serverDomainType == ServerDomainType.REAL;
    }

    /**
     * Re-reads both preferences and overwrites both cached values, so later getters reflect a
     * changed company or environment.
     */
    public static void setDomain(Context context) {
        serverDomainType = new ConfigPreference(context).getServerDomainType();
        domainCustom = DomainCustom.valueOf(new LoginPreference(context).getCompanySeq());
    }

    /**
     * Replaces only the environment; domainCustom keeps whatever it already holds.
     */
    public static void setServerDomainType(ServerDomainType type) {
        serverDomainType = type;
    }
}
