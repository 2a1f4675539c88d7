/*
 * Opens the store page named by a sublink resource, choosing the store by device. Amazon devices
 * get an app id link, an installed market gets a resolved package link, and other devices get a
 * market link with a web fallback. Each opened link is logged as a Market event.
 */
package kpop.musicradio.download;

import android.content.Context;
import android.widget.Toast;

public class GooglePlayMarketLink {

	public void runIntent(Context context) {

		Context app = context.getApplicationContext();

		String sublink = app.getResources().getString(R.string.Googleplay_1594500239_02071df5b5_sublink);

		if (MarketUtils.isAmazonDevice()) {

			String appId = MarketUtils.extractId(sublink);
	        // An empty id means the sublink yields nothing usable, so a toast is shown and nothing
	        // is logged.
	        if (appId.length() > 0) {

	        	String amzUrl = "amzn://apps/" +appId;
	        	String webUrl = "http://www.amazon.com/gp/mas/dl/" +appId;
    			MarketUtils.openLink(context, amzUrl, webUrl);
			    Analytics.logEvent("Market", amzUrl, null);

    		} else Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();

		} else if (MarketUtils.isMarketInstalled()) {

	        String marketUrl = MarketUtils.resolveMarketPackage(context, sublink);
	        // A null or empty result opens nothing and shows no message.
	        if (marketUrl != null && !marketUrl.equals("")) {
	        	MarketUtils.openLink(context, marketUrl, marketUrl);
			    Analytics.logEvent("Market", marketUrl, null);
	        }

	    } else {

			String marketUrl = "market://" +sublink;
			String webUrl = "http://play.google.com/store/";
			// The apps path is appended for "details?", "developer?" and "dev?" sublinks, the last
			// over https. Any other sublink, for example "search?q=x", stays under the store root.
			if ( sublink.startsWith("details?") || sublink.startsWith("developer?") )
				webUrl = "http://play.google.com/store/apps/";
			else if ( sublink.startsWith("dev?") )
				webUrl = "https://play.google.com/store/apps/";
			webUrl = webUrl + sublink;

			MarketUtils.openLink(context, marketUrl, webUrl);
			Analytics.logEvent("Market", marketUrl, null);

		}
	}

}
