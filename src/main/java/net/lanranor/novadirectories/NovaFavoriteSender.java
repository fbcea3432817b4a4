package net.lanranor.novadirectories;

import android.text.TextUtils;

/**
 * Mirrors a local favorite to the external directory. Each app type maps to the directory's
 * object type id; an item of a type the directory does not have, or without an external id, is
 * not sent.
 */
public class NovaFavoriteSender {

    private static final int TYPE_COMPANY = 50;
    private static final int TYPE_SPEAKER = 217;
    private static final int TYPE_PARTICIPANT = 162;
    private static final int TYPE_PARTICIPANT_DELEGATE = 10236;
    private static final int TYPE_PARTICIPANT_PREMIUM = 10237;
    private static final int TYPE_ATTRACTION = 459;
    private static final int TYPE_CONFERENCE = 251;
    private static final int TYPE_PRODUCT = 78;

    public static void savePersonFavorite(String extId, String type, int premium, boolean isFavorite) {
        if ("speaker".equals(type)) {
            saveFavorite(TYPE_SPEAKER, extId, isFavorite);
        } else if ("participant".equals(type)) {
            saveFavorite(getParticipantNovaType(premium), extId, isFavorite);
        }
    }

    public static void saveOnGoingFavorite(String extId, String type, boolean isFavorite) {
        if ("attraction".equals(type)) {
            saveFavorite(TYPE_ATTRACTION, extId, isFavorite);
        } else if ("conference".equals(type)) {
            saveFavorite(TYPE_CONFERENCE, extId, isFavorite);
        }
    }

    public static void saveExhibitorFavorite(String extId, boolean isFavorite) {
        saveFavorite(TYPE_COMPANY, extId, isFavorite);
    }

    public static void saveProductFavorite(String extId, boolean isFavorite) {
        saveFavorite(TYPE_PRODUCT, extId, isFavorite);
    }

    /**
     * Participant premium 2 (delegate) and 4 (premium) have their own object types; any other
     * participant is the plain type. NovaObjectType.transformNovaParticipantToPremiumRalf is the
     * reverse.
     */
    public static int getParticipantNovaType(int premium) {
        switch (premium) {
            case 2:
                return TYPE_PARTICIPANT_DELEGATE;
            case 4:
                return TYPE_PARTICIPANT_PREMIUM;
            default:
                return TYPE_PARTICIPANT;
        }
    }

    private static void saveFavorite(int novaObjectType, String extId, boolean isFavorite) {
        if (TextUtils.isEmpty(extId)) {
            return;
        }
        if (isFavorite) {
            NovaSyncManager.postFavorite(novaObjectType, Integer.parseInt(extId));
        } else {
            NovaSyncManager.deleteFavorite(novaObjectType, Integer.parseInt(extId));
        }
    }
}
