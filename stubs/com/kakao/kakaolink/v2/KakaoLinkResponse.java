/* Stand-in for the Kakao link SDK (KakaoTalk sharing), which is not served; only the members the app calls. */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
