/*
 * Chooses the concrete PlayerModelBase for a player-type string and logs the choice. A single
 * instance is built eagerly in a static initializer and handed out by Instance().
 */
package fensaza.player.model;

import android.app.Activity;

import fensaza.log.FensazaLog;

public class PlayerModelFactory {
    public static PlayerModelFactory instance;

    static {
        instance = new PlayerModelFactory();
    }

    public static PlayerModelFactory Instance() {
        return instance;
    }

    /**
     * Only "localhtml" is matched case-insensitively; the other keys must match exactly. An
     * unrecognised or null type falls through to PlayerWGModel, since equals and equalsIgnoreCase
     * return false for null.
     */
    public PlayerModelBase Get(Activity activity, String playerType) {

        PlayerModelBase model;
        if ("local".equals(playerType)) {
            model = new PlayerOGModel(activity);
        } else if ("localSangSang".equals(playerType)) {
            model = new PlayerOSModel(activity);
        } else if ("localhtml".equalsIgnoreCase(playerType)) {
            model = new PlayerOHModel(activity);
        } else if ("sangsangWeb".equals(playerType)) {
            model = new PlayerWSModel(activity);
        } else if ("innumWeb".equals(playerType)) {
            model = new PlayerWIModel(activity);
        } else if ("htmlWeb".equals(playerType)) {
            model = new PlayerWHModel(activity);
        } else if ("edubankWeb".equals(playerType)) {
            model = new PlayerWEModel(activity);
        } else if ("htmlonapp".equals(playerType)) {
            model = new PlayerWHAModel(activity);
        } else if ("samsangsangweb".equals(playerType)) {
            model = new PlayerWSSModel(activity);
        } else {
            model = new PlayerWGModel(activity);
        }

        String logString = "PlayerType : %s / path : %s";
        // Calls GetPlayerUrl on the freshly built model, so that call must work right after
        // construction.
        logString = String.format(logString, playerType, model.GetPlayerUrl());
        FensazaLog.get(activity).i("HDRM", logString);

        return model;
    }
}
