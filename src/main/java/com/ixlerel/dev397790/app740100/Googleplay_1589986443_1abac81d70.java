package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1589986443_1abac81d70 {
    public void runIntent(Context _ctx) {
        Context theApplicationContext = _ctx.getApplicationContext();
        final String _intent=theApplicationContext.getResources().getString(R.string.Googleplay_1589986443_1abac81d70_sublink);
        if (MarketUtils.isAmazonMarket()) {
            String id = MarketUtils.extractAppId(_intent);
            // Without an app id no store link can be built, so the user is told instead.
            if (id.length() > 0) {
                MarketUtils.openMarketLink(_ctx, "amzn://apps/"+id, "http://www.amazon.com/gp/mas/dl/"+id);
            } else {
                Toast.makeText(_ctx, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isCustomMarket()) {
            String id = MarketUtils.getCustomMarketLink(_ctx, _intent);
            // A missing or empty custom link does nothing and shows no message.
            if (id != null && !id.equals("")) {
                MarketUtils.openMarketLink(_ctx, id, id);
            }
        } else {
            String httpPrefix = "http://play.google.com/store/";
            if (_intent.startsWith("details?") || _intent.startsWith("developer?")) {
                httpPrefix += "apps/";
            } else if (_intent.startsWith("dev?")) {
                httpPrefix = "https://play.google.com/store/apps/";
            }
            MarketUtils.openMarketLink(_ctx, "market://"+_intent, httpPrefix+_intent);
        }
    }
}
