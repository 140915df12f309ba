/*
 * Callback whose a() has an empty body, so each call has no effect.
 */
package com.taobao.shopstreet;

class StatisticNoopListener implements com.taobao.statistic.v {
    final ShopStreetActivity shopStreetActivity;

    StatisticNoopListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void a() {
    }
}
