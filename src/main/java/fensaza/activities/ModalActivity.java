package fensaza.activities;

public class ModalActivity extends WebViewActivity {
	
}
