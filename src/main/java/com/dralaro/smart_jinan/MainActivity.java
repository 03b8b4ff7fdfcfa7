package com.dralaro.smart_jinan;

/**
 * The city app's main screen: ZNewMainActivity under the name the rest of the app opens.
 */
public class MainActivity extends ZNewMainActivity {

	/** Login state changed: refresh the tabs that show it. */
	public void callBack() {
		callBack(true);
	}
}
