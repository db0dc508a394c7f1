package kr.co.CysaZo.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 프로토콜 URI를 분석하여 key-value 쌍으로 보관하고 value 를 꺼내올 수 있다.
**/

public class FensazaProtocal {
	public class KeyValue {
		public String key=""; 		// 속성
		public String value="";	// 값
		
		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		public String getKey() {
			return key;
		}
		
		public String getValue() {
			return value;
		}

	}	// end class("KeyValue")

	// List
	public List<KeyValue> items = new ArrayList<KeyValue>();
	
	/// 키로 검색하여 값을 리턴한다.
	/// @retval	value	= 입력한 Key의 값
	public String GetValue(String strKey) {
		// Keys match case-insensitively and the first match wins. A missing key returns "" rather
		// than null.
		int count = items.size();
		for(int i=0; i<count; i++) {
			KeyValue temp = items.get(i);
			if(strKey.equalsIgnoreCase(temp.getKey())) return temp.getValue();
		}
		return "";
	}
	
	/// 내부 리스트를 리턴한다.
	public List<KeyValue> QueryStrList() {
		return items;
	}
	
	/// @brief 프로토콜(sangsangdownloadplay://...)을 넣으면
	/// 이 언어를 분석해 내부에서 내부 리스트에 파라미터를 넣는다.
	/// @retval	true = 성공
	/// @retval false = 실패
	public boolean TryParse(String strProtocal) {
		// Earlier results are dropped even if parsing then fails.
		items.clear();
		
		try {
			// 프로토콜을 제외한 문자열을 추출한다.
			int index = strProtocal.indexOf("://");
			// The scheme is stripped only when "://" is found after index 0.
			if(index > 0) strProtocal = strProtocal.substring(index+3);
			// 매개변수 항목을 구분짓는다. ("NewActivity?a=1&b=2...")
			String [] temp = strProtocal.split("\\&");
			for(int i=0; i<temp.length; i++) {
				// temp[i]는 "a=xxx" 형태
				String [] temp2 = temp[i].split("=");
				// Pairs without exactly one '=' are skipped, e.g. "a=" or "a=b=c". The text up to
				// '?' is cut from the key, so "NewActivity?a=1" gives key "a".
				if(temp2.length == 2)
					items.add(new KeyValue(temp2[0].substring(temp2[0].indexOf("?")+1), temp2[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null input ends up here and returns false.
			return false;
		}
		return true;
	}
		
	
}
