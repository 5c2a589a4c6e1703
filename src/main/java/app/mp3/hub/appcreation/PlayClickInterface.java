/*
 * Callbacks a list row uses to play, download and trigger ads.
 */
package app.mp3.hub.appcreation;

public interface PlayClickInterface {
	void play(String link);
	void download(String url,String title);
	void loadInterstitial();
	void showInterstitial();
}
