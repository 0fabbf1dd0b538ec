/*
 * Opens the store page named by a string resource. It picks the Amazon scheme, a custom store
 * link, or Google Play from MarketUtils checks, and gives each a market URI plus a web fallback.
 */
package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1589986443_1abac81d70 {
    public void runIntent(Context _ctx) {
        Context theApplicationContext = _ctx.getApplicationContext();
        final String _sublink=theApplicationContext.getResources().getString(R.string.Googleplay_1589986443_1abac81d70_sublink);
        if (MarketUtils.isAmazonMarket()) {
            String id = MarketUtils.extractAppId(_sublink);
            // An empty extracted id shows a toast instead of opening anything.
            if (id.length() > 0) {
                MarketUtils.openMarketLink(_ctx, "amzn://apps/"+id, "http://www.amazon.com/gp/mas/dl/"+id);
            } else {
                Toast.makeText(_ctx, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isCustomMarket()) {
            String link = MarketUtils.getCustomMarketLink(_ctx, _sublink);
            // A null or empty custom link is skipped silently, with no toast.
            if (link != null && !link.equals("")) {
                MarketUtils.openMarketLink(_ctx, link, link);
            }
        } else {
            String httpPrefix = "http://play.google.com/store/";
            // "details?" and "developer?" sublinks need the apps/ segment, "dev?" switches to the
            // HTTPS apps/ prefix, and others keep store/. For example, "details?id=x" falls back
            // to store/apps/details?id=x.
            if (_sublink.startsWith("details?") || _sublink.startsWith("developer?")) {
                httpPrefix += "apps/";
            } else if (_sublink.startsWith("dev?")) {
                httpPrefix = "https://play.google.com/store/apps/";
            }
            MarketUtils.openMarketLink(_ctx, "market://"+_sublink, httpPrefix+_sublink);
        }
    }
}
