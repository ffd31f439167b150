package com.rensatec.cellscore.web.navigation;

import android.app.Activity;
import android.content.Intent;

import com.rensatec.cellscore.pubsub.PubSubController;
import com.rensatec.cellscore.web.data.CellsMessage;
import com.rensatec.cellscore.web.reader.RouteReader;

/**
 * Hands on what the page asks of the native side: a message with a channel is published on that
 * channel; a route that the router factory knows opens its native screen.
 */
public class Dispatcher {
    private final PubSubController mPubSubController;
    private final RouterFactory mRouterFactory;
    private final RouteReader mRouteReader;

    public Dispatcher(PubSubController pubSubController, RouterFactory routerFactory, RouteReader routeReader) {
        mPubSubController = pubSubController;
        mRouterFactory = routerFactory;
        mRouteReader = routeReader;
    }

    public void dispatch(Activity activity, CellsMessage message) {
        if (message.channel() != null) {
            mPubSubController.sendRawMessageToChannel(message.channel(), message.value());
            return;
        }
        Route route = message.route() == null ? null : mRouterFactory.get(message.route());
        if (route != null && activity != null && !"pageLoaded".equals(message.operation())
                && !"pageUnloaded".equals(message.operation())) {
            activity.startActivity(new Intent(activity, route.getActivity()).putExtras(message.value()));
        }
    }
}
